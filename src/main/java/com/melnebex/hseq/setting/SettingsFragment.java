/*
 * Shows the user's stored settings in tappable text fields and lets each one be edited through a
 * dialog. Values are read from and written to the shared-preferences helper sph, which comes from
 * the base fragment. onCreateView binds the views and starts the optional background load of the
 * receiver email list. onActivityCreated fills the fields through showData and then wires each
 * field to its dialog. Every dialog commits its change right away and then calls showData again,
 * so the screen always reflects what is stored.
 */
package com.melnebex.hseq.setting;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.melnebex.hseq.MasterActivity;
import com.melnebex.hseq.NetworkService;
import com.melnebex.hseq.models.Event;
import com.melnebex.hseq.models.Infopage;
import com.melnebex.hseq.models.Mails;
import com.melnebex.hseq.models.Photo;
import com.melnebex.hseq.models.Photogallery;
import com.melnebex.hseq.util.HttpsURLConnectionHelper;

import no.melnebex.BaseHSEQFragment;
import no.melnebex.hseq.tv2.R;
import no.melnebex.timesheets.SettingsScheduleActivity;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.LanguageUtil;
import no.melnebex.utils.SharedPreferencesHelper;
import no.melnebex.utils.Utils;
import no.melnebex.views.ASImageButton;
import no.melnebex.views.StepTimePickerDialog;

/**
 * Stores nothing of its own beyond view references; every persisted value goes through sph, and
 * showData is the single place that copies stored values into the fields.
 */
public class SettingsFragment extends BaseHSEQFragment {

    private ASImageButton menuButton;
    private ASImageButton saveButton;
    private EditText etLanguage;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etCompany;
    private EditText etCountry;
    private EditText etEmployee;
    private EditText etDepartment;
    private EditText etReceiver;
    private EditText etEmailQuickReports;
    private EditText etEmailIA;
    private EditText etEmailSJA;
    private EditText etEmailTimesheets;
    private EditText etEmail;
    private EditText etTabVisibility;
    private EditText etTimesheetsStartDay;
    private EditText etTimesheetsEndDay;
    private EditText etYourEmail;
    private Button buttonTimesheetsSchedule;

    private TextView tvVersion;
    /**
     * Country labels from R.array.countries; a position in this array is what gets stored under
     * SETTING_COUNTRY_INT, so its order must stay stable.
     */
    private String[] countries;
    private String[] receiverArray;
    /**
     * JSON array text of possible email receivers, first taken from the preference cache and later
     * replaced by LoadEmailsThread; showData and showReceiverDialog both parse it.
     */
    private String emailJson;

    private LinearLayout layoutDefaultEmails;
    private LinearLayout layoutTimesheets;


