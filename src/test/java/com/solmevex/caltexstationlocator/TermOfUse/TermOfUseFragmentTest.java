/*
 * Tests the terms-of-use screen that MainActivity shows. One test checks that the accept button in
 * the navigation bar's right slot stores "Yes" under accept_term_of_use only after the web view's
 * client reports that the page has finished loading. The other checks that the bar's right slot
 * holds one view at a time and is hidden once emptied. Each test builds the activity, calls
 * showTermOfUse(true) and idles the main looper before it looks up any views.
 */
package com.solmevex.caltexstationlocator.TermOfUse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TermOfUseFragmentTest {

	@Test
	public void acceptIsTakenOnlyOnceThePageHasLoaded() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.showTermOfUse(true);
		// Idling the main looper runs the work that showTermOfUse posted, so the fragment's views
		// exist before findViewById is called.
		shadowOf(Looper.getMainLooper()).idle();

		WebView webView = (WebView) activity.findViewById(R.id.term_of_use_webview);
		ShadowWebView shadowWebView = shadowOf(webView);
		assertEquals(TermOfUseFragment.TERM_OF_USE_URL, shadowWebView.getLastLoadedUrl());
		ViewGroup rightContainer = (ViewGroup) activity.findViewById(R.id.navigation_bar_right_containter);
		// The accept button is taken as the first child of the right container.
		Button acceptButton = (Button) rightContainer.getChildAt(0);

		acceptButton.performClick();
		// A click before the page has finished stores nothing, so the variable still reads as the
		// empty string.
		assertEquals("", ApplicationVariables.RetrieveVariable(activity, "accept_term_of_use"));

		// Robolectric loads no page: finishing the load is the host's part.
		shadowWebView.getWebViewClient().onPageFinished(webView, TermOfUseFragment.TERM_OF_USE_URL);
		acceptButton.performClick();
		assertEquals("Yes", ApplicationVariables.RetrieveVariable(activity, "accept_term_of_use"));
	}

	@Test
	public void eachSlotOfTheTopBarHoldsOneViewUntilItIsRemoved() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.showTermOfUse(true);
		shadowOf(Looper.getMainLooper()).idle();

		NavigationBarFragment bar = (NavigationBarFragment) activity.currentTopFragment;
		ViewGroup rightContainer = (ViewGroup) activity.findViewById(R.id.navigation_bar_right_containter);
		View other = new View(activity);
		bar.addRightView(other, false);
		// The container still has one child, so the test expects the new view to replace the
		// accept button rather than sit beside it.
		assertEquals(1, rightContainer.getChildCount());
		assertSame(other, bar.getRightView());
		bar.removeRightView(false);
		assertEquals(0, rightContainer.getChildCount());
		// Once its view is removed, the container is hidden with GONE rather than left empty.
		assertEquals(View.GONE, rightContainer.getVisibility());
	}
}
