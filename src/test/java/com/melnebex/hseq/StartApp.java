package com.melnebex.hseq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a user would: the backend stand-in on 127.0.0.1, then SplashActivity, and
 * from there the app's own navigation (the 3 s timer, the login screen, the main screen). Each
 * screen reached is printed and saved as target/screens/N-Name.png. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int screens;

	@Test
	public void start() throws Exception {
		// the device has its SD card in, where photos and PDFs go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BackendServer backend = new BackendServer(0);
		backend.start();
		AppConfiguration.BASE_DOMAIN = backend.getBaseUrl();
		try {
			Activity splash = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
			// the main looper runs while the splash waits for its timer, as on a phone
			AppHelpers.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

			Activity login = show(Robolectric.buildActivity(LoginActivity.class,
					shadowOf(splash).getNextStartedActivity()).setup().get());
			((EditText) login.findViewById(R.id.AccountEditText)).setText(AppConfiguration.LOGIN_USERNAME);
			((EditText) login.findViewById(R.id.PasswordEidtText)).setText(AppConfiguration.LOGIN_PASSWORD);
			AppHelpers.findByText(login.getWindow().getDecorView(), login.getString(R.string.login_ok)).performClick();

			Intent next = shadowOf(login).getNextStartedActivity();
			Activity master = Robolectric.buildActivity(MasterActivity.class, next).setup().get();
			// the first load fetches the report types from the backend behind a progress dialog
			for (int i = 0; i < 200 && master.getSharedPreferences("hseq", 0).getString("HSEQEditor", "").length() == 0; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			show(master);
		} finally {
			backend.stop();
		}
	}

	private Activity show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen " + screens + ": " + activity.getClass().getSimpleName() + " -> " + file.getPath());
		return activity;
	}
}
