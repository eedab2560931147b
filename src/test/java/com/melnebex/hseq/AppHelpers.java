package com.melnebex.hseq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.melnebex.hseq.models.DataManager;

import java.util.concurrent.Callable;

import backend.BackendServer;
import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Waiting for the app's background work, and the app's own start as the tests' way in.
 */
public final class AppHelpers {
	private AppHelpers() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (at most about 10 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("waited in vain", condition.call());
	}

	public static SharedPreferencesHelper prefs() {
		return new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
	}

	/** Starts SplashActivity and waits until it has parsed the side menu. */
	public static SplashActivity startSplash() throws Exception {
		DataManager.getInstance().setSidebar(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DataManager.getInstance().getSidebar() != null;
			}
		});
		return splash;
	}

	/** The settings a report or timesheet needs: the user's name. */
	public static void setName(String first, String last) {
		SharedPreferencesHelper sph = prefs();
		sph.putValue(SharedPreferencesHelper.SETTING_FIRST_NAME, first);
		sph.putValue(SharedPreferencesHelper.SETTING_LAST_NAME, last);
		sph.commit();
	}

	/** Starts the backend stand-in and points the app at it. */
	public static BackendServer startBackend() throws java.io.IOException {
		BackendServer backend = new BackendServer(0);
		backend.start();
		AppConfiguration.BASE_DOMAIN = backend.getBaseUrl();
		return backend;
	}

	/** The side menu's list of modules. */
	public static ListView menu(MasterActivity master) {
		Fragment sidebar = master.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		return (ListView) sidebar.getView().findViewById(R.id.listView);
	}

	public static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The fragment in the main screen's content pane. */
	public static Fragment content(MasterActivity master) {
		idle();
		return master.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The first view below view that shows text. */
	public static View findByText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
