package Lorvebex.ZXC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	HttpServer server;

	@Before
	public void serve() throws Exception {
		// Every test starts with stubs/www served and WiFi. A test that needs other conditions
		// changes them afterwards.
		server = Host.serve(Paths.get("stubs/www"));
		Host.network(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Unlike Host.launch, this neither runs the started services nor waits for the names, so
	 * startedServices can still see them.
	 */
	static login launch() {
		return Robolectric.buildActivity(login.class).setup().get();
	}

	static String read(String name) throws Exception {
		return Files.readString(Host.internal(name).toPath());
	}

	/** A tap at the middle of the width and at this fraction of the height. */
	static void tap(login activity, double height) {
		// The size is read at tap time, so the fractions hold for whatever screen Robolectric
		// sets.
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Only ACTION_DOWN is sent. login's zones act on it without an ACTION_UP.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				display.getWidth() * 0.5f, (float) (display.getHeight() * height), 0));
	}

	static void back(login activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the click posted to the main looper, such as the file write, before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchSavesTheAdFlagAndNamesAndStartsTheDownloads() throws Exception {
		launch();
		assertEquals("0", read("sound.dat"));
		assertEquals("0", read("open.dat"));
		assertEquals("0", read("store.dat"));
		// assertEquals also checks the order: ImgService is started before ZXCStore.
		assertEquals(Arrays.asList(".ImgService", ".ZXCStore"), Host.startedServices());
		// The names are fetched off the main thread, so wait before reading them.
		Host.waitFor(() -> Host.internal("txt0").exists());
		assertEquals("豆豆连连看-2.1M", read("txt1"));
		assertEquals("豆豆象棋-1.2M", read("txt8"));
	}

	@Test
	public void launchWithoutNetworkServerWifiOrWithTheStoreInstalled() throws Exception {
		// With no network, open.dat becomes 1 (ads off) and ZXCStore is not started.
		Host.network(0, null);
		launch();
		assertEquals("1", read("open.dat"));
		assertEquals(Arrays.asList(".ImgService"), Host.startedServices());

		// With the server down on mobile, the ads stay on but still only ImgService starts.
		server.stop(0);
		Host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		launch();
		assertEquals("0", read("open.dat"));
		assertEquals(Arrays.asList(".ImgService"), Host.startedServices());

		// A package named zxc.download is what counts as the store app being installed.
		PackageInfo storeApp = new PackageInfo();
		storeApp.packageName = "zxc.download";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(storeApp);
		launch();
		assertEquals("2", read("store.dat"));
	}

	@Test
	public void startZoneOpensTheMenu() {
		login activity = launch();
		// 0.62 of the height hits the start zone. In the tests below, 0.73 hits sound and 0.9 hits
		// update.
		tap(activity, 0.62);
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		// Exactly one activity starts. With store.dat 0, no Store offer comes before the menu.
		assertNull(shadowOf(activity).getNextStartedActivity());

		MenuActivity shown = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
		assertEquals(1, ((ViewGroup) shown.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void soundZoneSavesTheChoice() throws Exception {
		login activity = launch();
		tap(activity, 0.73);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", read("sound.dat"));
	}

	@Test
	public void updateZoneDownloadsWithAdsOnAndOnlyTellsWithAdsOff() {
		login activity = launch();
		// Clears the launch's ImgService and ZXCStore, so the next started service is the
		// update's.
		Host.startedServices();
		tap(activity, 0.9);
		Intent update = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService_Start.class.getName(), update.getComponent().getClassName());
		// The update zone downloads the game's own apk, doudou.
		assertEquals("doudou", update.getStringExtra("app_file"));
		assertEquals("正在下载,请稍后...", ShadowToast.getTextOfLatestToast());

		// With open.dat 1 (ads off), the update zone starts nothing and only says the version is
		// current.
		activity.writeFile("open.dat", "1");
		tap(activity, 0.9);
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals("现在已经是最新版本!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyWithAdsOffAsksBeforeItExits() {
		login activity = launch();
		activity.writeFile("open.dat", "1");
		back(activity);
		// Negative keeps the activity. The second back shows a new dialog, whose positive button
		// finishes it.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		back(activity);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyWithAdsOnShowsAPromo() throws Exception {
		// Host.launch runs ImgService and waits for the names, so the promo has a name and an icon
		// to show.
		login activity = Host.launch();
		back(activity);
		Dialog promo = ShadowDialog.getLatestDialog();
		assertTrue(promo.isShowing());
		assertTrue(((TextView) promo.findViewById(R.id.game_name)).getText().toString().startsWith("豆豆"));
		assertFalse(activity.isFinishing());
	}
}
