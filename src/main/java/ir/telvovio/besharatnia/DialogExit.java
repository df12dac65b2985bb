/*
 * Shows a title-less exit confirmation whose star view shakes repeatedly while the dialog is open,
 * with buttons to leave the app, stay, or open a bazaar details URI. onCreate wires the buttons
 * and queues the shake animations on a Handler. onStop clears that queue so no shake runs after
 * the dialog closes. Every tap ends in dismiss.
 */
package ir.telvovio.besharatnia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import ir.aminb.zangkhor.R;

public class DialogExit extends Dialog implements android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button confirmButton;
    public Button cancel;
    public Button nazar;
    public LinearLayout star;
    SharedPreferences prefs;
    Typeface typeface;
    Handler handler;

    public DialogExit(Activity a) {

        super(a);
        this.c = a;
    }


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        confirmButton = (Button) findViewById(R.id.yes);
        cancel = (Button) findViewById(R.id.no);
        nazar = (Button) findViewById(R.id.nazar);
        // Created on the thread running onCreate, so the posted runnables run on that thread's
        // looper, the UI thread where the animations start.
        handler = new Handler();
        // Declared final so the anonymous Runnables can capture it; the runnables and the listener
        // use this local, not the star field.
        final LinearLayout star = (LinearLayout) findViewById(R.id.star);
        // Queues 49 shake animations, 1300 ms apart with 800 ms runs, so they do not overlap,
        // covering about 64 s. onStop, on dismiss, removes those still queued.
        for (int i = 1; i < 50; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {


                    // Rotation swings 10, 6 and 3 degrees each way and ends at 0, so each shake
                    // leaves the star upright.
                    ObjectAnimator.ofFloat(star, "rotation",0,10, -10, 6, -6, 3, -3, 0)
                            .setDuration(800)
                            .start();

                }

            }, i * 1300);
        }
        TextView t = (TextView) findViewById(R.id.txt_dialoge);

        confirmButton.setOnClickListener(this);
        cancel.setOnClickListener(this);
        nazar.setOnClickListener(this);
        // The star has a listener but no case of its own in onClick, so tapping it only closes the
        // dialog.
        star.setOnClickListener(this);
        t.setText(PersianReshape.reshape("آیاقصدخروج ازبرنامه را دارید؟"));
        getFont();
        t.setTypeface(typeface);

    }

    @Override
    protected void onStop() {
        // A null token removes every pending callback and message on this handler, which covers
        // all shakes still queued.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    private void getFont() {
        prefs = PreferenceManager.getDefaultSharedPreferences(c
                .getApplicationContext());
        // Uses the same font preference key as DialogAbout but a different fallback,
        // font/bhoma.TTF, which applies only when no font is stored.
        String Fname = prefs.getString("font", "font/bhoma.TTF");
        typeface = Typeface.createFromAsset(c.getAssets(), Fname);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nazar:
                try {
                    // Any ActivityNotFoundException from this ACTION_EDIT intent is caught, so the
                    // dialog still closes.
                    c.startActivity(new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=com.example.zangkhor")));
                } catch (ActivityNotFoundException e) {
                    // no app market on the device
                }
                break;
            case R.id.yes:
                // Finishes the host activity; the dismiss after the switch still runs.
                c.finish();
                break;
            case R.id.no:
                dismiss();
                break;

            default:
                break;
        }
        dismiss();
    }
}
