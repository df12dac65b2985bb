/*
 * Lists the tracks of one category, plays a chosen track with a seek bar, and can make it the
 * default ringtone, notification or alarm sound. onCreate reads the url, folder and tag extras,
 * then picks a path by what exists in .AppFiles: list at once, unpack the saved zip, or download
 * it with DownloadTask, whose success leads to unpackZip. unpackZip ends in setData in its finally
 * block, which builds the list and button listeners. The single player mp, trackPath and the
 * Handler update loop tie playback, the seek bar and the sound buttons together; a failed download
 * or no network closes the activity.
 */
package ir.telvovio.besharatnia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ir.aminb.zangkhor.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Shows the track list of one category; on first use it downloads a zip of mp3 files to the .AppFiles
 * folder on external storage, unpacks it, then lists the tracks.
 */
public class download extends Activity {
	private static final int REQUEST_CODE_EDIT = 1;
	private ProgressDialog mProgressDialog;
	Button cut, sms, alarm;
	ToggleButton play;

	int pos;
	/**
	 * The one player of this screen; null until a track is tapped, and replaced on each tap.
	 */
	MediaPlayer mp;
	SeekBar progressBar;
	TextView title;
	/**
	 * folder comes from the "name" extra; name is folder + ".zip", the file name of the pack, and
	 * trackPath is the last track tapped.
	 */
	String trackPath, name, folder;
	String url;
	/**
	 * Picks the title array in setData; values outside 0 to 25 fall back to the free list.
	 */
	int tagID;
	ListAdapter adapter;
	ListView listView;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Built on the main thread, so mUpdateTimeTask runs there and may touch progressBar.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onBackPressed() {
		// Stops sound before leaving; onDestroy then releases the player.
		if (mp!=null&&mp.isPlaying())
			mp.stop();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The loop must go before release, or its next run would call getCurrentPosition on a
		// released player.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (mp != null)
			mp.release();
		super.onDestroy();
	}

	/**
	 * Used when there is no network or the download fails; it closes the screen without a message.
	 */
	private void finishThis() {
		if (mp!=null&&mp.isPlaying())
			mp.stop();
		this.finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dl);
		play = (ToggleButton) findViewById(R.id.play);
		title = (TextView) findViewById(R.id.textView1);
		cut = (Button) findViewById(R.id.cut);
		sms = (Button) findViewById(R.id.sms);
		alarm = (Button) findViewById(R.id.alarm);
		progressBar = (SeekBar) findViewById(R.id.barWeightSeek);

