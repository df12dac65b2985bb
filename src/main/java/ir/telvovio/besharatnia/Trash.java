/*
 * Dialog that shows a fixed Persian title and body and has one button that deletes a fixed set of
 * zip files from the .AppFiles folder under the external storage root. The constructor keeps the
 * owning activity. onCreate inflates custom_dialog_trash and fills in the title, body and button
 * texts. onClick runs the deletions, shows a toast through the activity's application context and
 * then closes the dialog.
 */
package ir.telvovio.besharatnia;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ir.aminb.zangkhor.R;

import java.io.File;

public class Trash  extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Owning activity; onClick uses it to get the application context for the toast.
	 */
	public Activity c;
	public Dialog d;
	public Button com;
	SharedPreferences prefs;

	/**
	 * Passing the activity to Dialog ties the dialog's window and theme to that activity.
	 */
	public Trash(Activity a) {
		super(a);
		this.c = a;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As with activities, the no-title feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_trash); 
		// findViewById here searches the dialog's own content, so it must follow setContentView,
		// and com stays null until onCreate has run.
		com = (Button) findViewById(R.id.comente);

		TextView txt=(TextView) findViewById(R.id.txt_dia);
		TextView title=(TextView) findViewById(R.id.please);


		// The dialog is its own listener, and onClick tells buttons apart by view id.
		com.setOnClickListener(this);
		title.setText("پاکسازی دانلود های ناموفق");
		txt.setText("اگه در حین دانلود بسته ی مورد نظرتون از اینترنت با اختلال مواجه شده اید و به هر دلیلی فایل آن بسته کامل دانلود نشده باشه شما با مشکل مواجه خواهید شد " +"\n"+ 
				" با پاکسازی فایل های ناقص میتوانید مشکلات برنامه را برطرف کرده و حجم اشغال شده توسط این فایل ها را هم آزاد کنید");
		com.setText("پاکسازی");

	}

	@Override
	public void onClick(View v) {

		// Only R.id.comente does any work. Any other id falls to default, and dismiss still runs
		// afterwards in both cases.
		switch(v.getId())
		{
		case R.id.comente:

			// All deletions share one try block. An exception from any of them, such as a
			// SecurityException from File.delete when storage access is refused, skips the
			// remaining names and is caught by the empty handler, and the toast below is still
			// shown.
			try{
				File filepath=null;
				

				// Each block builds the path as the external storage root plus
				// /.AppFiles/<name>.zip and then calls delete. The exists check only assigns the
				// same path again, so delete runs in every case. On a missing file, File.delete
				// returns false without throwing, so absent names are passed over.
				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/free.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() +  "/.AppFiles/free.zip");
				// The boolean from delete is not checked, so the sequence moves on to the next
				// name whether or not the file was removed.
				filepath.delete();
				filepath = new File(Environment.getExternalStorageDirectory().getPath() +  "/.AppFiles/piano.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/piano.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() +  "/.AppFiles/gitar.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/gitar.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/Ringtone.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/Ringtone.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/romantic.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/romantic.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/sms.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/sms.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/molayem.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/molayem.zip");
				filepath.delete();

				// Every block follows the same three-step pattern, and their order does not matter
				// because no block depends on another.
				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/sedodi.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/sedodi.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/abaseman.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/abaseman.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/birds.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/birds.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/flute.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/flute.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/funny.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/funny.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/sazmusighi.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/sazmusighi.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/iphone.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/iphone.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/love.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/love.zip");
				filepath.delete();
				// The names are fixed here. A file with any other name in .AppFiles is left alone.
				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/naeis.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/naeis.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/nokia.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/nokia.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/nremix.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/nremix.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/techno.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/techno.zip");
				filepath.delete();

				// A new package file needs its own block inside this try so that it falls under
				// the same catch.
				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/bakhtiyari.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/bakhtiyari.zip");
				filepath.delete();
				
				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/balochi.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/balochi.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/bandari.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/bandari.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/iturki.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/iturki.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/gilaki.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/gilaki.zip");
				filepath.delete();

				filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/pasha.zip");
				if(filepath.exists())
					filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/.AppFiles/pasha.zip");
				filepath.delete();

			} catch(Exception e){	}
			
			// The toast uses the application context from c. Its success text is shown however
			// many files were actually deleted, including none.
			Toast.makeText(c.getApplicationContext(), "پاکسازی با موفقیت پایان یافت", Toast.LENGTH_SHORT).show();
			break;
			
		default:
             break;
		}
		// dismiss closes the dialog after any click, whichever branch ran.
		dismiss();

	}

}
