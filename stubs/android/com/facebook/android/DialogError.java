/*
 * Stand-in for DialogError of the old Facebook Android SDK (com.facebook.android), which cannot be
 * had. The stand-in Facebook never raises it.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
