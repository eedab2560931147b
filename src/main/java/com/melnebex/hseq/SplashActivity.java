/*
 * Shows the splash screen while the sidebar is parsed, then opens the login or master screen.
 * onCreate sets the locale, seeds preferences and info texts, starts a SidebarParser and schedules
 * a polling timer. The parser callback sets the volatile parsingCompleted flag. The timer thread
 * and touch events both call the synchronized openMasterActivity, which moves on only once that
 * flag is set.
 */
package com.melnebex.hseq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;

import com.activeandroid.query.Select;
import com.facebook.Settings;
import com.melnebex.hseq.models.DataManager;
import com.melnebex.hseq.models.Infotext;
import com.melnebex.hseq.models.Sidebar;
import com.melnebex.hseq.models.SidebarModule;
import com.melnebex.hseq.sidebar.SidebarParser;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.DisplayUtils;
import no.melnebex.utils.LanguageUtil;
import no.melnebex.utils.SharedPreferencesHelper;

public class SplashActivity extends BaseHSEQActivity {
	private Timer timer;
	/**
	 * Volatile because it is written by the parser callback and read on the Timer thread.
	 */
	private volatile boolean parsingCompleted;
	private SharedPreferencesHelper sph;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfiguration.getInstance().init(this);

		SharedPreferencesHelper sph = new SharedPreferencesHelper(this);
		String lang = sph.getValue(SharedPreferencesHelper.LANGUAGE);
		// A missing or empty stored language falls back to DEFAULT_LANG, and that value is saved,
		// so later launches take the first branch.
		if (lang != null && lang.length() >= 1) {
			LanguageUtil.setDefaultLocale(this, lang);
		} else {
			LanguageUtil.setDefaultLocale(this, AppConfiguration.DEFAULT_LANG);
			sph.putValue(SharedPreferencesHelper.LANGUAGE, AppConfiguration.DEFAULT_LANG);
			sph.commit();
		}
		// Creates the hidden .hseq directory on external storage; mkdirs does nothing if it
		// already exists, and its result is ignored.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.hseq");
		dir.mkdirs();

		sph = new SharedPreferencesHelper(this);

		setContentView(R.layout.opening);

		DisplayUtils.init(SplashActivity.this);

		SidebarParser parser = new SidebarParser(this, new SidebarParser.SidebarParserListener() {

			@Override
			public void parsingFailed() {

			}

			@Override
			public void parsingCompleted(List<SidebarModule> menus) {
				// The parsed menus are stored in the DataManager singleton before the flag is
				// raised, so a navigation triggered by the flag finds the sidebar already set.
				DataManager.getInstance().setSidebar(new Sidebar(SplashActivity.this, menus));
				parsingCompleted = true;
			}
		});
		parser.execute();

		// Start timer
		TimerTask task1 = new TimerTask() {
			@Override
			public void run() {
				// The timer is cancelled once navigation happens or the splash is finishing. Until
				// the sidebar is parsed it runs again every 10000 ms.
				if (parsingCompleted || isFinishing()) {
					openMasterActivity();
					timer.cancel();
				}
			}
		};
		timer = new Timer();
		// The first check runs 3000 ms after start and later checks run every 10000 ms. Parsing
		// that finishes at 4 s is therefore noticed at the 13 s tick unless the user touches the
		// screen first.
		timer.schedule(task1, 3000, 10000);

