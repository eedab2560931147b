/*
 * Lets the user choose which tabs (quick reports, SJA, IA, timesheets) are shown, backed by
 * boolean preferences read through SharedPreferencesHelper. onCreate inflates the layout and
 * restores each checkbox from its stored value, defaulting to checked. Only then does it attach
 * listeners that write and commit the new value on every toggle and raise the changed flag. Label
 * taps are forwarded to their checkbox, so both routes share one write path. The save button
 * writes nothing itself; it confirms and closes, and callers can read isSomethingChanged
 * afterwards.
 */
package com.melnebex.hseq.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;
import no.melnebex.views.ASImageButton;

public class TabChoiceDialog extends Dialog {

    /**
     * Kept for building the preferences helper and for resolving the success message string.
     */
    private Context context;
    private ASImageButton saveButton;
    private CheckBox checkboxQuickReports, checkboxSJA, checkboxIA, checkboxTimesheets;
    private TextView tvQuickReports, tvSJA, tvIA, tvTimesheets;
    private LinearLayout llTimesheets;
    private SharedPreferencesHelper sph;
    /**
     * Set by any checkbox toggle and never cleared in this class, so toggling a box off and back
     * on still reports true.
     */
    private boolean somethingChanged;

    public TabChoiceDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reports whether any toggle has already been committed to preferences during this dialog's
     * life.
     */
    public boolean isSomethingChanged() {
        return somethingChanged;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_choice_dialog);

        checkboxQuickReports = (CheckBox) findViewById(R.id.checkboxQuickReports);
        checkboxSJA = (CheckBox) findViewById(R.id.checkboxSJA);
        checkboxIA = (CheckBox) findViewById(R.id.checkboxIA);
        checkboxTimesheets = (CheckBox) findViewById(R.id.checkboxTimesheets);

        tvQuickReports = (TextView) findViewById(R.id.tvQuickReports);
        tvSJA = (TextView) findViewById(R.id.tvSJA);
        tvIA = (TextView) findViewById(R.id.tvIA);
        tvTimesheets = (TextView) findViewById(R.id.tvTimesheets);
        llTimesheets = (LinearLayout) findViewById(R.id.llTimesheets);

        saveButton = (ASImageButton) findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every toggle was already committed in its own listener, so saving only shows a
                // confirmation toast and dismisses the dialog.
                Toast.makeText(view.getContext(), context.getString(R.string.SaveSuccess), Toast.LENGTH_SHORT).show();
                TabChoiceDialog.this.dismiss();
            }
        });

        sph = new SharedPreferencesHelper(context);
        String lang = sph.getValue(SharedPreferencesHelper.LANGUAGE);
        // Timesheets are offered only for the languages en, no and nb, compared
        // case-insensitively; for example "NB" qualifies, while "sv" does not.
        boolean timesheetAvailable = lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("no") || lang.equalsIgnoreCase("nb");
        // The row is hidden when either the build flag is off or the language does not qualify;
        // the stored TAB_TIMESHEETS value is left untouched.
        if (!AppConfiguration.TIMESHEETS_ENABLED || !timesheetAvailable) {
            llTimesheets.setVisibility(View.GONE);
        }

        // Missing preferences default to true, so on first launch every tab starts checked. States
        // are restored before the listeners are attached, so this setup neither writes back nor
        // marks the dialog as changed.
        checkboxQuickReports.setChecked(sph.getBoolean(SharedPreferencesHelper.TAB_QUICKREPORTS, true));
        checkboxSJA.setChecked(sph.getBoolean(SharedPreferencesHelper.TAB_SJA, true));
        checkboxIA.setChecked(sph.getBoolean(SharedPreferencesHelper.TAB_IA, true));
        checkboxTimesheets.setChecked(sph.getBoolean(SharedPreferencesHelper.TAB_TIMESHEETS, true));

        checkboxQuickReports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle is written and committed immediately, one preference key per
                // checkbox.
                sph.putBoolean(SharedPreferencesHelper.TAB_QUICKREPORTS, isChecked);
                sph.commit();
                somethingChanged = true;
            }
        });

        checkboxSJA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sph.putBoolean(SharedPreferencesHelper.TAB_SJA, isChecked);
                sph.commit();
                somethingChanged = true;
            }
        });

        checkboxIA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sph.putBoolean(SharedPreferencesHelper.TAB_IA, isChecked);
                sph.commit();
                somethingChanged = true;
            }
        });

        checkboxTimesheets.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sph.putBoolean(SharedPreferencesHelper.TAB_TIMESHEETS, isChecked);
                sph.commit();
                somethingChanged = true;
            }
        });

        // performClick toggles the checkbox and fires its change listener, so tapping the label
        // persists the change exactly as tapping the box does.
        tvQuickReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkboxQuickReports.performClick();
            }
        });

        tvSJA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkboxSJA.performClick();
            }
        });

        tvIA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkboxIA.performClick();
            }
        });

        tvTimesheets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkboxTimesheets.performClick();
            }
        });

    }

}
