/*
 * Builds the form at run time from DynamicReport's item list for the form number, with titles and
 * spinner options overridden by the HSEQEditor JSON stored in preferences. It keeps parallel lists
 * in step: items, inputs and, for a receiver spinner, receiverEmails. A new form loads per-field
 * drafts stored under key plus index and saves them on pause, while a saved report shows its own
 * values and keeps no draft. send checks mandatory fields, writes one Report row, renders a PDF
 * with any photos and delivers it. On success it marks the row sent, clears the draft and finishes
 * with RES_CODE_FINISH.
 */
package com.melnebex.hseq.reports;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.melnebex.hseq.editor.HSEQEditorUtils;
import com.melnebex.hseq.editor.model.HSEQField;
import com.melnebex.hseq.editor.model.HSEQOption;
import com.melnebex.hseq.models.Mails;
import com.melnebex.hseq.models.Report;
import com.melnebex.hseq.models.ReportLabel;
import com.melnebex.hseq.quickreports.ReportPDFGenerator;
import com.melnebex.hseq.quickreports.ReportsArchiveActivity;
import com.melnebex.hseq.reports.models.DynamicReport;
import com.melnebex.hseq.reports.models.ReportItem;
import com.melnebex.hseq.reports.models.ReportItem.FieldTypeEnum;
import com.melnebex.hseq.reports.models.ReportItem.SpinnerTypeEnum;
import com.melnebex.hseq.reports.models.ReportItem.TextFieldTypeEnum;
import com.melnebex.hseq.util.HttpsURLConnectionHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.CommonUtil;
import no.melnebex.utils.SharedPreferencesHelper;

/**
 * One quick report form. The "index" extra (1-6) opens an empty form with its draft; the "report"
 * extra opens a saved report with its values. Send saves the report, makes its PDF and posts it to
 * the backend (SEND_TO_DB) or mails it (EMAIL_ENABLED).
 */
