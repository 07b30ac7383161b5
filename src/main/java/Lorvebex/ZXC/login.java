package Lorvebex.ZXC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.apache.http.util.EncodingUtils;

public class login extends Activity {

	private static int ScreenWidth = 0;
	private static int ScreenHeight = 0;
	private Display display;
	public static SoundPool soundPool;
	public static int sound = 0;
	public static int row = 0;
	private Bitmap mBitmap;
	/**
	 * Both stay "0" until read; a missing open.dat later makes ad "", which matches neither "0"
	 * nor "1".
	 */
	String ad = "0";
	String store = "0";
	// the server that every request of the app goes to; runs and tests point it at this machine
	public static String server = "http://203.0.113.1:5000";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);// full screen
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.login);

		try {
			// sound.dat holds "1" for sound on; row is the dialog index, so 0 means on and 1 means
			// off.
			sound = Integer.parseInt(readFile("sound.dat"));
			if (sound == 1) {
				row = 0;
			} else {
				row = 1;
			}
		} catch (Exception e) {
			// A missing or non-numeric file resets only the file; sound and row keep their current
			// static values.
			writeFile("sound.dat", "0");
		}

		// open.dat gets "1" when offline, the server reply when the request works, and "0" when it
		// throws.
		if (!checkNetwork()) {
			writeFile("open.dat", "1");
		} else {
			try {
				writeFile("open.dat", submit_AD());
			} catch (Exception e) {
				writeFile("open.dat", "0");
			}
		}

		display = getWindowManager().getDefaultDisplay();
		ScreenWidth = display.getWidth();
		ScreenHeight = display.getHeight();

		new Thread(connectNet).start();
		Intent intent = new Intent(this, ImgService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);

		try {
			// readFile catches its own errors and returns "", so this catch never runs.
			ad = readFile("open.dat");
		} catch (Exception e) {
		}

		// store.dat is "2" if the package is installed, "1" if the APK is on external storage,
		// otherwise "0".
		if (!isApkInstalled("zxc.download")) {
			String p = Environment.getExternalStorageDirectory() + "/king/";
			File mFile = new File(p);
			if (!mFile.exists()) {
				mFile.mkdir();
			}

			if (Find_File(p, p + "ZXC_DownLoad.apk")) {
				store = "1";
				writeFile("store.dat", "1");
			} else {

				store = "0";
				writeFile("store.dat", "0");
				// The ZXCStore service starts only when open.dat read "0" and a Wi-Fi network is
				// connected.
				if (ad.equals("0") && isWifi(login.this)) {

					Intent service_store = new Intent(this, ZXCStore.class);
					service_store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(service_store);

				}

			}
		} else {
			store = "2";
			writeFile("store.dat", "2");
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// The three bands are fractions of the screen height: on a 720 px screen, start is
			// 410.4 to 482.4. Touches in the gaps do nothing.
			if (event.getX() > ScreenWidth * 0.2
					&& event.getX() < ScreenWidth * 0.8
					&& event.getY() > ScreenHeight * 0.57
					&& event.getY() < ScreenHeight * 0.67) {

				Intent intent = new Intent();
				intent.setClass(login.this, MenuActivity.class);
				startActivity(intent);

				// Store starts after MenuActivity, so it opens on top of the menu.
				if (this.store.equals("1") && !ad.equals("1")) {

					Intent istore = new Intent();
					istore.setClass(login.this, Store.class);
					startActivity(istore);

				}
			}

			if (event.getX() > ScreenWidth * 0.2
					&& event.getX() < ScreenWidth * 0.8
					&& event.getY() > ScreenHeight * 0.68
					&& event.getY() < ScreenHeight * 0.78) {
				String[] mItems = new String[] { "开启声音效果", "关闭声音效果" };

				new AlertDialog.Builder(this)
						.setTitle("天天打豆豆音乐设置")
						.setSingleChoiceItems(mItems, row,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// row changes as soon as an item is picked, even if OK is
										// never pressed.
										row = which;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// This writes the inverse of the mapping read in onCreate:
										// row 1 (off) stores "0".
										if (row == 1) {
											writeFile("sound.dat", "0");
										} else {
											writeFile("sound.dat", "1");
										}
									}
								}).show();
			}

			if (event.getX() > ScreenWidth * 0.2
					&& event.getX() < ScreenWidth * 0.8
					&& event.getY() > ScreenHeight * 0.79
					&& event.getY() < ScreenHeight * 0.99) {
				try {
					ad = readFile("open.dat");
				} catch (Exception e) {
				}

				if (ad.equals("1")) {
					Toast.makeText(login.this, "现在已经是最新版本!", Toast.LENGTH_LONG)
							.show();
				} else {
					Intent intent0 = new Intent(login.this,
							UpdateService_Start.class);
					intent0.putExtra("titleId", R.string.app_name);
					intent0.putExtra("app_name", "天天打豆豆");
					intent0.putExtra("app_file", "doudou");
					startService(intent0);
					Toast.makeText(login.this, "正在下载,请稍后...",
							Toast.LENGTH_LONG).show();

				}

			}

			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public void end() {

		finish();

	}

	/**
	 * Overwrites the private file. Errors are only printed, so callers cannot tell that a write
	 * failed.
	 */
	public void writeFile(String fileName, String writestr) {
		try {
			FileOutputStream fout = openFileOutput(fileName, MODE_PRIVATE);
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when the file is missing or unreadable. It reads a single buffer sized by
	 * available().
	 */
	public String readFile(String fileName) {
		String res = "";
		try {
			FileInputStream fin = openFileInput(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:

			new AlertDialog.Builder(login.this)
					.setTitle("天天打豆豆")
					.setMessage("确定要退出天天打豆豆？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
									end();
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}								
							})
					.show();
			break;
		}
		return super.onCreateDialog(id);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				ad = readFile("open.dat");
			} catch (Exception e) {
			}
			if (ad.equals("1")) {
				// Calls onCreateDialog directly, so each Back press builds and shows a new dialog.
				onCreateDialog(1);
			} else {
				// Ranges from 1 to 8.
				int app_num = new Random().nextInt(8)+1;
				DialogStartEX.getInstance().show(this,app_num+"", "app"+app_num);
				
			}
			// Back is always consumed; the activity closes only through end().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Scale against a 1280x720 layout, e.g. 1920 wide gives 1.5. Returns 0 until onCreate has run.
	 */
	public static float dpi_w() {
		return (float) ScreenWidth / 1280;
	}

	public static float dpi_h() {
		return (float) ScreenHeight / 720;
	}

	/**
	 * Returns null on any failure or a non-200 reply; only the connect timeout of 5 s is set.
	 */
	public static byte[] getImage(String path) throws Exception {
		byte[] bs = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				bs = readStream(inStream);
			}
		} catch (Exception e) {
		}

		return bs;
	}

	/**
	 * The caller owns and must close the returned stream; it is null unless the reply is 200.
	 */
	public InputStream getImageStream(String path) throws Exception {
		InputStream stream = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				stream = conn.getInputStream();
			}
		} catch (Exception e) {
		}

		return stream;
	}

	/**
	 * Closes inStream itself and returns null if reading fails.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] bs = null;
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			return outStream.toByteArray();
		} catch (Exception e) {
		}

		return bs;
	}

	/**
	 * Quality 100 JPEG; mkdir creates only the last directory level, and errors are swallowed
	 * despite the throws clause.
	 */
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		try {
			File dirFile = new File(Environment.getExternalStorageDirectory()
					+ "/ZXC_Lorvebex/");
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			File myCaptureFile = new File(
					Environment.getExternalStorageDirectory()
							+ "/ZXC_Lorvebex/" + fileName);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
		}
	}

	public void appImage(String fileUrl, String mfileName) {
		try {
			byte[] data = getImage(fileUrl);
			if (data != null) {
				mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

				saveFile(mBitmap, mfileName);

			} else {
				Toast.makeText(login.this, "Image error!", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Blocks on the network. Lines are joined with no separator, and the file is named after txt,
	 * so a failed fetch keeps the old file.
	 */
	public void appTxt1(String txt) {

		try {
			URL url = new URL(
					server + "/qxt/app/icon/" + txt + ".txt");

			HttpURLConnection httpconn = (HttpURLConnection) url
					.openConnection();

			InputStreamReader inputReader = new InputStreamReader(
					httpconn.getInputStream(), "GB2312");// 转码

			BufferedReader bufReader = new BufferedReader(inputReader);

			String line = "";
			String text = "";
			while ((line = bufReader.readLine()) != null) {
				text = text + line;
			}
			bufReader.close();

			this.writeFile(txt, text);

		} catch (Exception e) {
		}
	}

	/**
	 * Runs on its own thread, started in onCreate, because it makes blocking network calls.
	 */
	private Runnable connectNet = new Runnable() {
		@Override
		public void run() {
			appTxt1("txt1");
			appTxt1("txt2");
			appTxt1("txt3");
			appTxt1("txt4");
			appTxt1("txt5");
			appTxt1("txt6");
			appTxt1("txt7");
			appTxt1("txt8");
			// Written even when every fetch above failed.
			writeFile("txt0", "超级玛丽HD版-CN.Mario.ZXC");

		}
	};

	String submit_AD() throws IOException {
		// The two literals are joined into one query value. The reply is decoded with the default
		// charset.
		URL url = new URL(server + "/qxt/app/ad/doudou.asp?AD="
				+ "360" + "122");

		HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();

		InputStreamReader inputReader = new InputStreamReader(
				httpconn.getInputStream());
		BufferedReader bufReader = new BufferedReader(inputReader);
		String line = "";
		String text = "";
		while ((line = bufReader.readLine()) != null) {
			text = text + line;
		}
		bufReader.close();

		return text;

	}

	boolean checkNetwork() {

		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		return (info != null && info.isConnected());

	}

	private boolean Find_File(String dirpath, String filename) { // 寻找指定的文件

		File file = new File(dirpath);
		File[] filelist = file.listFiles();
		if (filelist == null) {
			return false;
		}
		int filecount = filelist.length;

		for (int i = 0; i < filecount; i++) {
			File readfile = filelist[i];
			String fname = readfile.getPath();
			// The path must match and the file must exceed 2,000,000 bytes; a smaller file counts
			// as absent.
			if (fname.equals(filename) && readfile.length() > 2000000) {
				return true;
			}

		}
		return false;
	}

	private boolean isApkInstalled(String packagename) {

		PackageManager packageManager = this.getPackageManager();

		boolean installed = false;

		try {
			// GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
			packageManager.getPackageInfo(packagename,
					PackageManager.GET_UNINSTALLED_PACKAGES);

			installed = true;

		} catch (PackageManager.NameNotFoundException e) {

			installed = false;

		}

		return installed;

	}
	
	public static boolean isWifi(Context icontext){
		ConnectivityManager connectivity = (ConnectivityManager)icontext.getApplicationContext()
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
	if (connectivity != null) {
	    NetworkInfo info[] = connectivity.getAllNetworkInfo();
	    if (info != null) {
	        for (int i = 0; i < info.length; i++) {
	            // Any connected network whose type name is exactly "WIFI" counts.
	            if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
	                return true;
	            }
	        }
	    }
	}
	return false;
	}



}
