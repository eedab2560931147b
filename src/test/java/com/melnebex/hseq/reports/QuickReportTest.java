package com.melnebex.hseq.reports;

import static com.melnebex.hseq.AppHelpers.idle;
import static com.melnebex.hseq.AppHelpers.prefs;
import static com.melnebex.hseq.AppHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.melnebex.hseq.AppHelpers;
import com.melnebex.hseq.MasterActivity;
import com.melnebex.hseq.models.Report;
import com.melnebex.hseq.quickreports.ReportsArchiveActivity;
import com.roscopeco.ormdroid.Entity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;
import no.melnebex.LargeTextActivity;
import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.CommonUtil;
import no.melnebex.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickReportTest {
	/**
	 * Two receivers in the form stored under EMAILS_JSON; PREFERENCE_RECEIVER 2 in setUp selects
	 * the second of them, as the first test's check on field 7 confirms.
	 */
	private static final String MAILS = "[{\"full_name\":\"Ola Leder\",\"email\":\"ola@example.com\"},"
			+ "{\"full_name\":\"Eva Verne\",\"email\":\"eva@example.com\"}]";
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = AppHelpers.startBackend();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under the MediaStore authority so calls made to that authority
		// during the photo steps are answered by it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		AppHelpers.setName("Kari", "Nordmann");
		SharedPreferencesHelper sph = prefs();
		sph.putBoolean(SharedPreferencesHelper.LOGIN, true);
		sph.putValue(SharedPreferencesHelper.EMAILS_JSON, MAILS);
		sph.putInt(SharedPreferencesHelper.PREFERENCE_RECEIVER, 2);
		sph.commit();
	}

	/**
	 * The device's media scanner, which Android asks to scan a camera target of an app that
	 * targets an old SDK; it keeps the file's address.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers every method the same way: the argument is taken as a file path and handed
			// back as a file Uri under EXTRA_STREAM; the method name and extras are ignored.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static android.view.View input(Activity form, int position) {
		// The fields layout holds two children per field with the input second, so position p is
		// child 2p+1: position 0 is child 1, position 4 is child 9.
		return ((LinearLayout) form.findViewById(R.id.fields)).getChildAt(position * 2 + 1);
	}

	private static void choose(Activity form, int position, String text) {
		Spinner spinner = (Spinner) input(form, position);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				return;
			}
		}
		// Matches the spinner's item text exactly; a caption that is not among the choices fails
		// the test here rather than leaving the old selection in place.
		throw new AssertionError(text + " is no choice");
	}

	/** Types text into a large-text field through LargeTextActivity. */
	private static void typeLarge(Activity form, int position, String text) {
		// Clicking a large-text field does not edit in place: it starts LargeTextActivity, and the
		// typed text comes back as the "value" extra of an OK result delivered to the form.
		input(form, position).performClick();
		Intent editor = shadowOf(form).getNextStartedActivity();
		assertEquals(LargeTextActivity.class.getName(), editor.getComponent().getClassName());
		shadowOf(form).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("value", text));
	}

	private ActivityController<QuickReportActivity> formController(int index) throws Exception {
		SharedPreferencesHelper sph = prefs();
		// Stores the backend's readTypes response under HSEQEditor, the same key the master
		// screen's first load fills, so a form can be built straight from an index without going
		// through that load.
		sph.putValue("HSEQEditor", new com.melnebex.hseq.util.HttpsURLConnectionHelper()
				.getPostData(backend.getBaseUrl() + "backend.php?r=report/api/readTypes", ""));
		sph.commit();
		// The index extra picks which quick-report form opens, as the master screen sends it in
		// the first test.
		return Robolectric.buildActivity(QuickReportActivity.class, new Intent().putExtra("index", index)).setup();
	}

	private QuickReportActivity openForm(int index) throws Exception {
		return formController(index).get();
	}

	/** Takes a photo of this width with the form's camera button. */
	private static void takePhoto(QuickReportActivity form, int width) throws Exception {
		form.findViewById(R.id.buttonPhoto).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The image is width by 77 pixels, so the PDF check can spot this photo by its width
		// alone; the result intent carries no data because the photo is already in the
		// EXTRA_OUTPUT file.
		ImageIO.write(new BufferedImage(width, 77, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	private static File pdfOf(Activity activity, Report report) {
		// Builds the PDF path from the images folder and the report's id, as report<id>.pdf.
		return new File(CommonUtil.getBaseImagesPath(activity), "report" + report.getId() + ".pdf");
	}

	private static String text(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1, so the loop runs up to and including getNumberOfPages.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page));
		}
		return text.toString();
	}

	private static boolean hasImageOfWidth(File pdf, int width) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		// Object 0 of a PDF's cross-reference table is always free, so the scan starts at 1 and
		// compares the Width entry of every image XObject.
		for (int i = 1; i < reader.getXrefSize(); i++) {
			PdfObject object = reader.getPdfObject(i);
			if (object instanceof PdfStream && PdfName.IMAGE.equals(((PdfStream) object).get(PdfName.SUBTYPE))
					&& ((PdfNumber) ((PdfStream) object).get(PdfName.WIDTH)).intValue() == width) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void firstLoadFetchesTheTypesAndTwoSentReportsLandAtTheBackendWithTheirPdfs() throws Exception {
		AppHelpers.startSplash();
		final MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Loading...", ((TextView) shadowOf(progress).getView().findViewById(R.id.TextViewProgressMessage)).getText());
		// Done only when the types are stored and the progress dialog has closed, so the fragment
		// below is used after a finished load.
		waitFor(() -> prefs().getValue("HSEQEditor").length() > 0 && !progress.isShowing());
		assertTrue(prefs().getValue("HSEQIAEditor").contains("checkpoints"));

		Fragment quickReports = master.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		quickReports.getView().findViewById(R.id.form1).performClick();
		Intent open = shadowOf(master).getNextStartedActivity();
		// The first form button opens QuickReportActivity with index 1, the same index openForm(1)
		// uses in other tests.
		assertEquals(1, open.getIntExtra("index", 0));
		QuickReportActivity form1 = Robolectric.buildActivity(QuickReportActivity.class, open).setup().get();

		// Norwegian is the default language: the backend's nb_NO captions and choices
		choose(form1, 1, "Kontor");
		choose(form1, 3, "Personskade");
		((EditText) input(form1, 4)).setText("Hall B");
		typeLarge(form1, 5, "Oil on the floor");
		typeLarge(form1, 6, "Cleaned it up");
		// Field 7 already shows the second mail entry because setUp stored receiver 2.
		assertEquals("Eva Verne", ((Spinner) input(form1, 7)).getSelectedItem());

		takePhoto(form1, 123);
		// The photo's path is kept under PIC_PATH1 plus the form index, here 1.
		assertTrue(prefs().getValue(SharedPreferencesHelper.PIC_PATH1 + 1).endsWith("hseq11.jpg"));

		form1.findViewById(R.id.buttonSend).performClick();
		waitFor(() -> form1.isFinishing());
		assertEquals(ReportsArchiveActivity.RES_CODE_FINISH, shadowOf(form1).getResultCode());

		QuickReportActivity form3 = openForm(3);
		choose(form3, 1, "Verksted");
		choose(form3, 3, "Kvalitet");
		typeLarge(form3, 5, "Better lights");
		form3.findViewById(R.id.buttonSend).performClick();
		waitFor(() -> form3.isFinishing());

		// Posts are listed in arrival order, so entry 0 holds form1's values and entry 1 form3's.
		List<Map<String, String>> posts = backend.getReports();
		assertEquals(2, posts.size());
		Map<String, String> first = posts.get(0);
		assertEquals("Kontor", first.get("t2"));
		assertEquals("Personskade", first.get("t4"));
		assertEquals("Hall B", first.get("t6"));
		assertEquals("Oil on the floor", first.get("t7"));
		assertEquals("Cleaned it up", first.get("t9"));
		assertEquals("eva@example.com", first.get("receiver"));
		assertEquals("Kari Nordmann", first.get(AppConfiguration.REPORTBY_ID));
		assertEquals(AppConfiguration.UID, first.get("uid"));
		assertEquals(String.valueOf(AppConfiguration.QUICK_REPORT_TYPE_ID), first.get("type"));
		assertEquals(com.melnebex.hseq.util.HttpsURLConnectionHelper.getKey(), first.get("key"));
		assertEquals("Kvalitet", posts.get(1).get("t5"));
		assertEquals("Better lights", posts.get(1).get("t8"));

		// Newest id first: reports.get(0) is form3's row, type 3, and reports.get(1) is form1's.
		List<Report> reports = Entity.query(Report.class).execute200OrderByIdDesc();
		assertEquals(2, reports.size());
		assertTrue(reports.get(0).isSent() && reports.get(1).isSent());
		assertEquals(3, reports.get(0).getType());

		String pdf1 = text(pdfOf(form1, reports.get(1)));
		assertTrue(pdf1, pdf1.contains("Undesired incident (HSE)") && pdf1.contains("Kontor")
				&& pdf1.contains("Cleaned it up") && pdf1.contains("Personskade") && pdf1.contains(form1.getString(R.string.pdf1)));
		assertTrue(hasImageOfWidth(pdfOf(form1, reports.get(1)), 123));
		String pdf3 = text(pdfOf(form3, reports.get(0)));
		assertTrue(pdf3, pdf3.contains("Improvement proposal (HSE)") && pdf3.contains("Better lights") && pdf3.contains("Kvalitet")
				&& pdf3.contains(form3.getString(R.string.pdf12)));
		// Each PDF carries only its own form's text and photo: form3's has neither form1's pdf1
		// text nor the 123-pixel image.
		assertFalse(pdf3.contains(form1.getString(R.string.pdf1)));
		assertFalse(hasImageOfWidth(pdfOf(form3, reports.get(0)), 123));

		// the drafts and photo flags of both forms are gone
		assertEquals("", prefs().getValue(SharedPreferencesHelper.LOCATION + 1));
		assertEquals("", prefs().getValue(SharedPreferencesHelper.PIC_PATH1 + 1));
	}

	@Test
	public void emptyMandatoryFieldIsNamedAndNothingIsPosted() throws Exception {
		// No location is chosen, so sending stops at the mandatory check with a toast naming the
		// Lokasjon caption.
		QuickReportActivity form = openForm(1);
		form.findViewById(R.id.buttonSend).performClick();
		idle();
		assertEquals(form.getString(R.string.report_mandatory, "Lokasjon"), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// Neither a Report row nor a post exists, so the mandatory check runs before anything is
		// saved.
		assertTrue(Entity.query(Report.class).executeMulti().isEmpty());
		assertTrue(backend.getReports().isEmpty());
	}

	@Test
	public void failedPostKeepsTheReportUnsentAndSendingAgainSendsThatRow() throws Exception {
		QuickReportActivity form = openForm(2);
		choose(form, 1, "Kontor");
		// With the backend failing, the report is still saved as a row, but stays unsent and the
		// form stays open.
		backend.setFailing(true);
		form.findViewById(R.id.buttonSend).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(form.getString(R.string.report_send_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		List<Report> reports = Entity.query(Report.class).executeMulti();
		assertEquals(1, reports.size());
		assertFalse(reports.get(0).isSent());

		backend.setFailing(false);
		// The retry reuses the saved row rather than adding a second: one row, now sent, and
		// exactly one post.
		form.findViewById(R.id.buttonSend).performClick();
		waitFor(() -> form.isFinishing());
		reports = Entity.query(Report.class).executeMulti();
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).isSent());
		assertEquals(1, backend.getReports().size());
	}

	@Test
	public void missingPhotoFailsThePdfLeavesNoFileAndPostsNothing() throws Exception {
		QuickReportActivity form = openForm(2);
		choose(form, 1, "Kontor");
		takePhoto(form, 140);
		// Removing the photo file while its path stays stored makes the PDF step fail; the report
		// row is kept unsent, no half-written PDF remains and nothing is posted.
		assertTrue(new File(prefs().getValue(SharedPreferencesHelper.PIC_PATH1 + 2)).delete());
		form.findViewById(R.id.buttonSend).performClick();
		idle();
		assertEquals(form.getString(R.string.report_send_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		Report saved = Entity.query(Report.class).executeMulti().get(0);
		assertFalse(saved.isSent());
		assertFalse(pdfOf(form, saved).exists());
		assertTrue(backend.getReports().isEmpty());
	}

	@Test
	public void resendingAnArchivedReportTakesNoDraftPhotoAndKeepsTheDraft() throws Exception {
		Report old = new Report();
		// A stored type 5 report sits in the archive while a draft for form 5 holds a different
		// project name and a 131-pixel photo.
		old.type = 5;
		old.date = "01.02.2026 10:00";
		old.locationStr = "Kontor";
		old.projectName = "Old";
		old.desc = "d";
		old.doIt = "";
		old.save();
		ActivityController<QuickReportActivity> draft = formController(5);
		((EditText) input(draft.get(), 4)).setText("New project");
		takePhoto(draft.get(), 131);
		// Pausing and stopping leaves the draft's project name and photo path in preferences
		// before the archive opens.
		draft.pause().stop();

		ReportsArchiveActivity archive = Robolectric.buildActivity(ReportsArchiveActivity.class).setup().get();
		ListView list = (ListView) archive.findViewById(android.R.id.list);
		// Row 0 is the only report, the archived one; its click starts the form for that row.
		list.getAdapter().getView(0, null, list).performClick();
		QuickReportActivity form = Robolectric.buildActivity(QuickReportActivity.class,
				shadowOf(archive).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.buttonSend).performClick();
		waitFor(() -> form.isFinishing());

		assertTrue(Entity.query(Report.class).executeMulti().get(0).isSent());
		// Sending the archived report uses none of the draft: no 131-pixel image in its PDF, while
		// the draft's project name and photo path are left as they were.
		assertFalse(hasImageOfWidth(pdfOf(form, old), 131));
		assertEquals("New project", prefs().getValue(SharedPreferencesHelper.PROJECT_NAME + 5));
		assertTrue(prefs().getValue(SharedPreferencesHelper.PIC_PATH1 + 5).length() > 0);
	}

	@Test
	public void withoutTheDatabaseTheReportIsMailed() throws Exception {
		SharedPreferencesHelper sph = prefs();
		sph.putValue(SharedPreferencesHelper.SETTING_EMAIL_QUICKREPORTS, "hse@example.com");
		sph.commit();
		QuickReportActivity form = openForm(4);
		choose(form, 1, "Kontor");
		// Set after the form is open; the finally block's init restores the configuration whatever
		// the click throws, so later tests see the normal flags.
		AppConfiguration.SEND_TO_DB = false;
		AppConfiguration.EMAIL_ENABLED = true;
		try {
			form.findViewById(R.id.buttonSend).performClick();
		} finally {
			AppConfiguration.getInstance().init(form);
		}
		// With the database off and mail on, sending starts an ACTION_SEND intent to the address
		// from SETTING_EMAIL_QUICKREPORTS with the PDF attached as EXTRA_STREAM, marks the row
		// sent and posts nothing.
		Intent email = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("hse@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Uri pdf = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(pdf.getPath()).length() > 0);
		assertTrue(Entity.query(Report.class).executeMulti().get(0).isSent());
		assertTrue(backend.getReports().isEmpty());
	}

	@Test
	public void dateFieldStartsAtNowAndTakesThePickedDayAndTime() throws Exception {
		QuickReportActivity form = openForm(1);
		EditText date = (EditText) input(form, 0);
		// Compares only the first 10 characters, the dd.MM.yyyy part; the time after it is not
		// checked.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date()), date.getText().toString().substring(0, 10));
		date.performClick();
		DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 1 shows as 02 in the field.
		day.updateDate(2026, 1, 3);
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the day opens a time picker right away; both choices together give the
		// field's dd.MM.yyyy HH:mm text.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("03.02.2026 09:05", date.getText().toString());
	}

	@Test
	public void draftSurvivesLeavingTheForm() throws Exception {
		ActivityController<QuickReportActivity> controller = Robolectric
				.buildActivity(QuickReportActivity.class, new Intent().putExtra("index", 2)).setup();
		((EditText) input(controller.get(), 4)).setText("Dock 4");
		// Destroying the form and opening index 2 again brings back the text typed in field 4,
		// read from the stored draft.
		controller.pause().stop().destroy();
		QuickReportActivity again = openForm(2);
		assertEquals("Dock 4", ((EditText) input(again, 4)).getText().toString());
	}

	@Test
	public void archiveListsNewestFirstOpensAReportAndDeletesOne() throws Exception {
		for (int type = 1; type <= 2; type++) {
			Report report = new Report();
			report.type = type;
			// Type 1 gets day 01 and is unsent (sent 0); type 2 gets day 02 and is sent (sent 1).
			report.date = "0" + type + ".02.2026 10:00";
			report.locationStr = "Kontor";
			report.projectName = "P" + type;
			report.desc = "d";
			report.doIt = "";
			report.sent = type - 1;
			report.save();
		}
		AppHelpers.startSplash();
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		AppHelpers.content(master).getView().findViewById(R.id.archiveButton).performClick();
		ReportsArchiveActivity archive = AppHelpers.next(master, ReportsArchiveActivity.class);
		ListView list = (ListView) archive.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		// Newest first: row 0 is the type 2 report, titled "2", with the sent icon; row 1 is type
		// 1 with the unsent icon.
		assertEquals("2", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(R.drawable.report_sent,
				shadowOf(((ImageView) row.findViewById(R.id.sentImageView)).getDrawable()).getCreatedFromResId());
		android.view.View older = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.report_unsent,
				shadowOf(((ImageView) older.findViewById(R.id.sentImageView)).getDrawable()).getCreatedFromResId());

		older.performClick();
		Intent edit = shadowOf(archive).getNextStartedActivity();
		QuickReportActivity form = Robolectric.buildActivity(QuickReportActivity.class, edit).setup().get();
		assertEquals("P1", ((EditText) input(form, 4)).getText().toString());

		// buttonEdit brings up the remove controls; in the confirm dialog the negative button is
		// the one that deletes, leaving only the type 1 report.
		archive.findViewById(R.id.buttonEdit).performClick();
		android.view.View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.click_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		List<Report> left = Entity.query(Report.class).executeMulti();
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).getType());
		// Removing a row starts no activity.
		assertNull(shadowOf(archive).getNextStartedActivity());
	}
}
