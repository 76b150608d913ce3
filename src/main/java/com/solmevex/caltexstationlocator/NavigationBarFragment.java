/*
 * Navigation bar fragment that keeps at most one view in each of three slots, left, middle and
 * right, each backed by a container RelativeLayout. onCreateView inflates the bar and registers
 * the fragment as the activity's currentTopFragment, and onActivityCreated then looks the
 * containers up, so the setters and the add and remove methods only work after that point. Adding
 * a view to an occupied slot first clears it, and removing empties and hides the container.
 */
package com.solmevex.caltexstationlocator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class NavigationBarFragment extends Fragment {

    protected View mainLayout;
    protected RelativeLayout viewContainer;
    protected RelativeLayout leftViewContainer;
    protected RelativeLayout middleViewContainer;
    protected RelativeLayout rightViewContainer;
    protected RelativeLayout navigationBarShadow;

    protected MainActivity parentActivity;

    /**
     * Track the view currently shown in each slot; null means the slot is empty.
     */
    protected View leftView = null;
    protected View middleView = null;
    protected View rightView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainLayout = inflater.inflate(R.layout.navigation_bar_fragment, container, false);

        parentActivity = (MainActivity) getActivity();
        // The activity learns this is its current top fragment as soon as the view is created,
        // before the containers are looked up.
        parentActivity.currentTopFragment = this;

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentActivity = (MainActivity) getActivity();

        // Looked up through the activity rather than mainLayout, which works because the
        // fragment's view is attached to the activity by the time onActivityCreated runs.
        viewContainer = (RelativeLayout) parentActivity.findViewById(R.id.navigation_bar_container);

        leftViewContainer = (RelativeLayout) parentActivity.findViewById(R.id.navigation_bar_left_containter);
        middleViewContainer = (RelativeLayout) parentActivity.findViewById(R.id.navigation_bar_middle_containter);
        rightViewContainer = (RelativeLayout) parentActivity.findViewById(R.id.navigation_bar_right_containter);

        navigationBarShadow = (RelativeLayout) parentActivity.findViewById(R.id.navigation_bar_shadow);
    }

    public void setBackgroundResource(int resId) {
        viewContainer.setBackgroundResource(resId);
    }

    public void setShouldShowShadow(boolean value) {
        if (value) {
            navigationBarShadow.setVisibility(RelativeLayout.VISIBLE);
        } else {
            navigationBarShadow.setVisibility(RelativeLayout.GONE);
        }
    }

    public void inflateLeftView(int resourceID, boolean hasAddAni) {

    }

    public void addLeftView(View view, boolean hasAddAni) {
        // An occupied slot is emptied first, so the container never holds two views at once.
        if (leftView != null) {
            removeLeftView(hasAddAni);
        }

        leftViewContainer.addView(view);
        // Removal sets the container to GONE, so it has to be made visible again on every add.
        leftViewContainer.setVisibility(View.VISIBLE);
        leftView = view;
    }

    public void addMiddleView(View view, boolean hasAddAni) {
        if (middleView != null) {
            removeMiddleView(hasAddAni);
        }

        middleViewContainer.addView(view);
        middleViewContainer.setVisibility(View.VISIBLE);
        middleView = view;
    }

    public void addRightView(View view, boolean hasAddAni) {
        if (rightView != null) {
            removeRightView(hasAddAni);
        }

        rightViewContainer.addView(view);
        rightViewContainer.setVisibility(View.VISIBLE);
        rightView = view;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getMiddleView() {
        return middleView;
    }

    public View getRightView() {
        return rightView;
    }

    public void removeLeftView(boolean hasAni) {
        if (leftView != null) {
            // Clears every child of the container, not only the tracked view, then hides it so it
            // takes no space; on an empty slot the method does nothing.
            leftViewContainer.removeAllViews();
            leftViewContainer.setVisibility(RelativeLayout.GONE);
            leftView = null;
        }
    }

    public void removeMiddleView(boolean hasAni) {
        if (middleView != null) {
            middleViewContainer.removeAllViews();
            middleViewContainer.setVisibility(RelativeLayout.GONE);
            middleView = null;
        }
    }

    public void removeRightView(boolean hasAni) {
        if (rightView != null) {
            rightViewContainer.removeAllViews();
            rightViewContainer.setVisibility(RelativeLayout.GONE);
            rightView = null;
        }
    }

    public void centralizeMiddleView() {
        // Replaces the container's layout params, dropping any rules set in XML.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT in both directions plus CENTER_IN_PARENT places the middle container at the
        // bar's centre regardless of the left and right containers.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        middleViewContainer.setLayoutParams(layoutParams);
    }

}
