/*
 * Shows one message taken from its intent extras. TITLE and DESC are rendered as HTML, and a
 * button labelled BTN_TEXT opens NOTI_URL in a viewer. The image is fetched from IMAGE_URL on a
 * background thread and set through G.handler.
 */
package payam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import java.net.URL;

/**
 * One message of the message service: title, description, image, and a button to its link.
 */
public class ShowNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_notification);

        // getExtras() must not be null, so the activity has to be started with an intent carrying
        // these extras.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.title)).setText(Html.fromHtml(extras.getString("TITLE")));
        ((TextView) findViewById(R.id.desc)).setText(Html.fromHtml(extras.getString("DESC")));

        final String url = extras.getString("NOTI_URL");
        Button button = (Button) findViewById(R.id.button);
        button.setText(extras.getString("BTN_TEXT"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        final ImageView image = (ImageView) findViewById(R.id.image);
        final String imageUrl = extras.getString("IMAGE_URL");
        // The network read happens on a new thread, and the bitmap is posted through G.handler to
        // set it on the view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception while opening or reading the URL is caught and ignored,
                    // leaving the image unset.
                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
                    G.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
