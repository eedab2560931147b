/*
 * Robolectric tests that drive the timesheet screens of the app through MasterActivity, from the
 * menu to the list, the sheet, its entry dialog, the recaps and the e-mail send. Each test starts
 * a local backend, stores a name, employee number and payroll address in shared preferences, runs
 * the splash and then builds the master activity, so the screens read these values. The helpers
 * open the list, open the entry dialog, overwrite all six hour fields, read them back as one
 * string, and confirm date and time pickers through the same OK path. The static
 * TimesheetListFragment.isEdit and TimesheetActivity.timesheetId are shared between the app and
 * the test, which is why tearDown resets isEdit.
 */
package no.melnebex.timesheets;

import static com.melnebex.hseq.AppHelpers.idle;
import static com.melnebex.hseq.AppHelpers.next;
import static com.melnebex.hseq.AppHelpers.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.melnebex.hseq.AppHelpers;
import com.melnebex.hseq.MasterActivity;
import com.roscopeco.ormdroid.Query;

import java.io.File;
import java.util.Calendar;

import backend.BackendServer;
import no.melnebex.LargeTextActivity;
import no.melnebex.mellorautils.R;
import no.melnebex.model.Timesheet;
import no.melnebex.model.TimesheetItem;
import no.melnebex.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimesheetTest {
	/**
	 * A new server is started in each setUp and stopped in tearDown, so no test sees another
	 * test's server.
	 */
	private BackendServer backend;
	private MasterActivity master;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend = AppHelpers.startBackend();
		// These values come back in the assertions: the name and number on the sheet header and in
		// the PDF, and the address as the e-mail recipient.
		AppHelpers.setName("Kari", "Nordmann");
		SharedPreferencesHelper sph = prefs();
		sph.putValue(SharedPreferencesHelper.SETTING_EMPLOYEE_NO, "1234");
		sph.putValue(SharedPreferencesHelper.SETTING_EMAIL_TIMESHEETS, "lonn@example.com");
		// The values are committed before the splash and the master activity start.
		sph.commit();
		AppHelpers.startSplash();
		// setup() takes the activity through create, start and resume, so its menu and content
		// frame exist when the helpers use them.
		master = Robolectric.buildActivity(MasterActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
		// isEdit is static, so it outlives the test; resetting it stops edit mode from leaking
		// into the next test.
		TimesheetListFragment.isEdit = false;
	}

	/** Menu → Timesheets. */
	private View openList() {
		// Row 1 of the menu opens the timesheets; content() is then the fragment shown, whose view
		// holds the list and its buttons.
		AppHelpers.tapRow(AppHelpers.menu(master), 1);
		return AppHelpers.content(master).getView();
	}

	private static AlertDialog newEntry(TimesheetActivity sheet) {
		sheet.findViewById(R.id.buttonNewEntry).performClick();
		// The button is expected to show an AlertDialog straight away, so the latest one recorded
		// is the entry form.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The order is what shownHours and the second test rely on: hours then minutes for normal,
	 * overtime 50 and overtime 100, so even indexes are hours and odd indexes are minutes.
	 */
	private static final int[] HOURS = { R.id.etNormalHours, R.id.etNormalMinutes, R.id.etOvertime50Hours,
			R.id.etOvertime50Minutes, R.id.etOvertime100Hours, R.id.etOvertime100Minutes };

	/** Types the hours by hand: this field's value, 0 in the others. */
	private static void hours(AlertDialog entry, int type, int field, String value) {
		((Spinner) entry.findViewById(R.id.spinnerTypeOfWork)).setSelection(type);
		// Every field is written, not just one, so whatever the dialog prefilled from the day's
		// schedule is replaced; hours(entry, 1, etNormalHours, "7") leaves "7 0 0 0 0 0".
		for (int id : HOURS) {
			((EditText) entry.findViewById(id)).setText(id == field ? value : "0");
		}
	}

	private static String shownHours(AlertDialog entry) {
		StringBuilder shown = new StringBuilder();
		for (int id : HOURS) {
			// Values are joined by single spaces with none after the last, as in "7 30 4 0 1 0".
			shown.append(((EditText) entry.findViewById(id)).getText()).append(id == R.id.etOvertime100Minutes ? "" : " ");
		}
		return shown.toString();
	}

	private static void pickDate(AlertDialog entry, int year, int month, int day) {
		entry.findViewById(R.id.etDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, as DatePickerDialog.updateDate takes it.
		picker.updateDate(year, month, day);
		ok(picker);
	}

	private static void pickTime(AlertDialog entry, int field, int hour, int minute) {
		entry.findViewById(field).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		ok(picker);
	}

	/**
	 * Date and time pickers are AlertDialog subclasses, so they are confirmed here too; idle() is
	 * called after every click before the caller asserts.
	 */
	private static void ok(android.app.AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String row(ListAdapter adapter, int position, int id) {
		// A fresh row is built through getView with no convertView or parent, so rows can be read
		// without laying out the ListView.
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void timesheetIsFilledSummedSentAndCountedUntilReset() throws Exception {
		View list = openList();
		list.findViewById(R.id.newTimesheet).performClick();
		TimesheetActivity sheet = next(master, TimesheetActivity.class);
		// get(0) is taken as the timesheet the button just created; the activity must hold the
		// same id in its static timesheetId.
		Timesheet timesheet = Timesheet.query(Timesheet.class).executeMulti().get(0);
		assertEquals(timesheet.getId(), TimesheetActivity.timesheetId);
		assertEquals("Kari Nordmann", ((TextView) sheet.findViewById(R.id.tvName)).getText().toString());
		assertEquals("1234", ((TextView) sheet.findViewById(R.id.tvEmployeeNo)).getText().toString());

		AlertDialog entry = newEntry(sheet);
		// The 7 typed here and the 30 on the next line give this entry 7:30 of normal time.
		hours(entry, 1, R.id.etNormalHours, "7");
		((EditText) entry.findViewById(R.id.etNormalMinutes)).setText("30");
		entry.findViewById(R.id.etComments).performClick();
		Intent editor = shadowOf(sheet).getNextStartedActivity();
		assertEquals(LargeTextActivity.class.getName(), editor.getComponent().getClassName());
		// The comments editor's result comes back as the "value" extra; "Roof work" is later
		// looked for in the PDF text.
		shadowOf(sheet).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("value", "Roof work"));
		ok(entry);

		entry = newEntry(sheet);
		hours(entry, 2, R.id.etNormalHours, "2");
		((EditText) entry.findViewById(R.id.etCustomer)).setText("Acme");
		((EditText) entry.findViewById(R.id.etProject)).setText("P-7");
		ok(entry);

		entry = newEntry(sheet);
		// This third entry has all six fields at zero, which is what makes the first send below
		// fail.
		hours(entry, 1, R.id.etNormalHours, "0");
		ok(entry);
		assertEquals(3, ((ListView) sheet.findViewById(R.id.listView)).getAdapter().getCount());

		// the third entry has no hours
		sheet.findViewById(R.id.buttonSend).performClick();
		assertEquals(sheet.getString(R.string.timesheet_not_completed), ShadowToast.getTextOfLatestToast());
		assertFalse(sheet.isFinishing());

		ListView entries = (ListView) sheet.findViewById(R.id.listView);
		// Position 2 reopens the third entry for editing.
		entries.performItemClick(null, 2, 2);
		entry = ShadowAlertDialog.getLatestAlertDialog();
		// Overtime 50 is now 1 and normal hours are 0, so the entry has hours and the next send
		// passes.
		hours(entry, 1, R.id.etOvertime50Hours, "1");
		ok(entry);

		sheet.findViewById(R.id.buttonRecap).performClick();
		TimesheetRecapActivity recap = next(sheet, TimesheetRecapActivity.class);
		ListAdapter sums = ((ListView) recap.findViewById(R.id.listView)).getAdapter();
		// Entries one and three are both type 1 and share row 0: normal 7:30 + 0:00 = 7:30,
		// overtime 50 0:00 + 1:00 = 1:00; the type 2 entry fills row 1 with 2:00.
		assertEquals("Regular work", row(sums, 0, R.id.title));
		assertEquals("7:30", row(sums, 0, R.id.summaryNormal));
		assertEquals("1:00", row(sums, 0, R.id.summaryOvertime50));
		assertEquals("2:00", row(sums, 1, R.id.summaryNormal));

		sheet.findViewById(R.id.buttonSend).performClick();
		Intent email = shadowOf(sheet).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("lonn@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The attachment's path is read from the EXTRA_STREAM Uri and opened as a PDF.
		File pdf = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		PdfReader reader = new PdfReader(pdf.getPath());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		// The PDF writes hours as decimals, so the 7:30 entry appears as "7.5 0 0" and the
		// overtime entry as "0 1 0".
		assertTrue(text, text.contains("Kari Nordmann") && text.contains("Acme") && text.contains("P-7")
				&& text.contains("Customer work") && text.contains("Roof work")
				&& text.contains("Regular Overtime 50") && text.contains("Overtime 100") && text.contains("7.5 0 0") && text.contains("0 1 0"));
		// The first page's resources must hold at least one XObject.
		assertTrue(reader.getPageN(1).getAsDict(com.lowagie.text.pdf.PdfName.RESOURCES).getAsDict(com.lowagie.text.pdf.PdfName.XOBJECT).size() > 0);
		assertTrue(sheet.isFinishing());
		timesheet = Timesheet.query(Timesheet.class).executeMulti().get(0);
		// Once sent, the stored sentTimestamp is no longer "-1".
		assertFalse(timesheet.getSentTimestamp().equals("-1"));

		// back on the list it stands under "completed"
		Fragment listFragment = master.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// onResume is called by hand so the fragment reloads its rows after the send.
		listFragment.onResume();
		ListAdapter rows = ((ListView) listFragment.getView().findViewById(R.id.listView)).getAdapter();
		assertEquals(3, rows.getCount());
		// Row 1 is the "completed" heading and row 2, below it, carries the sent timesheet's id.
		assertEquals(master.getString(R.string.timesheet_list_completed), row(rows, 1, R.id.title));
		assertEquals(timesheet.getId(), rows.getItemId(2));

		// an unsent timesheet with one hour of regular work
		Timesheet open = new Timesheet();
		open.init(prefs());
		open.save();
		TimesheetItem hour = new TimesheetItem();
		hour.init(open.getId(), "0", master);
		hour.setTypeOfWork(1);
		hour.setNormalWorkingHours(1);
		hour.setNormalWorkingMinutes(0);
		hour.setOvertime50WorkingHours(0);
		hour.setOvertime50lWorkingMinutes(0);
		hour.setOvertime100WorkingHours(0);
		hour.setOvertime100WorkingMinutes(0);
		hour.save();

		listFragment.getView().findViewById(R.id.buttonRecap).performClick();
		TimesheetGlobalRecapActivity global = next(master, TimesheetGlobalRecapActivity.class);
		// Row 0 adds the sent sheet's 7:30 to the open sheet's 1:00, giving 8:30.
		assertEquals("8:30", row(((ListView) global.findViewById(R.id.listView)).getAdapter(), 0, R.id.summaryNormal));
		// A few milliseconds pass between the send above and the reset, so the two do not fall on
		// the same clock time.
		Thread.sleep(5);
		global.findViewById(R.id.buttonReset).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		ListAdapter afterReset = ((ListView) global.findViewById(R.id.listView)).getAdapter();
		// After the reset only the unsent sheet's hour remains: 8:30 drops to 1:00, and row 1
		// falls to 0:00 because the open sheet has nothing there.
		assertEquals("1:00", row(afterReset, 0, R.id.summaryNormal));
		assertEquals("0:00", row(afterReset, 1, R.id.summaryNormal));
	}

	@Test
	public void entryHoursFollowTheScheduleOfTheirDayUntilTypedByHand() throws Exception {
		openList().findViewById(R.id.newTimesheet).performClick();
		TimesheetActivity sheet = next(master, TimesheetActivity.class);
		AlertDialog entry = newEntry(sheet);
		// 08:00 to 16:00 less lunch, on whatever day today is
		String[] today = shownHours(entry).split(" ");
		int minutes = 0;
		// Even indexes are hours worth 60 minutes and odd ones are minutes, so any split of the
		// prefilled time across the three kinds passes as long as it totals 450 minutes.
		for (int i = 0; i < today.length; i++) {
			minutes += Integer.parseInt(today[i]) * (i % 2 == 0 ? 60 : 1);
		}
		assertEquals(7 * 60 + 30, minutes);

		pickDate(entry, 2026, 11, 14);
		pickTime(entry, R.id.etStart, 7, 0);
		pickTime(entry, R.id.etEnd, 20, 0);
		// 07:00 to 20:00 is 13 hours, less 30 minutes gives 12:30, split as 7:30 normal, 4:00
		// overtime 50 and 1:00 overtime 100.
		assertEquals("monday", "7 30 4 0 1 0", shownHours(entry));
		pickDate(entry, 2026, 11, 19);
		pickTime(entry, R.id.etStart, 8, 0);
		pickTime(entry, R.id.etEnd, 12, 30);
		// 08:00 to 12:30 is 4:30, less 30 minutes gives 4:00, all of it normal time.
		assertEquals("saturday", "4 0 0 0 0 0", shownHours(entry));
		pickDate(entry, 2026, 11, 20);
		// Only the date changes and the times stay at 08:00 to 12:30, so the same 4:00 moves
		// entirely to overtime 100.
		assertEquals("sunday", "0 0 0 0 4 0", shownHours(entry));

		((EditText) entry.findViewById(R.id.etOvertime100Hours)).setText("3");
		pickTime(entry, R.id.etEnd, 16, 0);
		// Once a field has been typed by hand, a new end time no longer recomputes the hours, so
		// the typed 3 stays.
		assertEquals("0 0 0 0 3 0", shownHours(entry));
		ok(entry);
		TimesheetItem saved = TimesheetItem.query(TimesheetItem.class).executeMulti().get(0);
		// The saved item records the hand-typed hours as hoursSet 1 and keeps the picked day as a
		// Calendar weekday.
		assertEquals(1, saved.getHoursSet());
		assertEquals(Calendar.SUNDAY, (int) saved.getDateDayOfWeek());
	}

	@Test
	public void editModeRemovesATimesheetAndNewTimesheetLeavesIt() throws Exception {
		// The timesheet is stored before the list opens, so the list shows it at position 1.
		Timesheet timesheet = new Timesheet();
		timesheet.init(prefs());
		timesheet.save();
		View list = openList();
		list.findViewById(R.id.buttonEdit).performClick();
		ListView rows = (ListView) list.findViewById(R.id.listView);
		View row = rows.getAdapter().getView(1, null, rows);
		// Edit mode shows the remove control on each row built afterwards.
		assertEquals(View.VISIBLE, row.findViewById(R.id.remove).getVisibility());
		row.findViewById(R.id.remove).performClick();
		assertTrue(Timesheet.query(Timesheet.class).where(Query.eql("id", timesheet.getId())).executeMulti().isEmpty());
		// The list drops from three rows to two once the timesheet is deleted from the database.
		assertEquals(2, rows.getAdapter().getCount());

		list.findViewById(R.id.newTimesheet).performClick();
		// Starting a new timesheet turns edit mode off and puts the button's label back to Edit.
		assertFalse(TimesheetListFragment.isEdit);
		assertEquals(master.getString(R.string.Edit), ((TextView) list.findViewById(R.id.buttonEdit)).getText().toString());
	}

	@Test
	public void listScreenHasNoRecapOrMenu() throws Exception {
		TimesheetListActivity activity = Robolectric.buildActivity(TimesheetListActivity.class).setup().get();
		idle();
		// Opened as its own activity rather than inside MasterActivity, the list hides the recap
		// button entirely and leaves the menu button's space blank.
		assertEquals(View.GONE, activity.findViewById(R.id.buttonRecap).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonMenu).getVisibility());
	}
}
