/*
 * Shows one timesheet, chosen by the static timesheetId, and its entries loaded through ormdroid,
 * and lets the user add or edit an entry in a dialog. Until the user types hours by hand,
 * scheduleSplit fills the entry's normal, 50 % and 100 % minutes from the start and end times and
 * from the day's schedule settings. The dialog's OK button saves the entry, moves the timesheet
 * period to span all entries and reloads the screen. send checks the entries, writes them to a
 * landscape PDF table, hands the file to an e-mail app and marks the timesheet sent.
 */
package no.melnebex.timesheets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.roscopeco.ormdroid.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import no.melnebex.BaseReportActivity;
import no.melnebex.mellorautils.R;
import no.melnebex.model.Timesheet;
import no.melnebex.model.TimesheetItem;
import no.melnebex.utils.CommonUtil;
import no.melnebex.utils.SharedPreferencesHelper;
import no.melnebex.utils.Utils;
import no.melnebex.views.StepTimePickerDialog;

/**
 * One timesheet with its entries. An entry opens in an editor dialog. Send needs every entry
 * completed; it writes a PDF of the entries, opens an e-mail to SETTING_EMAIL_TIMESHEETS with it
 * and marks the timesheet sent.
 */
public class TimesheetActivity extends BaseReportActivity {
	/**
	 * The open timesheet; TimesheetRecapActivity reads it.
	 */
	public static long timesheetId;
	/**
	 * Passed to setupLargeTextField; onActivityResult matches it to put the returned text into the
	 * comments field of the open dialog.
	 */
	private static final int REQ_COMMENTS = 1;

	/**
	 * Day.month.year with two-digit day and month; it formats the list rows, the period text, the
	 * dialog's date field and the PDF date column.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
	private Timesheet timesheet;
	private List<TimesheetItem> entries;
	private String[] typesOfWork;
	private ListView listView;
	private EditText commentsField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timesheet_activity);
		// When the intent has no extra, the last value of the static field is kept, so the
		// timesheet opened before is shown again.
		timesheetId = getIntent().getLongExtra("timesheetId", timesheetId);
		typesOfWork = getResources().getStringArray(R.array.timesheet_type_of_work);
		listView = (ListView) findViewById(R.id.listView);

		findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.buttonNewEntry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimesheetItem entry = new TimesheetItem();
				entry.init((int) timesheetId, Long.toString(System.currentTimeMillis()), TimesheetActivity.this);
				// scheduleSplit returns minutes, which are split into hours and minutes below. For
				// example 450 normal minutes give 7 hours and 30 minutes.
				int[] split = scheduleSplit(entry.getDateDayOfWeek(), entry.getStartingTime(), entry.getEndingTime());
				entry.setNormalWorkingHours(split[0] / 60);
				entry.setNormalWorkingMinutes(split[0] % 60);
				entry.setOvertime50WorkingHours(split[1] / 60);
				entry.setOvertime50lWorkingMinutes(split[1] % 60);
				entry.setOvertime100WorkingHours(split[2] / 60);
				entry.setOvertime100WorkingMinutes(split[2] % 60);
				openEntry(entry);
			}
		});
		findViewById(R.id.buttonRecap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TimesheetActivity.this, TimesheetRecapActivity.class));
			}
		});
		findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list rows are built from entries in the same order in load, so a list
				// position is also an index into entries.
				openEntry(entries.get(position));
			}
		});
		// load runs after the listeners are set, because it needs listView and typesOfWork, which
		// are set above.
		load();
	}

	private void load() {
		// The first match is taken; a missing timesheet row makes get(0) throw.
		timesheet = Timesheet.query(Timesheet.class).where(Query.eql("id", timesheetId)).executeMulti().get(0);
		entries = TimesheetItem.query(TimesheetItem.class).where(Query.eql("indexOfTimesheet", timesheetId))
				.orderBy("date").executeMulti();

		((TextView) findViewById(R.id.tvName)).setText(timesheet.getName());
		((TextView) findViewById(R.id.tvEmployeeNo)).setText(timesheet.getEmployeeNo());
		((TextView) findViewById(R.id.tvPeriod)).setText(period());

		List<String> rows = new ArrayList<String>();
		for (TimesheetItem entry : entries) {
			// The stored type of work is used as an index into typesOfWork, so it must be a valid
			// position in that string array.
			rows.add(day(entry.getDate()) + "  " + typesOfWork[entry.getTypeOfWork()] + "  " + entry.getHoursRecap());
		}
		// A new adapter is set on every load, which replaces the rows shown after an entry is
		// saved.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private String day(String millis) {
		// Dates are stored as millisecond strings; a value that is not a number makes parseLong
		// throw NumberFormatException.
		return dateFormat.format(new Date(Long.parseLong(millis)));
	}

	private String period() {
		return day(timesheet.getPeriodStart()) + " - " + day(timesheet.getPeriodEnd());
	}

	private static int number(EditText field) {
		String text = field.getText().toString().trim();
		// An empty or blank field counts as 0; any other text that is not an integer makes
		// parseInt throw NumberFormatException.
		return text.length() == 0 ? 0 : Integer.parseInt(text);
	}

	/**
	 * The minutes at normal, 50 % and 100 % rate of work from start to end (minutes of the day):
	 * the time less the lunch of the day's schedule column (Mon-Fri, Saturday, Sunday), normal up
	 * to its regular minutes, then 50 % up to its overtime-50 minutes, the rest 100 %.
	 */
	private int[] scheduleSplit(int dayOfWeek, int start, int end) {
		// The Monday-Friday keys are the default, so every day that is not Saturday or Sunday uses
		// them. Each array is ordered regular, overtime 50, lunch.
		String[] keys = { SharedPreferencesHelper.SETTING_REGULAR_MONFRI, SharedPreferencesHelper.SETTING_OVERTIME50_MONFRI,
				SharedPreferencesHelper.SETTING_LUNCH_MONFRI };
		if (dayOfWeek == Calendar.SATURDAY) {
			keys = new String[] { SharedPreferencesHelper.SETTING_REGULAR_SAT, SharedPreferencesHelper.SETTING_OVERTIME50_SAT,
					SharedPreferencesHelper.SETTING_LUNCH_SAT };
		} else if (dayOfWeek == Calendar.SUNDAY) {
			keys = new String[] { SharedPreferencesHelper.SETTING_REGULAR_SUN, SharedPreferencesHelper.SETTING_OVERTIME50_SUN,
					SharedPreferencesHelper.SETTING_LUNCH_SUN };
		}
		// The lunch is always deducted, and the result is clipped at 0, so an end at or before the
		// start gives no hours. Example: start 480 (08:00), end 1140 (19:00), lunch 30 gives 630
		// minutes worked.
		int worked = Math.max(0, end - start - sph.getInt(keys[2]));
		int normal = Math.min(worked, sph.getInt(keys[0]));
		// Continuing the example with a regular 450 and an overtime-50 of 60: normal = 450,
		// overtime50 = min(180, 60) = 60, and the remaining 120 minutes go to 100 %.
		int overtime50 = Math.min(worked - normal, sph.getInt(keys[1]));
		return new int[] { normal, overtime50, worked - normal - overtime50 };
	}

