package Lorvebex.ZXC;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/** What the device does around the app for the tests and the start: server, network, services. */
class Host {

	/** Serves root with the stand-in in stubs/ and points the app's server setting at it. */
	static HttpServer serve(Path root) throws Exception {
		HttpServer server = AppServer.start(root);
		// login.server is static, so every later request in this process goes here until the next
		// serve.
		login.server = AppServer.url(server);
		return server;
	}

	/** One connected network of this type and name ("WIFI", "MOBILE"), or none when name is null. */
	static void network(int type, String name) {
		ShadowConnectivityManager manager = shadowOf((ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		// Drops the networks of an earlier call or test, so a null name really leaves no active
		// network.
		manager.clearAllNetworks();
		manager.setActiveNetworkInfo(null);
		if (name != null) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", name); // Robolectric leaves it null
			manager.addNetwork(ShadowNetwork.newInstance(type + 100), info);
			manager.setActiveNetworkInfo(info);
		}
	}

	/** Runs each service that the app started, as Android would, until it stops itself. */
	static List<String> runStartedServices() throws Exception {
		List<String> ran = new ArrayList<>();
		Intent intent;
		// The queue is read until it is empty, so a service started while another runs is picked
		// up too.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			// Flags 0 and startId 1. The service passes that id to stopSelf.
			Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
			// The services work on their own threads, so this polls until stopSelf has been
			// called.
			waitFor(() -> shadowOf(service).isStoppedBySelf());
			ran.add(intent.getComponent().getShortClassName());
		}
		return ran;
	}

	/** login's launch as Android runs it: its services run to their end, its names fetched. */
	static login launch() throws Exception {
		login activity = Robolectric.buildActivity(login.class).setup().get();
		runStartedServices();
		// The names arrive on another thread, so launch returns only once txt0 exists.
		waitFor(() -> internal("txt0").exists());
		return activity;
	}

	/** The class names of the services that the app started since the last call. */
	static List<String> startedServices() {
		// Only empties the queue without running anything, so runStartedServices no longer sees
		// these services.
		List<String> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			started.add(intent.getComponent().getShortClassName());
		}
		return started;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 polls of 20 ms, about 10 s. After that the assert fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	static File internal(String name) {
		// login's flags (sound.dat, open.dat, store.dat) and names (txt0 to txt8) live here.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}
}
