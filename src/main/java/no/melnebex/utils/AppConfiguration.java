/*
 * Holds app-wide settings as mutable static fields with built-in defaults, so any code can read
 * them directly without going through an instance. The single instance exists only to call
 * init(context), which reads the installed package name through CommonUtil.getPackname and
 * overwrites a subset of the fields when that name matches one package. Call init before reading
 * the values it can change; until then the defaults apply.
 */
package no.melnebex.utils;

import android.content.Context;

public class AppConfiguration {
    private AppConfiguration() {
    }

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static AppConfiguration single = null;

    public static final int PHOTO_SIZE = 600;

    public static String GOOGLE_PUSH_KEY = "";
    public static String BASE_DOMAIN = "http://www.app-backend.example/";
    public static String GOOGLE_DRIVE_URL = "https://drive.google.com/folderview?id=YOUR_DRIVE_FOLDER_ID&usp=sharing";
    public static boolean TIMESHEETS_ENABLED = true;
    public static boolean APP_RATE_ENABLED = false;
    public static boolean PUSH_ENABLED = false;
    public static boolean HSEQEDITOR_ENABLED = false;
    public static boolean CUSTOM_MAIL_PDF = true;
    public static boolean LOGIN_ENABLED = true;
    public static boolean AUTOMAIL_ENABLED = false;
    public static boolean EMAIL_ENABLED = true;
    public static boolean ENCLOSED_XML_TO_MAIL = false;
    public static boolean HAS_MULTIPLE_LANGS = false;
    public static boolean CREATE_QUICKRPORT_FROMSJAIA = true;
    public static boolean TIME_DEFAULT_NOW_QUICKREPORT = true;
    public static boolean SEND_TO_DB = true;


    public static String LOGIN_USERNAME = "";
    public static String LOGIN_PASSWORD = "";
    public static String DEFAULT_LANG = "no";
    public static String APP_NAME = "HSEQ";
    public static String CUSTOMER_NAME = "Example Maker";
    public static String UID = "138";
    public static String REPORTBY_ID = "t11";
    public static int QUICK_REPORT_TYPE_ID = 5;

    public static AppConfiguration getInstance() {
        if (single == null) {
            single = new AppConfiguration();
        }
        return single;
    }

    /**
     * CommonUtil.getPackname returns "" when the package lookup fails, so in that case no branch
     * matches and every default stays.
     */
    public void init(Context context) {
        String packname = CommonUtil.getPackname(context);


        // The match must be exact. Fields not assigned in this branch keep their defaults, for
        // example PUSH_ENABLED and PHOTO_SIZE. Nothing is reset, so a repeated call leaves the
        // same values.
        if (packname.equals("no.melnebex.hseq.tv2")) {
            GOOGLE_DRIVE_URL = "https://drive.google.com/folderview?id=YOUR_CLIENT_DRIVE_FOLDER_ID&usp=sharing";
            TIMESHEETS_ENABLED = true;

            AUTOMAIL_ENABLED = true;
            SEND_TO_DB = true;
            EMAIL_ENABLED = false;

            ENCLOSED_XML_TO_MAIL = false;
            HAS_MULTIPLE_LANGS = false;

            LOGIN_USERNAME = "YOUR_LOGIN_USERNAME";
            LOGIN_PASSWORD = "YOUR_LOGIN_PASSWORD";

            DEFAULT_LANG = "no";
            APP_NAME = "Client Safety";
            CUSTOMER_NAME = "Client Company";
            UID = "419";
            REPORTBY_ID = "t11";
            QUICK_REPORT_TYPE_ID = 281;
        }


    }
}
