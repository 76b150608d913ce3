/*
 * Fetches the current promotions from the web service on a background thread and makes the local
 * store match them. The request posts the device ID as JSON. When the reply has Result "0" and a
 * List, the code records the sync time, then creates or updates every listed entity through
 * ZMRKCoreDataManager, and finally deletes any local promotion whose ID was not listed.
 * setContext, setDeviceID and setDelegate should be called before syncPromotion, because the task
 * reads the context and delegate while it runs and copies deviceID when it starts. The delegate is
 * notified on the main thread after every attempt.
 */
package com.solmevex.caltexstationlocator.Promotions;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Promotion;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionSyncController {
	
	public static final String LOG_TAG = "PromotionSyncController";
	
	public String deviceID;
	/**
	 * Used only to store the last sync time.
	 */
	public Context context;
	public PromotionSyncControllerDelegate delegate;
	
	public void setDeviceID( String deviceID ) { this.deviceID = deviceID; }
	
	public void setContext( Context context ) { this.context = context; }

	public void setDelegate( PromotionSyncControllerDelegate delegate ){ this.delegate = delegate; }
	
	/** AsyncTask class for getting promotions from server and syncing them locally */
	private class GetPromotionTask extends AsyncTask<Void, Void, String> {
		/**
		 * Captured when the task is built, so a later setDeviceID does not affect a sync that is
		 * already running.
		 */
		public String deviceID;

		public GetPromotionTask( String deviceID ) {
			this.deviceID = deviceID;
		}

		@Override
		protected String doInBackground(Void... Void) {
			try {
				ZMRKLog.d( LOG_TAG, "GetPromotionTask" );		
				
				// A network failure throws to the outer catch, and the task then returns null.
				String response = sendRequestToServer();
				
				ZMRKLog.d( LOG_TAG, response );
				
				// A parse or store error inside this block is only printed, and the raw response
				// is still returned.
				try {
					JSONObject responseJSON      =   new JSONObject( response );
					String responseCode			=	responseJSON.getString("Result");
					
					// Any other result code, or a reply without List, leaves local data untouched.
					if( responseCode.equals("0") == true && responseJSON.has("List") ) {
						
						JSONArray listObjects = responseJSON.getJSONArray("List");
						
						// The time is stored before any object is written, so it is kept even if a
						// later item fails.
						String now = Utility.getCurrentTime();
						ApplicationVariables.StoreVariable( context, "promotion_last_sync_time", now);
						
						//Sync process: create or update received objects, then delete stale promotions
						ZMRKCoreDataManager manager = ZMRKCoreDataManager.getSharedInstance();
						
						// IDs are kept as strings so they can be compared with the string form of
						// local promotion IDs.
						List<String> listValidPromotionID = new ArrayList<String>();
						
						ZMRKLog.d( LOG_TAG, "List has "+listObjects.length() +"objects");
						
						for( int i = 0; i < listObjects.length(); i ++ )
						{
							JSONObject objectItem;
							String className = null, entityID = null, entityIDValue = null;
							
							ZMRKLog.d( LOG_TAG, "Create object "+i);
							
							//Object
							objectItem = listObjects.getJSONObject(i);
							
							if( objectItem.has("tableName")) className = objectItem.getString("tableName");
							if( objectItem.has("entityID")) entityID = objectItem.getString("entityID");
							if( objectItem.has("entityIDValue")) entityIDValue = objectItem.getString("entityIDValue");
							
							// Only Promotion rows count towards the keep list, while rows for
							// other tables are still created or updated below.
							if( className.equals("Promotion") )
							{
								listValidPromotionID.add( entityIDValue );
								
								ZMRKLog.d( LOG_TAG, "Promotion details = "+objectItem.toString());
							}
							
							ObjectMapper map = new ObjectMapper();
							
							// Jackson turns every key of the item into a map entry. The routing
							// keys are then removed so that only attribute values reach the
							// manager.
							HashMap<String,Object> result = map.readValue(objectItem.toString(), HashMap.class  );
							
							result.remove("tableName");
							result.remove("entityID");
							result.remove("entityIDValue");
							
							//Remove all excluded attributes here
							List<String> listExcludedAttributes = manager.getListExcludedAttributeForEntity( className );
							
							for( String excludedAttribute : listExcludedAttributes )
								result.remove( excludedAttribute );
							
							//Create the object with attribute values
							manager.createOrUpdateEntityWithNameAndAttributes(className, result, entityID );
						}
						
						// The list is read again after the writes, so promotions created by this
						// sync are already in it.
						List<Promotion> listPromotion = DatabaseController.getListPromotion();
						
						Iterator<Promotion> it = listPromotion.iterator();
						
						while( it.hasNext())
						{
							Promotion promotion = it.next();
							String promotionID  = ""+promotion.getPromotionID();
							
							ZMRKLog.d( LOG_TAG, "Checking promotion "+promotionID);
							
							// IDs are compared as strings: a local ID 12 survives only if some
							// item sent entityIDValue "12". If the reply held no Promotion items,
							// every local promotion is deleted.
							if( listValidPromotionID.contains( promotionID ) == false)
							{
								ZMRKLog.d( LOG_TAG, "Removing promotion "+promotionID);
								
								//Delete the object
								manager.deleteEntity("Promotion", promotion );
								// This only drops the promotion from the in-memory list, and the
								// stored entity is removed by deleteEntity above.
								it.remove();
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return response;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Both branches notify the delegate, so it cannot tell a failed sync from a successful
			// one.
			if (result == null){
				ZMRKLog.e( LOG_TAG, "Response = null" );
				
				if( delegate!= null ) delegate.onPromotionSyncFinish();
			}
			else{
				
				if( delegate!= null ) delegate.onPromotionSyncFinish();
			}
		}
		
		public String sendRequestToServer() throws Exception {
			// The body looks like {"deviceID":"…","deviceOS":"Android","Version":"1.0"}.
			JSONObject 	json 		=   new JSONObject();
			json.put("deviceID", deviceID);
			json.put("deviceOS", "Android");
			json.put("Version", "1.0");

			String jsondata = json.toString();

			HttpClient httpClient   =   new DefaultHttpClient();
			String wsURL = Utility.getWebServiceURL();
			// The endpoint name is appended with no separator, so the base URL must already end
			// with one.
			HttpPost httpPost       =   new HttpPost(wsURL + "WSGetPromotion.php");
			StringEntity se         =   new StringEntity(jsondata);
			httpPost.setEntity(se);
			HttpResponse response   =   httpClient.execute(httpPost);			
			String responseBody 	=	getResponseBody( response );

			return responseBody;
		}
		
		/**
		 * Returns null on a parse or I/O error. After an I/O error it tries to consume the entity
		 * so the connection can be released.
		 */
		public String getResponseBody(final HttpResponse response) {

            String response_text = null;
            HttpEntity entity = null;
            try {
                    entity = response.getEntity();
                    response_text = _getResponseBody(entity);
            } catch (ParseException e) {
                    e.printStackTrace();
            }catch (IOException e) {
                    if (entity != null) {
                            try {
                                    entity.consumeContent();
                            } catch (IOException e1) {
                            }
                    }
            }
            return response_text;
		}
		
		/**
		 * Reads the whole entity into one string. A null entity is rejected, and a missing stream
		 * yields "". The charset comes from Content-Type, or else HTTP.DEFAULT_CONTENT_CHARSET
		 * (ISO-8859-1).
		 */
		public String _getResponseBody(final HttpEntity entity)throws IOException, ParseException {

            if (entity == null) {
                    throw new IllegalArgumentException("HTTP entity may not be null");
            }

            InputStream instream = entity.getContent();
            if (instream == null) {
                return "";
            }
            // An unknown length is reported as -1, so it passes this check.
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException(
                            "HTTP entity too large to be buffered in memory");
            }
            String charset = getContentCharSet(entity);
            if (charset == null) {
		            charset = HTTP.DEFAULT_CONTENT_CHARSET;
		    }
		    Reader reader = new InputStreamReader(instream, charset);
		    StringBuilder buffer = new StringBuilder();
		    try {
		            // Reads in chunks of 1024 characters until end of stream, and the finally
		            // block closes the reader even when a read fails.
		            char[] tmp = new char[1024];
		            int l;
		            while ((l = reader.read(tmp)) != -1) {
		                    buffer.append(tmp, 0, l);
		            }
		    } finally {
		            reader.close();
		    }
		    return buffer.toString();
		}
		
		/**
		 * Takes the charset parameter from the first Content-Type element: "application/json;
		 * charset=UTF-8" gives "UTF-8". It returns null if there is no header or no such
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
	
	/**
	 * A new task is built on every call, because an AsyncTask instance can be executed only once.
	 */
	public void syncPromotion()
	{
		GetPromotionTask promotionTask = new GetPromotionTask( deviceID );
		promotionTask.execute();
	}
}
