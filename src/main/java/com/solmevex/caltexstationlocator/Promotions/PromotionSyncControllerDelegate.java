/*
 * Notified after each promotion sync attempt ends, whether it succeeded or failed.
 */
package com.solmevex.caltexstationlocator.Promotions;

public interface PromotionSyncControllerDelegate {
	void onPromotionSyncFinish();
}
