/*
 * Stand-alone static helpers for an Android app: a progress dialog with a custom layout, JSON
 * conversion with Gson, version and package lookups, a connectivity check, image storage paths,
 * and reading a stream into bytes. No state is shared between the helpers. getBaseImagesPath
 * builds on getDefaultCaremaPath, which depends on Utils.hasSDCard. getPackname supplies the
 * package name that AppConfiguration.init compares against.
 */
package no.melnebex.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import no.melnebex.mellorautils.R;

public class CommonUtil {


    /**
     * The dialog handed back is an AlertDialog whose view is the inflated custom_progress layout,
     * and a null message is shown as empty text. The caller must call show() on it and dismiss it.
     */
    public static AlertDialog loadProgressDialog(Context context, String message) {

        if (context == null) {
            throw new IllegalArgumentException("The context should not null");
        }

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressDrawable(null);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.custom_progress, null);
        TextView textView = (TextView) view.findViewById(R.id.TextViewProgressMessage);
        textView.setText(message == null ? "" : message);
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(view);
        return alertDialog;
    }

    /**
     * A null object is rejected with IllegalArgumentException before Gson is called. Each call
     * builds its own Gson instance.
     */
    public static String objectToJson(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("The object should not null");
        }

        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Looks up this app's own package. If the lookup fails, the failure is logged and 0 is
     * returned.
     */
    public static int getCurrentVersionCode(Context context) {
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            Log.d("gets VersionCode", e.getMessage());
        }

        return versionCode;
    }

    /**
     * Falls back to "1.0" only when the package lookup throws.
     */
    public static String getCurrentVersionName(Context context) {
        String versionName = "1.0";
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            Log.d("gets VersionName", e.getMessage());
        }
        return versionName;
    }

    /**
     * Returns true when the connectivity service is unavailable, so callers carry on as if online.
     * Returns false if any lookup throws. A device without a mobile or a wifi network, such as a
     * wifi-only tablet, is judged by the other.
     */
    public static boolean isConnecting(Context context) {
        State mobile;
        State wifi;

        try {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan == null) {
                return true;
            }
            // getNetworkInfo is called twice for each network type. A missing NetworkInfo gives a
            // null state, which matches neither CONNECTED nor CONNECTING. Mobile is tested first,
            // and a network that is still connecting counts as online.
            mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null
                    : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null
                    : conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
                return true;
            } else if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when there is no SD card. Otherwise the result is the external storage root
     * plus "/DCIM/Camera/", with a trailing slash, for example "/storage/emulated/0/DCIM/Camera/".
     */
    public static String getDefaultCaremaPath() {
        String path = null;
        if (Utils.hasSDCard()) // 有sd卡
        {
            File sdCardDir = Environment.getExternalStorageDirectory();// 获取跟目录
            StringBuffer sb = new StringBuffer();
            sb.append(sdCardDir);
            sb.append("/DCIM/Camera/");
            path = sb.toString();
        }

        return path;
    }

    /**
     * Reads the stream to its end, then closes it.
     * Returns null if anything throws.
     */
    public static byte[] inputStream2Byte(InputStream inputStream) {
        byte[] datas = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1. A null stream fails at
            // the first read, so the catch block makes the result null.
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            datas = out.toByteArray();
            if (inputStream != null) {
                inputStream.close();
            }
            System.out.println("bytte......>" + datas.length);

        } catch (Exception e) {
            datas = null;
        }
        return datas;
    }

    /**
     * Returns "" when the lookup throws, so callers comparing package names simply find no match.
     */
    public static String getPackname(Context ctx) {
        String packageName = "";
        PackageInfo pi;
        try {
            pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (NameNotFoundException e) {
            Log.d("error get packagename: ", e.getMessage());
        }

        return packageName;
    }

    /**
     * The camera path already ends in "/", so the result has a double separator, for example
     * .../DCIM/Camera//.hseq/. With no SD card the app's files folder takes the camera path's place.
     */
    public static String getBaseImagesPath(Context context) {
        StringBuffer sb = new StringBuffer();
        String cameraPath = getDefaultCaremaPath();
        // getFilesDir().getPath() has no trailing slash, so this fallback gives a single
        // separator, for example "/data/data/<package>/files/.hseq/".
        sb.append(cameraPath != null ? cameraPath : context.getFilesDir().getPath());
        sb.append(File.separator);
        sb.append(".hseq");
        sb.append(File.separator);
        return sb.toString();
    }

}
