/*
 * Base fragment with the same language, settings-prompt and login-gate helpers as the activity
 * base, working through the host activity. sph is created in onCreateView, so checkLogin needs the
 * view to have been created, and setLanguage does nothing until then.
 */
package no.melnebex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import no.melnebex.mellorautils.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.CommonUtil;
import no.melnebex.utils.LanguageUtil;
import no.melnebex.utils.SharedPreferencesHelper;

public class BaseHSEQFragment extends Fragment {

	protected SharedPreferencesHelper sph;

	public interface LoginListener
	{
		public void onLoginSucceeded();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sph = new SharedPreferencesHelper(getActivity());
		setLanguage();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLanguage();
	}

	/**
	 * Falls back to AppConfiguration.DEFAULT_LANG for an empty value but, unlike the activity
	 * base, does not store it.
	 */
	public void setLanguage(){
		if(sph != null) {
			String lang = sph.getValue(SharedPreferencesHelper.LANGUAGE);
			if (lang == null || lang.length() < 1) {
				lang = AppConfiguration.DEFAULT_LANG;
			}

			LanguageUtil.setDefaultLocale(getActivity(), lang);
		}
	}

	/**
	 * Same dialog as the activity base. The broadcast goes through getActivity(), so the fragment
	 * must be attached when the button is pressed.
	 */
	protected void showSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
								getActivity().sendBroadcast(new Intent("OPEN_SETTINGS"));
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * listener runs at once when login is off or LOGIN is already stored. Otherwise it runs only
	 * after checkUsernamePassword accepts the dialog input.
	 */
	protected void checkLogin(final LoginListener listener)
	{
		boolean loggedIn = sph.getBoolean(SharedPreferencesHelper.LOGIN, false);
		if (AppConfiguration.LOGIN_ENABLED && !loggedIn)
		{
			LayoutInflater factory = LayoutInflater.from(getActivity());

			final View mView = factory.inflate(R.layout.login_dialog, null);

			final EditText userEt = (EditText) mView.findViewById(R.id.AccountEditText);
			final EditText passwordEt = (EditText) mView.findViewById(R.id.PasswordEidtText);

			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.login_title))
					.setView(mView)
					.setPositiveButton(getString(R.string.login_ok), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									String user = userEt.getText().toString();
									String password = passwordEt.getText().toString();
									if (checkUsernamePassword(getActivity(), user, password))
									{
										sph.putBoolean(SharedPreferencesHelper.LOGIN, true);
										sph.commit();
										listener.onLoginSucceeded();
									}
									else
									{
										Toast.makeText(getActivity(), getString(R.string.login_bad_credentials), Toast.LENGTH_LONG).show();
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
	 * For one specific package name, a pair is accepted only when both values match the entries at
	 * the same index of the username and password string arrays. The arrays must therefore line
	 * up, and passwords needs at least as many entries as usernames. Any other package compares
	 * against AppConfiguration's values. Both checks are exact and case-sensitive, unlike the
	 * lower-casing in the activity base.
	 */
	public static boolean checkUsernamePassword(Context context, String user, String password)
	{
		boolean valid = false;
		if(CommonUtil.getPackname(context).equals("no.melnebex.hseq.optimera")){
			String[] usernames = context.getResources().getStringArray(R.array.username);
			String[] passwords = context.getResources().getStringArray(R.array.password);
			for(int i = 0; i < usernames.length; i++){
				if(usernames[i].equals(user) && passwords[i].equals(password)){
					valid = true;
					break;
				}
			}
		} else {
			valid = user.equals(AppConfiguration.LOGIN_USERNAME) && password.equals(AppConfiguration.LOGIN_PASSWORD);
		}

		return valid;
	}
}
