/*
 * Receives the dial position, 0 to 4, that DialFragment selected.
 */
package com.solmevex.caltexstationlocator.Dial;

public interface DialFragmentDelegate {

	public void onDialItemSelected(int pos);
}
