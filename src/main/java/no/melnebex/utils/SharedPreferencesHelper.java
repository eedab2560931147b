/*
 * Wraps one private SharedPreferences file, named "hseq" unless another name is given, together
 * with a single Editor created in the constructor. The put and remove methods only stage changes
 * on that shared editor. Nothing is stored until commit() or apply() is called, except in
 * removeAll, which commits by itself. The getters read the stored file directly with fixed
 * defaults. The public static strings are key names, and per-report keys are formed by appending
 * an index to a base key, so DATE with index 3 becomes "date3".
 */
package no.melnebex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Map;

public class SharedPreferencesHelper {
    /**
     * Preferences file name used by the one-argument constructor.
     */
    public static String DEFAULT_PREFERENCE_NAME = "hseq";

    /**
     * Base keys for one saved report. removeAll appends the report index to each of them.
     */
    public static String DATE = "date";
    public static String LOCATION = "location";
    public static String DEPARTMENT = "department";
    public static String TYPE_OF_INCIDENT = "typeOfIncident";
    public static String PROJECT_NAME = "projectName";
    public static String DESC = "desc";
    public static String DOIT = "doit";
    /**
     * removeAll clears only PIC_PATH1 to PIC_PATH3 for an index; keys built from PIC_PATH4 through
     * PIC_PATH8 stay in the file.
     */
    public static String PIC_PATH1 = "picPath1";
    public static String PIC_PATH2 = "picPath2";
    public static String PIC_PATH3 = "picPath3";
    public static String PIC_PATH4 = "picPath4";
    public static String PIC_PATH5 = "picPath5";
    public static String PIC_PATH6 = "picPath6";
    public static String PIC_PATH7 = "picPath7";
    public static String PIC_PATH8 = "picPath8";
    public static String EMAIL = "email";
    public static String CONTACT_NAME = "contactName";

    /**
     * The stored string, not the constant name, is what is persisted. Changing a key string here
     * leaves values saved under the old string out of reach.
     */
    public static String LANGUAGE = "lanuage";
    public static String PHONE_LOCALE = "locale";

    public static String TAB_QUICKREPORTS = "tab_quickreports";
    public static String TAB_SJA = "tab_sja";
    public static String TAB_IA = "tab_ia";
    public static String TAB_TIMESHEETS = "tab_timesheets";

    public static String SETTING_FIRST_NAME = "setting1";
    public static String SETTING_LAST_NAME = "setting2";
    public static String SETTING_COMPANY = "setting3";
    public static String SETTING_EMAIL_QUICKREPORTS = "setting4";
    public static String SETTING_EMAIL_IA = "setting5";
    public static String SETTING_EMAIL_SJA = "setting6";
    public static String SETTING7 = "setting7";
    public static String SETTING_EMPLOYEE_NO = "setting8";
    public static String SETTING_DEPARTMENT = "setting9";
    public static String SETTING9_INDEX = "setting9_index";
    public static String SETTING_STARTING_TIME = "setting10";
    public static String SETTING_ENDING_TIME = "setting11";
    public static String SETTING12 = "setting12";
    public static String SETTING_EMAIL_TIMESHEETS = "setting13";

    public static String SETTING_LOGO = "settingLogo";


    public static String SETTING_STARTING_ENDING_SET = "setting_starting_ending_set";

    public static String SETTING_EMAIL = "setting14";
    public static String SETTING_COUNTRY = "settingCountry";
    public static String SETTING_COUNTRY_INT = "settingCountryInt";
    public static String SETTING_SCHEDULE_SET = "setting_schedule_set";
    /**
     * In these key strings, the first digit picks the row: 0 is regular, 1 is overtime 50 and 2 is
     * lunch. The second digit picks the day group: 0 is Mon–Fri, 1 is Sat and 2 is Sun.
     */
    public static String SETTING_REGULAR_MONFRI = "setting_schedule_00";
    public static String SETTING_REGULAR_SAT = "setting_schedule_01";
    public static String SETTING_REGULAR_SUN = "setting_schedule_02";
    public static String SETTING_OVERTIME50_MONFRI = "setting_schedule_10";
    public static String SETTING_OVERTIME50_SAT = "setting_schedule_11";
    public static String SETTING_OVERTIME50_SUN = "setting_schedule_12";
    public static String SETTING_LUNCH_MONFRI = "setting_schedule_20";
    public static String SETTING_LUNCH_SAT = "setting_schedule_21";
    public static String SETTING_LUNCH_SUN = "setting_schedule_22";
    public static String TIMESHEETS_FREE_CREDITS_SET = "timesheets_free_credits_set";
    public static String TIMESHEETS_FREE_CREDITS = "timesheets_free_credits";
    public static String TIMESHEETS_LAST_RESET_TIMESTAMP = "timesheets_last_reset_timestamp";

