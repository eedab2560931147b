/*
 * Shows the quick reports home screen, with six form buttons, an archive button and a menu button.
 * It fetches two type lists from the backend and caches them in shared preferences under
 * "HSEQIAEditor" and "HSEQEditor". When the cached IA value is empty, a progress dialog blocks the
 * screen while LoadThread fetches both lists, plus the email list when automail is on. LoadThread
 * then messages mHandler to close the dialog. Every onResume also refetches both lists in
 * background threads without a dialog. A form button stores its number in index, requires login,
 * and then opens either the report screen or the settings dialog.
 */
package com.melnebex.hseq.quickreports;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.melnebex.hseq.MasterActivity;
import com.melnebex.hseq.reports.QuickReportActivity;
import com.melnebex.hseq.util.HttpsURLConnectionHelper;

import no.melnebex.BaseHSEQFragment;
import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.CommonUtil;
import no.melnebex.utils.LanguageUtil;
import no.melnebex.utils.SharedPreferencesHelper;

public class QuickReportsFragment extends BaseHSEQFragment {
	private ImageButton button1;
	private ImageButton button2;
	private ImageButton button3;
	private ImageButton button4;
	private ImageButton button5;
	private ImageButton button6;
	private ImageButton archiveButton;
	private ImageButton menuButton;
	/**
	 * Holds the number, 1 to 6, of the last tapped form button. open() reads it and passes it as
	 * the "index" extra.
	 */
	private int index;

	private AlertDialog mProgressDialog;
	/**
	 * Dismisses the progress dialog on any message from LoadThread, so the dialog closes on both
	 * success (what 1) and failure (what 0).
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
		}
	};
	private String hseqIAEditorJson;
	private String hseqEditorJson;


	/**
	 * Shows the dialog before starting the worker thread, so the dialog is up before the worker's
	 * message can arrive to dismiss it.
	 */
	private void loadProgress() {
		mProgressDialog = CommonUtil.loadProgressDialog(getActivity(), "Loading...");
		mProgressDialog.show();
		Thread loadThread = new Thread(new LoadThread());
		loadThread.start();
	}

	private class LoadThread implements Runnable {
		@Override
		public void run() {
			Message m = new Message();
			try
			{
				// Each response is cached right after it arrives, IA types first and then report
				// types.
				hseqIAEditorJson = new HttpsURLConnectionHelper().getPostData(AppConfiguration.BASE_DOMAIN + "backend.php?r=report/api/readIaTypes&uid="+AppConfiguration.UID, "");
				sph.putValue("HSEQIAEditor", hseqIAEditorJson);
				hseqEditorJson = new HttpsURLConnectionHelper().getPostData(AppConfiguration.BASE_DOMAIN + "backend.php?r=report/api/readTypes&uid="+AppConfiguration.UID, "");
				sph.putValue("HSEQEditor", hseqEditorJson);

				// The email receiver list is fetched and cached only when automail is enabled.
				if(AppConfiguration.AUTOMAIL_ENABLED) {
					String emailJson = new HttpsURLConnectionHelper().getPostData("https://" + "www.formservice.example/sja/api/index.php?do=get_emails&send_type=Receiver&uid=" + AppConfiguration.UID, "");
					sph.putValue(SharedPreferencesHelper.EMAILS_JSON, emailJson);
				}

				// An exception in any request skips every later step, including this commit, and
				// falls through to what 0.
				sph.commit();
				m.what = 1;
			}
			catch (Exception ex)
			{
				m.what = 0;
				ex.printStackTrace();
			}

			// Sent on both the success and failure paths, so the progress dialog is always
			// dismissed.
			mHandler.sendMessage(m);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes both cached lists on every resume in two parallel threads. A failed request
		// leaves that key's cached value unchanged.
		Thread thread=new Thread(new LoadIAEditorTypeThread());
		thread.start();	

		Thread thread2=new Thread(new LoadHSEQEditorTypeThread());
		thread2.start();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// An empty cached IA value triggers the blocking load. Otherwise the screen uses the
		// cached data while onResume refreshes it.
		if(sph.getValue("HSEQIAEditor").length() == 0) {
			loadProgress();
		}

		View view = inflater.inflate(R.layout.quick_reports_fragment, container, false);
		button1 = (ImageButton) view.findViewById(R.id.form1);
		button2 = (ImageButton) view.findViewById(R.id.form2);
		button3 = (ImageButton) view.findViewById(R.id.form3);
		button4 = (ImageButton) view.findViewById(R.id.form4);
		button5 = (ImageButton) view.findViewById(R.id.form5);
		button6 = (ImageButton) view.findViewById(R.id.form6);
		archiveButton = (ImageButton) view.findViewById(R.id.archiveButton);
		menuButton = (ImageButton) view.findViewById(R.id.buttonMenu);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The buttons were assigned in onCreateView, which runs before this method. Each button
		// gets its form number.
		onButtonClickListener(button1, 1);
		onButtonClickListener(button2, 2);
		onButtonClickListener(button3, 3);
		onButtonClickListener(button4, 4);
		onButtonClickListener(button5, 5);
		onButtonClickListener(button6, 6);


		archiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ReportsArchiveActivity.class);
				getActivity().startActivity(intent);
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
	 * index is set on the click itself, before the login check, so open() later uses the tapped
	 * button's number.
	 */
	private void onButtonClickListener(ImageButton button, final int i) {
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				index = i;
				checkLogin(new LoginListener() {

					@Override
					public void onLoginSucceeded() {
						open();						
					}
				});
			}

		});
	}

	/**
	 * If setup is not done, the settings dialog opens instead of the report. Otherwise, tapping
	 * form3, for example, starts QuickReportActivity with index 3.
	 */
	private void open() {
		if(!sph.alreadySetup()) {
			showSettingsDialog();
		} else {
			Intent intent = new Intent(getActivity(), QuickReportActivity.class);
			intent.putExtra("index", index);
			getActivity().startActivity(intent);
		}	    
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Both orientations reapply the saved language, and only when it is non-empty.
		if( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			String lang = sph.getValue(SharedPreferencesHelper.LANGUAGE);
			if(lang != null && lang.length() >= 1)
				LanguageUtil.setDefaultLocale(getActivity(), lang);
		} else if( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
			String lang = sph.getValue(SharedPreferencesHelper.LANGUAGE);
			if(lang != null && lang.length() >= 1)
				LanguageUtil.setDefaultLocale(getActivity(), lang);
		}
	}

	private class LoadHSEQEditorTypeThread implements Runnable{
		@Override
		public void run() {
			try {
				// Uses the same request as LoadThread's second fetch.
				hseqEditorJson = new HttpsURLConnectionHelper().getPostData(AppConfiguration.BASE_DOMAIN + "backend.php?r=report/api/readTypes&uid="+AppConfiguration.UID, "");
				sph.putValue("HSEQEditor", hseqEditorJson);
				sph.commit();
			} catch (Exception ex) {
			}
		}
	}

	private class LoadIAEditorTypeThread implements Runnable{
		@Override
		public void run() {
			try {
				// Uses the same request as LoadThread's first fetch.
				hseqIAEditorJson = new HttpsURLConnectionHelper().getPostData(AppConfiguration.BASE_DOMAIN + "backend.php?r=report/api/readIaTypes&uid="+AppConfiguration.UID, "");
				sph.putValue("HSEQIAEditor", hseqIAEditorJson);
				sph.commit();
			} catch (Exception ex) {
			}
		}
	}

}
