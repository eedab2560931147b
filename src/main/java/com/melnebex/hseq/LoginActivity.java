/*
 * Gates entry to MasterActivity behind a credential check. When AppConfiguration.LOGIN_ENABLED is
 * off, onCreate forwards at once. Otherwise it builds a vertical layout from the login_dialog form
 * plus a button made in code. The button's handler checks both fields with
 * BaseHSEQFragment.checkUsernamePassword, records success as the LOGIN flag through the inherited
 * sph helper, and forwards.
 */
package com.melnebex.hseq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.BaseHSEQFragment;
import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

/**
 * Asks for the configured username and password once; success is stored under LOGIN and opens the
 * main screen. With login switched off it goes straight on.
 */
public class LoginActivity extends BaseHSEQActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning right after forwarding keeps the form from being built for an activity that is
		// already finishing.
		if (!AppConfiguration.LOGIN_ENABLED) {
			openMasterActivity();
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		View form = getLayoutInflater().inflate(R.layout.login_dialog, layout, false);
		layout.addView(form);
		final EditText userEt = (EditText) form.findViewById(R.id.AccountEditText);
		final EditText passwordEt = (EditText) form.findViewById(R.id.PasswordEidtText);
		Button loginButton = new Button(this);
		loginButton.setText(R.string.login_ok);
		layout.addView(loginButton);
		setContentView(layout);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = userEt.getText().toString();
				String password = passwordEt.getText().toString();
				if (BaseHSEQFragment.checkUsernamePassword(LoginActivity.this, user, password)) {
					// The flag is committed before forwarding, so it is written before this
					// activity finishes.
					sph.putBoolean(SharedPreferencesHelper.LOGIN, true);
					sph.commit();
					openMasterActivity();
				} else {
					Toast.makeText(LoginActivity.this, getString(R.string.login_bad_credentials), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Calling finish removes the login screen from the back stack, so Back from the main screen
	 * does not come here again.
	 */
	private void openMasterActivity() {
		startActivity(new Intent(this, MasterActivity.class));
		finish();
	}
}
