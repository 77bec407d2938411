/*
 * Finds the audio for one reciter and sura named in the starting intent, then plays a saved copy,
 * downloads one, or streams from the network. onCreate builds file_url from rec_num and sora_num.
 * onStart checks the storage permission and calls ExistsCheck, which picks a re-download, a choice
 * dialog, the Connection screen when offline, or the local file. DownloadFileFromURL writes into
 * the stream that onCreateDialog opens, and its progress update at 100 percent calls ThePlayer.
 * ThePlayer hands file_url to MainActivity.Path, starts the player screen and closes this one.
 */
package com.prirazo.almoshaf_mo3lem;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class Player extends Activity {

	Intent data;
	/**
	 * rec_num selects the base URL; sora_num goes into both the remote URL and the local file
	 * name.
	 */
	int sora_num, rec_num;
	String rec_name, sora_name, re_link;

	/**
	 * Read by the background task and closed by the progress dialog's cancel listener on the main
	 * thread.
	 */
	private BufferedInputStream input;
	/**
	 * Opened in onCreateDialog rather than in the task, so it exists before doInBackground writes
	 * to it.
	 */
	private FileOutputStream output;

	private String FirstAlert = "هل تريد تحميل الملف للإستماع إليه دائما حتى بدون الإتصال بالإنترنت أم تفضل السماع مباشرة من الإنترنت ؟";
	private String Download = "تحميل";
	private String Direct = "الإستماع  من الإنترنت";

	public static final int progress_bar_type = 0;
	private ProgressDialog pDialog;
	/**
	 * Static, so it keeps its value across Player instances; it holds a remote URL until a saved
	 * or found file replaces it with a local path.
	 */
	private static String file_url;
	/**
	 * status is true when the user chose to download, so that completion plays the file. IfEnd is
	 * set at 99 percent so a later cancel is not treated as an abort. IfCancel stops the read loop
	 * and suppresses the failure handling in onPostExecute.
	 */
	boolean status = false, IfEnd = false, IfCancel = false;

	private File OutputFile;

	protected static File ThisFile;

	TextView rec_title, sora_title;

	/**
	 * Set only when an already saved file is played.
	 */
	static boolean status2 = false;
	private boolean isWriteGranted=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player1);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(wmlp);

		// Get Values
		data = getIntent();
		// getExtras() is used without a null check, so the intent must carry extras; a missing
		// rec_num or sora_num reads as 0.
		rec_num = data.getExtras().getInt("rec_num");
		rec_name = data.getExtras().getString("rec_name");

		sora_num = data.getExtras().getInt("sora_num");
		sora_name = data.getExtras().getString("sora_name");

		rec_title = (TextView) findViewById(R.id.name_now);
		// This text also becomes part of the saved file name, so the displayed reciter name and
		// the file on disk stay tied.
		rec_title.setText(rec_name);

		sora_title = (TextView) findViewById(R.id.sora_name);
		sora_title.setText(sora_name);
		// rec_num picks the reciter's base URL. A value above 5 leaves file_url unchanged from the
		// previous run, and on first use that leaves it null.
		if (rec_num == 0) {
			re_link = "http://download.quran.islamway.net/quran3/266/";
			// Sura numbers below 100 get one extra "0": sura 45 gives "045.mp3", while sura 112
			// gives "112.mp3".
			if (sora_num < 100) {
				re_link += "0";
			}
			file_url = re_link + sora_num + ".mp3";

		} else if (rec_num == 1) {
			re_link = "http://islam-call.com/uploads/Quran/0548/";

			if (sora_num < 100) {
				re_link += "0";
			}

			// Only this reciter adds "L" before the extension, for example "045L.mp3".
			file_url = re_link + sora_num + "L.mp3";
		} else if (rec_num == 2) {
			re_link = "http://download.quran.islamway.net/quran3/210/";

			if (sora_num < 100) {
				re_link += "0";
			}
			file_url = re_link + sora_num + ".mp3";
		} else if (rec_num == 3) {
			re_link = "http://download.quran.islamway.net/quran3/272/";

			if (sora_num < 100) {
				re_link += "0";
			}
			file_url = re_link + sora_num + ".mp3";
		} else if (rec_num == 4) {
			re_link = "http://download.quran.islamway.net/quran3/304/";

			if (sora_num < 100) {
				re_link += "0";
			}
			file_url = re_link + sora_num + ".mp3";
		} else if (rec_num == 5) {
			re_link = "http://download.quran.islamway.net/quran3/737/";

			if (sora_num < 100) {
				re_link += "0";
			}
			file_url = re_link + sora_num + ".mp3";
		}

		UI_Listener();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The permission is checked again on every start, so returning from the system permission
		// dialog repeats the check. A download under way is left to finish.
		isWriteGranted=isStoragePermissionGranted();
		// A non-null pDialog means a download dialog already exists for this instance, so
		// ExistsCheck is not started again.
		if(isWriteGranted && pDialog == null){
			try {
				ExistsCheck();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// The dialog can't be dismissed except by its button, which requests write access with
			// request code 1; the answer arrives in onRequestPermissionsResult.
			new AlertDialog.Builder(this).setTitle("عذراً").setCancelable(false)
					.setMessage("يجب اعطاء صلاحيه للتطبيق للوصول الى ذاكره الجهاز")
					.setPositiveButton("حسناً", new Dialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							ActivityCompat.requestPermissions(Player.this,
									new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},1);
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}

	/**
	 * The local path is Almo3lem/<reciter title>_<sura>.mp3 under external storage, with no zero
	 * padding: sura 2 gives "_2.mp3". This must match the path built in onCreateDialog and
	 * onProgressUpdate.
	 */
	@SuppressLint("NewApi")
	public void ExistsCheck() throws IOException{
		File Mp3File = new File(Environment.getExternalStorageDirectory()
				+ "/Almo3lem/" + rec_title.getText() + "_" + sora_num + ".mp3");
		
		ThisFile = Mp3File;
		
		// A re-download requested from MainActivity wins even if the file exists. The three
		// MainActivity fields are reset so the next Player start doesn't download again.
		if (MainActivity.isReDownloadBtn) {
			status = true;
			new DownloadFileFromURL().execute(file_url);
			MainActivity.isReDownloadBtn = false;
			MainActivity.sora_nameMain = null;
			MainActivity.Choosen = 0;
		} else {

			if (!Mp3File.exists()) {
				if (MainActivity.Online) {
					AlertDialog ChoiceDialog = new AlertDialog.Builder(this)
							.setMessage(FirstAlert)
							.setCancelable(true)
							.setPositiveButton(Download,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											status = true;
											new DownloadFileFromURL()
													.execute(file_url);
										}
									})
							.setNegativeButton(Direct,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											status = false;
											ThePlayer();
											dialog.dismiss();
										}
									}).show();
					// Touches outside are ignored, but the back key cancels the dialog, and that
					// closes this screen.
					ChoiceDialog.setCanceledOnTouchOutside(false);
					ChoiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
				}else startActivity(new Intent(Player.this, Connection.class));
			} else {
				status2 = true;
				// file_url now points to the local file, so ThePlayer publishes a path instead of
				// a URL.
				file_url = Mp3File.toString();
				ThePlayer();
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The audio location reaches the player only through MainActivity.Path; the intent carries
	 * just the title.
	 */
	public void ThePlayer() {
		 Intent i = new Intent(this,
		 AndroidBuildingMusicPlayerActivity.class);
		  i.putExtra("Title", sora_name);
		  startActivity(i);

		MainActivity.Path = file_url;

		finish();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case progress_bar_type:
			pDialog = new ProgressDialog(this);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setMessage("جاري التحميل ,, يرجى الإنتظار");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(true);
			pDialog.show();
			OutputFile = new File(Environment.getExternalStorageDirectory()
					+ "/Almo3lem/" + rec_title.getText() + "_" + sora_num
					+ ".mp3");

			// The folder must exist before the output stream can be opened
			OutputFile.getParentFile().mkdirs();
			try {
				// If opening fails, output stays null, the first write in doInBackground throws,
				// and the catch there turns this into an error result.
				output = new FileOutputStream(OutputFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					// A cancel before the end deletes the partial file, sets IfCancel so the read
					// loop stops, closes both streams and leaves. The cancel issued at 100 percent
					// is skipped here because IfEnd is already true.
					if (!IfEnd) {
						Toast.makeText(Player.this, "يجب تحميل الملف كاملاً",
								Toast.LENGTH_LONG).show();
						OutputFile.delete();
						IfCancel = true;
						try {
							output.flush();
							output.close();
							input.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}
				}
			});

			return pDialog;
		default:
			return null;
		}
	}

	/**
	 * Back finishes the screen; every key-up is reported as handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	/**
	 * Background download: onPreExecute shows the dialog and opens output, doInBackground copies
	 * the response into it, and onProgressUpdate drives the dialog and starts playback when it
	 * reaches 100.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress dialog, which also opens output, before the background read
			// starts.
			showDialog(progress_bar_type);
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				input = new BufferedInputStream(url.openStream(), 8192);

				// Make sure the download folder exists
				File Dir = new File(Environment.getExternalStorageDirectory()
						+ "/Almo3lem/");
				if (!Dir.exists()) {
					Dir.mkdirs();
				}

				byte data[] = new byte[1024];
				long total = 0;
				boolean ifBreak = false;
				while ((count = input.read(data)) != -1) {

					// The flag is checked after each 1 KB read, so a cancel can still let one more
					// chunk be read but not written.
					if (IfCancel) {
						break;
					}
					total += count;
					// writing data to file
					output.write(data, 0, count);

					// publishing the progress....
					// After this onProgressUpdate will be called
					if (lenghtOfFile > 0)
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));

				}

				// flushing output
				if (!ifBreak) {
					output.flush();

					// closing streams
					output.close();
					input.close();
					// Without a length there is no percentage, so completion is published here.
					if (lenghtOfFile < 0 && !IfCancel)
						publishProgress("100");
				}

			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				try {
					if (input != null) input.close();
					if (output != null) output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// A non-null result marks the download as failed for onPostExecute.
				return e.toString();
			}

			return null;
		}

		/**
		 * A failed download deletes the partial file, tells the user and closes the screen
		 * */
		@Override
		protected void onPostExecute(String error) {
			// A user cancel is skipped here because the cancel listener has already deleted the
			// file and finished.
			if (error != null && !IfCancel) {
				OutputFile.delete();
				pDialog.dismiss();
				Toast.makeText(Player.this, "تعذر تحميل الملف", Toast.LENGTH_LONG).show();
				finish();
			}
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage

			pDialog.setProgress(Integer.parseInt(progress[0]));

			// Reaching 99 marks the download as complete before the cancel at 100 fires the cancel
			// listener.
			if (pDialog.getProgress() >= 99)
				IfEnd = true;

			if (pDialog.getProgress() == 100) {
				Toast.makeText(Player.this, "تم التحميل", Toast.LENGTH_SHORT)
						.show();
				// Only a download the user started leads to playback; file_url switches to the
				// saved path first.
				if (status) {
					file_url = Environment.getExternalStorageDirectory()
							+ "/Almo3lem/" + rec_title.getText() + "_"
							+ sora_num + ".mp3";
					ThePlayer();
				}
				pDialog.cancel();
			}

		}

	}

	@Override
	public void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Called at the end of onCreate; its body is empty.
	 */
	void UI_Listener() {

	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean isStoragePermissionGranted() {
		// Runtime permission checks exist only from API 23; below that the permission comes with
		// installation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
					== PackageManager.PERMISSION_GRANTED) {
				Log.v("Permission", "Permission is granted");
				return true;
			} else {

				Log.v("Permission", "Permission is revoked");
				return false;
			}
		} else { //permission is automatically granted on sdk<23 upon installation

			Log.v("Permission", "Permission is granted");
			return true;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);


		// The single permission requested in onStart; an interrupted request gives no result.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			//resume tasks needing this permission
			Log.v("Permission","Permission: "+permissions[0]+ "was "+grantResults[0]);
			try {
				ExistsCheck();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			finish();
		}
	}

}
