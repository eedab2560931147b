/*
 * Robolectric tests that go through login and the main screen as a user would: starting the splash
 * screen, logging in, tapping the side menu and using the settings. Each test gets a fresh
 * BackendServer from AppHelpers.startBackend, and the app's static AppConfiguration is pointed at
 * it. State carried from screen to screen is checked through the started intents, the content
 * fragment, toasts, dialogs and the shared preferences.
 */
package com.melnebex.hseq;

import static com.melnebex.hseq.AppHelpers.content;
import static com.melnebex.hseq.AppHelpers.idle;
import static com.melnebex.hseq.AppHelpers.menu;
import static com.melnebex.hseq.AppHelpers.next;
import static com.melnebex.hseq.AppHelpers.prefs;
import static com.melnebex.hseq.AppHelpers.startSplash;
import static com.melnebex.hseq.AppHelpers.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnebex.hseq.quickreports.QuickReportsFragment;
import com.melnebex.hseq.setting.SettingsFragment;
import com.melnebex.hseq.setting.TabChoiceDialog;

import backend.BackendServer;
import no.melnebex.hseq.tv2.R;
import no.melnebex.timesheets.TimesheetListFragment;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities on the JVM and lets the tests inspect started intents, toasts
 * and dialogs through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMasterTest {
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		// startBackend also points AppConfiguration.BASE_DOMAIN at the new server, so each test
		// talks to its own server.
		backend = AppHelpers.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
		// LOGIN_ENABLED is a static, and one test switches it off; setting it back here keeps that
		// change from reaching later tests.
		AppConfiguration.LOGIN_ENABLED = true;
	}

	private static LoginActivity login(String user, String password) throws Exception {
		// next asserts that the splash started LoginActivity and builds that activity from the
		// same intent.
		LoginActivity login = next(startSplashAndTouch(), LoginActivity.class);
		((EditText) login.findViewById(R.id.AccountEditText)).setText(user);
		((EditText) login.findViewById(R.id.PasswordEidtText)).setText(password);
		// The OK button is looked up by its visible text from the root view, starting from a field
		// whose id is known.
		View layout = login.findViewById(R.id.AccountEditText).getRootView();
		AppHelpers.findByText(layout, login.getString(R.string.login_ok)).performClick();
		// idle lets the main looper run the work posted by the click before the caller checks the
		// result.
		idle();
		return login;
	}

	private static SplashActivity startSplashAndTouch() throws Exception {
		SplashActivity splash = startSplash();
		// A single ACTION_DOWN at (0, 0) is what moves the splash on; callers then read the
		// activity it started.
		splash.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		return splash;
	}

	private static String rowTitles(ListView list) {
		StringBuilder titles = new StringBuilder();
		// Each row is inflated with a null convertView and its title is followed by ';', so three
		// rows give "Quick reports;Timesheets;Documents;".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.append(((TextView) row.findViewById(R.id.title)).getText()).append(';');
		}
		return titles.toString();
	}

	@Test
	public void configuredCredentialsLogInAndOpenTheMainScreen() throws Exception {
		LoginActivity login = login(AppConfiguration.LOGIN_USERNAME, AppConfiguration.LOGIN_PASSWORD);
		// A successful login sets the LOGIN preference, finishes LoginActivity and starts
		// MasterActivity, whose first content is the quick reports.
		assertTrue(prefs().getBoolean(SharedPreferencesHelper.LOGIN, false));
		assertTrue(login.isFinishing());
		MasterActivity master = next(login, MasterActivity.class);
		assertTrue(content(master) instanceof QuickReportsFragment);
	}

	@Test
	public void wrongPasswordShowsTheToastAndStays() throws Exception {
		LoginActivity login = login(AppConfiguration.LOGIN_USERNAME, "wrong");
		assertEquals(login.getString(R.string.login_bad_credentials), ShadowToast.getTextOfLatestToast());
		// A wrong password shows the toast, starts no activity and leaves LOGIN false.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(false, prefs().getBoolean(SharedPreferencesHelper.LOGIN, false));
	}

	@Test
	public void loginSwitchedOffGoesStraightOn() throws Exception {
		AppConfiguration.LOGIN_ENABLED = false;
		// LoginActivity is still started by the splash, but with login off it goes on to
		// MasterActivity without any input.
		LoginActivity login = next(startSplashAndTouch(), LoginActivity.class);
		next(login, MasterActivity.class);
	}

	@Test
	public void menuListsTheModulesAndEachTapShowsItsScreen() throws Exception {
		// startSplash waits until the side menu has been parsed, which MasterActivity needs to
		// build its menu.
		startSplash();
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		ListView list = menu(master);
		// This order fixes the positions tapped below: 1 is Timesheets, 2 is Documents and 0 is
		// Quick reports.
		assertEquals("Quick reports;Timesheets;Documents;", rowTitles(list));

		tapRow(list, 1);
		assertTrue(content(master) instanceof TimesheetListFragment);
		tapRow(list, 2);
		// The Documents row opens no fragment; it starts an ACTION_VIEW intent for the configured
		// Google Drive URL.
		Intent drive = shadowOf(master).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, drive.getAction());
		assertEquals(AppConfiguration.GOOGLE_DRIVE_URL, drive.getDataString());
		tapRow(list, 0);
		assertTrue(content(master) instanceof QuickReportsFragment);

		Fragment sidebar = master.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		// The settings button sits in the sidebar fragment, not in the content pane.
		sidebar.getView().findViewById(R.id.buttonSettings).performClick();
		assertTrue(content(master) instanceof SettingsFragment);
	}

	@Test
	public void menuButtonsToggleTheMenu() throws Exception {
		startSplash();
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		View pane = master.findViewById(R.id.menu_frame);
		View menuButton = content(master).getView().findViewById(R.id.buttonMenu);
		// The menu pane starts hidden, and each click on the content pane's menu button toggles
		// it.
		assertEquals(View.GONE, pane.getVisibility());
		menuButton.performClick();
		assertEquals(View.VISIBLE, pane.getVisibility());
		menuButton.performClick();
		assertEquals(View.GONE, pane.getVisibility());

		// the timesheet list toggles through the "toggle" broadcast
		tapRow(menu(master), 1);
		// The timesheet list has its own menu button; idle is needed before the check so the
		// broadcast can be handled.
		content(master).getView().findViewById(R.id.buttonMenu).performClick();
		idle();
		assertEquals(View.VISIBLE, pane.getVisibility());
	}

	@Test
	public void withOnlyDocumentsVisibleTheMainScreenOpensOnItsMenu() throws Exception {
		SharedPreferencesHelper sph = prefs();
		sph.putBoolean(SharedPreferencesHelper.TAB_QUICKREPORTS, false);
		sph.putBoolean(SharedPreferencesHelper.TAB_TIMESHEETS, false);
		// The tab settings are committed before the splash starts, so the app reads them when it
		// builds the menu.
		sph.commit();
		startSplash();
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		// With Documents as the only module there is no content fragment, and the main screen
		// opens with the menu pane showing.
		assertNull(content(master));
		assertEquals(View.VISIBLE, master.findViewById(R.id.menu_frame).getVisibility());
		assertEquals("Documents;", rowTitles(menu(master)));
		((View) menu(master).getParent()).findViewById(R.id.buttonSettings).performClick();
		assertTrue(content(master) instanceof SettingsFragment);
	}

	@Test
	public void tabSwitchedOffInTheTabChoiceLeavesTheMenu() throws Exception {
		startSplash();
		// The forceSettings extra makes MasterActivity open on the settings fragment.
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class, new Intent().putExtra("forceSettings", true))
				.setup().get();
		assertTrue(content(master) instanceof SettingsFragment);
		content(master).getView().findViewById(R.id.etTabVisibility).performClick();
		TabChoiceDialog dialog = (TabChoiceDialog) ShadowDialog.getLatestDialog();
		// Tapping Timesheets in the tab choice dialog turns it off, and Save stores the change and
		// rebuilds the menu.
		dialog.findViewById(R.id.tvTimesheets).performClick();
		dialog.findViewById(R.id.buttonSave).performClick();
		idle();
		assertEquals(false, prefs().getBoolean(SharedPreferencesHelper.TAB_TIMESHEETS, true));
		assertEquals("Quick reports;Documents;", rowTitles(menu(master)));
	}

	@Test
	public void reportButtonWithoutANameAsksForTheSettingsAndOpensThem() throws Exception {
		SharedPreferencesHelper sph = prefs();
		// LOGIN is set to true for this test; the click on the first report form shows the
		// PleaseSettingFirst dialog.
		sph.putBoolean(SharedPreferencesHelper.LOGIN, true);
		sph.commit();
		startSplash();
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		content(master).getView().findViewById(R.id.form1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(master.getString(R.string.PleaseSettingFirst), shadowOf(dialog).getTitle().toString());
		// The dialog's negative button opens the settings inside MasterActivity, so no new
		// activity is started.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(content(master) instanceof SettingsFragment);
		assertNull(shadowOf(master).getNextStartedActivity());
	}
}
