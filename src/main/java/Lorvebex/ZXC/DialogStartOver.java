/*
 * Shows a non-cancelable dialog that advertises an app and starts a download service when the ad
 * is tapped. The app's name comes from an internal text file and its icon from external storage. A
 * counter kept in the internal file downfile.dat picks the service by parity and is saved again
 * after each start, so the choice alternates across taps, calls and restarts. The context passed
 * to show is kept so the exit button and onKeyDown can finish it as an Activity. writeFile and
 * readFile handle all the internal file access.
 */
package Lorvebex.ZXC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class DialogStartOver {

	/**
	 * Single shared instance, so the fields below hold the state of the most recent show call.
	 */
	private static DialogStartOver dialogAD;
	Button start_jixu,start_tuichu;
	TextView game_name;
	String file_name,app_name,app_size,app_name_file;
	/**
	 * Tap counter: an even value selects UpdateService_Second and an odd one selects
	 * UpdateService_Start.
	 */
	int downfile;
	Context context1;
	FileInputStream imageStream;
	int button_num=0;
	Handler handler=new Handler();
	  /**
	   * Casts the context from the latest show call to Activity, so that context must be an
	   * Activity or run throws ClassCastException.
	   */
	  Runnable mRunnable = new Runnable() { 
	    public void run() { 
	    	((Activity)context1).finish();
	    } 
};
	
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DialogStartOver getInstance(){
		if(dialogAD == null){
			dialogAD = new DialogStartOver();
		}
		return dialogAD;
	}
	
	public void show(final Context context,String txt,final String appname){
		try {
			// When downfile.dat is missing, readFile returns "" and parseInt throws, so the catch
			// seeds the file with "1". downfile keeps its old value, which is 0 on a fresh
			// instance, so the first tap starts UpdateService_Second, stores 1, and the next show
			// then reads 1.
			downfile=Integer.parseInt(readFile("downfile.dat",context));
		} catch (Exception e1) {
			writeFile("downfile.dat", "1",context);
		}
		context1=context;
		file_name=appname;
		LayoutInflater inflater = LayoutInflater.from(context);
		final LinearLayout layout = (LinearLayout) inflater
				.inflate(R.layout.dialog_over, null);
		// The custom layout is set only after show(), because AlertDialog installs its own content
		// when first shown and would replace an earlier setContentView.
		final Dialog dialog=new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(lp);
		
		game_name=(TextView) layout.findViewById(R.id.game_name);
		try {
			// Reads the file named "txt" plus txt, so txt "3" reads txt3. Only the text before the
			// first '-' is shown, so "Game-12MB" displays "Game". A missing file gives "", which
			// splits to a single empty name.
			String app_name_size=readFile("txt"+txt, context);
			app_name=app_name_size.split("-")[0];
			 game_name.setText(app_name);
		} catch (Exception e) {
		}
		ImageView imgapp=(ImageView) layout.findViewById(R.id.app_icon);
		// The icon file has the same name as the app file passed in and is read from the
		// ZXC_Lorvebex folder on external storage.
		String path=Environment.getExternalStorageDirectory() + "/ZXC_Lorvebex/"+appname;
		try {
			imageStream = new FileInputStream(path);
		} catch (FileNotFoundException e) {
		}
		BitmapFactory.Options options=new BitmapFactory.Options();
		BufferedInputStream bis=new BufferedInputStream(imageStream);
		Bitmap bm=BitmapFactory.decodeStream(bis, null, options);
		try{bis.close();}catch(IOException e){}
		 DisplayMetrics dm = context.getResources().getDisplayMetrics();
		   Matrix matrix=new Matrix();
			// Scales the icon by the screen size relative to 720x1280; a 1080x1920 screen gives
			// 1.5 on each axis, turning a 96x96 icon into 144x144.
			matrix.postScale(((float)dm.widthPixels)/720, ((float)dm.heightPixels)/1280);
			// bm is null when decoding fails, and the layout's own image is then left in place.
			if(bm!=null){
			bm=Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		imgapp.setImageBitmap(bm);
		}
		
		LinearLayout dialog_layout= (LinearLayout) layout.findViewById(R.id.dialog_layout);
		// Tapping the dialog body, the ad image or the icon all start the same download.
		dialog_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if((downfile%2)==0){
					Intent updateIntent = new Intent(context, UpdateService_Second.class);
					updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        updateIntent.putExtra("titleId", R.string.app_name);
			        updateIntent.putExtra("app_name",app_name);
			        updateIntent.putExtra("app_file", file_name);
			        context.startService(updateIntent);
				}else{
					Intent updateIntent = new Intent(context, UpdateService_Start.class);
					updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        updateIntent.putExtra("titleId", R.string.app_name);
			        updateIntent.putExtra("app_name",app_name);
			        updateIntent.putExtra("app_file", file_name);
			        context.startService(updateIntent);
				}
				  // The counter is raised and saved after the start, so the next tap, even in a
				  // later show call, picks the other service; for example, 3 starts
				  // UpdateService_Start and stores 4.
				  dialog.dismiss();
				  downfile++;
				  writeFile("downfile.dat", downfile+"",context);
				  Toast.makeText(context, "正在下载,请稍后...", Toast.LENGTH_LONG).show();
			}
		});
		
		ImageView app_close1=(ImageView) layout.findViewById(R.id.app_close1);
		app_close1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// start_jixu only closes the dialog and leaves the Activity running.
		start_jixu=(Button) layout.findViewById(R.id.start_jixu);
		start_jixu.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		start_tuichu=(Button) layout.findViewById(R.id.start_tuichu);
		start_tuichu.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing is posted 100 ms later, so the dialog is dismissed before its Activity
				// goes away.
				handler.postDelayed(mRunnable, 100);
				dialog.dismiss();
			}
		});
		
		
		ImageView startadimg=(ImageView) layout.findViewById(R.id.startadimg);
		startadimg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(downfile%2==0){
					Intent updateIntent = new Intent(context, UpdateService_Second.class);
					updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        updateIntent.putExtra("titleId", R.string.app_name);
			        updateIntent.putExtra("app_name",app_name);
			        updateIntent.putExtra("app_file", file_name);
			     context.startService(updateIntent);
				}else{
					Intent updateIntent = new Intent(context, UpdateService_Start.class);
					updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        updateIntent.putExtra("titleId", R.string.app_name);
			        updateIntent.putExtra("app_name",app_name);
			        updateIntent.putExtra("app_file", file_name);
			        context.startService(updateIntent);
				}
				
				 dialog.dismiss();
				 downfile++;
				 writeFile("downfile.dat", downfile+"",context);
				Toast.makeText(context, "正在下载,请稍后...", Toast.LENGTH_LONG).show();
			}
		});
		ImageView app_icon=(ImageView) layout.findViewById(R.id.app_icon);
		app_icon.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if((downfile%2)==0){
					Intent updateIntent = new Intent(context, UpdateService_Second.class);
					updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        updateIntent.putExtra("titleId", R.string.app_name);
			        updateIntent.putExtra("app_name",app_name);
			        updateIntent.putExtra("app_file", file_name);
			        context.startService(updateIntent);
				}else{
					Intent updateIntent = new Intent(context, UpdateService_Start.class);
					updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        updateIntent.putExtra("titleId", R.string.app_name);
			        updateIntent.putExtra("app_name",app_name);
			        updateIntent.putExtra("app_file", file_name);
			        context.startService(updateIntent);
				}
				 dialog.dismiss();
				 downfile++;
				 writeFile("downfile.dat", downfile+"",context);
				Toast.makeText(context, "正在下载,请稍后...", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	
    	  /**
    	   * MODE_PRIVATE replaces any earlier contents of the file; write errors are only logged.
    	   */
    	  public void writeFile(String fileName,String writestr,Context context)
    	  {
    	  try
    	  {
    	   FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    	   // getBytes uses the platform default charset, while readFile decodes as UTF-8; for the
    	   // digit strings written here the two agree.
    	   byte [] bytes = writestr.getBytes();
    	   fout.write(bytes);
    	   fout.close();
    	   }
    	  catch(Exception e)
    	  {
    	   e.printStackTrace();
    	   }
    	   }

    	public String readFile(String fileName,Context context)
    	  {
    	  String res="";
    	  try
    	  {
    	   FileInputStream fin =context.openFileInput(fileName);
    	   // The buffer is sized from available() and filled by a single read call, so the result
    	   // is whatever that one call returns.
    	   int length = fin.available();
    	   byte [] buffer = new byte[length];
    	   fin.read(buffer);
    	   res = EncodingUtils.getString(buffer, "UTF-8");
    	   fin.close();
    	  }
    	  catch(Exception e)
    	  {
    	   e.printStackTrace();
    	  }
    	  // Returns "" when the file can't be opened, which callers use to detect a missing file.
    	  return res;

    	  }
    	  
    	  /**
    	   * Returns true for every key code; only the back key also finishes the Activity from the
    	   * latest show call.
    	   */
    	  public boolean onKeyDown(int keyCode, KeyEvent msg) {
    			if (keyCode == KeyEvent.KEYCODE_BACK) {
    					((Activity)context1).finish();
    			}
    			return true;
    		}
    	
}
