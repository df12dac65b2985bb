/*
 * Counts taps on one button and shows the count, and shows a fixed phrase picked by today's day of
 * the week. Both button listeners share the counter field and write to the same text view captured
 * in onCreate. Because onCreate sets the counter to 0, a recreated activity starts counting from
 * zero again.
 */
package ir.telvovio.besharatnia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import java.util.Calendar;

public class Zekr extends Activity {

	int counter;
	TextView tView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zekr);

		// Reset on every creation; the count is not saved in savedInstanceState, so a rotation
		// also clears it.
		counter = 0;

		// The click listeners show the count in this view; the tView field stays null.
		final TextView counterText = (TextView) findViewById(R.id.txt_textTwo);
		
		Button count = (Button) findViewById(R.id.btn1);
		Button reset = (Button) findViewById(R.id.reset);
		
		count.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				counter++;
				// The empty-string prefix turns the int into text; setText(int) would treat the
				// number as a string resource id.
				counterText.setText("" + counter);
				
			}
		});
		
		reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				counter = 0;
				// Resetting goes through the same view as counting, so the display shows 0 at once
				// rather than on the next tap.
				counterText.setText("" + counter);
				
			}
		});

		TextView txt = (TextView) findViewById(R.id.day);
		// Read once at creation with the device's default time zone and locale; the phrase does
		// not change if the activity stays open past midnight.
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK runs from SUNDAY to SATURDAY, so every value has a case.
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			txt.setText("یا ذوالجلال و الاکرام");
			break;
		case Calendar.MONDAY:
			txt.setText("یا قاضی الحاجات");
			break;
		case Calendar.TUESDAY:
			txt.setText("یا الرحمن الراحمین");
			break;		
		case Calendar.WEDNESDAY:
			txt.setText("یا حی  یا قیوم");
			break;		
		case Calendar.THURSDAY:
			txt.setText("لا اله الا الله الملک الحق المبین");
			break;		
		case Calendar.FRIDAY:
			txt.setText("اللهم صل علی محمد و آل  محمد");
			break;		
		case Calendar.SATURDAY:
			txt.setText("یا رب العالمین");
			break;		
		}

	}

}
