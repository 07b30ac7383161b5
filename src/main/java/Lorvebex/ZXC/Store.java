package Lorvebex.ZXC;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;

/** Offers to install the store app that ZXCStore downloaded into king/. */
public class Store extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);

		findViewById(R.id.king).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This path must match the one ZXCStore downloads the store app to.
				UpdateService_Start.install(Store.this, new File(
						Environment.getExternalStorageDirectory() + "/king/ZXC_DownLoad.apk"));
				finish();
			}
		});
		// Closes without installing. The apk stays in king/ for a later offer.
		findViewById(R.id.shaohou).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
