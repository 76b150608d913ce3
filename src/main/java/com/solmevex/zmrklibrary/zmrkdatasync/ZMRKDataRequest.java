package com.solmevex.zmrklibrary.zmrkdatasync;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends queued requests one at a time on a background thread. A request for service S is a POST
 * of its JSON data to webServiceURL + S + ".php", passed through the compression and encryption
 * set here. The reply is a JSON object; "Result" "0" is success, anything else a failure. The
 * delegate hears every outcome on the main thread.
 */
public class ZMRKDataRequest {
	private static final int TIMEOUT = 30000;

	private static ZMRKDataRequest sharedInstance = null;

	private ZMRKDataCompression dataCompression = new ZMRKDataCompression();
	private ZMRKDataEncryption dataEncryption = new ZMRKDataEncryption();
	private String webServiceURL;
	private ZMRKDataRequestDelegate delegate;
	private ZMRKDataRequestQueue queue = new ZMRKDataRequestQueue();
	private ExecutorService sender = Executors.newSingleThreadExecutor();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized ZMRKDataRequest getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ZMRKDataRequest();
		}
		return sharedInstance;
	}

	public void setDataCompression(ZMRKDataCompression dataCompression) {
		this.dataCompression = dataCompression;
	}

	public void setDataEncryption(ZMRKDataEncryption dataEncryption) {
		this.dataEncryption = dataEncryption;
	}

	/**
	 * The base address, ending in "/".
	 */
	public void setWebServiceURL(String webServiceURL) {
		this.webServiceURL = webServiceURL;
	}

	/**
	 * Told of every outcome. On success it alone is called: it passes the reply on to the
	 * request's own delegate.
	 */
	public void setDelegate(ZMRKDataRequestDelegate delegate) {
		this.delegate = delegate;
	}

	public void requestData(String serviceName, JSONObject data, ZMRKDataRequestQueue.QueuePriority priority, ZMRKDataRequestDelegate requestDelegate) {
		ZMRKDataRequestQueueObject requestObject = new ZMRKDataRequestQueueObject();
		requestObject.setServiceName(serviceName);
		requestObject.setData(data);
		requestObject.setDelegate(requestDelegate);
		queue.push(requestObject, priority);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				sendNextRequest();
			}
		});
	}

	/**
	 * Requests still waiting are dropped and reported cancelled. One being sent goes on.
	 */
	public void cancelAllDataRequests() {
		for (final ZMRKDataRequestQueueObject requestObject : queue.removeAll()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					delegate.handleDataRequestCancelled(requestObject);
				}
			});
		}
	}

	// Runs on the sender thread, once for each request queued. The request taken is the next by
	// priority, which need not be the one whose call queued this run.
	private void sendNextRequest() {
		final ZMRKDataRequestQueueObject requestObject = queue.pop();
		if (requestObject == null) {
			return;
		}
		JSONObject response = null;
		String error = null;
		try {
			String body = dataEncryption.encryptData(dataCompression.compressData(requestObject.getData().toString()));
			HttpURLConnection connection = (HttpURLConnection) new URL(webServiceURL + requestObject.getServiceName() + ".php").openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = "HTTP " + connection.getResponseCode();
			}
			else {
				String text = readAll(connection.getInputStream());
				response = new JSONObject(dataCompression.uncompressData(dataEncryption.decryptData(text)));
				if (!response.optString("Result").equals("0")) {
					error = "Result " + response.optString("Result");
				}
			}
			connection.disconnect();
		}
		catch (Exception e) {
			error = e.toString();
		}

		final JSONObject finalResponse = response;
		final String finalError = error;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (finalError == null) {
					delegate.handleDataRequestSuccessful(requestObject, finalResponse);
				}
				else {
					delegate.handleDataRequestFailed(requestObject, finalError);
				}
			}
		});
	}

	private String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
