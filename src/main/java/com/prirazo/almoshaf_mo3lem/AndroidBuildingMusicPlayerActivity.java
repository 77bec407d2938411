/*
 * Plays the file or URL in MainActivity.Path through one MediaPlayer kept in a static field, so
 * each new instance reuses and resets the player left by the last one. onCreate prepares it
 * asynchronously and starts it once it is ready, and the play button toggles pause. Options writes
 * a code into OptionBtnNum; onResume runs when this screen returns, acts on the code and clears it
 * to 0.
 */
package com.prirazo.almoshaf_mo3lem;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;

/**
 * Plays MainActivity.Path, a saved file or a stream URL, and acts on the button chosen in Options
 * once it is back at the front.
 */
public class AndroidBuildingMusicPlayerActivity extends Activity {

	public static MediaPlayer mp;
	public static int OptionBtnNum;

	ImageButton btnPlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player);
		((TextView) findViewById(R.id.songTitle)).setText(getIntent().getStringExtra("Title"));
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mp.isPlaying()) {
					mp.pause();
					btnPlay.setImageResource(R.drawable.btn_play);
				} else {
					mp.start();
					btnPlay.setImageResource(R.drawable.btn_pause);
				}
			}
		});
		Button options = (Button) findViewById(R.id.options);
		options.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AndroidBuildingMusicPlayerActivity.this, Options.class));
			}
		});

		if (mp == null) mp = new MediaPlayer();
		// setDataSource is only allowed in the idle state, and a reused player may still be
		// playing the previous sura, so it is reset first.
		mp.reset();
		try {
			mp.setDataSource(MainActivity.Path);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The listener is set before prepareAsync so that the ready callback is not missed;
		// preparing asynchronously keeps a stream URL from blocking the screen.
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer player) {
				player.start();
				btnPlay.setImageResource(R.drawable.btn_pause);
			}
		});
		mp.prepareAsync();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Codes as Options sets them: 1 ReDownload, 2 Rate, 3 Soar, 4 Reciters, 5 Exit, 6 Read.
		switch (OptionBtnNum) {
		case 1:
			// MainActivity's onResume sees this flag with the reciter and sura still set, and
			// starts Player again for the same pair.
			MainActivity.isReDownloadBtn = true;
			finish();
			break;
		case 2:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName())));
			break;
		case 3:
			MainActivity.sora_nameMain = null;
			finish();
			break;
		case 4:
			MainActivity.Choosen = 0;
			finish();
			break;
		case 5:
			mp.stop();
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Exit", true);
			startActivity(intent);
			finish();
			break;
		case 6:
			startActivity(new Intent(this, Read.class).putExtra("Title",
					getIntent().getStringExtra("Title")));
			break;
		}
		// Cleared so the action runs only once; otherwise every later resume, such as coming back
		// from the store or from Read, would repeat it.
		OptionBtnNum = 0;
	}
}