    public static String EMAILS_JSON = "EMAILS_JSON";

    public static String PREFERENCE_RECEIVER = "PREFERENCE_RECEIVER";

    public static String LOGIN = "login";


    public static String PREFERENCE_YOUR_EMAIL = "setting61";

	/* Locations */

    public static String SETTING_LOCATION1 = "setting_locaion1";
    public static String SETTING_LOCATION2 = "setting_locaion2";
    public static String SETTING_LOCATION3 = "setting_locaion3";
    public static String SETTING_LOCATION1_STRING = "setting_locaion1_str";
    public static String SETTING_LOCATION2_STRING = "setting_locaion2_str";
    public static String SETTING_LOCATION3_STRING = "setting_locaion3_str";


    Context context;
    SharedPreferences sp;
    /**
     * Created once and reused, so changes staged by different put calls build up on it until
     * commit or apply.
     */
    SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context c) {
        this(c, DEFAULT_PREFERENCE_NAME);
    }

    /**
     * Throws IllegalArgumentException on a null context. The file is opened with MODE_PRIVATE.
     */
    public SharedPreferencesHelper(Context c, String name) {
        if (c == null) {
            throw new IllegalArgumentException("The context should be not null");
        }
        context = c;
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Only stages the value, and commit() or apply() must follow. In putInt, putFloat, putBoolean
     * and putLong, a null boxed argument throws NullPointerException when it is unboxed.
     */
    public void putValue(String key, String value) {
        editor.putString(key, value);
    }

    public void putInt(String key, Integer value) {
        editor.putInt(key, value);
    }

    public void putFloat(String key, Float value) {
        editor.putFloat(key, value);
    }

    public void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
    }

    public void putLong(String key, Long value) {
        editor.putLong(key, value);
    }

    /**
     * A missing key reads as "" rather than null.
     */
    public String getValue(String key) {
        return sp.getString(key, "");
    }

    /**
     * A missing key reads as 0, the same as a stored 0. getlong and getFloat behave the same way.
     */
    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public long getlong(String key) {
        return sp.getLong(key, 0);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0.0f);
    }

    /**
     * commit writes synchronously and reports success. apply writes in the background and returns
     * nothing.
     */
    public boolean commit() {
        return editor.commit();
    }

    public void apply() {
        editor.apply();
    }

    /**
     * Stages the removal only if the key is already stored, and it still needs a later commit or
     * apply.
     */
    public void remove(String key) {
        if (sp.contains(key)) {
            editor.remove(key);
        }
    }

    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    /**
     * Stages the removal of every listed base key with the index appended, then commits. Because
     * the editor is shared, that commit also writes any puts staged earlier on this helper.
     */
    public void removeAll(int index) {
        if (sp.contains(DATE + index)) {
            editor.remove(DATE + index);
        }
        if (sp.contains(LOCATION + index)) {
            editor.remove(LOCATION + index);
        }
        if (sp.contains(DEPARTMENT + index)) {
            editor.remove(DEPARTMENT + index);
        }
        if (sp.contains(TYPE_OF_INCIDENT + index)) {
            editor.remove(TYPE_OF_INCIDENT + index);
        }
        if (sp.contains(PROJECT_NAME + index)) {
            editor.remove(PROJECT_NAME + index);
        }
        if (sp.contains(DESC + index)) {
            editor.remove(DESC + index);
        }
        if (sp.contains(PIC_PATH1 + index)) {
            editor.remove(PIC_PATH1 + index);
        }
        if (sp.contains(PIC_PATH2 + index)) {
            editor.remove(PIC_PATH2 + index);
        }
        if (sp.contains(PIC_PATH3 + index)) {
            editor.remove(PIC_PATH3 + index);
        }
        if (sp.contains(EMAIL + index)) {
            editor.remove(EMAIL + index);
        }
        if (sp.contains(CONTACT_NAME + index)) {
            editor.remove(CONTACT_NAME + index);
        }
        if (sp.contains(DOIT + index)) {
            editor.remove(DOIT + index);
        }
        editor.commit();
    }

    /**
     * Setup counts as done only when both SETTING_FIRST_NAME and SETTING_LAST_NAME are non-blank
     * after trimming.
     */
    public boolean alreadySetup() {
        String firstName = getValue(SETTING_FIRST_NAME);
        String lastName = getValue(SETTING_LAST_NAME);
        getValue(SETTING_COMPANY + "_string");
        return !(firstName.trim().length() == 0 || lastName.trim()
                .length() == 0);
    }



    /**
     * The logo is stored as a Base64 string under SETTING_LOGO. If decoding throws, for example on
     * malformed input, the exception is printed and null is returned.
     */
    public byte[] getSettingLogo() {
        try {
            String logo64bas = getValue(SharedPreferencesHelper.SETTING_LOGO);
            return Base64.decode(logo64bas, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



}
