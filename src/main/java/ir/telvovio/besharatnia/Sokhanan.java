/*
 * Shows one randomly chosen entry from each of two string-array resources in two text views, and
 * lets the user share either one as plain text through the system chooser or close the screen.
 * onCreate inflates the layout first and then fills both views through RandomHadis and
 * RandomSokhan, which look the views up again by id. It then labels the three buttons from string
 * resources and attaches their click handlers.
 */
package ir.telvovio.besharatnia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import java.util.Random;

public class Sokhanan extends Activity {
EditText etname,etext;
EditText shareh;
String url;

 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sokhanan); 

       // Both views are declared final so that the anonymous click listeners below can capture
       // them.
       final TextView hadisText=(TextView) findViewById(R.id.textView1);
       final TextView sokhanText=(TextView) findViewById(R.id.textView2);
       // These calls must come after setContentView, because both helpers find their TextViews in
       // the inflated layout.
       RandomHadis();
       RandomSokhan();
       
      
       
 
     Button exit=(Button) findViewById(R.id.exit);
  	 Button shareHadis=(Button) findViewById(R.id.shareh);
  	 Button shareSokhan=(Button) findViewById(R.id.shares);
  	 
  	exit.setText(getResources().getString(R.string.exit));
  	shareHadis.setText(getResources().getString(R.string.shareh));
  	shareSokhan.setText(getResources().getString(R.string.shares));
  	 
  	 // The listeners read hadisText and sokhanText when clicked, so they share whatever text is
  	 // on screen at that moment.
  	 shareHadis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "   ");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, hadisText.getText().toString());
				// createChooser shows the app picker on every click. Its title is passed through
				// PersianReshape.reshape first.
				startActivity(Intent.createChooser(sharingIntent, PersianReshape.reshape(" ارسال حدیث به...")));
	
			}
		});
  	 
shareSokhan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "   ");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sokhanText.getText().toString());
				startActivity(Intent.createChooser(sharingIntent,PersianReshape.reshape("ارسال سخن به...")));
	
				
			}
		});

 exit.setOnClickListener(new View.OnClickListener() {
		

	@Override
	public void onClick(View arg0) {
		// finish closes only this activity, so the screen below it in the back stack comes back.
		Sokhanan.this.finish();	
	}
});

}
 
 /**
  * Picks an index in [0, length) with Random.nextInt, so a 5-item array gives a value from 0 to 4.
  * An empty array makes nextInt throw IllegalArgumentException, so R.array.hadis needs at least
  * one item.
  */
 private void RandomHadis(){
     String[]catText=this.getResources().getStringArray(R.array.hadis);
         Random rand = new Random();
         int value = rand.nextInt(catText.length);
         TextView tv=(TextView) findViewById(R.id.textView1);
         tv.setText(catText[value]);
     }
 
 /**
  * Same as RandomHadis, but uses R.array.sokhan and textView2.
  */
 private void RandomSokhan(){
     String[]catText=this.getResources().getStringArray(R.array.sokhan);
         Random rand = new Random();
         // The same non-empty requirement applies to R.array.sokhan.
         int value = rand.nextInt(catText.length);
         TextView tv=(TextView) findViewById(R.id.textView2);
         tv.setText(catText[value]);
     }
 
 
 protected void sendText(){
     String s = etname.getText().toString()+"\n"
             +" برنامه سیک زندگی  :"+etext.getText().toString();
           Uri uri = Uri.parse("smsto:"+"09000000000");
           Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
           smsIntent.putExtra("sms_body", s);
         startActivity(smsIntent);
 }
}