    /**
     * Fetches the receiver list for AppConfiguration.UID off the main thread and caches it in both
     * the field and preferences. It does not refresh the UI, so a newly fetched list only shows
     * the next time showData or the receiver dialog runs. If the request throws, emailJson keeps
     * the cached value.
     */
    private class LoadEmailsThread implements Runnable {
        @Override
        public void run() {
            try {
                HttpsURLConnectionHelper https = new HttpsURLConnectionHelper();
                emailJson = https.getPostData("https://api.example/sja/api/index.php?do=get_emails&send_type=Receiver&uid="+ AppConfiguration.UID, "");

                // Caching here lets the next creation of this screen show receivers at once,
                // before the network call returns.
                sph.putValue(SharedPreferencesHelper.EMAILS_JSON, emailJson);
                sph.commit();

            } catch (Exception e) {}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        // With automail on, the cached list is loaded synchronously so showData has data to use,
        // and a refresh is then started. With it off, the whole automail section is hidden.
        if(AppConfiguration.AUTOMAIL_ENABLED) {
            emailJson = sph.getValue(SharedPreferencesHelper.EMAILS_JSON);
            new Thread(new LoadEmailsThread()).start();
        } else {
            view.findViewById(R.id.ll_automail).setVisibility(View.GONE);
        }

        menuButton = (ASImageButton) view.findViewById(R.id.buttonMenu);
        saveButton = (ASImageButton) view.findViewById(R.id.saveButton);

        etLanguage = (EditText) view.findViewById(R.id.etLanguage);
        etFirstName = (EditText) view.findViewById(R.id.etFirstName);
        etLastName = (EditText) view.findViewById(R.id.etLastName);
        etCompany = (EditText) view.findViewById(R.id.etCompany);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etCountry = (EditText) view.findViewById(R.id.etCountry);
        etEmployee = (EditText) view.findViewById(R.id.etEmployee);
        etDepartment = (EditText) view.findViewById(R.id.etDepartment);
        etTabVisibility = (EditText) view.findViewById(R.id.etTabVisibility);
        etReceiver = (EditText) view.findViewById(R.id.etReceiver);
        etYourEmail = (EditText) view.findViewById(R.id.etYourEmail);
        etEmailQuickReports = (EditText) view.findViewById(R.id.etEmailQuickReports);
        etEmailIA = (EditText) view.findViewById(R.id.etEmailIA);
        etEmailSJA = (EditText) view.findViewById(R.id.etEmailSJA);
        etEmailTimesheets = (EditText) view.findViewById(R.id.etEmailTimesheets);
        etTimesheetsStartDay = (EditText) view.findViewById(R.id.etTimesheetsStartDay);
        etTimesheetsEndDay = (EditText) view.findViewById(R.id.etTimesheetsEndDay);
        buttonTimesheetsSchedule = (Button) view.findViewById(R.id.buttonTimesheetsSchedule);
        layoutDefaultEmails = (LinearLayout)view.findViewById(R.id.defaultEmailsLayout);

        layoutTimesheets = (LinearLayout) view.findViewById(R.id.layoutTimesheets);

        tvVersion = (TextView)view.findViewById(R.id.tvVersion);


        // When only one language is configured, the language field cannot be clicked, so its
        // dialog never opens.
        if (!AppConfiguration.HAS_MULTIPLE_LANGS) {
            etLanguage.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaded here rather than in onCreateView; showCountryDialog indexes into it and also uses
        // it to store the chosen label.
        countries = getResources().getStringArray(R.array.countries);

        tvVersion.setText("v " + Utils.getAppVersionString(getActivity()));

        // Fields are filled before the click listeners are attached, so no dialog can open on
        // empty data.
        showData();

        etLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        etFirstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each numeric index chosen by these listeners becomes the preference key
                // "setting" + index inside showSettingDialog. For example, 1 reads and writes
                // "setting1".
                showSettingDialog(1, getString(R.string.Users_first_name));
            }
        });

