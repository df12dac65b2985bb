/*
 * Lists the titles from R.array.titles and opens DialogAbout for the tapped row.
 */
package ir.telvovio.besharatnia;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ir.aminb.zangkhor.R;

/**
 * The author's other apps; tapping one shows it in DialogAbout.
 */
public class NotifiApp extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row,
				getResources().getStringArray(R.array.titles)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position is the only thing passed, so DialogAbout depends on the order of
		// R.array.titles.
		new DialogAbout(this, position).show();
	}
}
