package apphost;

import android.view.View;

import com.solmevex.caltexstationlocator.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs MainActivity under Robolectric, the host here, as a new user would meet it.
 * It prints what each screen shows and saves it under target/ as a PNG: the terms of use, and,
 * after the user taps Accept, the Nearby map.
 *
 *     mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost.prepare();
		MainActivity activity = AppHost.launch().get();
		show(activity, "start-1-terms-of-use");

		View accept = AppHost.findViewWithText(activity.getWindow().getDecorView(), "Accept");
		System.out.println("The user taps Accept.");
		accept.performClick();
		AppHost.settle();
		show(activity, "start-2-nearby");
	}

	private static void show(MainActivity activity, String name) throws Exception {
		System.out.println("---- " + name + " ----");
		System.out.print(AppHost.describe(activity));
		System.out.println("saved " + AppHost.screenshot(activity, name));
	}
}
