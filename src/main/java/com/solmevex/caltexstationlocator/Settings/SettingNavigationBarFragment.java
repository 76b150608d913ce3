/*
 * Sets up the shared navigation bar for the settings screen. A settings logo sits centered in the
 * middle slot, the left and right slots are hidden, and the bar gets the topbarmap background with
 * no shadow. It relies on views and helpers inherited from NavigationBarFragment.
 */
package com.solmevex.caltexstationlocator.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.R;

public class SettingNavigationBarFragment extends NavigationBarFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
 
        // The base setup runs first; the code below uses the inherited parentActivity and view
        // containers.
        super.onActivityCreated(savedInstanceState);
        
       
        ImageView imageView = new ImageView(parentActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.caltexlogosettings);
        addMiddleView(imageView, false);
        ((RelativeLayout.LayoutParams)middleViewContainer.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        leftViewContainer.setVisibility(View.GONE);
        rightViewContainer.setVisibility(View.GONE);
        setBackgroundResource(R.drawable.topbarmap);
        setShouldShowShadow(false);
    }
}