public class QuickReportActivity extends BaseHSEQActivity {
	/** Large-text fields use their position in the form as request code. */
	private static final int REQ_PHOTO = 900;
	/**
	 * Also the number of PIC_PATHS keys; photo numbers run from 1 to MAX_PHOTOS.
	 */
	private static final int MAX_PHOTOS = 3;
	/**
	 * Draft photo keys, each suffixed with the form index, so every form has its own three slots.
	 */
	private static final String[] PIC_PATHS = { SharedPreferencesHelper.PIC_PATH1, SharedPreferencesHelper.PIC_PATH2,
			SharedPreferencesHelper.PIC_PATH3 };
	/**
	 * The single text format for date-time fields, used both to fill them and to parse them back
	 * in the picker; a fixed locale keeps that text independent of the device's locale.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);

	/**
	 * Form number, used as the title array offset and as the suffix of every draft key.
	 */
	private int index;
	private Report report;
	/** The row this form's first send saved; a retry sends it again. */
	private Report saved;
	private String title;
	private List<ReportItem> items;
	/**
	 * Parallel to items: inputs.get(i) is the Spinner or EditText made for items.get(i).
	 */
	private final List<View> inputs = new ArrayList<View>();
	/**
	 * Holds the e-mail for each choice of the receiver spinner, starting with "" for the blank
	 * choice, so a selected position maps straight to an address.
	 */
	private final List<String> receiverEmails = new ArrayList<String>();
	/**
	 * Photos taken for this form; a new form starts at the number of draft photo slots already
	 * filled.
	 */
	private int photoCount;
	/**
	 * Cleared once the report is delivered, so onPause, which runs as the activity finishes, does
	 * not write the sent values back as a draft.
	 */
	private boolean keepDraft = true;
	private TextView tvPhotos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_report_activity);

		report = (Report) getIntent().getSerializableExtra("report");
		// A saved report's own type wins over the index extra; with neither extra the form falls
		// back to form 1.
		index = report != null ? report.getType() : getIntent().getIntExtra("index", 1);
		// report_titles is read at index - 1, so index must run from 1 to the array's length.
		title = getResources().getStringArray(R.array.report_titles)[index - 1];
		((TextView) findViewById(R.id.tv_title)).setText(title);

		items = DynamicReport.getReportItemListByIndex(this, index);
		// Maps each dbId to the editor's field for this form; items without an entry keep their
		// built-in title and options.
		Map<String, HSEQField> fieldMap = HSEQEditorUtils.getHSEQFieldMap(sph.getValue("HSEQEditor"), index);
		LinearLayout fields = (LinearLayout) findViewById(R.id.fields);
		for (int i = 0; i < items.size(); i++) {
			ReportItem item = items.get(i);
			HSEQField field = fieldMap.get(item.getDbId());
			// Only a non-empty label list replaces the title, with the text for the current
			// language picked by HSEQEditorUtils.
			if (field != null && field.getLabels() != null && !field.getLabels().isEmpty()) {
				item.setTitle(HSEQEditorUtils.getLanguageLabelByLabels(this, field.getLabels()).getText());
			}
			TextView label = new TextView(this);
			label.setText(item.isMandatory() ? item.getTitle() + " *" : item.getTitle());
			fields.addView(label);
			// The loop position is passed on because large-text fields use it as their request
			// code.
			View input = createInput(item, field, i);
			fields.addView(input);
			// Added in item order, which valueAt, value and onActivityResult rely on.
			inputs.add(input);
		}

		// the draft's photos belong to a new form; a saved report takes none of them
		if (report == null) {
			for (String picPath : PIC_PATHS) {
				// A slot counts as taken when its stored path is non-empty; for example, paths in
				// PIC_PATH1 and PIC_PATH2 for this index show "2 / 3".
				if (sph.getValue(picPath + index).length() > 0) {
					photoCount++;
				}
			}
		}
		tvPhotos = (TextView) findViewById(R.id.tvPhotos);
		tvPhotos.setText(photoCount + " / " + MAX_PHOTOS);

		findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.buttonPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * Picks the widget by item type: a Spinner for spinner items, otherwise an EditText, which for
	 * large-text and date-time items takes no typed input.
	 */
	private View createInput(ReportItem item, HSEQField field, int position) {
		String value = startValue(item);
		if (item.getFieldType() == FieldTypeEnum.spinner) {
			List<String> choices = new ArrayList<String>();
			// Position 0 is a blank choice, so an unset spinner reads as "" and fails a mandatory
			// check.
			choices.add("");
			int selection = 0;
			if (item.getSpinnerType() == SpinnerTypeEnum.receiver) {
				// Kept aligned with choices: the blank first choice gets a blank address.
				receiverEmails.add("");
				String emailJson = sph.getValue(SharedPreferencesHelper.EMAILS_JSON);
				// With no stored list the receiver spinner holds only the blank choice.
				JsonArray mails = emailJson.length() > 0 ? new JsonParser().parse(emailJson).getAsJsonArray() : new JsonArray();
				for (int i = 0; i < mails.size(); i++) {
					Mails mail = new Gson().fromJson(mails.get(i), Mails.class);
					choices.add(mail.getFull_name());
					receiverEmails.add(mail.getEmail());
				}
				// The stored default receiver position; a value past the end of the list is reset
				// to 0 below.
				selection = sph.getInt(SharedPreferencesHelper.PREFERENCE_RECEIVER);
			} else if (field != null && field.getOptions() != null) {
				for (HSEQOption option : field.getOptions()) {
					choices.add(HSEQEditorUtils.getLanguageLabelByLabels(this, option.getLabels()).getText());
				}
			} else {
				// Without editor options, the item's own string-array resource supplies the
				// choices.
				choices.addAll(Arrays.asList(getResources().getStringArray(item.getSpinnerArrayId())));
			}
			// A matching start value wins over the default; the check indexOf > 0 skips both the
			// blank choice and values not in the list.
			if (value != null && choices.indexOf(value) > 0) {
				selection = choices.indexOf(value);
			}
			Spinner spinner = new Spinner(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(selection < choices.size() ? selection : 0);
			return spinner;
		}

		final EditText editText = new EditText(this);
		editText.setText(value);
		if (item.getFieldType() == FieldTypeEnum.largetext) {
			// Not focusable, so the keyboard never opens here; the value comes back through
			// onActivityResult under this field's position.
			editText.setFocusable(false);
			setupLargeTextField(editText, item.getTitle(), position);
		} else if (item.getTextfieldType() == TextFieldTypeEnum.datetime) {
			editText.setFocusable(false);
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickDateTime(editText);
				}
			});
		}
		return editText;
	}

	/**
	 * The draft key prefix of a field, or null for a field that keeps no draft.
	 */
	private static String draftKey(String dbId) {
		// Paired ids share a key, so a form that has t5 instead of t4 still saves its value under
		// TYPE_OF_INCIDENT; any other dbId, such as the receiver, keeps no draft.
		if (dbId.equals("t1")) return SharedPreferencesHelper.DATE;
		if (dbId.equals("t2")) return SharedPreferencesHelper.LOCATION;
		if (dbId.equals("t3")) return SharedPreferencesHelper.DEPARTMENT;
		if (dbId.equals("t4") || dbId.equals("t5")) return SharedPreferencesHelper.TYPE_OF_INCIDENT;
		if (dbId.equals("t6")) return SharedPreferencesHelper.PROJECT_NAME;
		if (dbId.equals("t7") || dbId.equals("t8")) return SharedPreferencesHelper.DESC;
		if (dbId.equals("t9")) return SharedPreferencesHelper.DOIT;
		return null;
	}

	private String startValue(ReportItem item) {
		String key = draftKey(item.getDbId());
		// A saved report ignores drafts; the draft key only selects which report field to show,
		// and a field with no key is given the receiver.
		if (report != null) {
			if (key == null) return report.getReceiver();
			if (key.equals(SharedPreferencesHelper.DATE)) return report.getDate();
			if (key.equals(SharedPreferencesHelper.LOCATION)) return report.getLocationStr();
			if (key.equals(SharedPreferencesHelper.DEPARTMENT)) return report.getDepartment();
			if (key.equals(SharedPreferencesHelper.TYPE_OF_INCIDENT)) return report.getTypeOfIncident();
			if (key.equals(SharedPreferencesHelper.PROJECT_NAME)) return report.getProjectName();
			if (key.equals(SharedPreferencesHelper.DESC)) return report.getDesc();
			// Only the DOIT key is left at this point.
			return report.getDoIt();
		}
		if (key == null) {
			return null;
		}
		// When TIME_DEFAULT_NOW_QUICKREPORT is on, an empty draft of a date-time field becomes the
		// current time in dateFormat's pattern.
		String draft = sph.getValue(key + index);
		if (draft.length() == 0 && item.getTextfieldType() == TextFieldTypeEnum.datetime
				&& AppConfiguration.TIME_DEFAULT_NOW_QUICKREPORT) {
			return dateFormat.format(new Date());
		}
		return draft;
	}

	/**
	 * Reads the current text of either widget kind; a spinner with nothing selected reads as "".
	 */
	private String valueAt(int position) {
		View input = inputs.get(position);
		if (input instanceof Spinner) {
			Object selected = ((Spinner) input).getSelectedItem();
			return selected == null ? "" : selected.toString();
		}
		return ((EditText) input).getText().toString();
	}

	/**
	 * The value of the first field with one of these dbIds, or "" when the form has none.
	 */
	private String value(String... dbIds) {
		// Returns the first item in form order whose dbId is listed; for example, value("t4",
		// "t5") on a form with only t5 returns t5's value.
		for (int i = 0; i < items.size(); i++) {
			if (Arrays.asList(dbIds).contains(items.get(i).getDbId())) {
				return valueAt(i);
			}
		}
		return "";
	}

	/**
	 * Same lookup as value, but yields the item's title, which the editor label may already have
	 * replaced.
	 */
	private String caption(String... dbIds) {
		for (ReportItem item : items) {
			if (Arrays.asList(dbIds).contains(item.getDbId())) {
				return item.getTitle();
			}
		}
		return "";
	}

	private void pickDateTime(final EditText editText) {
		final Calendar calendar = Calendar.getInstance();
		// The pickers start at the field's current value when it parses.
		try {
			calendar.setTime(dateFormat.parse(editText.getText().toString()));
		} catch (ParseException e) {
			// an empty or foreign value starts the pickers at now
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Sets only the date; the time picker then starts from the old hour and minute and
				// writes both into the same calendar before formatting.
				calendar.set(year, month, day);
				new TimePickerDialog(QuickReportActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						editText.setText(dateFormat.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Photo N of form index is taken into the camera folder as hseq<N><index>.jpg, where
	 * ReportPDFGenerator reads it.
	 */
	private String photoPath(int number) {
		// For example, photo 2 of form 3 gives hseq23.jpg, since the number and index are joined
		// without a separator.
		return CommonUtil.getDefaultCaremaPath() + "hseq" + number + index + ".jpg";
	}

	private void takePhoto() {
		// At the limit the button does nothing.
		if (photoCount >= MAX_PHOTOS) {
			return;
		}
		// The next free number is photoCount + 1; the count only rises when the camera reports
		// success.
		File file = new File(photoPath(photoCount + 1));
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// The camera writes to the file named in EXTRA_OUTPUT, so the result carries no image
		// data.
		startActivityForResult(intent, REQ_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or editor leaves the counts and fields unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQ_PHOTO) {
			// Records the path in the slot for this photo number, so a reopened new form counts it
			// again.
			photoCount++;
			sph.putValue(PIC_PATHS[photoCount - 1] + index, photoPath(photoCount));
			sph.commit();
			tvPhotos.setText(photoCount + " / " + MAX_PHOTOS);
		} else if (requestCode < inputs.size()) {
			((EditText) inputs.get(requestCode)).setText(data.getStringExtra("value"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only new forms keep drafts, and only until delivery; every keyed field is written, even
		// when empty, so a cleared field clears its draft.
		if (report == null && keepDraft) {
			for (int i = 0; i < items.size(); i++) {
				String key = draftKey(items.get(i).getDbId());
				if (key != null) {
					sph.putValue(key + index, valueAt(i));
				}
			}
			sph.commit();
		}
	}

	private void send() {
		// Stops at the first mandatory field that is blank or only spaces and names it in the
		// toast.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isMandatory() && valueAt(i).trim().length() == 0) {
				Toast.makeText(this, getString(R.string.report_mandatory, items.get(i).getTitle()), Toast.LENGTH_LONG).show();
				return;
			}
		}

		// The same object is reused on later attempts, starting from the opened report when there
		// is one.
		if (saved == null) {
			saved = report != null ? report : new Report();
		}
		saved.type = index;
		saved.date = value("t1");
		saved.locationStr = value("t2");
		saved.department = value("t3");
		saved.typeOfIncident = value("t4", "t5");
		saved.projectName = value("t6");
		saved.desc = value("t7", "t8");
		saved.doIt = value("t9");
		saved.receiver = value("receiver");
		// Marked unsent until delivery succeeds; onSent sets it to 1.
		saved.sent = 0;
		// Saved before the PDF is made, so the row exists even if rendering or delivery fails.
		saved.save();

		// Captions come from the current item titles, so editor labels appear in the PDF.
		ReportLabel label = new ReportLabel(title, caption("t4", "t5"), caption("t6"), caption("t7", "t8"), caption("t9"));
		File dir = new File(CommonUtil.getBaseImagesPath(this));
		dir.mkdirs();
		File pdf = new File(dir, "report" + saved.getId() + ".pdf");
		// The last argument tells the generator whether any photos exist; a false result stops the
		// send, leaving the row saved but unsent.
		if (!new ReportPDFGenerator(this).generaterPDF(index, saved, label, pdf.getPath(), photoCount, photoCount > 0)) {
			Toast.makeText(this, R.string.report_send_failed, Toast.LENGTH_LONG).show();
			return;
		}

		if (AppConfiguration.SEND_TO_DB) {
			// Built on the UI thread because it reads the widgets; only the network call runs on
			// the worker thread.
			final String postData = postData();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						new HttpsURLConnectionHelper().getPostData(
								AppConfiguration.BASE_DOMAIN + "backend.php?r=report/api/saveReport", postData);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Success is handled back on the UI thread because onSent finishes
								// the activity.
								onSent(saved);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(QuickReportActivity.this, R.string.report_send_failed, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		} else {
			// Without SEND_TO_DB, the report counts as sent once the mail app is started, or at
			// once when e-mail is off.
			if (AppConfiguration.EMAIL_ENABLED) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("application/pdf");
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { sph.getValue(SharedPreferencesHelper.SETTING_EMAIL_QUICKREPORTS) });
				email.putExtra(Intent.EXTRA_SUBJECT, title);
				email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
				startActivity(email);
			}
			onSent(saved);
		}
	}

	/**
	 * Every field by its dbId, the app's ids, the reporter's name, the receiver's e-mail and the key.
	 */
	private String postData() {
		// Each field is sent as dbId=value& with the value URL-encoded in UTF-8, for example
		// t2=Main+gate&, and the fixed parameters follow.
		StringBuilder data = new StringBuilder();
		try {
			for (int i = 0; i < items.size(); i++) {
				String dbId = items.get(i).getDbId();
				String fieldValue = valueAt(i);
				if (items.get(i).getSpinnerType() == SpinnerTypeEnum.receiver) {
					// For the receiver spinner, the address at the selected position is posted
					// instead of the shown name.
					fieldValue = receiverEmails.get(((Spinner) inputs.get(i)).getSelectedItemPosition());
				}
				data.append(dbId).append('=').append(URLEncoder.encode(fieldValue, "UTF-8")).append('&');
			}
			String name = sph.getValue(SharedPreferencesHelper.SETTING_FIRST_NAME) + " " + sph.getValue(SharedPreferencesHelper.SETTING_LAST_NAME);
			data.append("uid=").append(AppConfiguration.UID);
			data.append("&type=").append(AppConfiguration.QUICK_REPORT_TYPE_ID);
			// The reporter's full name is posted under the parameter name held in REPORTBY_ID.
			data.append('&').append(AppConfiguration.REPORTBY_ID).append('=').append(URLEncoder.encode(name, "UTF-8"));
			data.append("&key=").append(HttpsURLConnectionHelper.getKey());
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this is not expected to be thrown.
			throw new IllegalStateException(e);
		}
		return data.toString();
	}

	/**
	 * Runs on the UI thread after a successful delivery.
	 */
	private void onSent(Report saved) {
		saved.sent = 1;
		saved.save();
		// Cleared before finish, so the onPause that follows does not rewrite the draft just
		// removed.
		keepDraft = false;
		if (report == null) {
			// Drafts belong only to new forms, so only those are cleared here with sph.removeAll
			// for this index.
			sph.removeAll(index);
		}
		// Tells a calling archive screen that the report was delivered.
		setResult(ReportsArchiveActivity.RES_CODE_FINISH);
		finish();
	}
}
