/*
 * Static helpers used by the referral receiver and other app code. They share plain text through a
 * chooser and read a text asset. They also read the stored referrer, pick a Google account name,
 * report locale parts, build a device id and look up package versions. Most lookups catch their
 * own exceptions and return a default such as "", 0, "Unknown" or a random UUID instead of
 * throwing.
 */
package com.soltanor.studio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class RocketUtils 
{
	/**
	 * Account type passed to AccountManager when listing accounts.
	 */
	private static String GOOGLE_ACCOUNT_TYPE = "com.google";
    public RocketUtils() 
	{
			
	}
	public static void share(Activity activity,String title,String message,String dialogTitle)
	{
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Clears the share activity from the task when the task is reset from the launcher.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		activity.startActivity(Intent.createChooser(intent, dialogTitle));
	}
	/**
	 * A null or empty path falls back to "raw/cp" inside the assets. The stream is read in a
	 * single call sized by available() and decoded with the platform default charset. On any error
	 * the method logs it and returns "".
	 */
	public static String getCPFromRawFile(Activity activity,String filePath)
	{
		String cp = "";
		filePath = filePath != null && !filePath.equals("") ? filePath : "raw/cp";
		try 
		{
			AssetManager amanager = activity.getAssets();
			InputStream in_s = amanager.open(filePath);
			byte[] buffer = new byte[in_s.available()];
			in_s.read(buffer);
			in_s.close();
			cp = new String(buffer);
		} 
		catch(Exception e) 
		{
			Log.e("Poker Plugin", e.getMessage());
		}
		return cp;
	}
	/**
	 * Same logic as the Activity overload, usable where only a Context exists, such as the
	 * receiver.
	 */
	public static String getCPFromRawFile(Context context,String filePath)
	{
		String cp = "";
		filePath = filePath != null && !filePath.equals("") ? filePath : "raw/cp";
		try 
		{
			AssetManager amanager = context.getAssets();
			InputStream in_s = amanager.open(filePath);
			byte[] buffer = new byte[in_s.available()];
			in_s.read(buffer);
			in_s.close();
			cp = new String(buffer);
		} 
		catch(Exception e) 
		{
			Log.e("Poker Plugin", e.getMessage());
		}
		return cp;
	}
	public static String getCPNameFromReferer(Activity activity)
	{
		SharedPreferences settings = activity.getSharedPreferences("PREFS_NAME_ROCKET",0);
	    // Same key as the receiver's getReferer, but it returns "" rather than "others" when
	    // nothing is stored.
	    return settings.getString("referrerString", "");
	}
	public static String getAccountName(Activity activity) 
	{
      AccountManager accountManager = AccountManager.get(activity);
      Account[] accounts = accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
      String accountName = "Unknown";
      // Takes the first account whose name is null or non-empty, skipping empty names. "Unknown"
      // remains when no account is selected.
      for (int i = 0; i < accounts.length; i++) 
      {
          if (accounts[i].name == null || !accounts[i].name.equals("")) 
          {
        	  accountName = accounts[i].name;
              break;
          }
       }
      return accountName;
	}
	public static String getLanguage(Context context)
	{
		 // Two-letter codes from the current configuration locale, e.g. "en" here and "US" from
		 // getCountry.
		 return context.getResources().getConfiguration().locale.getLanguage() ;
	}
	public static String getCountry(Context context)
	{
		 return context.getResources().getConfiguration().locale.getCountry();
	}
	
	/**
	 * Builds "android-<id>-<model>"; e.g. id "12345" on model "Nexus 5" gives "android-12345-Nexus
	 * 5". Any exception, such as a denied telephony read, yields a new random UUID, so the result
	 * is then not stable between calls.
	 */
	public static String getSysId(Context context) 
	{
		String sysid;
		try 
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imeinumber = tm.getDeviceId();
			if (imeinumber==null || imeinumber.equals("")) 
			{
				// No device id: fall back to the hidden system serial number property
				Class c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				// The class object is passed as the receiver, which a static method ignores.
				imeinumber = (String) get.invoke(c, "ro.serialno");
				Log.d("unity", "- getSysId() - get from class for name");
			}
			sysid = "android" + "-" + imeinumber + "-" + Build.MODEL;
			Log.d("unity", "------------------------------------------------------------------------");
			Log.d("unity", " - getSysId() - sysid: " + sysid);
			Log.d("unity", "------------------------------------------------------------------------");
		} 
		catch (Exception e) 
		{
			 sysid = UUID.randomUUID().toString();
		}
		return sysid;
	}
	/**
	 * Never returns null. When the lookup fails, an empty PackageInfo is returned with versionName
	 * "" and versionCode left at 0.
	 */
	public static PackageInfo getPackageInfo(Context context,String packageName) 
	{
		PackageInfo packageInfo;
		try
		{
			final PackageManager manager = context.getPackageManager();
			packageInfo = manager.getPackageInfo(packageName, 0);
			
		} 
		catch (Exception e) {
			packageInfo = new PackageInfo();
			packageInfo.versionName = "";
		}
		return packageInfo;
	}
	public static String getVersionName(Context context,String packageName)
	{
		String result="";
		try 
		{
	    	// versionName can still be null if the package declares none.
	    	result = getPackageInfo(context,packageName).versionName;
		} 
		catch (Exception e) 
		{
		}
		return result;
	}
	public static int getVersionCode(Context context,String packageName) 
	{
		int result=0;
		try 
		{
	    	result = getPackageInfo(context,packageName).versionCode;
		} 
		catch (Exception e) 
		{
			
		}
		return result;
	}

}
