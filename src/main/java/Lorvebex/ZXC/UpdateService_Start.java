package Lorvebex.ZXC;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads apk/<app_file>.apk from the server into ZXC_Lorvebex/, shows its progress in a
 * notification and then opens the system installer for it.
 */
public class UpdateService_Start extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String app_name = intent.getStringExtra("app_name");
		final String app_file = intent.getStringExtra("app_file");
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(intent.getIntExtra("titleId", R.string.app_name)))
				.setContentText(app_name + " 正在下载...");
		// The id is app_file's hash, so the final notify below replaces this progress one, and
		// each app gets its own entry.
		manager.notify(app_file.hashCode(), builder.build());

		new Thread() {
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/ZXC_Lorvebex/" + app_file + ".apk");
				// Downloads land in ZXC_Lorvebex/, the folder that ImgService also fills with
				// icons.
				if (downFile(login.server + "/qxt/app/apk/" + app_file + ".apk", file)) {
					builder.setContentText(app_name + " 下载完成");
					install(UpdateService_Start.this, file);
				} else {
					builder.setContentText(app_name + " 下载失败");
				}
				manager.notify(app_file.hashCode(), builder.build());
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** Saves what the server answers for fileUrl into file; false when nothing came. */
	public static boolean downFile(String fileUrl, File file) {
		try {
			byte[] data = login.getImage(fileUrl);
			if (data == null) {
				return false;
			}
			// The result of mkdirs is ignored. If it fails, the stream below throws and the method
			// gives false.
			file.getParentFile().mkdirs();
			// The whole body is held in memory and written at once. An earlier file of the same
			// name is overwritten.
			FileOutputStream fout = new FileOutputStream(file);
			fout.write(data);
			fout.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed because context may be a Service, and startActivity from a
		// non-activity context throws without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
