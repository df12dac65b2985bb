package ir.telvovio.besharatnia;

import android.content.Context;
import android.widget.ArrayAdapter;

import ir.aminb.zangkhor.R;

/**
 * One row a track title of the pack whose files start with folder.
 */
public class ListAdapter extends ArrayAdapter<String> {

	String folder;

	public ListAdapter(Context context, String[] titles, String folder) {
		// Without a field id, ArrayAdapter needs R.layout.row to be a TextView at its root.
		super(context, R.layout.row, titles);
		this.folder = folder;
	}
}
