package ir.telvovio.besharatnia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import java.util.Calendar;

/**
 * Counts taps on one button and shows a phrase picked by the current day of the week.
 */
public class Zekr extends Activity {

	int counter;
	TextView tView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zekr);

		counter = 0;

		// This local shadows the tView field; the click listener captures the local, so the field
		// stays null.
		final TextView  tView;

		tView = 
		(TextView) findViewById(R.id.txt_textTwo);
		
		Button btn = (Button) findViewById(R.id.btn1);
		Button btn1 = (Button) findViewById(R.id.reset);
		
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				counter++;
				tView.setText("" + counter);
				
			}
		});
		
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				counter = 0;
				TextView tv = (TextView) findViewById(R.id.txt_textTwo);
				// The format string has no placeholder, so this always shows "0" and the counter
				// argument is ignored.
				tv.setText(String.format("0", counter));
				
			}
		});

		TextView txt = (TextView) findViewById(R.id.day);
		Calendar calendar2 = Calendar.getInstance();
		int shendbe = calendar2.get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so every value has a case.
		switch (shendbe ) {
		case 1:
			txt.setText("یا ذوالجلال و الاکرام");
			break;
		case 2:
			txt.setText("یا قاضی الحاجات");
			break;
		case 3:
			txt.setText("یا الرحمن الراحمین");
			break;		
		case 4:
			txt.setText("یا حی  یا قیوم");
			break;		
		case 5:
			txt.setText("لا اله الا الله الملک الحق المبین");
			break;		
		case 6:
			txt.setText("اللهم صل علی محمد و آل  محمد");
			break;		
		case 7:
			txt.setText("یا رب العالمین");
			break;		
		}

	}

}
