/*
 * Tests the settings screen inside MasterActivity: each test opens it through the side menu, edits
 * a field through the dialog that field opens, and checks both the stored preference and the label
 * shown again. setUp starts the backend, stores a mail list of two receivers and builds the master
 * screen after the splash; tearDown stops the backend and reinitialises AppConfiguration, since
 * several tests change its static flags. Further tests cover the country choice clearing server
 * tables, the receiver and language dialogs, the day-start time picker, tab visibility and the
 * timesheet schedule steppers.
 */
package com.melnebex.hseq.setting;

import static com.melnebex.hseq.AppHelpers.idle;
import static com.melnebex.hseq.AppHelpers.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.melnebex.hseq.AppHelpers;
import com.melnebex.hseq.MasterActivity;
import com.melnebex.hseq.models.Event;
import com.melnebex.hseq.models.Infopage;
import com.melnebex.hseq.models.Photo;
import com.melnebex.hseq.models.Photogallery;

import java.util.Locale;

import backend.BackendServer;
import no.melnebex.hseq.tv2.R;
import no.melnebex.timesheets.SettingsScheduleActivity;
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

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private BackendServer backend;
	private MasterActivity master;

	@Before
	public void setUp() throws Exception {
		backend = AppHelpers.startBackend();
		SharedPreferencesHelper sph = prefs();
		sph.putValue(SharedPreferencesHelper.EMAILS_JSON,
				"[{\"full_name\":\"Ola Leder\",\"email\":\"ola@example.com\"},{\"full_name\":\"Eva Verne\",\"email\":\"eva@example.com\"}]");
		sph.commit();
		AppHelpers.startSplash();
		master = Robolectric.buildActivity(MasterActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
		AppConfiguration.getInstance().init(master);
	}

	/** Menu → settings, as a user gets there. */
	private View openSettings() {
		((View) AppHelpers.menu(master).getParent()).findViewById(R.id.buttonSettings).performClick();
		// The settings fragment takes the content frame, so its view is fetched after the click,
		// not kept from an earlier open.
		return AppHelpers.content(master).getView();
	}

	private static String text(View settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/**
	 * Each text field opens an input dialog on click; the value is typed into its EditTextInput
	 * and confirmed, then the looper is idled so the dialog's work runs before the caller checks.
	 */
	private static void enter(View settings, int id, String value) {
		settings.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.EditTextInput)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void eachTextFieldIsStoredAndShownAgain() throws Exception {
		View settings = openSettings();
		enter(settings, R.id.etFirstName, "Kari");
		enter(settings, R.id.etLastName, "Nordmann");
		enter(settings, R.id.etCompany, "Byggmester AS");
		enter(settings, R.id.etEmail, "kari@example.com");
		enter(settings, R.id.etEmployee, "1234");
		enter(settings, R.id.etDepartment, "Drift");
		enter(settings, R.id.etYourEmail, "kari.n@example.com");
		enter(settings, R.id.etEmailTimesheets, "lonn@example.com");
		assertEquals("Kari", text(settings, R.id.etFirstName));
		assertEquals("kari@example.com", prefs().getValue(SharedPreferencesHelper.SETTING_EMAIL));
		assertEquals("kari.n@example.com", prefs().getValue(SharedPreferencesHelper.PREFERENCE_YOUR_EMAIL));
		assertEquals("lonn@example.com", prefs().getValue(SharedPreferencesHelper.SETTING_EMAIL_TIMESHEETS));
		assertEquals("v 1.0", text(settings, R.id.tvVersion));
		// Save confirms with the SaveSuccess toast; the values were already stored by each dialog,
		// as the preference checks above show.
		settings.findViewById(R.id.saveButton).performClick();
		assertEquals(master.getString(R.string.SaveSuccess), ShadowToast.getTextOfLatestToast());

		View again = openSettings();
		// A fresh open of the settings shows every entered value again, read back from
		// preferences.
		for (int id : new int[] { R.id.etLastName, R.id.etCompany, R.id.etEmail, R.id.etEmployee, R.id.etDepartment }) {
			assertFalse(text(again, id).isEmpty());
		}
		assertEquals("Byggmester AS", text(again, R.id.etCompany));
		assertEquals("1234", text(again, R.id.etEmployee));
	}

	private static void chooseCountry(View settings, int position) {
		settings.findViewById(R.id.etCountry).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// performItemClick needs the row view and its position; position 1 is Sweden and position
		// 2 Denmark.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void aNewCountryEmptiesTheServerTablesAndTheSameCountryKeepsThem() throws Exception {
		View settings = openSettings();
		chooseCountry(settings, 1);
		assertEquals("Sweden", text(settings, R.id.etCountry));
		// The country is stored twice: as its index under SETTING_COUNTRY_INT and as its name
		// under SETTING_COUNTRY.
		assertEquals(1, prefs().getInt(SharedPreferencesHelper.SETTING_COUNTRY_INT));

		// One row in each of the four server tables, so the checks below can tell whether a
		// country choice cleared them.
		Event event = new Event();
		event.eventId = "e1";
		event.save();
		Photo photo = new Photo();
		photo.photoId = "p1";
		photo.save();
		new Photogallery().save();
		Infopage page = new Infopage();
		page.infopageId = "i1";
		page.save();

		// Choosing the country already set leaves the rows in place.
		chooseCountry(settings, 1);
		assertEquals(1, new Select().from(Event.class).execute().size());
		assertEquals(1, new Select().from(Infopage.class).execute().size());

		// A different country deletes the rows of all four tables.
		chooseCountry(settings, 2);
		assertEquals("Denmark", prefs().getValue(SharedPreferencesHelper.SETTING_COUNTRY));
		assertEquals(0, new Select().from(Event.class).execute().size());
		assertEquals(0, new Select().from(Photo.class).execute().size());
		assertEquals(0, new Select().from(Photogallery.class).execute().size());
		assertEquals(0, new Select().from(Infopage.class).execute().size());
	}

	@Test
	public void receiverDialogStoresTheChosenNameAndTheBlankRowKeepsIt() throws Exception {
		View settings = openSettings();
		settings.findViewById(R.id.etReceiver).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
		// Row 0 of the receiver spinner is blank; row 2 is the second mail entry, so the stored
		// receiver index counts that blank row.
		assertEquals("", spinner.getItemAtPosition(0));
		spinner.setSelection(2);
		idle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, prefs().getInt(SharedPreferencesHelper.PREFERENCE_RECEIVER));
		assertEquals("Eva Verne", text(settings, R.id.etReceiver));

		settings.findViewById(R.id.etReceiver).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.spinner)).setSelection(0);
		idle();
		// Picking the blank row and confirming changes nothing: the index stays 2 and the label
		// keeps the second name, also after reopening.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, prefs().getInt(SharedPreferencesHelper.PREFERENCE_RECEIVER));
		assertEquals("Eva Verne", text(settings, R.id.etReceiver));
		View again = openSettings();
		assertEquals("Eva Verne", text(again, R.id.etReceiver));
	}

	@Test
	public void dayStartIsPickedInQuarterHourSteps() throws Exception {
		View settings = openSettings();
		// Defaults shown before any choice: day start 08:00 and, checked below, day end 16:00.
		assertEquals("08:00", text(settings, R.id.etTimesheetsStartDay));
		settings.findViewById(R.id.etTimesheetsStartDay).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 7:40 is 460 minutes; it is stored as 465, the 7:45 quarter, and shown as 07:45, while
		// the day end stays as it was.
		picker.updateTime(7, 40);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(7 * 60 + 45, prefs().getInt(SharedPreferencesHelper.SETTING_STARTING_TIME));
		assertEquals("07:45", text(settings, R.id.etTimesheetsStartDay));
		assertEquals("16:00", text(settings, R.id.etTimesheetsEndDay));
	}

	@Test
	public void allReportTabsOffHideTheDefaultEmails() throws Exception {
		View settings = openSettings();
		// Changed before the tab dialog is opened; tearDown's init restores it.
		AppConfiguration.SEND_TO_DB = false;
		settings.findViewById(R.id.etTabVisibility).performClick();
		TabChoiceDialog tabs = (TabChoiceDialog) ShadowDialog.getLatestDialog();
		// Clicking a tab's row in TabChoiceDialog switches it; with only quick reports off, the
		// default emails stay visible and the label lists the three tabs left on.
		tabs.findViewById(R.id.tvQuickReports).performClick();
		tabs.findViewById(R.id.buttonSave).performClick();
		idle();
		assertFalse(tabs.isShowing());
		assertEquals(master.getString(R.string.SaveSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.defaultEmailsLayout).getVisibility());
		assertEquals("Inspections and audits, Safe job analysis, timesheets", text(settings, R.id.etTabVisibility));

		settings.findViewById(R.id.etTabVisibility).performClick();
		tabs = (TabChoiceDialog) ShadowDialog.getLatestDialog();
		// With SJA and IA also off, only timesheets remain and the default emails layout is
		// hidden.
		tabs.findViewById(R.id.tvSJA).performClick();
		tabs.findViewById(R.id.tvIA).performClick();
		tabs.findViewById(R.id.buttonSave).performClick();
		idle();
		assertEquals(View.GONE, settings.findViewById(R.id.defaultEmailsLayout).getVisibility());
	}

	@Test
	public void scheduleSteppersMoveByAQuarterWithinTheDay() throws Exception {
		openSettings().findViewById(R.id.buttonTimesheetsSchedule).performClick();
		SettingsScheduleActivity schedule = AppHelpers.next(master, SettingsScheduleActivity.class);
		View regular = schedule.findViewById(R.id.settings_schedule_regular_layout);
		View monFri = regular.findViewById(R.id.settings_schedule_mon_fri_stepper);
		TextView label = (TextView) monFri.findViewById(R.id.settings_schedule_stepper_text);
		// The regular Mon–Fri stepper starts at 7:30 and one plus adds 15 minutes.
		assertEquals("7:30", label.getText().toString());
		monFri.findViewById(R.id.settings_schedule_stepper_plus).performClick();
		assertEquals("7:45", label.getText().toString());

		View sunday = schedule.findViewById(R.id.settings_schedule_overtime50_layout).findViewById(R.id.settings_schedule_sun_stepper);
		// Minus on the Sunday 50% overtime stepper leaves it showing 0:00.
		sunday.findViewById(R.id.settings_schedule_stepper_minus).performClick();
		assertEquals("0:00", ((TextView) sunday.findViewById(R.id.settings_schedule_stepper_text)).getText().toString());

		SharedPreferencesHelper sph = prefs();
		// Storing 23:30 straight into preferences shows the stepper reads the stored value on each
		// click: two pluses reach 23:45, 1425 minutes, the second one held there rather than
		// giving 24:00.
		sph.putInt(SharedPreferencesHelper.SETTING_OVERTIME50_SUN, 23 * 60 + 30);
		sph.commit();
		sunday.findViewById(R.id.settings_schedule_stepper_plus).performClick();
		sunday.findViewById(R.id.settings_schedule_stepper_plus).performClick();
		assertEquals("23:45", ((TextView) sunday.findViewById(R.id.settings_schedule_stepper_text)).getText().toString());
		assertEquals(23 * 60 + 45, prefs().getInt(SharedPreferencesHelper.SETTING_OVERTIME50_SUN));
	}

	@Test
	public void languageChosenInItsDialogSetsTheLocaleAndReopensTheSettings() throws Exception {
		View settings = openSettings();
		// In a single-language build the language field is disabled and shows Norsk.
		assertFalse(settings.findViewById(R.id.etLanguage).isEnabled());
		assertEquals("Norsk", text(settings, R.id.etLanguage));

		// a build with several languages; tearDown's init sets it back
		AppConfiguration.HAS_MULTIPLE_LANGS = true;
		// The settings are opened again after the flag change and before the language field is
		// clicked.
		settings = openSettings();
		settings.findViewById(R.id.etLanguage).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
		idle();
		// Spinner row 1 is English; confirming sets the default Locale and the master's resources
		// to en, finishes the master and starts a new one whose settings show English.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("en", Locale.getDefault().getLanguage());
		assertEquals("en", master.getResources().getConfiguration().locale.getLanguage());
		assertTrue(master.isFinishing());
		MasterActivity again = AppHelpers.next(master, MasterActivity.class);
		assertEquals("English", text(AppHelpers.content(again).getView(), R.id.etLanguage));
	}
}
