/*
 * Static Android helpers that build a dialog from a custom layout, serialize objects to JSON with
 * Gson, read the app's version code and name, report whether a mobile or Wi-Fi network is
 * connected or connecting, build the camera photo directory path, and read an InputStream fully
 * into a byte array. The methods keep no shared state, so each can be called on its own in any
 * order.
 */
package com.melnebex.hseq.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.Utils;

public class CommonUtil {
    /**
     * load custome progress style dialog with the message you want to show
     * 
     * @param message
     *        want to displayed
     * 
     * @return AlertDialog
     */
    public static AlertDialog loadProgressDialog(Context c, String message) {
        // Both checks run before anything is inflated, so a null context or a blank message (such
        // as "   ", which trims to "") fails fast with IllegalArgumentException.
        if (c == null) {
            throw new IllegalArgumentException("The context should not null");
        }
        if (message == null || message.trim().equals("")) {
            throw new IllegalArgumentException("The message should not empty");
        }
        ProgressDialog p = new ProgressDialog(c);
        
        p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        p.setMessage(message);
        p.setIndeterminate(false);
        p.setProgressDrawable(null);
        
		// The dialog that is returned shows this inflated custom_progress view, with the message
		// written into its TextView, instead of the built-in ProgressDialog look.
		View viewProgress = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress,null);
		
		TextView tvprogress = (TextView) viewProgress.findViewById(R.id.TextViewProgressMessage);
		tvprogress.setText(message == null ? "" : message);
		
		// The AlertDialog is created but not shown, so the caller decides when to call show() and
		// dismiss().
		AlertDialog d = new AlertDialog.Builder(c).create();
		d.setView(viewProgress);
		return d;
    }
    
    
    /**
	 * change object to Json string
	 * @param object 
	 * an object should match Json string
	 * @return String object return the String
	 */
	@SuppressWarnings("unchecked")
	public static String objectToJson(Object object) {
		// Null is rejected up front, so the caller gets an IllegalArgumentException rather than
		// whatever Gson would emit for a null object.
		if (object == null) {
			throw new IllegalArgumentException("The object should not null");
		}
		Gson gson  = new Gson();
		return gson.toJson(object);
	}

	/**
	 * get PackageInfo's versionCode
	 * @return the value of currVersion
	 */
	public static int getCurrentVersionCode(Context context) {
        // Stays 0 if the app's own package cannot be found, so callers comparing versions see 0 in
        // that case.
        int currVersion = 0;
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            currVersion =info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            
            Log.d("gets VersionCode", e.getMessage());
        }
        return currVersion;
    }

    /**
     * get PackageInfo's versionName
     * @return the value of currVersion
     */
	
    public static String getCurrentVersionName(Context context) {
        String currVersion = "";
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            currVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "1.0" only when the package lookup fails.
            currVersion = "1.0";
            Log.d("gets VersionName", e.getMessage());
        }
        return currVersion;
    }
    public static boolean isConnecting(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        // getNetworkInfo can return null when the device has no radio of that type, so the state
        // is set to null, and null matches neither CONNECTED nor CONNECTING.
        NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null
                : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null
                : conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        // Mobile is checked first, but either network being CONNECTED or CONNECTING returns true.
        // CONNECTING counts as online, so a true result does not mean data can flow yet.
        if (mobile == NetworkInfo.State.CONNECTED
                || mobile == NetworkInfo.State.CONNECTING) {
            return true;
        } else if (wifi == NetworkInfo.State.CONNECTED
                || wifi == NetworkInfo.State.CONNECTING) {
            return true;
        } else {
            return false;
        }
    } 
    /**
     * 获得调用系统相机拍摄的照片存储的目录
     * @return
     */
    public static String getDefaultCaremaPath() {
		String currentPath = null;
		StringBuffer strBuf = new StringBuffer();
	     // Returns null when Utils.hasSDCard() is false. Otherwise it appends to the external
	     // storage root: a root of /sdcard gives /sdcard/DCIM/Camera/, with a trailing slash.
	     if (Utils.hasSDCard()) {
	    	 File file = Environment.getExternalStorageDirectory();
	    	 strBuf.append(file).append("/DCIM/Camera/");
	    	 currentPath = strBuf.toString();
	     }
	     return currentPath;
	}
    
    public static byte[] inputStream2Byte(InputStream  is){
    	
		byte[] bytes = null;
		try{
			 ByteArrayOutputStream out = new ByteArrayOutputStream();
			 byte[] buffer = new byte[4096];
			 // Each read call copies at most 4096 bytes, and the loop stops when read returns -1.
			 // For example, a 10000-byte stream can arrive as 4096 + 4096 + 1808.
			 for (int n; (n = is.read(buffer)) != -1; ) {
				 out.write(buffer, 0, n);
			 }
			 bytes = out.toByteArray();
			 // The stream is closed only when the whole read succeeds. After an exception the
			 // method returns null and leaves the stream open.
			 if (is != null ) {
				is.close();
			 } 
			 System.out.println("bytte......>"+bytes.length);
		 }catch(Exception e){
			 bytes = null;
		 }  
		return bytes;
	}
}
