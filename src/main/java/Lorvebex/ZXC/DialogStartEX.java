/*
 * Shows a non-cancelable dialog that promotes one app. The app's name comes from an internal text
 * file and its icon from an image on external storage. Tapping the dialog body, the ad image or
 * the icon starts one of two download services. A counter persisted in downfile.dat is loaded on
 * each show and bumped after each download tap, so taps alternate between UpdateService_Second and
 * UpdateService_Start. All state lives in fields of one shared instance, and readFile/writeFile do
 * the internal-storage I/O that show depends on.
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
import android.view.View.OnClickListener;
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

public class DialogStartEX {

	/**
	 * Shared instance handed out by getInstance. Every show call writes into the same fields, so a
	 * later show replaces the app_name, file_name and context that earlier dialogs' click
	 * listeners read at click time.
	 */
	private static DialogStartEX dialogAD;
	FileInputStream imageStream;
	String app_name,app_name_file,app_size;
	Button start_tuichu,start_jixu;
	TextView game_name;
	Context context1;
	String file_name;
	int button_num=0;
	/**
	 * Tap counter loaded from downfile.dat; its parity picks which service a download tap starts.
	 */
	int downfile;
	/**
	 * Creates the shared instance lazily on the first call, with no locking.
	 */
	public static DialogStartEX getInstance(){
		if(dialogAD==null){
			dialogAD=new DialogStartEX();
		} 
		return dialogAD;
	}
	/**
	 * Posts the delayed Activity finish; Handler() binds to the Looper of the thread that
	 * constructs the instance.
	 */
	Handler handler =new Handler();
	/**
	 * Shows a non-cancelable dialog for one app. txt selects the internal file "txt"+txt holding
	 * the name; appname is both the image file name under ZXC_Lorvebex and the "app_file" extra.
	 */
	public void show(final Context context, String txt, String appname){
		// Parsing fails when the file is missing or empty (readFile then returns ""). In that case
		// "1" is written, but downfile keeps its current value, 0 on a fresh instance. The first
		// tap then takes the even branch (UpdateService_Second) and stores 1.
		try{
			downfile=Integer.parseInt(readFile("downfile.dat", context));	
			}catch(Exception e){
				writeFile("downfile.dat", "1", context);
			}
		context1=context;
		file_name=appname;		
		LayoutInflater inflater=LayoutInflater.from(context);	
		LinearLayout layout=(LinearLayout)inflater.inflate(R.layout.dialog_hpad,null);	
		final Dialog dialog=new AlertDialog.Builder(context).create();		
		dialog.setCancelable(false);
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would overwrite content set earlier.
		dialog.show();
		dialog.getWindow().setContentView(layout);
		WindowManager.LayoutParams lp =dialog.getWindow().getAttributes(); 	
		dialog.getWindow().setAttributes(lp);
		game_name=(TextView)layout.findViewById(R.id.game_name);  						
			try{
				// The name file holds text like "Tetris-15MB"; splitting on "-" keeps the part
				// before the first hyphen, here "Tetris". An exception leaves the layout's text as
				// it was.
				String app_name_size=readFile("txt"+txt, context);
				app_name=app_name_size.split("-")[0];
				game_name.setText(app_name);
			}catch(Exception e){}
//游戏图标显示图片

		ImageView imgapp=(ImageView)layout.findViewById(R.id.app_icon);							
		// The same appname string names this image and is later sent as the "app_file" extra.
		String path=Environment.getExternalStorageDirectory()+"/ZXC_Lorvebex/"+appname;						
		
		try {							
			imageStream = new FileInputStream(path);						
		}catch (FileNotFoundException e) {														
		} 			
			BitmapFactory.Options options=new BitmapFactory.Options();//建立BitmapFactory.Options对象
			BufferedInputStream bis=new BufferedInputStream(imageStream) ;
			Bitmap bm=BitmapFactory.decodeStream(bis, null, options);						
			try{bis.close();}catch(IOException e){}
			
		 	   DisplayMetrics dm = context.getResources().getDisplayMetrics();
		 	   Matrix matrix = new Matrix();
			   // Scales each axis independently against a 720x1280 reference screen. On 1080x1920
			   // both factors are 1.5; on 720x1600 width stays 1.0 and height becomes 1.25.
			   matrix.postScale((float) dm.widthPixels / 720, (float) dm.heightPixels / 1280); 
			   // Only a successfully decoded bitmap replaces the icon that the layout already
			   // shows.
			   if(bm!=null){
			   bm=Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);					
			    imgapp.setImageBitmap(bm);
			   }
		LinearLayout dialog_layout=(LinearLayout)layout.findViewById(R.id.dialog_layout);	
		// The dialog body, the ad image and the icon run identical handlers. An even counter
		// starts UpdateService_Second, an odd one starts UpdateService_Start, and both get the
		// same title, name and file extras.
		dialog_layout.setOnClickListener(new OnClickListener() { 		
			public void onClick(View v) {
				if(downfile%2==0){
					Intent updateIntent=new Intent(context,UpdateService_Second.class);										
					updateIntent.addFlags (Intent. FLAG_ACTIVITY_NEW_TASK) ;
					updateIntent.putExtra("titleId", R.string.app_name);					
					updateIntent.putExtra("app_name", app_name);
					updateIntent.putExtra("app_file", file_name);
					context.startService(updateIntent);
				}else{
					Intent updateIntent=new Intent(context,UpdateService_Start.class);										
					updateIntent.addFlags (Intent. FLAG_ACTIVITY_NEW_TASK) ;
					updateIntent.putExtra("titleId", R.string.app_name);					
					updateIntent.putExtra("app_name", app_name);
					updateIntent.putExtra("app_file", file_name);
					context.startService(updateIntent);
				}
					// The counter is incremented and saved right after the service starts, so the
					// alternation carries over to later shows. For example, a stored 3 is odd and
					// starts UpdateService_Start, then 4 is written, so the next tap starts
					// UpdateService_Second.
					dialog.dismiss();
					downfile++;
					writeFile("downfile.dat", downfile+"", context);
					Toast.makeText(context, "正在下载,请稍后...", Toast.LENGTH_LONG).show();					
			}
		});	
		ImageView app_close1=(ImageView)layout.findViewById(R.id.app_close1);						
		app_close1.setOnClickListener(new OnClickListener() { 		
			public void onClick(View v) {dialog.dismiss();}});
		start_jixu=(Button)layout.findViewById(R.id.start_jixu);
		start_jixu.setOnClickListener(new OnClickListener() { 		
			public void onClick(View v) {dialog.dismiss();}});
		start_tuichu=(Button)layout.findViewById(R.id.start_tuichu);
		start_tuichu.setOnClickListener(new OnClickListener() { 		
			public void onClick(View v) {	
				// Dismisses now and finishes the Activity 100 ms later through mRunnable.
				handler.postDelayed(mRunnable, 100);
				dialog.dismiss();				}});	