        etLastName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog(2, getString(R.string.Users_last_name));
            }
        });

        etCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog(3, getString(R.string.Company));
            }
        });

        etEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog(14, getString(R.string.SettingsEmail));
            }
        });

        etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });

        etEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog(8, getString(R.string.SettingsEmployeeNo));
            }
        });

        etDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog(9, getString(R.string.SettingsDepartment));
            }
        });

        etReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReceiverDialog();
            }
        });

        etYourEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog(61, getString(R.string.your_email));
            }
        });


        etEmailQuickReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog(4, getString(R.string.Incident_Report));
            }
        });

        etEmailIA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog(5,getString(R.string.Inspections_and_Audits));
            }
        });

        etEmailSJA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog(6, getString(R.string.Safe_Job_Analyse));
            }
        });

        etEmailTimesheets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog(13, getString(R.string.Default_email));
            }
        });

        etTimesheetsStartDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes 10 and 11 become the keys "setting10" and "setting11". showTimePicker
                // stores each as minutes since midnight.
                showTimePicker(10);
            }
        });

        etTimesheetsEndDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(11);
            }
        });
        buttonTimesheetsSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsScheduleActivity.class));
            }
        });

        etTabVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabChoiceDialog();
            }
        });
      // Edits are already committed as each dialog closes, so this button only shows a
      // confirmation toast.
      saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Toast.makeText(v.getContext(),getString(R.string.SaveSuccess), Toast.LENGTH_SHORT).show();
        }
      });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MasterActivity)getActivity()).toggle();
            }
        });
    }

    /**
     * Re-reads every stored value into the fields and recomputes which sections are visible. It is
     * called after each dialog commits, so it must stay cheap enough to run often and must not
     * assume the views are empty.
     */
    private void showData() {

        showSelectedLanguage();

        etFirstName.setText(sph.getValue(SharedPreferencesHelper.SETTING_FIRST_NAME));
        etLastName.setText(sph.getValue(SharedPreferencesHelper.SETTING_LAST_NAME));
        etCompany.setText(sph.getValue(SharedPreferencesHelper.SETTING_COMPANY));
        etEmail.setText(sph.getValue(SharedPreferencesHelper.SETTING_EMAIL));
        etCountry.setText(sph.getValue(SharedPreferencesHelper.SETTING_COUNTRY));
        etEmployee.setText(sph.getValue(SharedPreferencesHelper.SETTING_EMPLOYEE_NO));
        etDepartment.setText(sph.getValue(SharedPreferencesHelper.SETTING_DEPARTMENT));
        etTabVisibility.setText(getVisibleModules());

        JsonParser parser = new JsonParser();

        // Slot 0 of emailNames is left blank and each receiver is shifted up by one, so the stored
        // PREFERENCE_RECEIVER value, which is a spinner position, indexes this array directly. For
        // example, with 3 receivers the array length is 4, and a stored 2 shows the second
        // receiver's name. An out-of-range index or an empty list leaves the field unchanged.
        if (emailJson != null && emailJson.length() > 0) {
            JsonArray jArray = parser.parse(emailJson).getAsJsonArray();
            String[] emailNames = new String[jArray.size() + 1];
            if (jArray.size() > 0) {

                emailNames[0] = "";
                for (int i = 0; i < jArray.size(); i++) {
                    Mails mails = new Gson().fromJson(jArray.get(i), Mails.class);
                    emailNames[i + 1] = mails.getFull_name();
                }
                int indexReciever = sph.getInt(SharedPreferencesHelper.PREFERENCE_RECEIVER);
                if (emailNames.length > indexReciever){
                    etReceiver.setText(emailNames[indexReciever]);
                }
            }
        }

        etYourEmail.setText(sph.getValue(SharedPreferencesHelper.PREFERENCE_YOUR_EMAIL));
        etEmailQuickReports.setText(sph.getValue(SharedPreferencesHelper.SETTING_EMAIL_QUICKREPORTS));
        etEmailIA.setText(sph.getValue(SharedPreferencesHelper.SETTING_EMAIL_IA));
        etEmailSJA.setText(sph.getValue(SharedPreferencesHelper.SETTING_EMAIL_SJA));
        etEmailTimesheets.setText(sph.getValue(SharedPreferencesHelper.SETTING_EMAIL_TIMESHEETS));
        etTimesheetsStartDay.setText(Utils.getHoursAndMinutesStringClock(sph.getInt(SharedPreferencesHelper.SETTING_STARTING_TIME)));
        etTimesheetsEndDay.setText(Utils.getHoursAndMinutesStringClock(sph.getInt(SharedPreferencesHelper.SETTING_ENDING_TIME)));

        // Each tab flag defaults to true when unset, so the default-emails block is hidden only if
        // all three tabs were explicitly turned off. The SEND_TO_DB check below runs afterwards
        // and hides the block regardless.
        if (! sph.getBoolean(SharedPreferencesHelper.TAB_QUICKREPORTS, true) && !sph.getBoolean(SharedPreferencesHelper.TAB_IA, true) && !sph.getBoolean(SharedPreferencesHelper.TAB_SJA, true)) {
            layoutDefaultEmails.setVisibility(View.GONE);
        } else {
            layoutDefaultEmails.setVisibility(View.VISIBLE);
        }
        if(AppConfiguration.SEND_TO_DB){
            layoutDefaultEmails.setVisibility(View.GONE);
        }


        // Timesheets are shown only for the "en", "no" or "nb" language codes. getVisibleModules
        // repeats this same test, so the two must be changed together.
        String lang = sph.getValue(SharedPreferencesHelper.LANGUAGE);
        boolean timesheetsLanguageOK = (lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("no") || lang.equalsIgnoreCase("nb"));

        if (AppConfiguration.TIMESHEETS_ENABLED && timesheetsLanguageOK && sph.getBoolean(SharedPreferencesHelper.TAB_TIMESHEETS, true)) {
            layoutTimesheets.setVisibility(View.VISIBLE);
        } else {
            layoutTimesheets.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the country picker. Picking a country stores both its label and its position, and then
     * refreshes the screen.
     */
    private void showCountryDialog() {
        CountryDialog dialog = new CountryDialog(getActivity(), countries);

        dialog.setListener(new CountryDialog.CountryListener() {
            @Override
            public void onCountrySelected(int position) {
                // The position is compared with the stored index before the new one is written.
                // Writing first would make every selection look unchanged and skip the wipe.
                int oldCountryInt = sph.getInt(SharedPreferencesHelper.SETTING_COUNTRY_INT);

                // Country has changed, delete events and updates from local database
                if (oldCountryInt != position) {
                    new Delete().from(Event.class).execute();
                    new Delete().from(Photo.class).execute();
                    new Delete().from(Photogallery.class).execute();
                    new Delete().from(Infopage.class).execute();
                }

                sph.putValue(SharedPreferencesHelper.SETTING_COUNTRY, countries[position]);
                sph.putInt(SharedPreferencesHelper.SETTING_COUNTRY_INT, position);
                sph.commit();

                showData();
                // Push registration runs after the new country is committed, so the registration
                // call can read the updated preferences.
                NetworkService.getInstance().registerDeviceForPush(getActivity());

            }

        });

        dialog.show();
    }

    /**
     * Turns the stored language code into a display label from R.array.languages. Index 0 of that
     * array is never shown here, which matches the language dialog ignoring position 0.
     */
    private void showSelectedLanguage() {
        String lang = sph.getValue(SharedPreferencesHelper.LANGUAGE);
        String[] languages = getResources().getStringArray(R.array.languages);

        // "no", "da" and "sv" get their own labels (indexes 2 to 4). Every other value, including
        // empty or null, shows index 1.
        if (lang != null && !lang.equals("") && !lang.equals("en")) {
            if (lang.equals("no")) {
                lang = languages[2];
            } else if (lang.equals("da")) {
                lang = languages[3];
            } else if (lang.equals("sv")) {
                lang = languages[4];
            }else {
                lang = languages[1];
            }
        } else {
            lang = languages[1];
        }
        etLanguage.setText(lang);
    }

    /**
     * The stored value is minutes since midnight, split into hours and minutes for the picker. For
     * example, 450 opens at 7 and 30. The final true argument selects 24-hour mode.
     */
    private void showTimePicker(final int settingIndex) {
        // Get stored value (total minutes)
        int cValue = sph.getInt("setting" + settingIndex);
        int cHours = cValue / 60;
        int cMinutes = cValue % 60;

        // Create and launch Time picker
        StepTimePickerDialog dialog = new StepTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet (TimePicker view,  int hourOfDay, int minute) {
                // Store time as total minutes
                int nValue = hourOfDay * 60 + minute;
                sph.putInt("setting" + settingIndex, nValue);
                sph.commit();
                showData();
            }
        }, cHours, cMinutes, true);

        dialog.show();
    }

    /**
     * Lets the user choose which tabs are visible. The dismiss listener is attached after show,
     * and it acts only when the dialog reports a change.
     */
    private void showTabChoiceDialog() {
        final TabChoiceDialog tabChoiceDialog = new TabChoiceDialog(getActivity());

        tabChoiceDialog.show();
        tabChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (tabChoiceDialog.isSomethingChanged()) {
                    // Broadcast that the visible tabs have changed
                    getActivity().sendBroadcast(new Intent("VISIBLE_TABS"));
                    showData();
                }
            }
        });
    }

    /**
     * Generic single-line editor for any "setting" + index string. OK overwrites and commits the
     * value, then refreshes the screen; Cancel discards the edit.
     */
    private void showSettingDialog(final int index, String title) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.view_edittext, null);
        final EditText editText = (EditText) dialoglayout.findViewById(R.id.EditTextInput);
        editText.setText(sph.getValue("setting" + index));

        // Selection works only on a Spannable. Placing the cursor at the end lets the user append
        // to the existing value instead of typing in front of it.
        if (editText.getText() instanceof Spannable) {
            Spannable spanText = editText.getText();
            Selection.setSelection(spanText, editText.getText().length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sph.putValue("setting" + index, editText.getText().toString());
                        sph.commit();

                        showData();
                    }
                })
                .setNegativeButton("Cancel", null);
        builder.setView(dialoglayout);
        // The dialog is created before the focus listener is set, because the listener needs this
        // instance's window to force the soft keyboard to show.
        final AlertDialog alert = builder.create();

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });


        alert.show();
    }


    /**
     * The spinner listener applies the locale and saves the code as soon as an item is picked,
     * before OK is pressed. Position 0 causes no change. The dialog cannot be cancelled, so OK is
     * the only way out. OK finishes this activity and starts MasterActivity again with the
     * forceSettings extra set to true.
     */
    private void showLanguageDialog() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.language, null);
        Spinner spinnerLanguage = (Spinner) dialoglayout.findViewById(R.id.spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.languages, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerLanguage.setAdapter(adapter);

        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if (position != 0) {
                    // Starts as "en", so any position above 4 also stores "en".
                    String lang = "en";
                    if (position == 1) {
                        lang = "en";
                    } else if (position == 2) {
                        lang = "no";
                    } else if (position == 3) {
                        lang = "da";
                    } else if (position == 4) {
                        lang = "sv";
                    }
                    LanguageUtil.setDefaultLocale(getActivity(), lang);
                    sph.putValue(SharedPreferencesHelper.LANGUAGE, lang);
                    sph.commit();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.choose_language_title_dialog))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), MasterActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("forceSettings", true);
                        getActivity().startActivity(intent);
                    }
                });
        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a comma-separated list of the enabled modules, treating unset tab flags as on. For
     * example, with only quick reports and SJA enabled it yields "quickreports label, SJA label".
     * The trailing ", " is trimmed, and if every module is off the result is an empty string.
     */
    private String getVisibleModules() {
        String string = "";

        string += (sph.getBoolean(SharedPreferencesHelper.TAB_QUICKREPORTS, true) ? getString(R.string.settings_tab_choice_quickreports) + ", " : "");
        string += (sph.getBoolean(SharedPreferencesHelper.TAB_IA, true) ? getString(R.string.Inspections_and_Audits) + ", " : "");
        string += (sph.getBoolean(SharedPreferencesHelper.TAB_SJA, true) ? getString(R.string.Safe_Job_Analyse) + ", " : "");

        String lang = sph.getValue(SharedPreferencesHelper.LANGUAGE);
        boolean timesheetsLanguageOK = (lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("no") || lang.equalsIgnoreCase("nb"));

        // Timesheets are listed only under the same configuration and language test that showData
        // uses for its section.
        if (AppConfiguration.TIMESHEETS_ENABLED && timesheetsLanguageOK) {
            string += (sph.getBoolean(SharedPreferencesHelper.TAB_TIMESHEETS, true) ? getString(R.string.settings_timesheets_for_hseq_lowercase) + ", " : "");
        }

        if (string.endsWith(", ")) {
            string = string.substring(0, string.length() - 2);
        }

        return string;
    }

    /**
     * Shows a spinner of receiver names, reusing the language layout. It builds the emails and
     * emailNames arrays in parallel, each with a blank slot 0. The adapter is set only when the
     * list is non-empty, so with no data the spinner shows nothing.
     */
    private void showReceiverDialog() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.language, null);
        Spinner spinnerReceiver = (Spinner) dialoglayout.findViewById(R.id.spinner);
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // Emails may not be loaded yet
        JsonArray jArray = (emailJson != null && emailJson.length() > 0)
                ? parser.parse(emailJson).getAsJsonArray() : new JsonArray();

        // Sized one larger than the list to hold the blank first slot. An empty list still gives
        // length 1.
        final String[] emails = new String[jArray.size() + 1];
        final String[] emailNames = new String[jArray.size() + 1];

        if (jArray.size() > 0) {

            emails[0] = "";
            emailNames[0] = "";

            for (int i = 0; i < jArray.size(); i++) {
                Mails article = gson.fromJson(jArray.get(i), Mails.class);
                emails[i + 1] = article.getEmail();
                emailNames[i + 1] = article.getFull_name();
            }

            final ArrayAdapter adapterReceiver = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, emailNames);
            adapterReceiver.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerReceiver.setAdapter(adapterReceiver);
        }


        spinnerReceiver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Position 0 is the blank entry, so selecting it keeps the previous receiver
                // instead of storing 0.
                if (position != 0) {
                    sph.putInt(SharedPreferencesHelper.PREFERENCE_RECEIVER, position);
                    sph.commit();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.receiver_of_email))
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the stored index back rather than tracking the spinner, so if
                        // nothing new was chosen the earlier receiver is shown again. The length
                        // check skips stale indexes left over from a longer list.
                        int indexReciever = sph.getInt(SharedPreferencesHelper.PREFERENCE_RECEIVER);
                        if (emailNames.length > indexReciever){
                            etReceiver.setText(emailNames[indexReciever]);
                        }

                    }
                });
        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();

    }
}
