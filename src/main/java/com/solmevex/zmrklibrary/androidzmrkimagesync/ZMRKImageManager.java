package com.solmevex.zmrklibrary.androidzmrkimagesync;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

public class ZMRKImageManager
{
	public static ZMRKImageManager sharedInstance = null;
	
	public static final String LOG_CAT = "ZMRKImageManager";
	
	public static int maxRAMCacheSize = 1024 * 1024 * 10;
	public static int maxInternalCacheSize = 1024 * 1024 * 10;
	public static int maxDownloadImageSize = 1024 * 1024 * 1;
	
	public static Context context = null;
	
	private ZMRKBitmapDownloaderTask downloaderTask = null;
	private boolean isDownloading = false;
	private boolean isNetworkActivityEnabled = true;
	private ZMRKImageManagerQueue queue = null;
	protected LruCache<String, Bitmap> lruImageCache = null;
	
	/**
	 * Lazily created and not synchronized, so the first call should come from the main thread,
	 * where the AsyncTask callbacks also run.
	 */
	public static ZMRKImageManager getShareInstance()
	{
		if ( sharedInstance == null )
			sharedInstance = new ZMRKImageManager();
		
		return sharedInstance;
	}
	
	public ZMRKImageManager()
	{
		queue = new ZMRKImageManagerQueue();
		lruImageCache = new LruCache<String, Bitmap>( maxRAMCacheSize ) {
			protected int sizeOf(String key, Bitmap value) {
		        // The cache is weighed in bytes, so maxRAMCacheSize is a byte budget. Example: a
		        // 100x100 ARGB_8888 bitmap weighs 400 * 100 = 40,000 bytes. The limit is read only
		        // here, so changing maxRAMCacheSize after construction has no effect on this
		        // instance.
		        return value.getRowBytes() * value.getHeight();
		    }
		};
	}
	
	/*
	 * CACHING FUNCTIONS
	 * - All 3 caching functions check to see if the cache exists
	 * - All 3 caching function return true/false to notify caller if it are cached successfully
	 */
	public boolean addBitmapToRAMCache( final Bitmap image, final ZMRKAsyncDLImageView view )
	{
		boolean returnValue = false;
		if ( view != null && image != null )
		{
			//check if this image should be stored to RAM Cache
			if ( this.shouldCacheInRAM( view ) )
			{
				//check if url is available
				String url = view.getUrl();
				if ( url != null )
				{
					//calculate the new md5 name
					String hashURL = this.calculateMD5( url );
					
					//store the image
					synchronized( this.lruImageCache )
					{
						this.lruImageCache.put( hashURL, image );
						returnValue = true;
					}
				}
			}
		}
		return returnValue;
	}
	
	public boolean addBitmapToInternalCache( final Bitmap image, final ZMRKAsyncDLImageView view )
	{
		boolean returnValue = false;
		
		if ( view != null && image != null )
		{
			//check if this image should be stored to Internal Cache
			if ( this.shouldCacheInInternal( image, view ) )
			{
				//check if url is available
				String url = view.getUrl();
				if ( url != null )
				{
					//calculate the new md5 name
					String hashURL = this.calculateMD5( url );

					//get cache folder
					File dir = this.getInternalCacheDirectory();
					if ( dir != null )
					{
						File file = new File( dir, hashURL );
						returnValue = this.writeFile( image, file );
					}
				}
			}
		}
		
		return returnValue;
	}
	
	public boolean addBitmapToSDCache( final Bitmap image, final ZMRKAsyncDLImageView view )
	{
		boolean returnValue = false;
		
		if ( view != null && image != null )
		{
			//check if this image should be stored to SD Card Cache
			if ( this.shouldCacheInSDCard( image, view ) )
			{
				//check if url is available
				String url = view.getUrl();
				if ( url != null )
				{
					//calculate the new md5 name
					String hashURL = this.calculateMD5( url );

					//get cache folder
					File dir = this.getSDCacheDirectory();
					if ( dir != null )
					{
						File file = new File( dir, hashURL );
						returnValue = this.writeFile( image, file );
					}
				}
			}
		}
		
		return returnValue;
	}
	
