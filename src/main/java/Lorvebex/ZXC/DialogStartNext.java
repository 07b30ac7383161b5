/*
 * Builds the same kind of promotional dialog from the dialog_next layout. It reads an app name
 * from an internal file and an icon from external storage, and a tap on the body, ad image or icon
 * launches a download service. The service alternates by the parity of a counter kept in
 * downfile.dat, which show reads and each download tap increments and rewrites. One shared
 * instance holds the context, names and counter that the click listeners read later. The Back key
 * and the exit button finish the hosting Activity through the stored context.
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

public class DialogStartNext {

	/**
	 * Single instance from getInstance. Because fields are shared, calling show again retargets
	 * the listeners of any dialog still open to the newest app_name, file_name and context.
	 */
	private static DialogStartNext dialogAD;
	FileInputStream imageStream;
	String app_name,app_name_file,app_size;
	Button start_tuichu,start_jixu;
	TextView game_name;
	Context context1;
	String file_name;
	int button_num=0;
	/**
	 * Persisted tap counter: even selects UpdateService_Second, odd selects UpdateService_Start.
	 */
	int downfile;
	/**
	 * First call creates the instance; later calls return the same object.
	 */
	public static DialogStartNext getInstance(){
		if(dialogAD==null){
			dialogAD=new DialogStartNext();
		} 
		return dialogAD;
	}
	/**
	 * Used only to delay finishing the Activity; constructing it requires a Looper on the creating
	 * thread.
	 */
	Handler handler =new Handler();
	/**
	 * Same flow as DialogStartEX but inflates dialog_next. txt picks the "txt"+txt name file, and
	 * appname is the image under ZXC_Lorvebex and the "app_file" extra.
	 */
	public void show(final Context context, String txt, String appname){
		// If downfile.dat is absent or not a number, "1" is stored while the in-memory counter
		// stays at its prior value (0 initially). That first tap therefore uses
		// UpdateService_Second and saves 1.
		try{
			downfile=Integer.parseInt(readFile("downfile.dat", context));	
			}catch(Exception e){
				writeFile("downfile.dat", "1", context);
			}
		context1=context;
		file_name=appname;		
		LayoutInflater inflater=LayoutInflater.from(context);	
		LinearLayout layout=(LinearLayout)inflater.inflate(R.layout.dialog_next,null);	
		final Dialog dialog=new AlertDialog.Builder(context).create();		
		dialog.setCancelable(false);
		// show() must come before setContentView on the window, since AlertDialog sets up its own
		// content on first show and would replace a layout applied before it.
		dialog.show();
		dialog.getWindow().setContentView(layout);
		WindowManager.LayoutParams lp =dialog.getWindow().getAttributes(); 	
		dialog.getWindow().setAttributes(lp);
		game_name=(TextView)layout.findViewById(R.id.game_name);  						
			try{
				// Text before the first "-" becomes the title; for "Chess-8MB" that is "Chess". A
				// file without a hyphen yields its whole text, and exceptions are swallowed.
				String app_name_size=readFile("txt"+txt, context);
				app_name=app_name_size.split("-")[0];
				game_name.setText(app_name);
			}catch(Exception e){}
//游戏图标显示图片

		ImageView imgapp=(ImageView)layout.findViewById(R.id.app_icon);							
		// appname both locates the icon under ZXC_Lorvebex and is passed on as "app_file".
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
			   // Matrix factors are screen size over 720x1280. A 540x960 screen gives 0.75 on both
			   // axes, shrinking a 200-pixel icon to 150.
			   matrix.postScale((float) dm.widthPixels / 720, (float) dm.heightPixels / 1280); 
			   // If decoding gives null, the layout's own icon stays.
			   if(bm!=null){
			   bm=Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);					
			    imgapp.setImageBitmap(bm);
			   }
		LinearLayout dialog_layout=(LinearLayout)layout.findViewById(R.id.dialog_layout);	
		// Each of the three clickable views starts a service chosen by counter parity, passing the
		// R.string.app_name title id, the parsed app_name and file_name.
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
					// The dialog closes and the counter advances and is saved before the toast.
					// For example, a stored 6 starts UpdateService_Second and then 7 is written
					// for the next tap.
					dialog.dismiss();
					downfile++;
					writeFile("downfile.dat", downfile+"", context);
					Toast.makeText(context, "正在下载,请稍后...", Toast.LENGTH_LONG).show();					
			}
		});	
		ImageView app_close1=(ImageView)layout.findViewById(R.id.app_close1);						
		app_close1.setOnClickListener(new OnClickListener() { 		
			public void onClick(View v) {dialog.dismiss();}});
		// The continue button and the close image only dismiss the dialog; they start nothing and
		// leave the counter unchanged.
		start_jixu=(Button)layout.findViewById(R.id.start_jixu);
		start_jixu.setOnClickListener(new OnClickListener() { 		
			public void onClick(View v) {dialog.dismiss();}});
		start_tuichu=(Button)layout.findViewById(R.id.start_tuichu);
		start_tuichu.setOnClickListener(new OnClickListener() { 		
			public void onClick(View v) {	
				// Finishing is posted 100 ms ahead while the dialog is dismissed immediately.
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
	 * MODE_PRIVATE truncates the file, so each call stores exactly writestr; failures are only
	 * printed.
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
	 * Requires the context stored by show to be an Activity, since it is cast before finish().
	 */
	Runnable mRunnable =new Runnable(){
		public void run(){
			(( Activity ) context1) . finish() ;
		}
	};
	/**
	 * Reads as many bytes as available() reports in one call and decodes them as UTF-8; on any
	 * exception the result is "".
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
	 * Back finishes the stored Activity; true is returned for every key, Back or not.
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
