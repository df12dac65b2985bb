/*
 * Shows an HTML message passed in the intent, with buttons to open a link, close the screen, or
 * share the text. The "txt" extra is rendered through Html.fromHtml after an encoded space in font
 * tags is restored. The "url" extra is kept in a field for the open button. Sharing sends the text
 * as displayed, not the markup, through a chooser.
 */
package ir.telvovio.besharatnia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

public class showMSG extends Activity {

	String url;
	Button ok, cancel, share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg);

		final Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		String txt = bundle.getString("txt");
		// An encoded space breaks the tag, so "<font%20color=red>" becomes "<font color=red>"
		// before parsing.
		txt = txt.replaceAll("<font%20color=", "<font color=");
		ok = (Button) findViewById(R.id.msg_ok);
		final TextView tv = ((TextView) findViewById(R.id.textView1));
		tv.setText(Html.fromHtml(txt));

		cancel = (Button) findViewById(R.id.msg_cancel);
		share = (Button) findViewById(R.id.msg_share);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens whatever app handles the url from the intent extras.
				Uri uri = Uri.parse(url);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"   ");
				// getText returns the rendered text, so the shared message carries no HTML tags.
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, tv
						.getText().toString());
				startActivity(Intent.createChooser(sharingIntent,
						PersianReshape.reshape("ارسال به")));
			}


		});

	}
}