	/*
	 * These functions are to control the caching locations of the image
	 */
	protected boolean shouldCacheInRAM( ZMRKAsyncDLImageView view )
	{
		boolean returnValue = true;
		
		//check if isStoreInRAMCache is true
		returnValue = view.getShouldStoreInRAMCache();
		
		return returnValue;
	}
	
	/**
	 * Adds the full directory size, recursively and including "temp" and any other files, to the
	 * decoded in-memory size of the new bitmap, and compares the total with maxInternalCacheSize.
	 */
	protected boolean shouldCacheInInternal( Bitmap image, ZMRKAsyncDLImageView view )
	{
		boolean returnValue = false;
		
		//check if isStoreInStorageCache is true
		returnValue = view.getShouldStoreInStorageCache();
		
		//check if the current internal cache size has exceeded the limit
		if ( returnValue )
			returnValue =  ( this.getCurrentInternalImageCacheSize() + this.getBitmapSize( image ) ) <= maxInternalCacheSize;
		
		return returnValue;
	}
	
	protected boolean shouldCacheInSDCard( Bitmap image, ZMRKAsyncDLImageView view )
	{
		boolean returnValue = false;
		
		//check if isStoreInStorageCache is true
		returnValue = view.getShouldStoreInStorageCache();
		
		//check if there is enough free space on the SD card
		if ( returnValue )
			returnValue = this.getAvailableSDSpace() >= this.getBitmapSize( image );
		
		return returnValue;
	}
	

	
	private long getCurrentInternalImageCacheSize()
	{
		//get the cache directory
		File dir = this.getInternalCacheDirectory();
		return dirSize( dir );
	}
	
	private static long dirSize( File dir )
	{
		if ( dir.exists() )
		{
			long result = 0;
			File[] fileList = dir.listFiles();
			
			for ( int i = 0 ; i < fileList.length ; i ++ )
			{
				if ( fileList[i].isDirectory() )
				{
					result += dirSize( fileList[i] );
				}
				else
				{
					result += fileList[i].length();
				}
			}
			return result;
		}
		
		return 0;
	}
	
	private long getAvailableSDSpace()
	{
		StatFs stat = new StatFs( Environment.getExternalStorageDirectory().getPath() );
		// Both factors are cast to long before multiplying so a large card cannot overflow int.
		// Example: 2,000,000 blocks * 4096 bytes is about 8.2e9.
		return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
	}
	
	/*
	 * Retrieves the image for the view from asset, RAM cache or storage cache
	 * and queues it for download from the internet if required
	 */
	public void processImage( ZMRKAsyncDLImageView view )
	{
		if ( view != null )
		{
			boolean shouldUseRAMCache = view.getShouldRetrieveFromRAMCache();
			boolean shouldUseStorageCache = view.getShouldRetrieveFromStorageCache();
			
			Bitmap cachedBitmap = null;
			
			// RETRIEVE FROM ASSET FIRST
			cachedBitmap = this.retrieveBitmapForImageFromAsset( view );
			
			if ( cachedBitmap != null )
			{
				view.setBitMapForImage( cachedBitmap );
				view.handleDownloadOK();
			}
			else
			{
				// NEXT: RETRIEVE FROM RAM
				if ( shouldUseRAMCache )
				{
					cachedBitmap = this.retrieveBitmapForImageFromRAM( view );
					
					if ( cachedBitmap != null )
					{
						view.setBitMapForImage( cachedBitmap );
						view.handleDownloadOK();
						return;
					}
				}
				
				// NEXT: RETRIEVE FROM EXTERNAL / INTERNAL STORAGE
				if ( shouldUseStorageCache )
				{
					cachedBitmap = this.retrieveBitmapForImageFromStorage( view );
					
					if ( cachedBitmap != null )
					{
						view.setBitMapForImage( cachedBitmap );
						view.handleDownloadOK();
						return;
					}
				}
				
				// lastly, DOWNLOAD if queue is not running
				//removeSameObject is called first to drop any existing entry for this view, push it and then do processNextItemInQueue
				this.queue.removeSameObject( view );
				this.queue.push( view );
				this.processNextItemInQueue();
			}
		}
	}
	
