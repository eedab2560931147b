/*
 * Drives the app's screens through Robolectric: the handbook, the signature pad, the large text
 * editor and the quick-report chooser. Each test builds its activity or dialog fresh, so language
 * and storage settings made beforehand are read when the screen starts. The signature tests share
 * the sign, stroke and signatureFile helpers: sign mounts external storage and opens the pad for
 * sig.png, stroke draws one line, and signatureFile is where a confirmed drawing is expected.
 * Results are read back through activity result codes and intents.
 */
package no.melnebex;

import static com.melnebex.hseq.AppHelpers.idle;
import static com.melnebex.hseq.AppHelpers.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnebex.hseq.quickreports.HandbookActivity;
import com.melnebex.hseq.quickreports.QuickreportDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import br.com.dina.ui.widget.UITableView;
import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.CommonUtil;
import no.melnebex.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Builds a new HandbookActivity on each call so a language stored just before is picked up;
	 * returns the dialog title and content joined by "|" for one-string prefix checks.
	 */
	private static String openHandbookRow(int row) {
		HandbookActivity handbook = Robolectric.buildActivity(HandbookActivity.class).setup().get();
		UITableView table = (UITableView) handbook.findViewById(R.id.tableView);
		assertEquals(3, table.getChildCount());
		table.getChildAt(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String title = shadowOf(dialog).getTitle().toString();
		return title + "|" + ((TextView) dialog.findViewById(R.id.TV_content)).getText();
	}

	@Test
	public void handbookRowsOpenTitledDialogsInTheStoredLanguage() {
		// No language has been stored yet, so the handbook shows Norwegian.
		String norwegian = openHandbookRow(0);
		assertTrue(norwegian, norwegian.startsWith("HSEQ policy|I bedriftstilpassede"));

		SharedPreferencesHelper sph = prefs();
		sph.putValue(SharedPreferencesHelper.LANGUAGE, "en");
		sph.commit();
		String english = openHandbookRow(1);
		assertTrue(english, english.startsWith("Emergency procedures|In customised versions"));

		HandbookActivity handbook = Robolectric.buildActivity(HandbookActivity.class).setup().get();
		handbook.findViewById(R.id.buttonBack).performClick();
		assertTrue(handbook.isFinishing());
	}

	private static SignActivity sign() {
		// The activity is given a mounted external storage state before it starts, as the saved
		// signature is expected under the camera path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignActivity.class).putExtra("signatureName", "sig.png");
		return Robolectric.buildActivity(SignActivity.class, intent).setup().visible().get();
	}

	private static void stroke(View pad) {
		// One down, move and up sequence with the same timestamp draws a line from (10,10) through
		// (60,40) to (120,60).
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 60, 0));
	}

	private static File signatureFile() {
		return new File(CommonUtil.getDefaultCaremaPath() + ".hseq", "sig.png");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawnSignatureIsSavedAsAPng() throws Exception {
		SignActivity activity = sign();
		idle();
		stroke(activity.findViewById(R.id.signature));
		activity.findViewById(R.id.buttonConfirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		BufferedImage png = ImageIO.read(signatureFile());
		boolean inked = false;
		for (int x = 0; x < png.getWidth() && !inked; x++) {
			for (int y = 0; y < png.getHeight() && !inked; y++) {
				// Any pixel other than opaque white counts as ink; the loops stop at the first one
				// found.
				inked = png.getRGB(x, y) != 0xffffffff;
			}
		}
		assertTrue(inked);
	}

	@Test
	public void drawnSignatureSurvivesATurnOnAPadAsWideAsTheScreen() {
		ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class,
				new Intent().putExtra("signatureName", "sig.png")).setup().visible();
		stroke(controller.get().findViewById(R.id.signature));
		// Switching to landscape and calling configurationChange recreates the activity; the new
		// pad must still hold the stroke and be 16 pixels narrower than the screen.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		FingerView pad = (FingerView) controller.get().findViewById(R.id.signature);
		assertTrue(pad.hasCustomerDraw());
		assertEquals(controller.get().getResources().getDisplayMetrics().widthPixels - 16, pad.getLayoutParams().width);
	}

	@Test
	public void emptyClearedOrUnwritablePadReturnsCancelled() throws Exception {
		SignActivity activity = sign();
		activity.findViewById(R.id.buttonConfirm).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertFalse(signatureFile().exists());

		SignActivity cleared = sign();
		stroke(cleared.findViewById(R.id.signature));
		cleared.findViewById(R.id.buttonX).performClick();
		cleared.findViewById(R.id.buttonConfirm).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cleared).getResultCode());
		assertFalse(signatureFile().exists());

		SignActivity unwritable = sign();
		signatureFile().getParentFile().getParentFile().mkdirs();
		// A plain file is created where the .hseq folder belongs, so writing sig.png fails and the
		// pad must report cancelled.
		assertTrue(signatureFile().getParentFile().createNewFile()); // a file where the folder belongs
		stroke(unwritable.findViewById(R.id.signature));
		unwritable.findViewById(R.id.buttonConfirm).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unwritable).getResultCode());
	}

	@Test
	public void largeTextReturnsTheEditedValueAndBackReturnsNothing() {
		Intent intent = new Intent().putExtra("title", "Describe").putExtra("value", "Oil");
		LargeTextActivity editor = Robolectric.buildActivity(LargeTextActivity.class, intent).setup().get();
		assertEquals("Describe", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
		EditText text = (EditText) editor.findViewById(R.id.editText);
		assertEquals("Oil", text.getText().toString());
		text.append(" on the floor");
		editor.findViewById(R.id.buttonOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals("Oil on the floor", shadowOf(editor).getResultIntent().getStringExtra("value"));

		LargeTextActivity back = Robolectric.buildActivity(LargeTextActivity.class, intent).setup().get();
		back.findViewById(R.id.back).performClick();
		assertTrue(back.isFinishing());
		// Leaving by the back button finishes the editor without setting a result intent.
		assertNull(shadowOf(back).getResultIntent());
	}

	@Test
	public void quickReportChooserHandsOnTheTappedForm() {
		final int[] chosen = { 0 };
		QuickreportDialog dialog = new QuickreportDialog(Robolectric.buildActivity(Activity.class).setup().get());
		dialog.setListener(new QuickreportDialog.QuickreportListener() {
			@Override
			public void onQuickreportSelected(int i) {
				chosen[0] = i;
			}
		});
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		assertEquals("HSE report", list.getAdapter().getItem(0));
		assertEquals("Quality report", list.getAdapter().getItem(1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The tapped position 1 reaches the listener as 2, so forms are numbered from one; the
		// dialog closes after a choice.
		assertEquals(2, chosen[0]);
		assertFalse(dialog.isShowing());
	}
}
