package Lorvebex.ZXC;

import android.app.Activity;
import android.os.Bundle;

/** The game's menu screen. The game that it leads to is not part of these sources. */
public class MenuActivity extends Activity {

	/**
	 * Only the layout is set. Nothing from the starting intent is read.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
