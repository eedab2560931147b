/*
 * Collects crash reports and other logs stored under the app's files directory, turns crash
 * details into JSON payloads, and uploads stored crash logs. a(Context) reads every file in
 * files/crashLog through readCrashLogs and posts each body with a c callback keyed by the file
 * name, while a(path, filename, text) appends text to a file. The payload builders set static
 * fields of im.fir.sdk.module.a from the package info just before calling im.fir.sdk.module.a.a();
 * crash reports also write fields of im.fir.sdk.module.b. Those statics hold the last caller's
 * values, and each builder returns null when JSON building or the package lookup fails.
 */
package im.fir.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import im.fir.sdk.FIR;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class b {
    /**
     * Nothing is read or sent when m.a(context) is false. Otherwise every crashLog file is read
     * first and then posted one by one. Each post gets its own c callback carrying that file's
     * name, so the follow-up knows which file the reply concerns.
     */
    public static void a(Context context) {
        if (!m.a(context)) {
            i.a("CrashUtil", "please check your network");
        } else {
            HashMap logFileMap = readCrashLogs(context);
            Iterator iterator = logFileMap.keySet().iterator();
            im.fir.sdk.data.a.a();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = (String) logFileMap.get(key);
                i.b(value);

                try {
                    // The body is sent as UTF-8, the same charset readCrashLogs used to decode the
                    // file. A failure on one file is printed and the loop moves on to the next.
                    im.fir.sdk.data.a.a(context, new StringEntity(value, "utf-8"), new c(context, key));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same m.a check and log message as a(Context). Only when the check passes is a new d
     * for this context handed to a.a.
     */
    public static void b(Context context) {
        if (!m.a(context)) {
            i.a("CrashUtil", "please check your network");
        } else {
            a.a(new d(context));
        }
    }

    /**
     * Appends text to path + filename, creating the directory path first when it is missing. The
     * two parts are joined with no separator, so path must end with '/': path "/x/crashLog/" and
     * filename "1.log" give "/x/crashLog/1.log". Repeated calls with the same name add to the end
     * of the file rather than replacing it. Write errors are printed and not rethrown, so the
     * caller cannot tell whether the text landed.
     */
    public static void a(String path, String filename, String text) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            String fileName = path + filename;
            BufferedOutputStream out = null;

            try {
                out = new BufferedOutputStream(new FileOutputStream(fileName, true));
                out.write(text.getBytes());
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            i.c("an error occured while writing file... " + e);
        }

    }

    /**
     * printStackTrace already prints each cause, so the text covers every throwable in the chain
     * once.
     */
    private static String stackTraceOf(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // Print the throwable, which prints its causes too
        throwable.printStackTrace(pw);

        pw.close();
        return sw.toString();
    }

    /**
     * Returns a map from each file name in files/crashLog to its UTF-8 text; a missing directory
     * gives an empty map. Each file is read into a buffer sized by available() with a single read
     * call. An IOException ends the scan, and the map then holds only the files read before it.
     */
    private static HashMap readCrashLogs(Context context) {
        HashMap crashLogInfoList = new HashMap();

        try {
            String path = context.getFilesDir() + "/crashLog";
            File filePath = new File(path);
            if (filePath.exists()) {
                File[] files = filePath.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; ++i) {
                        String filename = files[i].getName();
                        FileInputStream fis = new FileInputStream(path + "/" + filename);
                        DataInputStream dis = new DataInputStream(fis);
                        byte[] buffer = new byte[dis.available()];
                        dis.read(buffer);
                        String text = EncodingUtils.getString(buffer, "UTF-8");
                        fis.close();
                        crashLogInfoList.put(filename, text);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return crashLogInfoList;
    }

    /**
     * Same as readCrashLogs, but for files/count.
     */
    static HashMap e(Context context) {
        HashMap crashLogInfoList = new HashMap();

        try {
            String path = context.getFilesDir() + "/count";
            File filePath = new File(path);
            if (filePath.exists()) {
                File[] files = filePath.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; ++i) {
                        String filename = files[i].getName();
                        FileInputStream fis = new FileInputStream(path + "/" + filename);
                        DataInputStream dis = new DataInputStream(fis);
                        byte[] buffer = new byte[dis.available()];
                        dis.read(buffer);
                        String text = EncodingUtils.getString(buffer, "UTF-8");
                        fis.close();
                        crashLogInfoList.put(filename, text);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return crashLogInfoList;
    }

    /**
     * Builds the crash report JSON with app, device, ts, key, request_id (the filename argument)
     * and sign. A crash object is added unless manualCommit is -1, and a customize object is added
     * when custom values exist. ts is whole seconds, so 1234567890999 ms becomes "1234567890".
     * sign is derived from that same ts string and FIR.GENERAL_KEY, so both rest on one clock
     * reading.
     */
    public static String a(Context context, Throwable e, String filename, int manualCommit) {
        try {
            JSONObject device = m.c(context);
            // Set before the call that produces app. Each call overwrites them with the current
            // package's name, versionCode and versionName.
            im.fir.sdk.module.a.d = context.getPackageName();
            im.fir.sdk.module.a.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            im.fir.sdk.module.a.c = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            JSONObject app = im.fir.sdk.module.a.a();
            String stackTrace = stackTraceOf(e);
            String[] temps;
            if (stackTrace.contains("\\r\\n")) {
                temps = stackTrace.split("\\r\\n");
            } else if (stackTrace.contains("\\n")) {
                temps = stackTrace.split("\\n");
            } else {
                temps = stackTrace.split("\\n\\tat");
            }

            // The value stored under "md5" is k.a of the first five trace pieces plus versionCode
            // and versionName. The same crash in a new version therefore gets a new value. A
            // shorter trace uses all of its pieces.
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < 5 && i < temps.length; ++i) {
                builder.append(temps[i]);
            }

            JSONObject ret = new JSONObject();
            // With manualCommit at -1 the crash object is left out. Any other value is copied in
            // as manual_commit, together with title (e.toString()), md5 and the full stack text.
            // The im.fir.sdk.module.b statics are written only in this branch, so with -1 they
            // keep the previous report's values.
            if (manualCommit != -1) {
                im.fir.sdk.module.b.b = k.a(builder.toString() + im.fir.sdk.module.a.b + im.fir.sdk.module.a.c);
                im.fir.sdk.module.b.a = e.toString();
                im.fir.sdk.module.b.c = stackTrace;
                im.fir.sdk.module.b.d = manualCommit;
                Bundle info = new Bundle();
                info.putString("title", im.fir.sdk.module.b.a);
                info.putString("md5", im.fir.sdk.module.b.b);
                info.putInt("manual_commit", im.fir.sdk.module.b.d);
                info.putString("stack", im.fir.sdk.module.b.c);
                ret.put("crash", j.a(info));
            }

            String ts = System.currentTimeMillis() / 1000L + "";
            JSONObject customize = customizeJson();
            // "customize" is added only when non-empty. customizeJson() is called a second time for
            // the put, and that second result is what gets sent.
            if (customize != null && customize.length() > 0) {
                ret.put("customize", customizeJson());
            }

            ret.put("app", app);
            ret.put("device", device);
            ret.put("ts", ts);
            ret.put("key", FIR.GENERAL_KEY);
            ret.put("request_id", filename);
            ret.put("sign", h.a(ts, FIR.GENERAL_KEY));
            return ret.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the custom values from FIR.getCustomizeValue() as JSON through j.a. Any exception
     * there, such as a null map, yields null, and the caller then skips the customize key.
     */
    private static JSONObject customizeJson() {
        JSONObject customize = null;

        try {
            Map customizeUser = FIR.getCustomizeValue();
            customizeUser.putAll(customizeUser);
            customize = j.a(customizeUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return customize;
    }

    /**
     * Builds the same envelope as the crash builder but without crash or customize: app, device,
     * ts, key, request_id set to filename, and sign. The text is logged through i.b before it is
     * returned, and null comes back on a JSON or package-lookup failure.
     */
    public static String a(Context context, String filename) {
        try {
            JSONObject device = m.c(context);
            im.fir.sdk.module.a.d = context.getPackageName();
            im.fir.sdk.module.a.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            im.fir.sdk.module.a.c = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            JSONObject app = im.fir.sdk.module.a.a();
            String ts = System.currentTimeMillis() / 1000L + "";
            JSONObject ret = new JSONObject();
            ret.put("app", app);
            ret.put("device", device);
            ret.put("ts", ts);
            ret.put("key", FIR.GENERAL_KEY);
            ret.put("request_id", filename);
            ret.put("sign", h.a(ts, FIR.GENERAL_KEY));
            i.b(ret.toString());
            return ret.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same body and output as a(Context, String).
     */
    public static String b(Context context, String filename) {
        try {
            JSONObject device = m.c(context);
            im.fir.sdk.module.a.d = context.getPackageName();
            im.fir.sdk.module.a.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            im.fir.sdk.module.a.c = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            JSONObject app = im.fir.sdk.module.a.a();
            String ts = System.currentTimeMillis() / 1000L + "";
            JSONObject ret = new JSONObject();
            ret.put("app", app);
            ret.put("device", device);
            ret.put("ts", ts);
            ret.put("key", FIR.GENERAL_KEY);
            ret.put("request_id", filename);
            ret.put("sign", h.a(ts, FIR.GENERAL_KEY));
            i.b(ret.toString());
            return ret.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
