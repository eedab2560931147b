/*
 * Runs the app's network, parsing, storage and crash-report code inside Robolectric against a
 * local backend, checking each result. setUp starts a fresh BackendServer for every test and
 * tearDown stops it, so backend state such as failure mode does not carry over. The types helper
 * posts to the report API on that backend and feeds the editor and key tests. Shadow classes
 * replace the Geocoder and the upload helper's connection step, sharing static fields that a test
 * must set before the code under test runs.
 */
package com.melnebex.hseq.util;

import static com.melnebex.hseq.AppHelpers.prefs;
import static com.melnebex.hseq.AppHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.activeandroid.query.Select;
import com.melnebex.hseq.AppHelpers;
import com.melnebex.hseq.editor.HSEQEditorUtils;
import com.melnebex.hseq.editor.model.HSEQField;
import com.melnebex.hseq.editor.model.HSEQLabel;
import com.melnebex.hseq.editor.model.IAEditor;
import com.melnebex.hseq.models.Event;
import com.melnebex.hseq.models.Infopage;
import com.melnebex.hseq.models.Photo;
import com.melnebex.hseq.models.Photogallery;
import com.melnebex.hseq.models.Risk;
import com.melnebex.hseq.models.SJA;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;
import im.fir.sdk.FIR;
import im.fir.sdk.utils.b;
import no.melnebex.model.TimesheetItem;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
	private BackendServer backend;
	private Application app;

	@Before
	public void setUp() throws Exception {
		backend = AppHelpers.startBackend();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Posts an empty body to the report API action named by call and returns the reply text;
	 * throws when the backend answers with an error, as postHelperKeyAndOldDatabase relies on.
	 */
	private String types(String call) throws Exception {
		return new HttpsURLConnectionHelper().getPostData(backend.getBaseUrl() + "backend.php?r=report/api/" + call, "");
	}

	/**
	 * Hex MD5 of the UTF-8 bytes, left-padded to 32 digits because BigInteger drops leading zeros;
	 * the key and crash-signature checks rebuild expected values with it.
	 */
	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	@Test
	public void editorJsonBecomesFieldsLabelsAndCheckpoints() throws Exception {
		Map<String, HSEQField> proposal = HSEQEditorUtils.getHSEQFieldMap(types("readTypes"), 3);
		// The keys go through a TreeSet so the comparison does not depend on the map's iteration
		// order.
		assertEquals(Arrays.asList("t2", "t3", "t5"), new ArrayList<String>(new java.util.TreeSet<String>(proposal.keySet())));
		HSEQField area = proposal.get("t5");
		assertEquals("en_US", area.getLabels().get(0).getLanguage());
		assertEquals("Improvement area", area.getLabels().get(0).getText());
		assertEquals(3, area.getOptions().size());
		assertEquals("Kvalitet", area.getOptions().get(1).getLabels().get(1).getText());
		// A null or empty reply gives an empty map instead of an exception.
		assertTrue(HSEQEditorUtils.getHSEQFieldMap(null, 1).isEmpty());
		assertTrue(HSEQEditorUtils.getHSEQFieldMap("", 1).isEmpty());

		List<IAEditor> audits = HSEQEditorUtils.getIAEditorMap(types("readIaTypes"));
		assertEquals(2, audits.size());
		assertEquals("Vernerunde", audits.get(0).getLabels().get(1).getText());
		assertEquals("Verneutstyr brukes", audits.get(0).getCheckpoints().get(1).getTexts().get(1).getText());
		assertTrue(HSEQEditorUtils.getIAEditorMap(null).isEmpty());

		SharedPreferencesHelper sph = prefs();
		sph.putValue(SharedPreferencesHelper.LANGUAGE, "en");
		sph.commit();
		// With the stored language "en" the en_US label is chosen; with "da", which has no label
		// here, the first label (en_US) comes back.
		assertEquals("Improvement area", HSEQEditorUtils.getLanguageLabelByLabels(app, area.getLabels()).getText());
		sph.putValue(SharedPreferencesHelper.LANGUAGE, "da");
		sph.commit();
		assertEquals("en_US", HSEQEditorUtils.getLanguageLabelByLabels(app, area.getLabels()).getLanguage());
		HSEQLabel only = area.getLabels().get(1);
		// A one-element list returns that same label whatever the stored language is.
		assertEquals(only, HSEQEditorUtils.getLanguageLabelByLabels(app, Arrays.asList(only)));

		// Short codes map to database locales: en to en_US, no to nb_NO, da to da_DK, se to sv_SE;
		// an unknown code such as fr passes through unchanged, and an empty code falls back to
		// nb_NO.
		assertEquals("en_US", HSEQEditorUtils.getDBLanguage("en"));
		assertEquals("nb_NO", HSEQEditorUtils.getDBLanguage("no"));
		assertEquals("da_DK", HSEQEditorUtils.getDBLanguage("da"));
		assertEquals("sv_SE", HSEQEditorUtils.getDBLanguage("se"));
		assertEquals("fr", HSEQEditorUtils.getDBLanguage("fr"));
		assertEquals("nb_NO", HSEQEditorUtils.getDBLanguage(""));
	}

	/**
	 * Builds a server item JSON with a title only in "en" (the "no" title is empty) and content
	 * only in "no", so the language fallback is exercised in both directions.
	 */
	private static JSONObject event(String id, long modified, String title) throws Exception {
		return new JSONObject().put("id", id).put("modifyDate", modified).put("creationDate", 1).put("startDate", 2)
				.put("endDate", 3).put("titleMap", new JSONObject().put("en", title).put("no", ""))
				.put("contentMap", new JSONObject().put("no", "Innhold"))
				.put("photo", new JSONObject().put("thumbnailFile", new JSONObject().put("url", "t.jpg")))
				.put("photoGalleryId", "g1").put("videoGalleryId", "v1");
	}

	@Test
	public void serverModelsUpdateTheirOwnRowAndFallBackToAnotherLanguage() throws Exception {
		Event event = Event.fromJSON(event("e1", 1000, "Drill"));
		event.save();
		Event newer = Event.fromJSON(event("e1", 2000, "Fire drill"));
		newer.save();
		// Saving a second item with the same id updates the existing row rather than adding one,
		// as the row count of 1 confirms.
		assertEquals(event.getId(), newer.getId());
		assertEquals(1, new Select().from(Event.class).execute().size());
		Event older = Event.fromJSON(event("e1", 1500, "Old"));
		// The stored row (modified 2000) is newer than the incoming 1500, so fromJSON keeps the
		// stored title; the empty "no" title and missing "en" content both fall back to the other
		// language.
		assertEquals("Fire drill", older.getTitle("en"));
		assertEquals("Fire drill", older.getTitle("no"));
		assertEquals("Innhold", older.getContent("en"));
		assertEquals("t.jpg", older.photoThumb);
		// An item with no titleMap is rejected with null, even when its id matches a stored row.
		assertNull(Event.fromJSON(new JSONObject().put("id", "e2")));
		JSONObject untitled = event("e1", 3000, "Drill");
		untitled.remove("titleMap");
		assertNull(Event.fromJSON(untitled));

		Infopage page = Infopage.fromJSON(event("i1", 1000, "Rules").put("sort", 4));
		page.save();
		Infopage again = Infopage.fromJSON(event("i1", 500, "Rules v2"));
		again.save();
		// Infopage does not compare dates: modifyDate 500 is older than the stored 1000, yet the
		// title is replaced and the missing sort resets to 0.
		assertEquals(page.getId(), again.getId());
		assertEquals("Rules v2", again.getTitle("en"));
		assertEquals(Integer.valueOf(0), again.sort);
		JSONObject empty = event("i1", 600, "Rules v3");
		empty.remove("contentMap");
		// A page without contentMap is rejected, unlike an event, which is rejected only for a
		// missing title.
		assertNull(Infopage.fromJSON(empty));

		JSONObject photo = new JSONObject().put("identifier", "p1").put("title", "Site").put("description", "North")
				.put("thumbnailFile", new JSONObject().put("url", "p1t.jpg").put("creationDate", "12345"))
				.put("deviceFile", new JSONObject().put("url", "p1d.jpg"));
		Photogallery gallery = Photogallery.fromJSON(new JSONObject().put("id", "g1").put("title", "Gallery")
				.put("modifyDate", 1).put("creationDate", 1)
				.put("photos", new org.json.JSONArray().put(new JSONObject().put("identifier", "p0")).put(photo)));
		assertEquals(1, gallery.photos.size()); // the entry without a title is left out
		List<Photo> stored = new Select().from(Photo.class).execute();
		assertEquals(1, stored.size());
		assertEquals("g1", stored.get(0).photogalleryId);
		// The thumbnail's creationDate string "12345" becomes a Date of 12345 ms since the epoch.
		assertEquals(12345L, stored.get(0).creationDate.getTime());
		// Photos are matched on their identifier, so reading p1 again under gallery g2 returns the
		// already stored row.
		assertEquals(stored.get(0).getId(), Photo.fromJSON(photo, "g2").getId());
	}

	@Test
	public void completenessRulesOfSjaRiskAndTimesheetEntries() {
		SJA sja = new SJA();
		sja.date = "1.1";
		sja.name = "Lift";
		sja.projectName = "P";
		sja.conclusion = "OK";
		sja.signature1 = "sig.png";
		// All fields plus signature1 make the SJA completed, but it is finished only after setQRA;
		// isTotal set to 0 then makes it incomplete again.
		assertTrue(sja.isCompleted());
		assertFalse(sja.isFinished());
		sja.setQRA();
		assertTrue(sja.isFinished());
		sja.isTotal = 0;
		assertFalse(sja.isCompleted());

		Risk risk = new Risk();
		risk.subtask = "Lift";
		risk.desc = "Falling load";
		risk.riskValue = 1;
		// A risk value of 1 needs only subtask and description; at 3 both whichActions and attr1
		// are required, and actionPerformed = 1 makes it unfinished again.
		assertTrue(risk.isFinished());
		risk.riskValue = 3;
		assertFalse(risk.isFinished());
		risk.whichActions = "Barrier";
		risk.attr1 = "High";
		assertTrue(risk.isFinished());
		risk.actionPerformed = 1;
		assertFalse(risk.isFinished());

		TimesheetItem entry = new TimesheetItem();
		entry.init(1, "0", RuntimeEnvironment.getApplication());
		entry.setTypeOfWork(2);
		// A type of work alone is not enough; the hours and then customer and project are both
		// needed before isCompleted turns true.
		assertFalse(entry.isCompleted());
		entry.setNormalWorkingHours(2);
		entry.setNormalWorkingMinutes(15);
		entry.setOvertime50WorkingHours(0);
		entry.setOvertime50lWorkingMinutes(30);
		entry.setOvertime100WorkingHours(1);
		entry.setOvertime100WorkingMinutes(0);
		assertFalse(entry.isCompleted());
		entry.setCustomer("Acme");
		entry.setProject("P-7");
		assertTrue(entry.isCompleted());
		// Minutes become hour fractions: 2 h 15 min is 2.25, 0 h 30 min is 0.5, 1 h 0 min is 1,
		// joined with " / ".
		assertEquals("2.25 / 0.5 / 1", entry.getHoursRecap());
		assertEquals("0.5", entry.getOvertime50HoursRecap());
		entry.setTypeOfWork(0);
		assertFalse(entry.isCompleted());
	}

	/** The geocoding service: answers every location with the addresses set here. */
	@Implements(Geocoder.class)
	public static class GeocodingService {
		/**
		 * Static so the test can set it before ReverseGeocoding creates its own Geocoder; each
		 * test must assign it first.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	@Test
	@Config(shadows = GeocodingService.class)
	public void reverseGeocodingFindsTheCountryOrFails() throws Exception {
		Address address = new Address(Locale.ENGLISH);
		address.setCountryName("Norway");
		GeocodingService.addresses = Arrays.asList(address);
		assertEquals("Norway", geocode(59.9, 10.7));
		GeocodingService.addresses = new ArrayList<Address>();
		// An empty list from the geocoder leads to onFailure, recorded as "failed".
		assertEquals("failed", geocode(0.0, 0.0));
	}

	private String geocode(double latitude, double longitude) throws Exception {
		// A one-element array lets the anonymous listener store its result while the local stays
		// effectively final; null means no callback yet.
		final String[] result = { null };
		ReverseGeocoding geocoding = new ReverseGeocoding();
		geocoding.setContext(app);
		geocoding.setListener(new ReverseGeocoding.ReverseGeocodingListener() {
			@Override
			public void onResultsFound(String country) {
				result[0] = country;
			}

			@Override
			public void onFailure() {
				result[0] = "failed";
			}
		});
		geocoding.execute(latitude, longitude);
		// execute runs asynchronously, so the helper blocks until one of the two callbacks has
		// written a value.
		waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void wifiOnlyDeviceIsOnlineAndAStreamIsReadToItsEnd() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile network is removed and only Wi-Fi is connected, so both isConnecting variants
		// must accept Wi-Fi alone.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(no.melnebex.utils.CommonUtil.isConnecting(app));
		assertTrue(CommonUtil.isConnecting(app));

		// Two chained streams check that reading continues past the first stream's end until the
		// whole sequence is consumed.
		byte[] read = CommonUtil.inputStream2Byte(new SequenceInputStream(new ByteArrayInputStream("HSEQ ".getBytes()),
				new ByteArrayInputStream("report".getBytes())));
		assertEquals("HSEQ report", new String(read));
	}

	/** Points the upload helper's fixed host at a server on this machine; its own connection setup runs. */
	@Implements(HttpsURLConnectionHelper.class)
	public static class UploadHost {
		/**
		 * Static fields shared with the test: asked records the URL the helper requested, local is
		 * the base address that replaces its host.
		 */
		static URL asked;
		static String local;
		@RealObject
		HttpsURLConnectionHelper real;

		@Implementation
		protected HttpURLConnection getConnection(URL url) throws Exception {
			asked = url;
			// Keeps the path and query of the requested URL and calls the helper's real
			// getConnection through the @Direct reflector, so the helper's own setup runs on the
			// redirected URL instead of recursing into this shadow.
			return reflector(Connecting.class, real).getConnection(new URL(local + url.getFile()));
		}
	}

	@ForType(HttpsURLConnectionHelper.class)
	interface Connecting {
		@Direct
		HttpURLConnection getConnection(URL url) throws Exception;
	}

	@Test
	@Config(instrumentedPackages = "com.melnebex.hseq.util", shadows = UploadHost.class)
	public void fileUploadGoesOverHttpsEndsItsBodyAndWaitsForTheReply() throws Exception {
		final String[] body = { null };
		// Port 0 lets the system pick a free port, read back below to build UploadHost.local.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			body[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// A length of 0 sends the reply chunked; headers are flushed first and the body
			// follows 300 ms later, so the returned "stored" proves the helper reads the body to
			// its end rather than stopping after the headers.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().flush();
			try {
				Thread.sleep(300); // the reply comes after its headers
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			exchange.getResponseBody().write("stored".getBytes("UTF-8"));
			exchange.close();
		});
		server.start();
		UploadHost.local = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			List<String[]> params = new ArrayList<String[]>();
			params.add(new String[] { "uid", "7" });
			assertEquals("stored", new HttpsURLConnectionHelper().uploadFile("PNG".getBytes(), "sig.png", params, "file"));
		} finally {
			server.stop(0);
		}
		assertEquals("https", UploadHost.asked.getProtocol());
		// Each form parameter must appear as its own multipart part, and the body must end with
		// the closing boundary.
		assertTrue(body[0], body[0].contains("name=\"uid\"\r\n\r\n7\r\n"));
		assertTrue(body[0], body[0].trim().endsWith("--------174211871619718--"));
	}

	@Test
	public void postHelperKeyAndOldDatabase() throws Exception {
		assertTrue(types("readTypes").startsWith("["));
		// In failure mode the backend answers 500, which the helper turns into an exception with
		// this message.
		backend.setFailing(true);
		try {
			types("readTypes");
			fail("a 500 answer must throw");
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("Fail when connect"));
		}
		String first = md5(AppConfiguration.UID + "SALT_PLACEHOLDER");
		// The key is the MD5 of the first six hex digits of the first hash followed by the whole
		// first hash.
		assertEquals(md5(first.substring(0, 6) + first), HttpsURLConnectionHelper.getKey());

		// Opening and closing the adapter creates clientdata.db; it is then reopened read-only to
		// list its tables through sqlite_master.
		DataBaseAdapter adapter = new DataBaseAdapter(app);
		adapter.open();
		adapter.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("clientdata.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[] { "table" });
		List<String> names = new ArrayList<String>();
		while (tables.moveToNext()) {
			names.add(tables.getString(0));
		}
		tables.close();
		db.close();
		assertTrue(names.toString(), names.containsAll(Arrays.asList("job", "message", "user")));
	}

	@Test
	public void crashLogsAreWrittenSignedUploadedAndRemovedOnceAccepted() throws Exception {
		// The test waits on files disappearing from the crash and count folders, including while
		// the backend is failing.
		String dir = app.getFilesDir() + "/crashLog/";
		b.a(dir, "41", "first ");
		b.a(dir, "41", "second");
		assertEquals("first second", new String(Files.readAllBytes(new File(dir, "41").toPath()), "UTF-8"));

		FIR.GENERAL_KEY = "app-key";
		Throwable crash = new IllegalStateException("boom", new RuntimeException("cause"));
		JSONObject body = new JSONObject(b.a(app, crash, "42", 1));
		JSONObject details = body.getJSONObject("crash");
		assertEquals(crash.toString(), details.getString("title"));
		assertEquals(32, details.getString("md5").length());
		assertTrue(details.getString("stack").contains("cause"));
		assertEquals(app.getPackageName(), body.getJSONObject("app").getString("package_name"));
		assertEquals("42", body.getString("request_id"));
		// The signature is checked as the MD5 of the ts field followed by FIR.GENERAL_KEY set
		// above.
		assertEquals(md5(body.getString("ts") + "app-key"), body.getString("sign"));
		assertFalse(new JSONObject(b.a(app, crash, "43", -1)).has("crash"));

		im.fir.sdk.data.a.b = backend.getCrashUrl();
		b.a(dir, "42", body.toString());
		b.a(app);
		waitFor(() -> !new File(dir, "42").exists());
		assertEquals(2, backend.getCrashUploads().size());

		String count = app.getFilesDir() + "/count/";
		b.a(count, "42", body.toString());
		b.a(count, "44", body.toString().replace("\"42\"", "\"44\""));
		b.b(app);
		waitFor(() -> new File(count).list().length == 0);

		backend.setFailing(true);
		b.a(dir, "45", body.toString().replace("\"42\"", "\"45\""));
		b.a(app);
		waitFor(() -> !new File(dir, "45").exists());
	}
}