	private Bitmap retrieveBitmapForImageFromRAM( ZMRKAsyncDLImageView view )
	{
		if ( view == null )
			return null;
		
		Bitmap returnValue = null;
		
		String url = view.getUrl();
		String urlHash = this.calculateMD5( url );

		synchronized( this.lruImageCache )
		{
			returnValue = this.lruImageCache.get( urlHash );
			// A stored old-url image is handed to the view through setBitMapForOldImage, but null is
			// still returned, so processImage keeps looking and eventually downloads the new url.
			if ( returnValue == null && view.getOldUrl() != null && view.getOldUrl().length() > 0 )		// RETRIEVE OLD IMAGE, just in case if failed to retrieve new image
			{
				ZMRKLog.d( "", "Retrieve old image from RAM: " + view.getOldUrl() );
				url = view.getOldUrl();
				urlHash = this.calculateMD5( url );
				Bitmap oldReturnValue = this.lruImageCache.get( urlHash );
				
				if ( oldReturnValue != null )
				{
					ZMRKLog.d( "", "Successfully retrieve old image from RAM: " + view.getOldUrl() );
					view.setBitMapForOldImage( oldReturnValue );
				}
			}
		}
		
		return returnValue;
	}
	
	private Bitmap retrieveBitmapForImageFromAsset( ZMRKAsyncDLImageView view )
	{
		if ( view == null )
			return null;
		
		Bitmap returnValue = null;
		
		String url = view.getUrl();
		
		// Assets are matched only by the last path segment, so any url ending in a bundled asset
		// name is served from the assets regardless of host. A url without '/' skips the asset
		// lookup.
		int filenameIndex = url.lastIndexOf( "/" );

		if ( filenameIndex == -1 ) return null;

		String filename = url.substring( filenameIndex + 1 );
		
		try 
		{
			InputStream is = context.getAssets().open( filename );
			returnValue = BitmapFactory.decodeStream( is );
			is.close();
		}
		catch (IOException ioe) 
		{
			try
			{
				// Runs only when opening the new asset failed. Like the other old-url fallbacks,
				// it never changes the return value.
				if ( view.getOldUrl() != null && view.getOldUrl().length() > 0 )	// RETRIEVE OLD IMAGE, just in case if failed to retrieve new image
				{
					ZMRKLog.d( "", "Retrieve old image from asset: " + view.getOldUrl() );
					url = view.getOldUrl();
					filenameIndex = url.lastIndexOf( "/" );
					
					if ( filenameIndex != -1 )
					{
						filename = url.substring( filenameIndex + 1 );
						InputStream is = context.getAssets().open( filename );
						Bitmap tempReturnValue = BitmapFactory.decodeStream( is );
						is.close();
						if ( tempReturnValue != null )
						{
							ZMRKLog.d( "", "Sucessfully retrieve old image from asset: " + view.getOldUrl() );
							view.setBitMapForOldImage( tempReturnValue );
						}
					}
				}
			}
			catch( Exception e )
			{
				return null;
			}
		}
		
		return returnValue;
	}
	
