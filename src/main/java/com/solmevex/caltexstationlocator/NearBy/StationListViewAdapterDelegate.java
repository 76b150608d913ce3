/*
 * Callback the adapter uses to report a row's detail-button tap.
 */
package com.solmevex.caltexstationlocator.NearBy;

import android.widget.Button;

public interface StationListViewAdapterDelegate {
	public void clickOnStationDetailsButton(int index, Button button);
}
