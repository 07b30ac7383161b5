package Lorvebex.ZXC;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

/** Downloads the store app's apk into king/ZXC_DownLoad.apk, where login looks for it. */
public class ZXCStore extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				// The result is ignored, so the service stops the same way whether or not the apk
				// arrived.
				UpdateService_Start.downFile(login.server + "/qxt/app/apk/ZXC_DownLoad.apk",
						new File(Environment.getExternalStorageDirectory()
								+ "/king/ZXC_DownLoad.apk"));
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