		// Listeners
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// The update loop's own setProgress calls also arrive here with fromUser false;
				// without the check the player would seek to its current position every 100 ms.
				if (fromUser)
					if (mp != null)
						mp.seekTo(progress);
			}
		});

		// The intent must carry extras; getExtras returns null when there are none, and the next
		// line would then throw.
		Bundle extras = getIntent().getExtras();
		url = extras.getString("url");
		folder = extras.getString("name");
		tagID = extras.getInt("mytagid");
		name = folder + ".zip";

		// The folder must exist before DownloadTask opens its output file inside it.
		SetupDefaultFolder();
		// Stays indeterminate until DownloadTask reports its first percentage.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog
				.setMessage("فایل در حال دانلود است...\nلطفاکمی شکیباباشید");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);

		// The first track, e.g. folder "x" gives ".AppFiles/x1.mp3", decides whether the pack is
		// already unpacked; track files are numbered from 1.
		File u = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/.AppFiles/" + folder + "1.mp3");
		if (u.exists()) {
			setData();
			System.out.println("Set Data");

		} else {
			System.out.println("ELSE ::: MP3 File not Exist");
			File g = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/.AppFiles/" + name);
			// A zip that is present but unpacked is unpacked again instead of downloaded again.
			if (g.exists()) {
				unpackZip(Environment.getExternalStorageDirectory().getPath()
						+ "/.AppFiles/", name);
				System.out.println("Unpack Zip");
			} else {
				System.out.println("Download File");
				DownloadFile();		
			}

		}
		// Checked starts the current player, unchecked pauses it; exceptions from a null or
		// not-ready player are swallowed, so toggling before a track is chosen does nothing.
		play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked)
					try {
						if (mp != null)
							mp.start();

					} catch (Exception e) {
					}
				else
					try {
						if (mp.isPlaying()) {
							if (mp != null)
								mp.pause();
						}
					} catch (Exception e) {
					}
			}
		});

	}

	/**
	 * Writes each zip entry into path under its entry name, returning true after all entries, or
	 * false on an IOException. Entries that resolve outside path are skipped. In either case the
	 * finally block calls setData, so the list appears even after a partial unpack. It runs on the
	 * UI thread both from onCreate and from onPostExecute.
	 */
	private boolean unpackZip(String path, String zipname) {
		InputStream is;
		ZipInputStream zis;
		try {
			is = new FileInputStream(path + zipname);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;

				String filename = ze.getName();
				File outFile = new File(path, filename);
				// The trailing separator stops a sibling such as ".AppFiles2/x" passing the prefix
				// test for ".AppFiles"; an entry "../x.mp3" resolves above the folder and is
				// skipped.
				String basePath = new File(path).getCanonicalPath() + File.separator;
				if (!outFile.getCanonicalPath().startsWith(basePath)) {
					zis.closeEntry();
					continue;
				}
				FileOutputStream fout = new FileOutputStream(outFile);

				// reading and writing
				while ((count = zis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
					byte[] bytes = baos.toByteArray();
					fout.write(bytes);
					baos.reset();
				}

				fout.close();
				zis.closeEntry();
			}

			zis.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			setData();
		}

	}

	/**
	 * Returns true as soon as any network reports CONNECTED, else false.
	 */
	public static boolean checkNetworkState(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = conMgr.getAllNetworkInfo();
		// With no networks reported the loop does not run and the result is false.
		for (NetworkInfo info : infos) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}

		}

		return false;

	}

	/**
	 * With a network, starts DownloadTask on url and ties cancelling the dialog to cancelling the
	 * task; without one, it closes the activity.
	 */
	private void DownloadFile() {

		if (checkNetworkState(getApplicationContext())) {
			final DownloadTask downloadTask = new DownloadTask(
					download.this);
			downloadTask.execute(url);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					downloadTask.cancel(true);
				}
			});
		} else {
			finishThis();
		}
	}

	private void SetupDefaultFolder() {
		// mkdir creates just this one level under the external storage root.
		File f = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/.AppFiles");
		if (!f.exists()) {
			f.mkdir();
			System.out.println("created a new folder");
		}

	}

	/**
	 * Downloads the zip to ".AppFiles/" + name while holding a partial wake lock. A null result means
	 * success; any other string is an error description.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Used only to reach PowerManager in onPreExecute.
		 */
		private Context context;
		/**
		 * Acquired in onPreExecute and released in onPostExecute, so the download keeps the CPU
		 * awake while the screen is off.
		 */
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// Only the first argument is used.
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// A non-200 reply returns before the zip file is created; onPostExecute then
				// closes the activity.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}
				// -1 when the server sends no length; no progress is then published and the dialog
				// stays indeterminate.
				int fileLength = connection.getContentLength();
				input = connection.getInputStream();
				output = new FileOutputStream(Environment
						.getExternalStorageDirectory().getPath()
						+ "/.AppFiles/" + name);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so this
					// null result does not start unpacking.
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// A zip cut off partway is deleted, so that a later start downloads it again.
				new File(Environment.getExternalStorageDirectory().getPath()
						+ "/.AppFiles/" + name).delete();
				return e.toString();
			} finally {
				// Runs on every path, closing the streams and the connection after success, error
				// or cancel.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The first update switches the dialog from spinning to a 0 to 100 bar.
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result:::" + result);
			// Released before the result is checked, so both branches free the lock.
			mWakeLock.release();
			mProgressDialog.dismiss();

			if (result != null) {

				finishThis();
			} else {

				// Unzip Downloaded ZipFILe
				unpackZip(Environment.getExternalStorageDirectory().getPath()
						+ "/.AppFiles/", name);
			}

		}

	}

	/**
	 * Chooses the title array by tagID and gives it with folder to ListAdapter, then wires the
	 * list and the three sound buttons. Title index i plays file folder + (i + 1) + ".mp3", so
	 * each array's order must match the file numbering.
	 */
	private void setData() {
		String[] titles;
		switch (tagID) {
		case 0:
			titles = getResources().getStringArray(R.array.array_free);
			break;
		case 1:
			titles = getResources().getStringArray(R.array.array_piano);
			break;
		case 2:
			titles = getResources().getStringArray(R.array.array_gitar);
			break;
		case 3:
			titles = getResources().getStringArray(R.array.array_ringtone);
			break;
		case 4:
			titles = getResources().getStringArray(R.array.array_romantic);
			break;
		case 5:
			titles = getResources().getStringArray(R.array.array_sms);
			break;
		case 6:
			titles = getResources().getStringArray(R.array.array_molayem);
			break;
		case 7:
			titles = getResources().getStringArray(R.array.array_sedodi);
			break;

		case 8:
			titles = getResources().getStringArray(R.array.array_abaseman);
			break;
		case 9:
			titles = getResources().getStringArray(R.array.array_birds);
			break;
		case 10:
			titles = getResources().getStringArray(R.array.array_flute);
			break;

		case 11:
			titles = getResources().getStringArray(R.array.array_funny);
			break; 
		case 12:
			titles = getResources().getStringArray(R.array.array_sazmusighi);
			break; 
		case 13:
			titles = getResources().getStringArray(R.array.array_iphone);
			break;
		case 14:
			titles = getResources().getStringArray(R.array.array_love);
			break;
		case 15:
			titles = getResources().getStringArray(R.array.array_naeis);
			break;

		case 16:
			titles = getResources().getStringArray(R.array.array_nokia);
			break;
		case 17:
			titles = getResources()
					.getStringArray(R.array.array_nremix);
			break;
		case 18:
			titles = getResources().getStringArray(R.array.array_techno);
			break;
		case 19:
			titles = getResources().getStringArray(R.array.array_bakhtiyari);
			break; 
		case 20:
			titles = getResources()
					.getStringArray(R.array.array_balochi);
			break;
		case 21:
			titles = getResources().getStringArray(R.array.array_bandari);
			break;
		case 22:
			titles = getResources().getStringArray(R.array.array_iturki);
			break;
			
		case 23:
			titles = getResources().getStringArray(R.array.array_gilaki);
			break; 
		case 24:
			titles = getResources()
					.getStringArray(R.array.array_pasha);
			break; 
		case 25:
			titles = getResources()
					.getStringArray(R.array.array_moharram);
			break; 
		default:
			titles = getResources().getStringArray(R.array.array_free);
			break;
		}
		// folder is passed along so the adapter works on the same category as the file paths built
		// below.
		adapter = new ListAdapter(this,titles, folder);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Releases the previous player and its progress loop before creating a new one, so
				// only one track plays at a time.
				if (mp != null) {
					mHandler.removeCallbacks(mUpdateTimeTask);
					mp.stop();
					mp.release();
					mp = null;
					play.setChecked(false);
					title.setText("");
				}
				// mp is null here, so the toggle's listener does nothing; playback starts below.
				play.setChecked(true);

				try {

					pos = position;
					// Position 2 in folder "x" gives ".AppFiles/x3.mp3".
					trackPath = Environment.getExternalStorageDirectory().getPath()
							+ "/.AppFiles/" + folder + (position + 1) + ".mp3";
					// MediaPlayer.create returns null if the file cannot be opened. start() then
					// throws, and the catch turns the play toggle off.
					mp = MediaPlayer.create(parent.getContext(), Uri.parse(trackPath));
					mp.start();
					title.setText(titles[position]);

					// Duration is in milliseconds, the same unit as getCurrentPosition and seekTo,
					// so it serves as the seek bar maximum.
					int totalDuration = mp.getDuration();
					progressBar.setProgress(0);
					progressBar.setMax(totalDuration);
					progressBar.setIndeterminate(false);
					// Starts the loop only after mp exists, since each run reads mp.
					updateProgressBar();

				} catch (Exception e) {
					play.setChecked(false);
				}

			}	 


		});
		cut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Target 1 makes the tapped track the ringtone; nothing happens before a track is
				// tapped.
				setTOring(1, trackPath);

			}
		});
		sms
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Target 2 makes it the notification sound.
						setTOring(2, trackPath);

					}
				});
		alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Target 3 makes it the alarm sound.
				setTOring(3, trackPath);

			}
		});

	}

	/**
	 * Starts the 100 ms update loop of the track just started; the next track's tap and onDestroy
	 * remove it.
	 */
	public void updateProgressBar() {
		// The first run comes after 100 ms; mUpdateTimeTask then reposts itself.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Reads mp on each run, so callers must remove this task before releasing or nulling
			// mp, as the item click and onDestroy do.
			int currentDuration = mp.getCurrentPosition();
			progressBar.setProgress(currentDuration);
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * target is 1 ringtone, 2 notification or 3 alarm. It adds the file at url to
	 * MediaStore, then sets it as the system default. url is trackPath, which stays null until a
	 * track is chosen; until then the buttons do nothing.
	 */
	private void setTOring(int target, String url) {
		if (url == null)
			return;
		final File k = new File(url);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, k
				.getAbsolutePath());

		// Title, artist, size and duration are constants written for every file, not values read
		// from it.
		values.put(MediaStore.MediaColumns.TITLE, "rings");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.ARTIST, "rings");

		values.put(MediaStore.MediaColumns.SIZE, 215454);
		values.put(MediaStore.Audio.Media.DURATION, 230);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Picks the internal or external audio table by the path, so the insert and the lookup
		// below use the same table.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(k
				.getAbsolutePath());

		// insert returns null when the path is already in MediaStore; its row is then the sound.
		Uri newUri = getApplicationContext().getContentResolver().insert(uri,
				values);
		if (newUri == null) {
			Cursor row = getApplicationContext().getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + "=?", new String[] { k.getAbsolutePath() }, null);
			// If neither the insert nor the lookup finds a row, newUri stays null and that null is
			// passed as the new default below.
			if (row != null && row.moveToFirst())
				newUri = ContentUris.withAppendedId(uri, row.getLong(0));
			if (row != null)
				row.close();
		}

		// A target other than 1, 2 or 3 leaves the MediaStore row in place and sets no default.
		switch (target) {
		case 1:
			RingtoneManager.setActualDefaultRingtoneUri(download.this,
					RingtoneManager.TYPE_RINGTONE, newUri);
			Toast.makeText(getApplicationContext(),
					"این آهنگ برای زنگ گوشی انتخاب شد", Toast.LENGTH_SHORT).show();
			break;

		case 2:
			RingtoneManager.setActualDefaultRingtoneUri(download.this,
					RingtoneManager.TYPE_NOTIFICATION, newUri);
			Toast.makeText(getApplicationContext(),
					"این آهنگ برای پیام واعلان ها انتخاب شد.", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			RingtoneManager.setActualDefaultRingtoneUri(download.this,
					RingtoneManager.TYPE_ALARM, newUri);
			Toast.makeText(getApplicationContext(),
					"این آهنگ برای آلارم ساعت انتخاب شد.", Toast.LENGTH_SHORT).show();
			break;

		}

	}

}