		initSPHValues();
		initInfoTextValues();
	}

	private void initInfoTextValues() {
		// The two default info texts, English and Norwegian, are inserted only when the Infotext
		// table is empty, so this runs once per fresh database.
		List<Infotext> infotextes = new Select().from(Infotext.class).execute();
		if (infotextes == null || infotextes.size() == 0) {
			Infotext infotextEn = new Infotext();
			infotextEn.language = "en";
			infotextEn.content = "This is **COMPANY_NAME** app for use when reporting safety events and quality related matters. The application contains the systematically to notify about deviations, observations, near misses, accidents and improvement, as well as a module for the documentation of job safety analysis, risk analysis, safety inspections and various audits."
					+ "<br><br>Our app is designed to be easy to use and without all not necessary features and buttons. "
					+ "However, the app fulfills all our HSEQ-reporting requirements and we consider the possibilities for improvement when introducing it in our company to be HUGE!"
					+ "<br><br>We believe in the KIS-principle. Keep It Simple. Too many organizations make their HSEQ-system way too complicated, resulting in lack of reporting and just a lot of bureaucratic mess. "
					+ "Our app, which is a customization of the original \"HSEQ Free\" from Examplesoft Ltd shall create HSEQ enthusiasm!" + "<br><br>You will need your username and password to use the app for reporting.";

			// String.replace substitutes every occurrence of the placeholder; the Norwegian text
			// contains it twice.
			infotextEn.content = infotextEn.content.replace("**COMPANY_NAME**", AppConfiguration.CUSTOMER_NAME);
			infotextEn.save();

			Infotext infotextNo = new Infotext();
			infotextNo.language = "no";
			infotextNo.content = "Dette er **COMPANY_NAME** sin app til bruk ved innrapportering av HMS-hendelser og kvalitetsrelaterte saker. "
					+ "Appen inneholder systematikk for å sende melding om avvik, observasjoner, nestenulykker, ulykker og forbedringsforslag, samt en egen modul for dokumentasjon av gjennomførte sikker-jobb analyser / risikoanalyser og en annen for vernerunder/inspeksjoner og revisjoner."
					+ "<br><br>"
					+ "Appen er strippet for alle unødvendige funksjoner og knapper for å gjøre den mest mulig brukervennlig. Likevel er det et komplett rapporteringsverktøy som oppfyller alle våre krav og behov, og vi anser forbedringsmulighetene ved å bruke appen i bedriften vår for store.<br><br>Vi i **COMPANY_NAME** tror på KIS-prinsippet. Keep It Simple. Alt for mange organisasjoner lager HMSK-systemene sine for kompliserte, noe som resulterer i underrapportering og en mengde byråkratisk rot.<br>V"
					+ "år app, som er en skreddersøm av den originale «HSEQ Free» fra Examplesoft Ltd (www.examplesoft.example), skal skape HMSK-entusiasme!" + "<br><br>Du vil trenge brukernavn og passord for å kunne bruke appen til rapportering.";

			infotextNo.content = infotextNo.content.replace("**COMPANY_NAME**", AppConfiguration.CUSTOMER_NAME);
			infotextNo.save();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Hear if user touch screen
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// The timer is cancelled first, so a navigation triggered by touch is not repeated by
			// a later tick. Returning true consumes every touch event.
			timer.cancel();
			openMasterActivity();
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Settings.publishInstallAsync(this, "YOUR_FACEBOOK_APP_ID");
	}

	// Synchronized, and a finishing splash does not navigate again, so a touch and the timer
	// open the next screen once.
	private synchronized void openMasterActivity() {
		// Requires that parsing has finished. Calling finish() below makes isFinishing() true, so
		// any later call skips this block.
		if (parsingCompleted && !isFinishing()) {
			String itemId = null;
			if (this.getIntent().hasExtra("id")) {
				itemId = this.getIntent().getStringExtra("id");
			}
			String itemType = null;
			if (this.getIntent().hasExtra("type")) {
				itemType = this.getIntent().getStringExtra("type");
			}

			finish();
			Intent intent = new Intent();
			// The id and type extras are forwarded only as a pair; if either is absent, neither is
			// passed on.
			if (itemId != null && itemType != null) {
				intent.putExtra("id", itemId);
				intent.putExtra("type", itemType);
			}
			sph = new SharedPreferencesHelper(SplashActivity.this);

			// The LOGIN preference defaults to false, so a user with no stored flag is sent to
			// LoginActivity.
			boolean isLogin = sph.getBoolean(SharedPreferencesHelper.LOGIN, false);
			if (isLogin)
				intent.setClass(this, MasterActivity.class);
			else
				intent.setClass(this, LoginActivity.class);

			startActivity(intent);

		}
	}
}
