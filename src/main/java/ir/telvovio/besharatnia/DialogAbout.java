/*
 * Shows a title-less dialog about one item chosen by an index: its title, summary and image, plus
 * buttons to open its market page or share a download link. The index selects the same position in
 * the links, titles and sumuary string arrays and in a drawable array built in onCreate, so those
 * lists must stay in the same order and the index must be valid for each. onCreate builds the
 * market intent and fills the links field that the share branch of onClick reads later. The font
 * path comes from a shared preference read by getFont, and every tap ends by closing the dialog.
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
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

public class DialogAbout extends Dialog implements
        android.view.View.OnClickListener {
    /**
     * Filled in onCreate and read again by the share branch of onClick; it is null until the
     * dialog has been shown.
     */
    String[] links;
    public Activity c;
    public Dialog d;
    public Button com;
    SharedPreferences prefs;
    /**
     * Built once in onCreate; the open button reuses it instead of rebuilding the URI on each tap.
     */
    Intent marketIntent;
    /**
     * Set by getFont, which onCreate calls before any setTypeface below; a setTypeface call placed
     * earlier would receive null.
     */
    Typeface typeface;
    /**
     * Zero-based position shared by all four arrays; for example id 3 picks links[3], titles[3],
     * sumuary[3] and the drawable kamikhandee.
     */
    int id = 0;

    public DialogAbout(Activity a, int id) {

        super(a);
        this.c = a;
        this.id = id;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_dialog);
        ImageView iv = (ImageView) findViewById(R.id.img);
        // An id not below this array's length throws ArrayIndexOutOfBoundsException here, before
        // any view is filled.
        links = c.getResources().getStringArray(R.array.links);
        marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + links[id]));
        String[] titles = c.getResources().getStringArray(R.array.titles);
        String[] summaries = c.getResources().getStringArray(R.array.sumuary);
        com = (Button) findViewById(R.id.comente);
        Button sha = (Button) findViewById(R.id.share);
        TextView t = (TextView) findViewById(R.id.txt_dia);
        TextView p = (TextView) findViewById(R.id.please);
        // Both buttons report to this dialog's onClick, which tells them apart by view id.
        com.setOnClickListener(this);
        sha.setOnClickListener(this);
        // The title goes to the please view and the summary to txt_dia, each passed through
        // PersianReshape.reshape before display.
        p.setText(PersianReshape.reshape(titles[id]));
        t.setText(PersianReshape.reshape(summaries[id]));
        // Must come before the setTypeface calls below, which all use the field it fills.
        getFont();
        com.setText(PersianReshape.reshape("مشاهده ونصب"));
        com.setTypeface(typeface);
        sha.setText(PersianReshape.reshape("اشتراک گذاری"));
        sha.setTypeface(typeface);
        p.setTypeface(typeface);
        t.setTypeface(typeface);
        // Drawables must follow the same order as the string arrays, since position id is the
        // item's image; some drawables appear at two positions, so two items can show the same
        // picture.
        int[] image = { R.drawable.taghvimm, R.drawable.sokhananbozorgann,
                R.drawable.keykshirinii, R.drawable.kamikhandee,
                R.drawable.apkmanagerr, R.drawable.ghazaheye_daryaeii,
                R.drawable.gosh_halgh_binii, R.drawable.ghazaheyeforiee,
                R.drawable.qurann, R.drawable.dastyar_nett,
                R.drawable.old_phone_dialerr, R.drawable.oldphone_screenlockk,
                R.drawable.noor_browserr, R.drawable.wallpaperr,
                R.drawable.gallery_app_lockk, R.drawable.rsss,
                R.drawable.hamrahe_mann, R.drawable.torchh,
                R.drawable.widgetclockk, R.drawable.apphistoree,
                R.drawable.filemanagerr, R.drawable.elanlockk,
                R.drawable.battery, R.drawable.dastyarcopy,
                R.drawable.widgetlockk,
                R.drawable.ramboosterr, R.drawable.ugaa, R.drawable.gameahkamm,
                R.drawable.ezterabb, R.drawable.filmm,
                R.drawable.bazigarzann, R.drawable.bazigarmardd,
                R.drawable.mohitzendegimann, R.drawable.ravanshenasikodakann,
                R.drawable.moudshenasii, R.drawable.saladtorshisoss,
                R.drawable.hesadatt, R.drawable.dezamann,
                R.drawable.smsmahdavii, R.drawable.ravabet_fardii,
                R.drawable.dtalerzhii, R.drawable.dulabii,
                R.drawable.bimarihayeghodadii, R.drawable.giyahan_darooeii,
                R.drawable.bofuni, R.drawable.mavadmoghazii,
                R.drawable.anatomii,
                R.drawable.quransezabanee, R.drawable.bimarihayeghodadii,
                R.drawable.charbihaa,
                R.drawable.chashmm, R.drawable.maherajabb,
                R.drawable.shabarezoohaa, R.drawable.dastgahgovareshh,
                R.drawable.etemadbenafss, R.drawable.diabett,
                R.drawable.kasbokarr, R.drawable.adatharaftarhaa,
                R.drawable.modarastegii, R.drawable.taabirkhaabb,
                R.drawable.bardarii, R.drawable.shakhsiatt,
                R.drawable.ghessehaa, R.drawable.safarr,
                R.drawable.quranayebeayee, R.drawable.zekrshomarr,
                R.drawable.maghzasabb, R.drawable.darshayekotahh,
                R.drawable.smsnourozz, R.drawable.alakii,
                R.drawable.vitaminhaa, R.drawable.ayatalkorsii,
                R.drawable.totiyayedidegann,
                R.drawable.khorakihaa, R.drawable.saratann,
                R.drawable.masrafdaroo,
                R.drawable.afsordegii, R.drawable.zangpishh,
                R.drawable.zangkhorr, R.drawable.dahandandann,
                R.drawable.toheedmafzal, R.drawable.majmaalbayann,
                R.drawable.metafizikmediteyshenn, R.drawable.razhayejavanii,
                R.drawable.khabb, R.drawable.hamechizghalbb,
                R.drawable.afzayeshghadd,
                R.drawable.almizann, R.drawable.dpezeshkii,
                R.drawable.feyzalalamm,
                R.drawable.sabkzendegii, R.drawable.mafahimquranii,
                R.drawable.sargarmi, R.drawable.maharathaye_zendegi,
                R.drawable.soalattafsirr,
                R.drawable.khasaess, R.drawable.aeinhamsardarii, R.drawable.rszz,
                R.drawable.moshaverekhh, R.drawable.moharamm,
                R.drawable.ravanshenasizz,
                R.drawable.hekayatt, R.drawable.savabb, R.drawable.bimarihaa,
                R.drawable.haghalyaghinn, R.drawable.azelmbedanimm,
                R.drawable.daroapp,
                R.drawable.tarikhislamm, R.drawable.merajalsaadee,
                R.drawable.rezhimvataghziee, R.drawable.elmii, R.drawable.erfann,
                R.drawable.olumquranii, R.drawable.khanedarii,
                R.drawable.moopostt,
                R.drawable.gomomii, R.drawable.mshoghli, R.drawable.ahkam,
                R.drawable.gqurani, R.drawable.maharathaye_zendegi,
                R.drawable.ezdevajvakhanevade, R.drawable.gmazhabi,
                R.drawable.bekhanid_bedanid,
                R.drawable.metafizik, R.drawable.mahdaviat,
                R.drawable.eynalhayat, R.drawable.montahiolamal,
                R.drawable.hayatolqolub, R.drawable.tanasobandam,
                R.drawable.ezdevaj, R.drawable.heliyatolmotaghin,
                R.drawable.moad, R.drawable.drhamrah, R.drawable.forough,
                R.drawable.manav, R.drawable.olama, R.drawable.tafsir,
                R.drawable.adiyeezkarr,
                R.drawable.akarbordii};
        // Throws ArrayIndexOutOfBoundsException when id is not below this array's length, even if
        // the string arrays are longer.
        iv.setImageResource(image[id]);
    }

    /**
     * Reads the asset path stored under the font preference key, falls back to font/byekan.TTF
     * when none is stored, and loads that path from the activity's assets, so a stored path must
     * name an existing asset file.
     */
    private void getFont() {
        prefs = PreferenceManager.getDefaultSharedPreferences(c
                .getApplicationContext());
        String Fname = prefs.getString("font", "font/byekan.TTF");
        typeface = Typeface.createFromAsset(c.getAssets(), Fname);
    }

    /**
     * Dispatches on the view id of the tapped button; whichever intent is sent, the dialog closes
     * at the end.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.comente:
                // ActivityNotFoundException, thrown when nothing can handle the market URI, is
                // caught so the tap still reaches dismiss.
                try {
                    c.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // no app market on the device
                }
                break;
            case R.id.share:

                // Builds a plain-text send intent; with links[id] equal to a.b, the body's second
                // line would be cafebazaar.ir/app/a.b.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "   ");
                String shareBody = "برنامه را دانلود کن\n" +
                        "cafebazaar.ir/app/"
                        + links[id];
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser shows the app picker on every share instead of letting a default app
                // take the intent.
                c.startActivity(Intent.createChooser(sharingIntent,
                        "  از طریق"));
                break;

            default:
                break;
        }
        // Runs after either branch, so the dialog closes once the intent has been handed to the
        // system.
        dismiss();
    }

}
