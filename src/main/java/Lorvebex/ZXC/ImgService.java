package Lorvebex.ZXC;

import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

/** Downloads the icons of apps 1 to 8 into ZXC_Lorvebex/, where the promo dialogs read them. */
public class ImgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				for (int i = 1; i <= 8; i++) {
					// A null answer or a failed decode throws here and is swallowed, so one
					// missing icon never stops the rest.
					try {
						byte[] data = login.getImage(login.server + "/qxt/app/icon/app" + i + ".png");
						login.saveFile(BitmapFactory.decodeByteArray(data, 0, data.length), "app" + i);
					} catch (Exception e) {
					}
				}
				// stopSelf(startId) stops the service only if no later start has come in since.
				stopSelf(startId);
			}
		}.start();
		// If the process is killed, Android does not restart the service, so the icons are not
		// fetched again.
		return START_NOT_STICKY;
	}
}
