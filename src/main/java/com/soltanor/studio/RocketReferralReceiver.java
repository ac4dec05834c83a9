/*
 * When a broadcast with a "referrer" extra arrives, this receiver stores the referrer and a device
 * identifier in the "PREFS_NAME_ROCKET" preferences. It then posts both values as JSON to a fixed
 * server on a background thread. The static helpers read the same preferences back: getReferer
 * returns the stored referrer, and getDeviceID returns the stored client id. Their stored values
 * exist only after onReceive has run, or after getDeviceID has created an id. id() keeps a
 * separate UUID in its own preferences file and caches it in a static field.
 */
package com.soltanor.studio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RocketReferralReceiver  extends BroadcastReceiver
{
	private static final String  PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private static final String SERVER_URL = "http://installs.example:8080/Rocket/install";
	/**
	 * Caches id()'s value for the life of the process. Only the synchronized id() reads or writes
	 * it.
	 */
	private static String uniqueID = null;
	/**
	 * Any exception is swallowed here, including a missing extras bundle and errors from building
	 * the JSON in sendData.
	 */
	public void onReceive(final Context context, Intent intentData) 
	{
		try
		{
		    final String referrerString = intentData.getExtras().getString("referrer");
		   
		    SharedPreferences settings = context.getSharedPreferences("PREFS_NAME_ROCKET" , 0);
		    // A blank referrer does not overwrite an earlier one. A later broadcast without a
		    // referrer therefore resends the stored value, or "" if none was ever stored.
		    if (!isBlank(referrerString))
		    { 
		         settings.edit().putString("referrerString",referrerString).commit();
		    }
		    // The client id is recomputed and overwritten on every broadcast. Because getSysId
		    // falls back to a random UUID on failure, the id can differ between broadcasts.
		    final String client_id=RocketUtils.getSysId(context);
		    settings.edit().putString("client_id", client_id).commit();
		    
		    final String storedReferralString = settings.getString("referrerString", "");
		    sendData(client_id,storedReferralString);
	    } 
		catch (Exception Err)
		{
			//Do Nothing
	    } 
	}
	/**
	 * The JSON body is built on the calling thread, so its exceptions reach onReceive's catch.
	 * Only the HTTP call runs on the new thread, which keeps network work off the receiver's main
	 * thread.
	 */
	private void sendData(final String client_id,final String referrerString) throws JSONException, UnsupportedEncodingException
	{
		// With the current constant this check always passes.
		if(isBlank(SERVER_URL)==false)
		{
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("client_id", client_id);
			jsonObject.put("referrer", referrerString);
			final StringEntity   output  = new StringEntity(jsonObject.toString());
			Thread thread = new Thread(new Runnable()
			{	
			 public void run()
			  {
				 try 
				  {
					 HttpClient httpclient = new DefaultHttpClient();
					 HttpPost httppost= new HttpPost(SERVER_URL);
					 httppost.setEntity(output);
					 httppost.addHeader("Accept", "application/json");
					 httppost.addHeader("Content-type", "application/json");
					 HttpParams httpParameters = new BasicHttpParams();
					 httppost.setParams(httpParameters);
		             // Waits up to 15 seconds to connect and up to 10 seconds for data.
		             HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		             HttpConnectionParams.setSoTimeout(httpParameters, 10000);
					 HttpResponse response = httpclient.execute(httppost);
					 // Only a 200 response has its body read, and that body is discarded. Failures
					 // are not retried.
					 int statusCode  = response == null ? 0 :  response.getStatusLine().getStatusCode();
					 if(statusCode == 200)
					 {
						 EntityUtils.toString(response.getEntity());
					 }
					 httpclient.getConnectionManager().shutdown();
				 }  
				 catch (Exception e) 
			     {
					 
			     }
				
			   }	   
		   });
	     thread.start();
		}
	}
	/**
	 * Text made only of whitespace also counts as blank, e.g. "  " returns true.
	 */
	public boolean isBlank (String string) 
	{
	    return string == null || "".equals(string.trim());
	}
    public static String getReferer(Activity activity)
    {
    	SharedPreferences settings = activity.getSharedPreferences("PREFS_NAME_ROCKET" , 0);
	    // "others" means no referral has been stored yet.
	    return settings.getString("referrerString", "others");
    }
    /**
     * If onReceive has not run yet, a random UUID is stored under the same "client_id" key. A
     * later broadcast then replaces it with the getSysId value.
     */
    public static String getDeviceID(Activity activity)
    {
    	SharedPreferences settings = activity.getSharedPreferences("PREFS_NAME_ROCKET" , 0);
        String value = settings.getString("client_id", "");
        if(value==null || value.isEmpty())
        {
        	 String uuid = UUID.randomUUID().toString();	
        	 settings.edit().putString("client_id", uuid).commit();
        	 value = settings.getString("client_id", "");
        }
	    return value;
    }
    /**
     * Synchronized so that concurrent first calls cannot create two different UUIDs. The value
     * persists across restarts and is unrelated to client_id.
     */
    public synchronized static String id(Context context) 
    {
        if (uniqueID == null) 
        {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) 
            {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.commit();
            }
        }
        return uniqueID;
    }
}