	private Bitmap retrieveBitmapForImageFromStorage( ZMRKAsyncDLImageView view )
	{
		if ( view == null )
			return null;
		
		Bitmap returnValue = null;
		
		String url = view.getUrl();
		String urlHash = this.calculateMD5( url );
		File file = null;

		//first check in SDCard & Internal Storage for images that are already downloaded
		File dir = this.getSDCacheDirectory();
		// The SD cache is checked first, then the internal cache. A hit is added to the RAM cache
		// below, subject to the view's RAM flag. Old-url hits are not added.
		file = new File( dir, urlHash );
		if ( file.exists() )
			returnValue = this.generateBitmapForImageFromFile( file, view );
		
		if ( returnValue == null )
		{
			dir = this.getInternalCacheDirectory();
			file = new File( dir, urlHash );

			if ( file.exists() )
				returnValue = this.generateBitmapForImageFromFile( file, view );
		}
		
		//if returnvalue is not null, add image to RAM
		if ( returnValue != null )
		{
			this.addBitmapToRAMCache( returnValue, view );
		}
		
		if ( returnValue == null && view.getOldUrl() != null && view.getOldUrl().length() > 0 )		// RETRIEVE OLD IMAGE, just in case if failed to retrieve new image
		{
			ZMRKLog.d( "", "Retrieve old image from storage: oldURL = " + view.getOldUrl() + " newURL = " + view.getUrl() );
			url = view.getOldUrl();
			urlHash = this.calculateMD5( url );
			Bitmap oldReturnValue = null;
			
			//first check in SDCard & Internal Storage for images that are already downloaded
			File dir2 = this.getSDCacheDirectory();
			file = new File( dir2, urlHash );
			if ( file.exists() )
				oldReturnValue = this.generateBitmapForImageFromFile( file, view );
			
			if ( oldReturnValue == null )
			{
				dir2 = this.getInternalCacheDirectory();
				file = new File( dir2, urlHash );

				if ( file.exists() )
					oldReturnValue = this.generateBitmapForImageFromFile( file, view );
			}
			
			if ( oldReturnValue != null )
			{
				ZMRKLog.d( "", "Successfully retrieve old image from storage: " + view.getOldUrl() );
				view.setBitMapForOldImage( oldReturnValue );
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Uses the same lookup order as retrieveBitmapForImageFromStorage. Returns null when neither
	 * cache holds the file.
	 */
	public File getFileForImageName( String imageURL )
	{
		File returnValue = null;
		
		String urlHash = this.calculateMD5( imageURL );
		
		File dir = this.getSDCacheDirectory();
		returnValue = new File( dir, urlHash );
		
		if ( !returnValue.exists() )
		{
			dir = this.getInternalCacheDirectory();
			returnValue = new File( dir, urlHash );
			if ( !returnValue.exists() )
				returnValue = null;
		}
		
		return returnValue;
	}
	
	
	/*
	 * Queue Management for series of image downloads
	 */
	private void processNextItemInQueue()
	{
		//check if queue is running or is network activity is disabled - return immediately without doing anything if either cases
		if ( this.isDownloading || !this.isNetworkActivityEnabled )
			return;
		
		// Peeks instead of popping: the entry being downloaded stays at the head of the queue
		// until finishProcessImage pops it. Entries whose view has been garbage collected are
		// dropped here without a download.
		while ( this.queue.size() > 0 )
		{
			//there are image in queue
			//get the next item from the queue
			WeakReference<ZMRKAsyncDLImageView> viewObj = this.queue.peek();
			
			if ( viewObj == null )
				break;
			
			ZMRKAsyncDLImageView view = viewObj.get();
			
			if ( view != null )		//view still exist
			{
				this.createAsyncTaskForImage( view );
				break;
			}
			else					//view has been destroyed, just pop this item in order to process to next item in queue
				this.queue.pop();
		}
	}
	
	/*
	 * Kick off the Async Task to download from the internet, store to cache and assign to view
	 */
	private void createAsyncTaskForImage( ZMRKAsyncDLImageView view )
	{
		try
		{
			this.downloaderTask = new ZMRKBitmapDownloaderTask( view );
				
			this.isDownloading = true;
		
			this.downloaderTask.execute();
		} 
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	public void cancelTask()
	{
		if ( this.downloaderTask != null ) 
		{
			this.downloaderTask.cancel( true );
		}
	}
	
	private void finishProcessImage( WeakReference<ZMRKAsyncDLImageView> viewObj )
	{	
		//reset downloader task & isDownloading
		this.downloaderTask = null;
		// The pop relies on the head still being the entry this task was started for, because
		// processNextItemInQueue only peeked at it. Clearing isDownloading first lets the
		// following processNextItemInQueue start the next item.
		this.isDownloading = false;
		
		//remove item
		this.queue.pop();
	}

	/*
	 * Clear cache methods
	 */
	public int clearRAMCache( long gt_inclusive_size, long lte_inclusive_size, List<String> protected_file_name_list )
	{
		int returnValue = 0;
		Map<String, Bitmap> snapshot = null;

		synchronized( this.lruImageCache )
		{
			snapshot = this.lruImageCache.snapshot();
		}

		// Iterates over a snapshot so that removing entries cannot disturb the iteration, and the
		// lock is held only for the copy and for each remove.
		Iterator it = snapshot.entrySet().iterator();
        while ( it.hasNext() )
        {
            Map.Entry pair = (Map.Entry)it.next();
            
            String filename = (String)pair.getKey();
            Bitmap bitmap = (Bitmap)pair.getValue();

            //skip this since it is protected
            if ( this.isFileNameProtected( filename, protected_file_name_list ) )
            	continue;

            //check if bitmap fits the size requirement
            long fileSize = this.getBitmapSize( bitmap );
    		// Both bounds are inclusive: an entry is removed only when gt_inclusive_size <= size
    		// <= lte_inclusive_size, measured in decoded bytes (rowBytes * height).
    		if ( fileSize < gt_inclusive_size || fileSize > lte_inclusive_size )
				continue;

            //if we reached here, the item can be deleted
            returnValue++;
            synchronized( this.lruImageCache )
    		{
            	this.lruImageCache.remove( filename );
    		}
        }
        
        return returnValue;
	}
	
	public int clearInternalCache( long gt_inclusive_size, long lte_inclusive_size, List<String> protected_file_name_list  )
	{
		File folder = this.getInternalCacheDirectory();
		return this.clearStorageCache( folder, gt_inclusive_size, lte_inclusive_size, protected_file_name_list  );
	}
	
	public int clearSDCache( long gt_inclusive_size, long lte_inclusive_size, List<String> protected_file_name_list  )
	{
		File folder = this.getSDCacheDirectory();
		return this.clearStorageCache( folder, gt_inclusive_size, lte_inclusive_size, protected_file_name_list  );
	}
	
	private int clearStorageCache( File folder, long gt_inclusive_size, long lte_inclusive_size, List<String> protected_file_name_list  )
	{
		int returnValue = 0;
		
		//unable to get the folder, simply return 0
		if ( folder == null || !folder.exists() )
			return returnValue;
		
		//get array of files
		File[] fileList = folder.listFiles();
		
		String zmrkimgStr = "zmrkimg_";
		// Only top-level files whose name contains "zmrkimg_" are considered, so other files in
		// the app cache directory and all subdirectories are kept. Size here is the file length on
		// disk.
		for ( File file : fileList )
		{
			if ( file.isFile() )
			{
				String filename = file.getName();
				
				//skip this since it is protected
	            if ( this.isFileNameProtected( filename, protected_file_name_list  ) )
	            	continue;
				
				long fileSize = file.length();
				
				//check if filename contains zmrkimg_
				if ( filename.contains( zmrkimgStr ) )
				{
					//check if image file fits the criteria for deletion
					if ( fileSize >= gt_inclusive_size && fileSize <= lte_inclusive_size )
					{
						//delete the image
						file.delete();
						
						//add to return value
						returnValue++;
					}
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Cache keys are MD5 names, so each protected entry is hashed the same way before comparing.
	 * Pass original urls, not hashed names.
	 */
	private boolean isFileNameProtected( String md5FileName, List<String> protectedFileNameList )
	{
		if ( md5FileName == null || protectedFileNameList == null )
			return false;
		
		//loop each item in protectedFileNameList and md5 it, then compare it with md5FileName
        for( String protectedName : protectedFileNameList )
        {
        	String protectedMD5FileName = this.calculateMD5( protectedName );
        	
        	if ( protectedMD5FileName.equals( md5FileName ) )
        		return true;
        }
		
		//return false if not found
		return false;
	}
	
	/**
	 * The returned count adds up RAM entries and files removed, so one image cleared from two
	 * places counts twice.
	 */
	public int clearAllCache( long gt_inclusive_size, long lte_inclusive_size, List<String> protected_file_name_list  )
	{
		int returnValue = 0;
		
		returnValue += this.clearRAMCache( gt_inclusive_size, lte_inclusive_size, protected_file_name_list );
		returnValue += this.clearInternalCache( gt_inclusive_size, lte_inclusive_size, protected_file_name_list  );
		returnValue += this.clearSDCache( gt_inclusive_size, lte_inclusive_size, protected_file_name_list  );
		
		return returnValue;
	}
	
	/*
	 * Enable/Disable network activity
	 */
	public void enableNetworkActivity()
	{
		this.isNetworkActivityEnabled = true;
		this.processNextItemInQueue();
	}
	
	public void disableNetworkActivity()
	{
		this.isNetworkActivityEnabled = false;
		// The cancelled entry is popped in onCancelled. The processNextItemInQueue call made there
		// returns right away because network activity is off, so the remaining entries wait for
		// enableNetworkActivity.
		this.cancelTask();
	}
	
	/*
	 * Add Observer to the ZMRKImageManagerQueue
	 */
	public void addObserverForQueue( Observer observer )
	{
		this.queue.addObserver( observer );
	}
	
	/*
	 * Helper Functions
	 */
	boolean writeFile( Bitmap image, File file )
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream( file );
			// PNG is lossless, so the quality value 80 is ignored by Bitmap.compress.
			return image.compress( Bitmap.CompressFormat.PNG, 80, fos );
		}
		catch( Exception ioe )
		{
			ioe.printStackTrace();
		}
		finally
		{
			if ( fos != null )
			{
				try
				{
					fos.close();
				}
				catch( Exception e )
				{}
			}
		}
		
		return false;	
	}
	
	private long getBitmapSize( Bitmap image )
	{
		if ( image == null )
			return 0;
		
		return image.getRowBytes() * image.getHeight();
	}
	
	public Bitmap generateBitmapForImageFromFile( File file, ZMRKAsyncDLImageView view )
	{
		Bitmap returnValue = null;
		
		try
		{
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    
		    BitmapFactory.decodeFile( file.getAbsolutePath(), o );
		    
		    // The size of the view we want to scale to
		    int widthTmp = view.getWidth();
		    int heightTmp = view.getHeight();
		    
		    // Find the correct scale value. It should be the power of 2.
		    int scale = 1;
		    
		    // A view without a size keeps the full resolution
		    if ( widthTmp != 0 && heightTmp != 0 )
		    {
		    	// Doubles the sample size while halving once more still leaves both sides at least
		    	// as large as the view. Example: a 1600x1200 file and a 300x200 view give scale 2
		    	// (800x600), then 4 (400x300); 200x150 would be too small, so scale stays 4.
		    	while( true ) 
		    	{
		    		if ( o.outWidth / scale / 2 < widthTmp || o.outHeight / scale / 2 < heightTmp )
		        		break;
		    	
		        	scale *= 2;
		    	}
		    }
		    
		    // Decode with inSampleSize
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize = scale;
		    
		    returnValue = BitmapFactory.decodeFile( file.getAbsolutePath(), o2 );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return returnValue;
	}
	
	public Bitmap generateBitmapForImageFromResource( Resources resources, int resID, ZMRKAsyncDLImageView view )
	{
		Bitmap returnValue = null;
		
		try
		{
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    
		    BitmapFactory.decodeResource( resources, resID, o );
		    
		    // The size of the view we want to scale to
		    int widthTmp = view.getWidth();
		    int heightTmp = view.getHeight();
		    
		    // Find the correct scale value. It should be the power of 2.
		    int scale = 1;
		    
		    // A view without a size keeps the full resolution
		    if ( widthTmp != 0 && heightTmp != 0 )
		    {
		    	// Same power-of-two search as generateBitmapForImageFromFile, run on the bounds of
		    	// the resource.
		    	while( true ) 
		    	{
			    	if ( o.outWidth / scale / 2 < widthTmp || o.outHeight / scale / 2 < heightTmp )
			        	break;
		    	
		        	scale *= 2;
		    	}
		    }
		    
		    // Decode with inSampleSize
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize = scale;
		    
		    returnValue = BitmapFactory.decodeResource( resources, resID, o2 );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return returnValue;
	}
	
	protected File getInternalCacheDirectory()
	{
		// The static context must be set before any cache, asset or download call, because every
		// path reaches it.
		File folder = context.getCacheDir();
	    if ( !folder.exists() )
	      folder.mkdirs();
	    
	    return folder;
	}
	
	protected File getSDCacheDirectory()
	{
		File folder = null;
		
		String sdcardState = Environment.getExternalStorageState();
	    
		// Returns null when external storage is not mounted. Callers either check for null or end
		// up resolving the name against no parent directory.
		if ( sdcardState.equals( Environment.MEDIA_MOUNTED ) )
	    {
			File sdFolder = context.getExternalCacheDir();
		    folder = new File( sdFolder, "images" );
		    
		    if ( !folder.exists() )
		    	folder.mkdirs();
	    }
	    
	    return folder;
	}
	
	/**
	 * Falls back to the app cache directory when external storage is not mounted.
	 */
	protected File getPreferredCacheDirectory( ZMRKAsyncDLImageView view )
	{
		File folder = this.getSDCacheDirectory();
		
		if ( folder == null )
			folder = this.getInternalCacheDirectory();
		
		return folder;
	}
	
	private String calculateMD5( String url )
	{
		String returnValue = null;
		
		try
		{
			//get the extension, e.g. .png
			int extIndex = url.lastIndexOf( "." );
			// The extension is taken only from the last path segment: a '.' in the host or a
			// folder would put path separators into the file name.
			String ext = "";
			if ( extIndex > url.lastIndexOf( "/" ) )
				ext = url.substring( extIndex );

			MessageDigest digest = MessageDigest.getInstance( "MD5" );
			byte[] messageDigest = digest.digest( url.getBytes() );
			
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for ( int i=0; i<messageDigest.length; i++ )
			{
				// Masking with 0xFF undoes sign extension, and OR-ing in 0x100 always gives three
				// hex digits, so substring(1, 3) is a zero-padded byte. Example: byte 0x0A becomes
				// 0x10A, "10a", then "0a"; byte -1 becomes 0x1FF, "1ff", then "ff".
				String hexStr = Integer.toHexString( 0xFF & messageDigest[i] | 0x100 );
				hexString.append( hexStr.substring( 1, 3 ) );
			}
			
			returnValue = "zmrkimg_" + hexString.toString() + ext;
		    
		} 
		catch (NoSuchAlgorithmException e)
		{}
		
		return returnValue;
	}
	
	/*
	 * Class Definition for AsyncTask
	 * Cancellable Async Task - > when task is cancelled, the view will be notified to handleDownloadCancelled
	 * Task will NOT be cancelled even when view is garbage collected
	 */
	public class ZMRKBitmapDownloaderTask extends AsyncTask<String, Void, Bitmap>
	{
		private WeakReference<ZMRKAsyncDLImageView> viewObj = null;
		private String url = null;
		
		public ZMRKBitmapDownloaderTask( ZMRKAsyncDLImageView view )
		{
			this.viewObj = new WeakReference<ZMRKAsyncDLImageView>( view );
			this.url = view.getUrl();
		}
		
		@Override
	    protected Bitmap doInBackground( String... params )
		{
			Bitmap returnValue = null;
			
			try
			{
				ZMRKAsyncDLImageView view = this.viewObj.get();
				
				if ( view != null )
				{
					String url = this.url;
					
					if ( url != null )
					{
						returnValue = this.downloadBitmap( url );
					}	
				}
			}
			catch ( Exception e )
			{ 
				e.printStackTrace(); 
			}
			
			return returnValue;
		}
		
		@Override
		protected void onCancelled()
		{
			ZMRKAsyncDLImageView view = this.viewObj.get();
			
			if ( view != null )
			{
				view.handleDownloadCancelled();
			}
			
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so this path
			// must also release isDownloading and advance the queue, or the queue would stall.
			ZMRKImageManager.this.finishProcessImage( this.viewObj );
			ZMRKImageManager.this.processNextItemInQueue();
		}

	    @Override
	    protected void onPostExecute( Bitmap result )
	    {
	    	ZMRKAsyncDLImageView view = this.viewObj.get();
			
			// A view given another url meanwhile was served for that one: this image is dropped.
			if ( view != null && this.url.equals( view.getUrl() ) )
			{
				if ( this.isCancelled() )
				{
					view.handleDownloadCancelled();
				}
				else
				{
					if ( result == null )				//FAILED TO DOWNLOAD FROM INTERNET
					{
						view.handleDownloadFailed();
					}
					else								//DOWNLOADED FROM INTERNET
					{
						view.setBitMapForImage( result );				//assign image to view
						ZMRKImageManager.this.addBitmapToRAMCache( result, view );		//cache to RAM cache
						
						// The internal cache is only a fallback, used when the SD write was
						// refused (no storage flag, not mounted, no space) or failed.
						boolean storedInSD = ZMRKImageManager.this.addBitmapToSDCache( result, view );		//cache to SDCache
						
						if ( !storedInSD )
							ZMRKImageManager.this.addBitmapToInternalCache( result, view );					//cache to Internal Storage
						
						view.handleDownloadOK();
					}
				}
			}
			
			ZMRKImageManager.this.finishProcessImage( this.viewObj );
			ZMRKImageManager.this.processNextItemInQueue();
	        
	    }
		
		private Bitmap downloadBitmap( String url )
		{
			InputStream inStream = null;
			OutputStream outStream = null;
			
			try 
			{
				URL _url = new URL( url );
				URLConnection connection = _url.openConnection();
				connection.connect();
				
				// A server that sends no length reports -1, which passes this check. The byte
				// count in the read loop still enforces the limit.
				int lengthOfFile = connection.getContentLength();
				
				//check if image size exceeds maximum image size
				if ( lengthOfFile > maxDownloadImageSize )
					return null;
			    
				inStream = new BufferedInputStream( _url.openStream() );
				
				//get the temp folder
				File dir = ZMRKImageManager.this.getInternalCacheDirectory();
				// Every download reuses this one "temp" file. That works because
				// processNextItemInQueue runs at most one task at a time. The name has no
				// "zmrkimg_" prefix, so the clear methods never delete it.
				File file = new File( dir, "temp" );
				outStream = new FileOutputStream( file );
				
			    byte data[] = new byte[1024];
			 
			    long downloaded = 0;
			    int count = 0;
			    // Stops as soon as the running total passes maxDownloadImageSize, so an oversized
			    // body is never fully stored.
			    while ( ( count = inStream.read( data ) ) != -1 )
			    {
			        downloaded += count;
			        
			        //check if downloaded size exceed the max download size
			        if ( downloaded > maxDownloadImageSize ) return null;
			        
			        // FileOutputStream has no buffer, so every byte is in the file before the
			        // decode below, even though close happens later in finally.
			        outStream.write( data, 0, count );
			    }
			
			    //generate bitmap from file
			    return ZMRKImageManager.this.generateBitmapForImageFromFile( file, this.viewObj.get() );
			} 
			catch ( Exception e) 
			{
				ZMRKLog.d( LOG_CAT, "Failed" );
				e.printStackTrace();
		    } 
			finally 
		    {
				try
				{
					if ( inStream != null )
						inStream.close();
					
					if ( outStream != null )
					{
						outStream.flush();
						outStream.close();
					}
				}
				catch ( IOException e) 
		    	{
					e.printStackTrace();
				} 
		    }
			
			return null;
		}
	}
}
