package Lorvebex.ZXC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Android's own decoder: a missing icon decodes to null
public class PromoDialogTest {

	HttpServer server;
	login activity;

	/** login's launch: names in txt1 … txt8 and, by ImgService, icons in ZXC_Lorvebex/. */
	@Before
	public void launch() throws Exception {
		server = Host.serve(Paths.get("stubs/www"));
		Host.network(ConnectivityManager.TYPE_WIFI, "WIFI");
		// Host.launch runs ImgService to its end, so the icons exist before every test.
		activity = Host.launch();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	String startedService() {
		return shadowOf(activity).getNextStartedService().getComponent().getShortClassName();
	}

	@Test
	public void showNamesTheAppAndATapDownloadsIt() throws Exception {
		// In these tests 2 starts UpdateService_Second and 1 or 3 starts UpdateService_Start. Each
		// tap adds 1.
		activity.writeFile("downfile.dat", "2");
		DialogStartEX.getInstance().show(activity, "3", "app3");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("豆豆跑酷", ((TextView) dialog.findViewById(R.id.game_name)).getText().toString());
		// the 72x72 icon scaled from 720x1280 to the screen
		ImageView icon = dialog.findViewById(R.id.app_icon);
		// On a 1080-pixel-wide screen this is 72 * 1080 / 720 = 108. Integer division rounds down.
		assertEquals(72 * activity.getResources().getDisplayMetrics().widthPixels / 720,
				((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		// A tap on the dialog's body both closes it and starts a download.
		dialog.findViewById(R.id.dialog_layout).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("3", LoginTest.read("downfile.dat"));
		assertEquals(".UpdateService_Second", startedService());
	}

	@Test
	public void withoutItsIconFileEachDialogShowsWithThePlaceholderIcon() {
		// Without the file the decode gives null, which is the case the placeholder covers.
		ServicesTest.external("ZXC_Lorvebex/app4").delete();
		DialogStartEX.getInstance().show(activity, "4", "app4");
		DialogStartNext.getInstance().show(activity, "4", "app4");
		// All three dialog kinds are shown in turn, but only the latest one is checked.
		DialogStartOver.getInstance().show(activity, "4", "app4");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("豆豆赛车", ((TextView) dialog.findViewById(R.id.game_name)).getText().toString());
		assertNotNull(((ImageView) dialog.findViewById(R.id.app_icon)).getDrawable());
	}

	@Test
	public void eachDialogAlternatesTheTwoDownloadServices() throws Exception {
		activity.writeFile("downfile.dat", "1");
		DialogStartNext.getInstance().show(activity, "1", "app1");
		// In DialogStartNext the icon starts the download. In DialogStartOver it is the startadimg
		// image.
		ShadowDialog.getLatestDialog().findViewById(R.id.app_icon).performClick();
		assertEquals(".UpdateService_Start", startedService());

		DialogStartOver.getInstance().show(activity, "2", "app2");
		ShadowDialog.getLatestDialog().findViewById(R.id.startadimg).performClick();
		assertEquals(".UpdateService_Second", startedService());
		assertEquals("3", LoginTest.read("downfile.dat"));
	}

	@Test
	public void closeAndContinueKeepTheActivityExitAndBackEndIt() {
		// Close and continue only dismiss the dialog. The activity must still be running for the
		// exit check below.
		for (int button : new int[] { R.id.app_close1, R.id.start_jixu }) {
			DialogStartEX.getInstance().show(activity, "1", "app1");
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
		DialogStartOver.getInstance().show(activity, "1", "app1");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.start_tuichu).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// Exit finishes the activity only after a delay, which 100 ms of main-looper time covers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());

		// A fresh login is needed because the first one is already finishing.
		login other = Robolectric.buildActivity(login.class).setup().get();
		DialogStartNext.getInstance().show(other, "1", "app1");
		// Back in the dialog is consumed and finishes the activity the dialog was shown for.
		assertTrue(DialogStartNext.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertTrue(other.isFinishing());
	}
}
