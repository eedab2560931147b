/*
 * Base activity that gives subclasses a preferences helper, applies the saved language, and offers
 * shared UI helpers: a login gate, a settings prompt, default schedule settings and a tap-to-edit
 * large text field. onCreate must run before any helper, since each one reads or writes through
 * sph, which is created there. Stored values live in preferences, so a login or a default written
 * once holds across launches.
 */
package no.melnebex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import no.melnebex.mellorautils.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.DisplayUtils;
import no.melnebex.utils.LanguageUtil;
import no.melnebex.utils.SharedPreferencesHelper;

public class BaseHSEQActivity extends FragmentActivity {

	protected SharedPreferencesHelper sph;

	/**
	 * Callback run once the user is past the login gate, either at once or after a correct login
	 * in the dialog.
	 */
	protected interface LoginListener
	{
		public void onLoginSucceeded();
	}

	/**
	 * Runs in this order: AppConfiguration init, then sph creation, then setLanguage, which needs
	 * sph to exist.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppConfiguration.getInstance().init(this);
        sph = new SharedPreferencesHelper(this);
		setLanguage();
		DisplayUtils.configSystemBarTint(this);
	}

	public SharedPreferencesHelper getSph() {
		return sph;
	}


    public void hideKeyboard(){
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
    }

    /**
     * The locale is applied again after any configuration change, so the stored language is set
     * once more.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLanguage();
    }

    /**
     * A missing or empty stored language is replaced by AppConfiguration.DEFAULT_LANG and written
     * back, so later reads find a value.
     */
    public void setLanguage(){
        String lang = sph.getValue(SharedPreferencesHelper.LANGUAGE);
        if (lang == null || lang.length() < 1) {
            lang = AppConfiguration.DEFAULT_LANG;
            sph.putValue(SharedPreferencesHelper.LANGUAGE, lang);
            sph.commit();
        }
        LanguageUtil.setDefaultLocale(this, lang);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * The dialog cannot be cancelled with back. OK only closes it, while the other button
	 * broadcasts an OPEN_SETTINGS intent to any receiver registered for that action.
	 */
	protected void showSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.PleaseSettingFirst).setCancelable(false)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						})
				.setNegativeButton(R.string.OpenSettings,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sendBroadcast(new Intent("OPEN_SETTINGS"));
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * With login off in AppConfiguration, or LOGIN already true in preferences, listener runs at
	 * once, before this returns. Otherwise it runs only after a correct login in the dialog;
	 * cancel, or wrong credentials followed by a toast, never calls it. Input is lower-cased
	 * before comparison, so typing "Admin" matches a configured "admin". A correct login stores
	 * LOGIN, so later calls skip the dialog.
	 */
	protected void checkLogin(final LoginListener listener)
	{
		boolean loggedIn = sph.getBoolean(SharedPreferencesHelper.LOGIN, false);
		if (AppConfiguration.LOGIN_ENABLED && !loggedIn)
		{
			LayoutInflater factory = LayoutInflater.from(BaseHSEQActivity.this);

			final View mView = factory.inflate(R.layout.login_dialog, null);

			final EditText userEt = (EditText) mView.findViewById(R.id.AccountEditText);
			final EditText passwordEt = (EditText) mView.findViewById(R.id.PasswordEidtText);

			new AlertDialog.Builder(BaseHSEQActivity.this)
				.setTitle(getString(R.string.login_title))
				.setView(mView)
		        .setPositiveButton(getString(R.string.login_ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								String user = userEt.getText().toString();
								String password = passwordEt.getText().toString();
								if (user.toLowerCase().equals(AppConfiguration.LOGIN_USERNAME) && password.toLowerCase().equals(AppConfiguration.LOGIN_PASSWORD))
								{
									sph.putBoolean(SharedPreferencesHelper.LOGIN, true);
									sph.commit();
									listener.onLoginSucceeded();
								}
								else
								{
									Toast.makeText(BaseHSEQActivity.this, getString(R.string.login_bad_credentials), Toast.LENGTH_LONG).show();
								}
							}
						}
		        )
				.setNegativeButton(getString(R.string.login_cancel), null).create().show();
		}
		else
		{
			listener.onLoginSucceeded();
		}
	}

	/**
	 * Writes defaults only where their flag is still false. Values a user has changed are
	 * therefore never overwritten, and each group is written at most once. The schedule values are
	 * counted in minutes, as the arithmetic shows: 7 * 60 + 30 = 450 for regular Monday to Friday,
	 * 240 for Saturday, 0 for Sunday, and lunch is 30 on each.
	 */
	protected void initSPHValues()
	{
		if (!sph.getBoolean(SharedPreferencesHelper.SETTING_STARTING_ENDING_SET, false))
		{
			sph.putInt(SharedPreferencesHelper.SETTING_STARTING_TIME, 480);
			sph.putInt(SharedPreferencesHelper.SETTING_ENDING_TIME, 960);
			sph.putBoolean(SharedPreferencesHelper.SETTING_STARTING_ENDING_SET, true);
			sph.commit();
		}

		if (!sph.getBoolean(SharedPreferencesHelper.SETTING_SCHEDULE_SET, false))
		{
			sph.putInt(SharedPreferencesHelper.SETTING_REGULAR_MONFRI, 7 * 60 + 30);
			sph.putInt(SharedPreferencesHelper.SETTING_REGULAR_SAT, 4 * 60);
			sph.putInt(SharedPreferencesHelper.SETTING_REGULAR_SUN, 0);
			sph.putInt(SharedPreferencesHelper.SETTING_OVERTIME50_MONFRI, 4 * 60);
			sph.putInt(SharedPreferencesHelper.SETTING_OVERTIME50_SAT, 4 * 60);
			sph.putInt(SharedPreferencesHelper.SETTING_OVERTIME50_SUN, 0);
			sph.putInt(SharedPreferencesHelper.SETTING_LUNCH_MONFRI, 30);
			sph.putInt(SharedPreferencesHelper.SETTING_LUNCH_SAT, 30);
			sph.putInt(SharedPreferencesHelper.SETTING_LUNCH_SUN, 30);
			sph.putBoolean(SharedPreferencesHelper.SETTING_SCHEDULE_SET, true);
			sph.commit();
		}
	}

	protected void setupLargeTextField(final EditText editText, final String title, final int req_code)
	{
		// Touching the field moves the cursor to the end. It also stops the parent from
		// intercepting the gesture until ACTION_UP, so a scrolling parent does not take a touch
		// meant for the field. Returning false lets the click listener below still run.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Spannable spanText = editText.getText();
				Selection.setSelection(spanText, editText.getText().length());
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});

		// A click opens LargeTextActivity with the title and the current text. The edited text
		// comes back only through onActivityResult under req_code.
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseHSEQActivity.this, LargeTextActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("value", editText.getText().toString());
				startActivityForResult(intent, req_code);
			}
		});
	}
}
