/*
 * Notified each time the user touches a promotion page.
 */
package com.solmevex.caltexstationlocator.Promotions;

public interface PromotionAdapterDelegate {
	public void onItemTouch();
}
