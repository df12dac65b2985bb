/*
 * Lists the ringtone packs. A pack that isOpen allows opens the download screen with its zip URL,
 * name and index; any other pack opens the CDC dialog with its index. The four buttons start other
 * screens or the Trash dialog, Back shows DialogExit, and each onCreate starts a LatestVersion
 * task against UPDATE_URL.
 */
package ir.telvovio.besharatnia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ir.aminb.zangkhor.R;

import cytetec.CyteTec;
import cytetec.LatestVersion;

/**
 * The ringtone packs, in download's tagID order; a pack opens when it is free or bought, else
 * CDC offers it.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	// A pack's zip is URL + its name + ".zip".
	public static final String URL = "http://dl.example/zangkhor/";
	public static final String UPDATE_URL = "http://billing.example/android/update.php";
	/**
	 * Indexed by list position, so the order of R.array.packs must match this array. The array
	 * holds 26 names, for tags 0 to 25.
	 */
	public static final String[] NAMES = { "free", "piano", "gitar", "Ringtone", "romantic", "sms",
			"molayem", "sedodi", "abaseman", "birds", "flute", "funny", "sazmusighi", "iphone", "love",
			"naeis", "nokia", "nremix", "techno", "bakhtiyari", "balochi", "bandari", "iturki",
			"gilaki", "pasha", "moharram" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ListView packs = (ListView) findViewById(R.id.packs);
		packs.setAdapter(new ArrayAdapter<String>(this, R.layout.row,
				getResources().getStringArray(R.array.packs)));
		packs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int tag, long id) {
				if (isOpen(tag)) {
					Intent i = new Intent(MainActivity.this, download.class);
					i.putExtra("url", URL + NAMES[tag] + ".zip");
					i.putExtra("name", NAMES[tag]);
					i.putExtra("mytagid", tag);
					startActivity(i);
				} else
					new CDC(MainActivity.this, tag).show();
			}
		});
		findViewById(R.id.zekr).setOnClickListener(this);
		findViewById(R.id.sokhanan).setOnClickListener(this);
		findViewById(R.id.apps).setOnClickListener(this);
		findViewById(R.id.trash).setOnClickListener(this);

		new LatestVersion(this).execute(UPDATE_URL);
	}

	/**
	 * Pack 0 is free; the full version opens every pack, and "pro" + tag opens packs 1 to 24.
	 */
	boolean isOpen(int tag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// For example, tag 7 opens with either the ProMODE flag or pro7. Tag 25, the last name,
		// fails tag < 25, so only the ProMODE flag opens it.
		return tag == 0 || sp.getBoolean(CyteTec.ProMODE, false)
				|| (tag < 25 && sp.getBoolean("pro" + tag, false));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zekr:
			startActivity(new Intent(this, Zekr.class));
			break;
		case R.id.sokhanan:
			startActivity(new Intent(this, Sokhanan.class));
			break;
		case R.id.apps:
			startActivity(new Intent(this, NotifiApp.class));
			break;
		case R.id.trash:
			new Trash(this).show();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens DialogExit instead of the default finish.
		new DialogExit(this).show();
	}
}
