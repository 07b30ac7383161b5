package Lorvebex.ZXC;

import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches login as Android does, on WiFi, against the server stand-in
 * serving stubs/www, runs the services it starts and prints what its start screen did.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer server = Host.serve(Paths.get("stubs/www"));
		Host.network(ConnectivityManager.TYPE_WIFI, "WIFI");
		// Not Host.launch: the services are run below so that their names can be printed.
		Robolectric.buildActivity(login.class).setup();
		System.out.println("login started, server " + login.server);
		System.out.println("services it started and that ran: " + Host.runStartedServices());
		Host.waitFor(() -> Host.internal("txt0").exists());
		// internal("") is the files dir itself. The names are sorted so the output order is
		// stable.
		String[] names = Host.internal("").list();
		Arrays.sort(names);
		for (String name : names) {
			System.out.println("  " + name + ": " + Files.readString(Host.internal(name).toPath()));
		}
		for (String folder : new String[] { "ZXC_Lorvebex", "king" }) {
			// list gives null for a folder that does not exist yet, and Arrays.toString prints
			// that as null.
			System.out.println(folder + "/: " + Arrays.toString(
					new File(Environment.getExternalStorageDirectory(), folder).list()));
		}
		server.stop(0);
	}
}
