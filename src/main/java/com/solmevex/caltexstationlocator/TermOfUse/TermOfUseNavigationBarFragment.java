/*
 * Builds the navigation bar for the terms-of-use screen, with a title and a right-hand button
 * whose label and action depend on isFirstTime. In first-time mode, a tap calls the delegate's
 * onAcceptTermOfUse only when a delegate is set and the loading flag is true. Otherwise the tap
 * ends the modal view through the parent activity. Destroying the view shows MainActivity's bottom
 * container again.
 */
package com.solmevex.caltexstationlocator.TermOfUse;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.ViewHighlighterOnTouchListener;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

public class TermOfUseNavigationBarFragment extends NavigationBarFragment {

    public final static String LOG_TAG = "Term Of Use";
    private TextView textView;
    private Button acceptButton;

    /**
     * The label reads this once, in onActivityCreated, but the click handler reads it on every
     * tap. So setIsFirstTime must run before onActivityCreated, or the label and the action will
     * disagree.
     */
    private boolean isFirstTime = true;
    /**
     * Stays false until setIsWebViewFinishedLoading(true) is called; until then, first-time taps
     * do nothing.
     */
    private boolean isWebViewFinishedLoading = false;

    private TermOfUseDelegate delegate;

    public void setIsFirstTime(boolean aIsFirstTime) {
        this.isFirstTime = aIsFirstTime;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        textView = (TextView) inflater.inflate(R.layout.navigation_bar_textview, null);
        textView.setText("Caltex Terms of Use");

        addMiddleView(textView, false);

        acceptButton = (Button) inflater.inflate(R.layout.navigation_bar_button, null);

        if (isFirstTime) {
            acceptButton.setText("Accept");
        }
        else {
            acceptButton.setText("Done");
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZMRKLog.d(LOG_TAG, "Tap on alert button");
                // A tap with no delegate, or before loading has finished, is only logged and
                // ignored.
                if (isFirstTime) {
                    if (delegate != null) {
                        if (isWebViewFinishedLoading == true) {
                            delegate.onAcceptTermOfUse();
                        }
                    }
                }
                else {
                    parentActivity.onModalViewFinished();
                }
            }
        });
        acceptButton.setOnTouchListener(new ViewHighlighterOnTouchListener(acceptButton));
        addRightView(acceptButton, false);

        setBackgroundResource(R.drawable.topbar);

        centralizeMiddleView();
    }

    public void setDelegate(TermOfUseDelegate aDelegate) {
        this.delegate = aDelegate;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This local hides the inherited parentActivity; the cast requires the host activity to be
        // a MainActivity.
        MainActivity parentActivity = (MainActivity)getActivity();
        parentActivity.bottomContainer.setVisibility(View.VISIBLE);

    }

    public void setIsWebViewFinishedLoading(boolean isFinished) {
        isWebViewFinishedLoading = isFinished;
    }

}
