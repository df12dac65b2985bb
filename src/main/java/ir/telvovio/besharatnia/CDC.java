/*
 * Shows a title-less dialog saying a section is locked, with one button that opens a screen chosen
 * by the integer passed in. The constructor stores the host activity and the index. onCreate
 * inflates the layout, sets the texts and loads a font from assets. onClick maps the index to a
 * CyteTec activity class, starts it through the host activity and then closes the dialog. The
 * index is read only at click time, so a change to the package-visible field before the tap
 * changes the target.
 */
package ir.telvovio.besharatnia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import cytetec.CyteTec;
import cytetec.CyteTec1;
import cytetec.CyteTec10;
import cytetec.CyteTec11;
import cytetec.CyteTec12;
import cytetec.CyteTec13;
import cytetec.CyteTec14;
import cytetec.CyteTec15;
import cytetec.CyteTec16;
import cytetec.CyteTec17;
import cytetec.CyteTec18;
import cytetec.CyteTec19;
import cytetec.CyteTec2;
import cytetec.CyteTec20;
import cytetec.CyteTec21;
import cytetec.CyteTec22;
import cytetec.CyteTec23;
import cytetec.CyteTec24;
import cytetec.CyteTec3;
import cytetec.CyteTec4;
import cytetec.CyteTec5;
import cytetec.CyteTec6;
import cytetec.CyteTec7;
import cytetec.CyteTec8;
import cytetec.CyteTec9;

/**
 * Acts as its own click listener, so onClick receives taps from every view registered with this;
 * only the purchase button is registered.
 */
public class CDC extends Dialog implements
        android.view.View.OnClickListener {
    /**
     * Selects which CyteTec screen the button opens: 1 to 24 map to CyteTec1..CyteTec24, 25 maps
     * to CyteTec, and any other value opens nothing.
     */
    int siteIndex;
    /**
     * Host activity: it supplies the assets for the font and is the context that starts the chosen
     * screen.
     */
    public Activity c;
    public Dialog d;
    /**
     * Assigned in onCreate, which Dialog runs on the first show, so it is null before the dialog
     * has been shown.
     */
    public Button com;
    SharedPreferences prefs;

    /**
     * Only stores the arguments; no view work can happen here because the layout is inflated
     * later, in onCreate.
     */
    public CDC(Activity a, int siteIndex) {

        super(a);
        this.c = a;
        this.siteIndex = siteIndex;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // These lookups depend on custom_dialog containing comente, txt_dia and please; a missing
        // id returns null, and the next call on that view throws NullPointerException.
        com = (Button) findViewById(R.id.comente);
        TextView t = (TextView) findViewById(R.id.txt_dia);
        TextView p = (TextView) findViewById(R.id.please);

        // Registering this routes the button's taps to onClick below.
        com.setOnClickListener(this);
        // The message is two paragraphs joined by concatenation, with an empty line between them.
        t.setText("متاسفانه شما هنوز این قسمت را فعال نکرده اید، جهت فعال سازی ومشاهده زنگخورهای فقط وفقط این قسمت، لطفا گزینه دریافت بسته را بفشارید\n" +
                "\n" +
                "درضمن اطلاعات پرداخت شما نزدماذخیره میشود،حتی اگربرنامه نیزحذف ومجددنصب فرماییدباارتقا نیاز به پرداخت هزینه ای نیست.  ");
        p.setText("دسترسی ندارید  ");
        com.setText("دریافت این بسته");
        // Loaded from the activity's assets on each onCreate; only the button gets this typeface,
        // and the two text views keep the font set by the layout.
        Typeface persianTypeface = Typeface.createFromAsset(
                c.getAssets(), "font/byekan.TTF");

        com.setTypeface(persianTypeface);

    }

    /**
     * Runs on each tap of a registered view; the nested switch picks the target class from
     * siteIndex, and the dismiss at the end runs whether or not anything was started.
     */
    @Override
    public void onClick(View v) {

        // Only the comente case acts on the tap; any other registered view would fall to the outer
        // default and only close the dialog.
        switch (v.getId()) {

            case R.id.comente:

                // Index 25 deliberately maps to CyteTec, the class without a number, so the
                // numbered classes only cover 1 to 24.
                switch (siteIndex) {
                    // Worked case: with siteIndex 7 control skips to case 7, builds an explicit
                    // intent for CyteTec7 and starts it; the break then leaves both switches and
                    // reaches dismiss.
                    case 1:
                        // The intent's component takes the application context, but it is started
                        // through the activity, so no new-task flag is needed as it would be when
                        // starting from a non-activity context.
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec1.class));
                        break;
                    case 2:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec2.class));
                        break;
                    case 3:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec3.class));
                        break;
                    case 4:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec4.class));
                        break;
                    case 5:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec5.class));
                        break;
                    case 6:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec6.class));
                        break;
                    case 7:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec7.class));
                        break;
                    case 8:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec8.class));
                        break;
                    case 9:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec9.class));
                        break;
                    case 10:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec10.class));
                        break;
                    case 11:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec11.class));
                        break;
                    case 12:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec12.class));
                        break;
                    case 13:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec13.class));
                        break;
                    case 14:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec14.class));
                        break;
                    case 15:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec15.class));
                        break;
                    case 16:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec16.class));
                        break;
                    case 17:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec17.class));
                        break;
                    case 18:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec18.class));
                        break;
                    case 19:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec19.class));
                        break;
                    case 20:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec20.class));
                        break;
                    case 21:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec21.class));
                        break;
                    case 22:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec22.class));
                        break;
                    case 23:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec23.class));
                        break;
                    case 24:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec24.class));
                        break;
                    case 25:
                        c.startActivity(new Intent(c
                                .getApplicationContext(), CyteTec.class));
                        break;

                    // Reached for values such as 0 or 26; nothing starts, and the tap only closes
                    // the dialog.
                    default:
                        break;
                }

                break;

            default:
                break;
        }
        // After the switch, so every tap closes the dialog; for a valid index this happens after
        // startActivity has handed the intent to the system.
        dismiss();
    }

}
