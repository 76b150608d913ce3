/*
 * Holds one nearby user's reported state, decoded from the social network reply, and gives helpers
 * to draw that user on a map. The two rotation methods turn a bitmap to match the user's heading.
 * saveToStore and isLiked write and look up a "Status" record keyed by timeStamp and deviceID.
 */
package SocialNetwork;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.solmevex.caltexstationlocator.Status;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.util.HashMap;
import java.util.List;

public class UserStatus {
	public String deviceID;	
	public long  timeStamp;
	public String statusText;	
	public String name;
	public double latitude;
	public double longitude;
	/**
	 * Heading in radians; the rotation methods convert it to degrees.
	 */
	public double direction;
	public int carType;
	public int carLevel;
	
	public Drawable rotatedImage(Resources res, int imgID) 
	{
		Bitmap bmpOriginal = BitmapFactory.decodeResource(res, imgID);
		
		Matrix mtx = new Matrix();
		mtx.postScale(2,2);
		
		// Converts radians to whole degrees by truncation; for example, 0.5 gives 28.6, stored as
		// 28. The negative rotation turns the image counter-clockwise.
		int angle = (int)(direction*180/Math.PI);
		mtx.postRotate(-angle);
		int w=bmpOriginal.getWidth();
		int h=bmpOriginal.getHeight();
	
		Bitmap rotatedBMP = Bitmap.createBitmap(bmpOriginal,0,0,w,h,mtx,true);
		return new BitmapDrawable(rotatedBMP);
	}
	
	public Drawable rotatedDrawable(Drawable inputDrawable, Context context) 
	{
		Bitmap bmpOriginal = drawableToBitmap(inputDrawable);
		
		Matrix mtx = new Matrix();
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Scales with screen density; a density of 2.0 gives a factor of 1.2.
		float scale =  metrics.density * 0.6f;
		
		mtx.postScale(scale,scale);
		
		int angle = (int)(direction*180/Math.PI);
		mtx.postRotate(-angle);
		int w=bmpOriginal.getWidth();
		int h=bmpOriginal.getHeight();
	
		Bitmap rotatedBMP = Bitmap.createBitmap(bmpOriginal,0,0,w,h,mtx,true);
		return new BitmapDrawable(rotatedBMP);
	}
	
    public static Bitmap drawableToBitmap (Drawable drawable) 
    {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
	        // Drawables that are not bitmaps are drawn onto a new ARGB_8888 bitmap at their
	        // intrinsic size.
	        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	        drawable.draw(canvas);
        }

        return bitmap;
    }
    
    
    public void saveToStore()
    {
    	ZMRKCoreDataManager dataManager = ZMRKCoreDataManager.getSharedInstance();
    	    	
    	Status status = (Status) dataManager.createEntityWithName("Status");
    	status.setTimeStamp(timeStamp);
    	status.setDeviceID(deviceID);
    	
    	dataManager.insertEntity("Status", status);
    }
    
    
    public boolean isLiked()
    {
    	ZMRKCoreDataManager dataManager = ZMRKCoreDataManager.getSharedInstance();
    	HashMap <String, Object> attributes = new HashMap <String, Object>();
    	attributes.put( "timeStamp", timeStamp );
    	attributes.put( "deviceID", deviceID );
    	
        // Fetches at most one match, since only whether a record exists matters.
        List <?> objectList = dataManager.getNEntitiesByAttributes("Status", attributes, 1, null, true);
        
        if ( objectList.size() > 0 )
        	return true;
        
        return false;
    }
}
