/*
 * Declares the callback a host implements to learn that the terms were accepted.
 */
package com.solmevex.caltexstationlocator.TermOfUse;

public interface TermOfUseDelegate {
    public void onAcceptTermOfUse();
}
