package Lorvebex.ZXC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	HttpServer server;

	@Before
	public void network() {
		Host.network(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	@After
	public void stop() {
		// Each test serves its own root, so serve is called in the tests and only stop is shared.
		server.stop(0);
	}

	static File external(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/**
	 * The last notification posted is the download's final state, read as "title: text".
	 */
	static String lastNotification() {
		List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Notification last = all.get(all.size() - 1);
		return last.extras.getString(Notification.EXTRA_TITLE) + ": "
				+ last.extras.getString(Notification.EXTRA_TEXT);
	}

	static void assertInstaller(Intent intent, File apk) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void imgServiceSavesTheEightIcons() throws Exception {
		server = Host.serve(Paths.get("stubs/www"));
		Host.launch();
		for (int i = 1; i <= 8; i++) {
			// decodeFile gives null for a missing or non-image file, so each icon must both exist
			// and decode.
			assertNotNull(BitmapFactory.decodeFile(external("ZXC_Lorvebex/app" + i).getPath()));
		}
	}

	@Test
	public void bothUpdateServicesDownloadTheTappedAppAndOpenTheInstaller() throws Exception {
		server = Host.serve(Paths.get("stubs/www"));
		login activity = Host.launch();
		byte[] served = Files.readAllBytes(Paths.get("stubs/www/qxt/app/apk/app5.apk"));
		File apk = external("ZXC_Lorvebex/app5.apk");
		// With 2, the first tap uses UpdateService_Second and the next one UpdateService_Start.
		activity.writeFile("downfile.dat", "2");
		for (String service : new String[] { ".UpdateService_Second", ".UpdateService_Start" }) {
			// Deleted first, so the bytes compared are this service's own download.
			apk.delete();
			DialogStartEX.getInstance().show(activity, "5", "app5");
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout).performClick();
			// Runs the service until it calls stopSelf. The download and the installer intent both
			// happen on its thread.
			assertEquals(service, Host.runStartedServices().get(0));
			assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
			assertInstaller(shadowOf(activity).getNextStartedActivity(), apk);
			assertEquals("天天打豆豆: 豆豆钓鱼 下载完成", lastNotification());
		}
	}

	@Test
	public void aFailedDownloadSaysSoAndInstallsNothing() throws Exception {
		// An empty folder makes every request a 404, so all downloads fail.
		server = Host.serve(folder.getRoot().toPath());
		login activity = Host.launch();
		LoginTest.tap(activity, 0.9);
		Host.runStartedServices();
		assertEquals("天天打豆豆: 天天打豆豆 下载失败", lastNotification());
		// downFile fails before it opens the file, so a failed download leaves no file behind.
		assertFalse(external("ZXC_Lorvebex/doudou.apk").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** ZXCStore's download on the first launch; the Store screen the next launch's start opens. */
	Intent storeOffered() throws Exception {
		Path apk = folder.getRoot().toPath().resolve("qxt/app/apk/ZXC_DownLoad.apk");
		Files.createDirectories(apk.getParent());
		// The length is checked exactly after the download, so any truncation fails the test.
		Files.write(apk, new byte[2000001]);
		server = Host.serve(folder.getRoot().toPath());
		Host.launch();
		assertEquals(2000001, external("king/ZXC_DownLoad.apk").length());

		// Only the launch after the download finds the apk in king/ and offers the store.
		login next = Host.launch();
		assertEquals("1", LoginTest.read("store.dat"));
		LoginTest.tap(next, 0.62);
		// One start tap opens Store first and MenuActivity after it.
		Intent store = shadowOf(next).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		return store;
	}

	@Test
	public void zxcStoreDownloadsTheStoreAppAndTheNextStartOffersIt() throws Exception {
		assertEquals(Store.class.getName(), storeOffered().getComponent().getClassName());
	}

	@Test
	public void storeInstallsTheStoreAppOrWaits() throws Exception {
		Intent offer = storeOffered();
		// The same offer intent builds Store twice, once for each button.
		Store store = Robolectric.buildActivity(Store.class, offer).setup().get();
		store.findViewById(R.id.king).performClick();
		assertInstaller(shadowOf(store).getNextStartedActivity(), external("king/ZXC_DownLoad.apk"));
		assertTrue(store.isFinishing());

		store = Robolectric.buildActivity(Store.class, offer).setup().get();
		store.findViewById(R.id.shaohou).performClick();
		assertNull(shadowOf(store).getNextStartedActivity());
		assertTrue(store.isFinishing());
	}
}
