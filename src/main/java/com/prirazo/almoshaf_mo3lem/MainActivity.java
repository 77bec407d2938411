package com.prirazo.almoshaf_mo3lem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Arrays;

/**
 * Launcher: picks a reciter, then a sura, and hands both to Player. Holds the selection and the
 * connection state that the other screens read and write.
 */
public class MainActivity extends Activity {

	public static boolean Online, isReDownloadBtn;
	public static String Path, sora_nameMain;
	/** The chosen reciter counted from 1; 0 means none is chosen. */
	public static int Choosen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Connection and the Exit option clear the stack down to here with "Exit", closing the app.
		if (getIntent().getBooleanExtra("Exit", false)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		Button rec_list = (Button) findViewById(R.id.rec_list_home);
		rec_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecitersList();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Read again on every resume. No active network gives null, which counts as offline.
		Online = info != null && info.isConnected();

		// After ReDownload the same reciter and sura are replayed. The position is found again
		// from the saved sura name.
		if (isReDownloadBtn && Choosen != 0 && sora_nameMain != null) {
			StartPlayer(Arrays.asList(getResources().getStringArray(R.array.Soar_list))
					.indexOf(sora_nameMain));
		} else if (Choosen == 0) {
			RecitersList();
		} else if (sora_nameMain == null) {
			SoarList();
		}
	}

	void RecitersList() {
		new AlertDialog.Builder(this).setTitle(R.string.rec_list)
				.setItems(R.array.Reciters_names, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which counts from 0. Adding 1 keeps 0 free to mean that no reciter is
						// chosen.
						Choosen = which + 1;
						// A new reciter always asks for the sura again.
						sora_nameMain = null;
						SoarList();
					}
				}).show();
	}

	void SoarList() {
		new AlertDialog.Builder(this)
				.setItems(R.array.Soar_list, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sora_nameMain = getResources().getStringArray(R.array.Soar_list)[which];
						StartPlayer(which);
					}
				}).show();
	}

	/** Starts Player for the chosen reciter and the sura at this position of the list. */
	void StartPlayer(int position) {
		Intent i = new Intent(this, Player.class);
		// rec_num counts from 0 again, so Choosen 3 gives 2.
		i.putExtra("rec_num", Choosen - 1);
		i.putExtra("rec_name", getResources().getStringArray(R.array.Reciters_names)[Choosen - 1]);
		// The list starts at sura 78, so position 11 gives 89, الفجر.
		i.putExtra("sora_num", 78 + position);
		i.putExtra("sora_name", getResources().getStringArray(R.array.Soar_list)[position]);
		startActivity(i);
	}
}
