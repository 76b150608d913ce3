/*
 * Callbacks through which a ZMRKAsyncDLImageView reports a finished, failed or cancelled download,
 * passing itself.
 */
package com.solmevex.zmrklibrary.androidzmrkimagesync;

public interface ZMRKAsyncDLImageViewDelegate
{
	public void handleImageDownloadOK(ZMRKAsyncDLImageView zmrkImage);
	public void handleImageDownloadFailed(ZMRKAsyncDLImageView zmrkImage);
	public void handleImageDownloadCancelled(ZMRKAsyncDLImageView zmrkImage);
}