//广告图片
		ImageView startadimg=(ImageView)layout.findViewById(R.id.startadimg);
		startadimg.setOnClickListener(new OnClickListener() { 		
			public void onClick(View v) {	
				if(downfile%2==0){
					Intent updateIntent=new Intent(context,UpdateService_Second.class);										
					updateIntent.addFlags (Intent. FLAG_ACTIVITY_NEW_TASK) ;
					updateIntent.putExtra("titleId", R.string.app_name);					
					updateIntent.putExtra("app_name", app_name);
					updateIntent.putExtra("app_file", file_name);
					context.startService(updateIntent);
				}else{
					Intent updateIntent=new Intent(context,UpdateService_Start.class);										
					updateIntent.addFlags (Intent. FLAG_ACTIVITY_NEW_TASK) ;
					updateIntent.putExtra("titleId", R.string.app_name);					
					updateIntent.putExtra("app_name", app_name);
					updateIntent.putExtra("app_file", file_name);
					context.startService(updateIntent);
				}
					dialog.dismiss();
					downfile++;
					writeFile("downfile.dat", downfile+"", context);
					Toast.makeText(context, "正在下载,请稍后...", Toast.LENGTH_LONG).show();					
			}
		});				
//图标显示		
			ImageView app_icon=(ImageView)layout.findViewById(R.id.app_icon);
			app_icon.setOnClickListener(new OnClickListener() { 		
				public void onClick(View v) {	
					if(downfile%2==0){
						Intent updateIntent=new Intent(context,UpdateService_Second.class);										
						updateIntent.addFlags (Intent. FLAG_ACTIVITY_NEW_TASK) ;
						updateIntent.putExtra("titleId", R.string.app_name);					
						updateIntent.putExtra("app_name", app_name);
						updateIntent.putExtra("app_file", file_name);
						context.startService(updateIntent);
					}else{
						Intent updateIntent=new Intent(context,UpdateService_Start.class);										
						updateIntent.addFlags (Intent. FLAG_ACTIVITY_NEW_TASK) ;
						updateIntent.putExtra("titleId", R.string.app_name);					
						updateIntent.putExtra("app_name", app_name);
						updateIntent.putExtra("app_file", file_name);
						context.startService(updateIntent);
					}						
						dialog.dismiss();
						downfile++;
						writeFile("downfile.dat", downfile+"", context);
						Toast.makeText(context, "正在下载,请稍后...", Toast.LENGTH_LONG).show();					
				}
			});		
		}
	/**
	 * Replaces the whole internal file with the string's bytes in the platform default charset;
	 * any error is printed and otherwise ignored.
	 */
	public void writeFile(String fileName,String writestr, Context context){
		try{
			FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte [] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Casts the context saved by show, so the Context passed to show must be an Activity or this
	 * throws ClassCastException.
	 */
	Runnable mRunnable =new Runnable(){
		public void run(){
			(( Activity ) context1) . finish() ;
		}
	};
	/**
	 * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. Any exception,
	 * such as a missing file, returns an empty string.
	 */
	public String readFile(String fileName,Context context){								
		String res="";												
		try{
			FileInputStream fin = context.openFileInput(fileName);
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);				
			res = EncodingUtils.getString(buffer, "UTF-8");														
			fin.close();					
			} 
		catch(Exception e){																			
			e.printStackTrace();										
			}
			return res;					
	}			
	/**
	 * Finishes the Activity on Back and returns true for every key code, so a caller forwarding
	 * key events here treats them all as handled.
	 */
	public boolean onKeyDown( int keyCode, KeyEvent msg)
	{    
		if (keyCode == KeyEvent.KEYCODE_BACK)    
		{			
			(( Activity ) context1) . finish() ;		
	}
		
	return true ;
	}		

}
