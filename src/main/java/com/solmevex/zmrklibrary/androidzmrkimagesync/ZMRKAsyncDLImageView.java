/*
 * A compound view that shows a progress spinner until a bitmap is ready, then shows the image in
 * its place. download hands the view to the shared ZMRKImageManager, and the outcome comes back
 * through handleDownloadOK, handleDownloadFailed or handleDownloadCancelled. Each of these informs
 * the optional delegate, resets the download flags and counts down the optional latch. The four
 * cache flags are settings kept with the view and exposed through getters, and nothing here reads
 * them.
 */
package com.solmevex.zmrklibrary.androidzmrkimagesync;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.concurrent.CountDownLatch;

public class ZMRKAsyncDLImageView extends RelativeLayout
{
	/**
	 * download returns without doing anything while this is null.
	 */
	private String url = null;
	private String oldURL = null;
	/**
	 * download sets this true and every completion handler sets it false; didDownloadSucceed
	 * becomes true only in handleDownloadOK.
	 */
	private boolean isDownloading = false;
	private boolean didDownloadSucceed = false;
	private boolean shouldRetrieveFromRAMCache = true;
	private boolean shouldRetrieveFromStorageCache = true;
    private boolean shouldStoreInRAMCache = true;
    private boolean shouldStoreInStorageCache = true;

	private ZMRKAsyncDLImageViewDelegate delegate;
	
	private ProgressBar progressBar;
	public ImageView imageView;
	
	/**
	 * When set, each completion handler counts it down once, so a waiting thread wakes after the
	 * result and flags are in place.
	 */
	private CountDownLatch latchSignal = null;
	
	/**
	 * Copied from the last bitmap passed to either setBitMap method; both stay 0 until then.
	 */
	public int bitmapImageWidth;
	public int bitmapImageHeight;
	
	public ZMRKAsyncDLImageView(Context context) 
	{
		super(context);
	}
	
	public ZMRKAsyncDLImageView(Context context,  AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view, and the two children looked up below are used by
		// every show, hide and bitmap method.
		inflater.inflate(R.layout.zmrk_async_dl_imageview, this);
		
		imageView = (ImageView) findViewById(R.id.zmrk_image_view);
		progressBar = (ProgressBar) findViewById(R.id.zmrk_progress_bar);
		
		// Starts with the image gone and the spinner showing.
		hideImage();
	}
	
    public ZMRKAsyncDLImageView(Context context, AttributeSet attrs, int defStyle)
    {
    	 super(context, attrs, defStyle);
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getOldUrl() {
		return oldURL;
	}

	public void setOldUrl(String url) {
		this.oldURL = url;
		
		// Compares against the current url, so setUrl must run first. With url "b" and old URL "a"
		// the image is made visible, while an equal, empty or null old URL leaves visibility
		// unchanged.
		if (this.oldURL != null && this.oldURL.length() > 0)
		{
			if (!this.oldURL.equals(this.url))
			{
				this.imageView.setVisibility(VISIBLE);
			}
		}
	}
	
	public boolean getShouldRetrieveFromRAMCache() {
		return shouldRetrieveFromRAMCache;
	}

	public void setShouldRetrieveFromRAMCache(boolean shouldRetrieveCache) {
		this.shouldRetrieveFromRAMCache = shouldRetrieveCache;
	}
	
	public boolean getShouldRetrieveFromStorageCache() {
		return shouldRetrieveFromStorageCache;
	}

	public void setShouldRetrieveFromStorageCache(boolean shouldRetrieveCache) {
		this.shouldRetrieveFromStorageCache = shouldRetrieveCache;
	}
	
	public boolean getShouldStoreInRAMCache() {
		return shouldStoreInRAMCache;
	}

	public void setShouldStoreInRAMCache(boolean shouldStoreInRAMCache) {
		this.shouldStoreInRAMCache = shouldStoreInRAMCache;
	}
	
	public boolean getShouldStoreInStorageCache() {
		return shouldStoreInStorageCache;
	}

	public void setShouldStoreInStorageCache(boolean shouldStoreInStorageCache) {
		this.shouldStoreInStorageCache = shouldStoreInStorageCache;
	}

	public ZMRKAsyncDLImageViewDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(ZMRKAsyncDLImageViewDelegate delegate) {
		this.delegate = delegate;
	}
	
	public CountDownLatch getLatchSignal() {
		return latchSignal;
	}

	public void setLatchSignal(CountDownLatch latchSignal) {
		this.latchSignal = latchSignal;
	}
	
	/*** downloaders ***/
	
	public void download()
	{
		if (this.url != null)
		{
			// Flags are set before processImage, so a completion reported during that call is not
			// overwritten.
			this.isDownloading = true;
			this.didDownloadSucceed = false;
			
			ZMRKImageManager zmrkImageManager = ZMRKImageManager.getShareInstance();
			zmrkImageManager.processImage(this);
		}
	}
	
	public boolean getIsDownloading() {
		return this.isDownloading;
	}
	
	public boolean getDidDownloadSucceed() {
		return this.didDownloadSucceed;
	}
	
	/*** manual bitmap set ***/
	
	public void setBitMapForImage(Bitmap image)
	{
		// image must not be null, since its width and height are read next.
		imageView.setImageBitmap(image);
		this.bitmapImageWidth = image.getWidth();
		this.bitmapImageHeight = image.getHeight();
		
		showImage();
	}
	
	public void setBitMapForOldImage(Bitmap image)
	{
		// Same as setBitMapForImage but leaves visibility alone, so the spinner keeps showing.
		imageView.setImageBitmap(image);
		this.bitmapImageWidth = image.getWidth();
		this.bitmapImageHeight = image.getHeight();
	}
	
	/*** show/hide ***/
	
	public void hideImage()
	{
		// GONE rather than INVISIBLE, so the hidden image takes no layout space.
		imageView.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
	}
	
	public void showImage()
	{
		imageView.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
	}
	
	public void showProgressBar()
	{
		progressBar.setVisibility(VISIBLE);
	}
	
	public void hideProgressBar()
	{
		progressBar.setVisibility(GONE);
	}
	
	/*** for delegate ***/
	
	//handle download events
	public void handleDownloadOK()
	{
		this.showImage();
		
		// The delegate runs before the flags change, so inside its callback getIsDownloading is
		// still true.
		if (this.delegate != null)
		{
			this.delegate.handleImageDownloadOK(this);
		}
		this.isDownloading = false;
		this.didDownloadSucceed = true;
		
		// Counted down last so a waiting thread sees the final flags.
		if (this.getLatchSignal() != null)
			this.getLatchSignal().countDown();
	}
	
	public void handleDownloadFailed()
	{
		ZMRKLog.d(ZMRKLog.LOG_TAG, "handleDownloadFailed");
		
		// hideImage shows the spinner, so the spinner is hidden after it.
		this.hideImage();
		this.hideProgressBar();
		
		if (this.delegate != null)
		{
			this.delegate.handleImageDownloadFailed(this);
		}
		this.isDownloading = false;
		this.didDownloadSucceed = false;
		
		if (this.getLatchSignal() != null)
			this.getLatchSignal().countDown();
	}
	
	public void handleDownloadCancelled()
	{
		// Visibility is not touched here, so the view keeps whatever the last show or hide call
		// left.
		if (this.delegate != null)
		{
			this.delegate.handleImageDownloadCancelled(this);
		}
		this.isDownloading = false;
		this.didDownloadSucceed = false;
		
		if (this.getLatchSignal() != null)
			this.getLatchSignal().countDown();
	}
}
