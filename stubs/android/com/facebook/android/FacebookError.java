/*
 * Stand-in for FacebookError of the old Facebook Android SDK (com.facebook.android), which cannot
 * be had. The stand-in Facebook never raises it.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