	private void openEntry(final TimesheetItem entry) {
		final View view = getLayoutInflater().inflate(R.layout.timesheet_entry, null);
		// date and times are mutable holders that the pickers change. The entry itself is only
		// written in the OK handler, so Cancel leaves an existing entry as it was and drops a new
		// one unsaved.
		final Calendar date = Calendar.getInstance();
		date.setTimeInMillis(Long.parseLong(entry.getDate()));
		final int[] times = { entry.getStartingTime(), entry.getEndingTime() };

		// Pairs of hours and minutes for normal, 50 % and 100 %; fillHours depends on this order,
		// writing split[i] into fields 2*i and 2*i+1.
		final EditText[] hours = { (EditText) view.findViewById(R.id.etNormalHours),
				(EditText) view.findViewById(R.id.etNormalMinutes), (EditText) view.findViewById(R.id.etOvertime50Hours),
				(EditText) view.findViewById(R.id.etOvertime50Minutes), (EditText) view.findViewById(R.id.etOvertime100Hours),
				(EditText) view.findViewById(R.id.etOvertime100Minutes) };
		int[] values = { entry.getNormalWorkingHours(), entry.getNormalWorkingMinutes(), entry.getOvertime50WorkingHours(),
				entry.getOvertime50lWorkingMinutes(), entry.getOvertime100WorkingHours(), entry.getOvertime100WorkingMinutes() };
		// These fields get their text before any watcher is added, so loading the stored values
		// does not count as a hand edit.
		for (int i = 0; i < hours.length; i++) {
			hours[i].setText(String.valueOf(values[i]));
		}
		// hours typed by hand stay; until then a change of date or time fills them from the schedule
		final int[] hoursSet = { entry.getHoursSet() };
		// Set only while fillHours writes into the fields, so the watchers can tell its setText
		// calls apart from typing.
		final boolean[] filling = { false };
		for (EditText field : hours) {
			field.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable text) {
					if (!filling[0]) {
						// Once set to 1, the flag is never reset in this dialog, and it is saved
						// with the entry, so later date or time changes leave the hours alone.
						hoursSet[0] = 1;
					}
				}
			});
		}
		final Runnable fillHours = new Runnable() {
			@Override
			public void run() {
				// Does nothing once the hours have been edited by hand in this dialog or in an
				// earlier save of the entry.
				if (hoursSet[0] == 0) {
					int[] split = scheduleSplit(date.get(Calendar.DAY_OF_WEEK), times[0], times[1]);
					// filling is raised around the six setText calls, because each of them runs
					// afterTextChanged and would otherwise mark the hours as typed.
					filling[0] = true;
					for (int i = 0; i < split.length; i++) {
						hours[2 * i].setText(String.valueOf(split[i] / 60));
						hours[2 * i + 1].setText(String.valueOf(split[i] % 60));
					}
					filling[0] = false;
				}
			}
		};

		final EditText etDate = (EditText) view.findViewById(R.id.etDate);
		etDate.setText(dateFormat.format(date.getTime()));
		etDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(TimesheetActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
						// Only the year, month and day change; the time of day in the Calendar is
						// kept. The new weekday can move the split to the Saturday or Sunday
						// schedule.
						date.set(year, month, dayOfMonth);
						etDate.setText(dateFormat.format(date.getTime()));
						fillHours.run();
					}
				}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		final Spinner spinner = (Spinner) view.findViewById(R.id.spinnerTypeOfWork);
		ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typesOfWork);
		types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(types);
		// The stored type index selects the matching entry in the spinner, which shows the same
		// typesOfWork array as the list.
		spinner.setSelection(entry.getTypeOfWork());

		final EditText etCustomer = (EditText) view.findViewById(R.id.etCustomer);
		etCustomer.setText(entry.getCustomer());
		final EditText etProject = (EditText) view.findViewById(R.id.etProject);
		etProject.setText(entry.getProject());

		int[] timeFields = { R.id.etStart, R.id.etEnd };
		for (int i = 0; i < timeFields.length; i++) {
			// A final copy of the loop index, so each listener writes to its own slot in times: 0
			// for start, 1 for end.
			final int which = i;
			final EditText field = (EditText) view.findViewById(timeFields[i]);
			field.setText(Utils.getHoursAndMinutesStringClock(times[i]));
			field.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new StepTimePickerDialog(TimesheetActivity.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
							// StepTimePickerDialog has already rounded the time to 15 minutes, at
							// most 23:45, so times stays within one day's minutes.
							times[which] = hourOfDay * 60 + minute;
							field.setText(Utils.getHoursAndMinutesStringClock(times[which]));
							fillHours.run();
						}
					}, times[which] / 60, times[which] % 60, true).show();
				}
			});
		}

		// commentsField is a field because onActivityResult writes into it, and it points at the
		// comments field of the dialog opened most recently. etComments keeps this dialog's field
		// for its own OK handler.
		commentsField = (EditText) view.findViewById(R.id.etComments);
		commentsField.setText(entry.getComments());
		setupLargeTextField(commentsField, getString(R.string.timesheet_comments), REQ_COMMENTS);
		final EditText etComments = commentsField;

		// A null listener for Cancel only closes the dialog, without saving anything.
		new AlertDialog.Builder(this).setView(view).setNegativeButton(R.string.Cancel, null)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						entry.setDate(Long.toString(date.getTimeInMillis()));
						entry.setDateDayOfWeek(date.get(Calendar.DAY_OF_WEEK));
						entry.setTypeOfWork(spinner.getSelectedItemPosition());
						entry.setCustomer(etCustomer.getText().toString());
						entry.setProject(etProject.getText().toString());
						entry.setStartingTime(times[0]);
						entry.setEndingTime(times[1]);
						entry.setNormalWorkingHours(number(hours[0]));
						entry.setNormalWorkingMinutes(number(hours[1]));
						entry.setOvertime50WorkingHours(number(hours[2]));
						entry.setOvertime50lWorkingMinutes(number(hours[3]));
						entry.setOvertime100WorkingHours(number(hours[4]));
						entry.setOvertime100WorkingMinutes(number(hours[5]));
						// Storing the flag lets a reopened entry keep hours that were typed by
						// hand.
						entry.setHoursSet(hoursSet[0]);
						entry.setComments(etComments.getText().toString());
						// The order matters: the entry is saved first so updatePeriod's query
						// includes it, and load runs last so it reads the updated period and list.
						entry.save();
						updatePeriod();
						load();
					}
				}).show();
	}

	/**
	 * The period runs from the earliest to the latest entry.
	 */
	private void updatePeriod() {
		// Queries again instead of using the entries field, which was loaded before this save and
		// may not contain the new or changed entry.
		List<TimesheetItem> all = TimesheetItem.query(TimesheetItem.class)
				.where(Query.eql("indexOfTimesheet", timesheetId)).orderBy("date").executeMulti();
		// With the rows ordered by date, the first and last give the period's start and end.
		// get(0) needs at least one entry for this timesheet.
		timesheet.periodStart = all.get(0).getDate();
		timesheet.periodEnd = all.get(all.size() - 1).getDate();
		timesheet.save();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_COMMENTS && resultCode == RESULT_OK) {
			// The text comes back in the "value" extra of the result.
			commentsField.setText(data.getStringExtra("value"));
		}
	}

	private void send() {
		// Any entry that is not completed stops the send with a toast; a timesheet with no entries
		// passes this check.
		for (TimesheetItem entry : entries) {
			if (!entry.isCompleted()) {
				Toast.makeText(this, R.string.timesheet_not_completed, Toast.LENGTH_LONG).show();
				return;
			}
		}
		File dir = new File(CommonUtil.getBaseImagesPath(this));
		dir.mkdirs();
		// The file name comes only from the timesheet id, so sending the same timesheet again
		// overwrites its previous PDF.
		File pdf = new File(dir, "timesheet" + timesheet.getId() + ".pdf");
		try {
			writePdf(pdf);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("application/pdf");
		// EXTRA_EMAIL takes an array of recipients; here it has one, the address from the
		// timesheet e-mail setting.
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { sph.getValue(SharedPreferencesHelper.SETTING_EMAIL_TIMESHEETS) });
		email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tab_timesheets) + " " + timesheet.getName() + " " + period());
		email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
		startActivity(email);

		// The timesheet is marked sent as soon as the e-mail screen has been started; the outcome
		// of that screen is not awaited.
		timesheet.sent = 1;
		timesheet.sentTimestamp = Long.toString(System.currentTimeMillis());
		timesheet.save();
		finish();
	}

	private void writePdf(File file) throws Exception {
		// A4 rotated to landscape, giving the nine-column table more width.
		Document document = new Document(PageSize.A4.rotate());
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
		pageNumberForPDF = 1;
		writer.setPageEvent(new Watermark());
		document.open();
		// The logo is read from a drawable into bytes, then scaled to fit 138 by 60 points with
		// its proportions kept and placed on the right.
		Image logo = Image.getInstance(getImageStream(getResources(), R.drawable.logo300).toByteArray());
		logo.scaleToFit(138, 60);
		logo.setAlignment(Image.ALIGN_RIGHT);
		document.add(logo);
		document.add(new Paragraph(getString(R.string.tab_timesheets), boldFont22));
		document.add(new Paragraph(timesheet.getName() + " (" + timesheet.getEmployeeNo() + ")", boldFont12));
		document.add(new Paragraph(period(), font10));
		// A paragraph holding one space, used as a blank line between the header and the table.
		document.add(new Paragraph(" "));

		// Nine relative widths for nine columns; the header and each row array also have nine
		// strings, so each entry fills exactly one row of the table.
		PdfPTable table = new PdfPTable(new float[] { 2, 3, 3, 3, 2, 2, 2, 2, 4 });
		table.setWidthPercentage(100);
		String[] header = { getString(R.string.date), getString(R.string.timesheet_type_of_work),
				getString(R.string.timesheet_customer), getString(R.string.timesheet_project),
				getString(R.string.timesheet_start) + " - " + getString(R.string.timesheet_end),
				getString(R.string.settings_schedule_regular), getString(R.string.settings_schedule_overtime50),
				getString(R.string.settings_schedule_overtime100), getString(R.string.timesheet_comments) };
		for (String caption : header) {
			table.addCell(new Phrase(caption, boldFont10));
		}
		// Uses entries from the last load, so the PDF has the same entries in the same date order
		// as the list on screen.
		for (TimesheetItem entry : entries) {
			String[] row = { day(entry.getDate()), typesOfWork[entry.getTypeOfWork()], entry.getCustomer(),
					entry.getProject(), entry.getStartingTimeString() + " - " + entry.getEndingTimeString(),
					entry.getNormalHoursRecap(), entry.getOvertime50HoursRecap(), entry.getOvertime100HoursRecap(),
					entry.getComments() };
			for (String cell : row) {
				table.addCell(new Phrase(cell, font10));
			}
		}
		document.add(table);
		// close finishes the document and writes the remaining PDF output to the file.
		document.close();
	}
}
