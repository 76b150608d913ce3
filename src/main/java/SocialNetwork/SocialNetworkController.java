/*
 * Fetches nearby users from a web service in the background and publishes them through a shared
 * controller. GetUsers starts a GetUserTask, which posts a JSON request, reads the reply as text,
 * and decodes it into UserStatus objects. Back on the UI thread, the task copies the result into
 * the singleton's userObjects and passes that list to the listener. The static context must be set
 * before a fetch for the server's feedback radius to be stored.
 */
package SocialNetwork;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetworkController {
	
	public final static String LOG_TAG = "SocialNetworkController";
	/**
	 * Created lazily by getSharedInstance, together with userObjects, so reach the controller
	 * through that method rather than the constructor.
	 */
	public static SocialNetworkController sharedInstance = null;
	public static Context context = null;
	
	public SocialNetworkControllerListener listener = null;
	
	/**
	 * Filled in place after each successful fetch, so the listener receives this same list object
	 * every time.
	 */
	public List<UserStatus> userObjects = null;
	
    public static SocialNetworkController getSharedInstance()
    {
    	if ( sharedInstance == null )
    	{
    		sharedInstance = new SocialNetworkController();
        	sharedInstance.userObjects = new ArrayList<UserStatus>();
    	}
    	
    	return sharedInstance;
    }
    
    public void GetUsers(float radius, int maxNumber, String deviceID, float latitude, float longitude)
    {
    	// A new task is built on every call because an AsyncTask can be executed only once.
    	GetUserTask task = new GetUserTask(radius, maxNumber, deviceID, latitude, longitude);
    	task.execute();
    }
	
    
 	private class GetUserTask extends AsyncTask<Void, Void, List<UserStatus>> 
	{
		public int limit = 0;
		public float radius = 0;
		public String deviceID = "";
		public float latitude = 0;
		public float longitude = 0;

	 
		public GetUserTask(float radius, int limit, String deviceID, float latitude, float longitude)     
	    {
			this.limit = limit;
			this.radius = radius;
			this.deviceID = deviceID;
			this.latitude = latitude;
			this.longitude = longitude;
	    }
	 
	    @Override
	    protected List<UserStatus> doInBackground(Void... voids) 
	    {
	    	// Stays null if the request or decoding throws, and onPostExecute treats null as a
	    	// failed fetch.
	    	List<UserStatus> responseObject = null;

	    	try
        	{
				ZMRKLog.d(LOG_TAG, "GetUserTask");
				responseObject = sendRequestToServer();
        	}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}
	        
	        return responseObject;
	    }
 

	    @Override
	    protected void onPostExecute(List<UserStatus> listUserStatus) 
	    {
	    	// On a failed fetch the previous users are kept, but the listener is still notified
	    	// with them.
	    	if(listUserStatus != null)
	    	{
	    		userObjects.clear();
	    		userObjects.addAll(listUserStatus);
	    	}
	    	
	    	if ( listener != null)
	    	{
	    		listener.processReceivedList(userObjects);
	    	}
	    }
	    
	    
	    /**
	     * Returns an empty list when Result is not "0" and returns null on any JSONException, so
	     * one malformed entry discards the whole reply.
	     */
	    public List<UserStatus> decodeResponseBody(String responseBody)
	    {
    		try
    		{
    			ZMRKLog.d(LOG_TAG, "responseBody = \n" + responseBody);
    			
    			List<UserStatus> list = new ArrayList<UserStatus>();
    			
    			JSONObject responseObject = new JSONObject(responseBody);

    			String result = responseObject.getString("Result");
    			
    			if ( result.equals("0") )
    			{
     				if ( responseObject.has("FeedbackRadius") )
        			{
        				String feedbackRadiusStr = responseObject.getString("FeedbackRadius");
        				
        				// getString yields the text "null" for a JSON null, which is filtered here
        				// so that it is not stored as a radius.
        				if ( ! feedbackRadiusStr.equals("null") )
        				{
            				ZMRKLog.d(LOG_TAG, "feedbackRadiusStr = " + feedbackRadiusStr); 
                			
                			if ( SocialNetworkController.context != null )
                				ApplicationVariables.StoreVariable(SocialNetworkController.context, ApplicationVariables.STATION_FEEDBACK_GEOFENCE_RADIUS, feedbackRadiusStr);
        				}
        			}
    				
    				if (responseObject.has("List"))
    				{
    					JSONArray arrayObject = responseObject.getJSONArray("List");
    					for (int i = 0; i < arrayObject.length(); i++)
    					{
    						JSONObject jsonObj = arrayObject.getJSONObject(i);
    						
    						// Entries with an empty name are dropped; for example, a List of three
    						// where one name is "" gives two users.
    						if ( jsonObj.getString("name").length() > 0 )
    						{
	    						UserStatus userStatus = new UserStatus();
	    						
	    						// Every field is required: a missing key throws JSONException,
	    						// which the catch below turns into a null result.
	    						userStatus.deviceID = jsonObj.getString("deviceID");
	    						userStatus.timeStamp = jsonObj.getLong("timeStamp");    		    		    		
	    			    		userStatus.name = jsonObj.getString("name");
	    			    		userStatus.statusText = jsonObj.getString("statusText");
	    			    		userStatus.latitude = jsonObj.getDouble("latitude");
	    			    		userStatus.longitude = jsonObj.getDouble("longitude");    		    		    		
	    			    		userStatus.direction = jsonObj.getDouble("direction");
	    			    		userStatus.carType = jsonObj.getInt("carType");
	    			    		userStatus.carLevel = jsonObj.getInt("carLevel");    	   			    	
	    			    		
	    			    		list.add(userStatus);
    						}
    					}
    				}
    			}
    			
    			ZMRKLog.e("decodeResponseBody", "decodeResponseBody");
    			
 			    return list;
    		}
    		catch (JSONException e)
    		{
    			e.printStackTrace();
    			return null;
    		}	    	
	    }
	    
	    
	    public List<UserStatus> sendRequestToServer() throws Exception
	    {
	    	String requestBody;
	    	// The request keys "lat", "long" and "maximumUsers" differ from the field names and
	    	// must match what the service expects.
	    	JSONObject entityObject = new JSONObject();
	    	entityObject.put( "deviceID", deviceID );
	    	entityObject.put( "lat", latitude );
	    	entityObject.put( "long", longitude );
	    	entityObject.put( "radius", radius );
	    	entityObject.put( "maximumUsers", limit );
	    	entityObject.put( "version", "1.0" );

	    	requestBody = entityObject.toString();

			StringEntity postData ;
			
			HttpClient client = new DefaultHttpClient();
			
			String webServiceURL = Utility.getWebServiceURL();
			HttpPost post = new HttpPost(webServiceURL + "WSSocialNetwork.php" );
			postData =  new StringEntity( requestBody ) ;
			
			
			post.setEntity  ( postData );
		    try {
		    	HttpResponse response = client.execute(post);
		    	
		    	String responseText = getResponseBody( response );
		    	
		    	// The body is fully read into a String before the finally block shuts down the
		    	// connection manager.
		    	return decodeResponseBody(responseText);
		    } finally {
		    	// Runs on success and on failure, so each request's connections are released.
		    	client.getConnectionManager().shutdown();
		    }
	    }
	    
	    
		/**
		 * Returns null when reading fails with an IOException, after trying to consume the entity
		 * so its stream is released.
		 */
		public String getResponseBody(org.apache.http.HttpResponse response) {
		    String response_text = null;
		    HttpEntity entity = null;
		    try {
		        entity = response.getEntity();
		        response_text = _getResponseBody(entity);
		    } catch (ParseException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        if (entity != null) {
		            try {
		                entity.consumeContent();
		            } catch (IOException e1) {
		            }
		        }
		    }
		    return response_text;
		}

		public String _getResponseBody(final HttpEntity entity) throws IOException, ParseException {
		    if (entity == null) {
		        // Callers get an IllegalArgumentException rather than a null body when the
		        // response has no entity.
		        throw new IllegalArgumentException("HTTP entity may not be null");
		    }

		    InputStream instream = entity.getContent();
		    if (instream == null) {
		        return "";
		    }
		    // A length of -1 means unknown and passes this check; the body is then read until the
		    // stream ends.
		    if (entity.getContentLength() > Integer.MAX_VALUE) {
		        throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
		    }
		    String charset = getContentCharSet(entity);

		    if (charset == null) {
		        // Used when the Content-Type header names no charset.
		        charset = "ISO-8859-1";
		    }
		    Reader reader = new InputStreamReader(instream, charset);
		    StringBuilder buffer = new StringBuilder();
		    try {
		        char[] tmp = new char[1024];
		        int l;
		        // Reads 1024 characters at a time and appends only the l characters actually read.
		        while ((l = reader.read(tmp)) != -1) {
		            buffer.append(tmp, 0, l);
		        }
		    } finally {
		        reader.close();
		    }
		    return buffer.toString();

		}

		/**
		 * Takes the charset parameter of the first Content-Type element; for "application/json;
		 * charset=utf-8" it returns "utf-8", and it returns null when there is no header or no
		 * parameter.
		 */
		public String getContentCharSet(final HttpEntity entity) throws ParseException {
		    if (entity == null) {
		        throw new IllegalArgumentException("HTTP entity may not be null");
		    }
		    String charset = null;
		    if (entity.getContentType() != null) {
		        HeaderElement values[] = entity.getContentType().getElements();
		        if (values.length > 0) {
		            NameValuePair param = values[0].getParameterByName("charset");
		            if (param != null) {
		                charset = param.getValue();
		            }
		        }
		    }
		    return charset;
		}
	 	    
	 	 
	}
 

	
}
