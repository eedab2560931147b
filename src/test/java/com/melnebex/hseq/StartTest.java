/*
 * Drives SplashActivity under Robolectric and checks what it leaves behind: the parsed sidebar
 * menu, the seeded info texts and default language, and which screen it opens next. Tests either
 * wait for the splash's timer or touch the splash once the sidebar is parsed, and read the started
 * intent through the activity's shadow. The last test holds back the AsyncTask executor to show
 * that a touch before parsing does nothing.
 */
package com.melnebex.hseq;

import static com.melnebex.hseq.AppHelpers.idle;
import static com.melnebex.hseq.AppHelpers.prefs;
import static com.melnebex.hseq.AppHelpers.startSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.activeandroid.query.Select;
import com.melnebex.hseq.models.DataManager;
import com.melnebex.hseq.models.Infotext;
import com.melnebex.hseq.models.SidebarModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Sends a single ACTION_DOWN event at the origin, then runs the main looper so anything the
	 * splash posts in response, such as starting the next activity, happens before the caller
	 * checks the shadow.
	 */
	private static void touch(SplashActivity splash) {
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
	}

	@Test
	public void splashParsesMenuSeedsTextsAndOpensLoginAfterThreeSeconds() throws Exception {
		// Taken before startSplash so the elapsed time checked below covers the whole splash, its
		// timer included.
		long start = System.currentTimeMillis();
		SplashActivity splash = startSplash();

		List<String> ids = new ArrayList<String>();
		for (SidebarModule module : DataManager.getInstance().getSidebar().getVisibleSidebarModules()) {
			ids.add(module.getId());
		}
		assertEquals("[QUICKREPORTS, TIMESHEETS, DOCUMENTS_DRIVE]", ids.toString());
		assertEquals(2, new Select().from(Infotext.class).execute().size());
		Infotext english = new Select().from(Infotext.class).where("language = ?", "en").executeSingle();
		assertTrue(english.content.contains(AppConfiguration.CUSTOMER_NAME));
		assertEquals("no", prefs().getValue(SharedPreferencesHelper.LANGUAGE));

		// Right after start no intent is queued yet, so nothing is consumed from the shadow here.
		assertNull(shadowOf(splash).getNextStartedActivity());
		AppHelpers.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// The timer lasts at least 3000 ms: the login intent must not appear earlier than that
		// after start.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// a second start seeds nothing more
		startSplash();
		// startSplash runs the same seeding again; the count staying at two Infotext rows shows
		// the seed is not repeated.
		assertEquals(2, new Select().from(Infotext.class).execute().size());
	}

	@Test
	public void storedLoginOpensMasterAndForwardsIdAndTypeOnlyAsAPair() throws Exception {
		SharedPreferencesHelper sph = prefs();
		sph.putBoolean(SharedPreferencesHelper.LOGIN, true);
		sph.putValue(SharedPreferencesHelper.LANGUAGE, "en");
		sph.commit();

		// Clearing the sidebar lets the waitFor below tell when this splash has parsed the menu
		// again, since a touch before that is ignored, as the last test shows.
		DataManager.getInstance().setSidebar(null);
		Intent pair = new Intent().putExtra("id", "7").putExtra("type", "event");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, pair).setup().get();
		AppHelpers.waitFor(() -> DataManager.getInstance().getSidebar() != null);
		touch(splash);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("id"));
		assertEquals("event", next.getStringExtra("type"));
		assertEquals("en", prefs().getValue(SharedPreferencesHelper.LANGUAGE));

		// With an id but no type the splash forwards neither, so the next intent has no id extra.
		SplashActivity idOnly = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("id", "7")).setup().get();
		AppHelpers.waitFor(() -> DataManager.getInstance().getSidebar() != null);
		touch(idOnly);
		assertFalse(shadowOf(idOnly).getNextStartedActivity().hasExtra("id"));
	}

	@Test
	public void touchBeforeTheMenuIsParsedStaysOnTheSplash() throws Exception {
		final List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask handed to this executor is kept in the list and not run, so the splash's
		// background parse stays pending until the loop below runs it.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				held.add(command);
			}
		});
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		touch(splash);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// Running the held tasks on this thread, then idling the main looper for their
		// post-execute step, finishes the parse; the same touch then opens LoginActivity.
		for (Runnable task : held) {
			task.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		touch(splash);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
