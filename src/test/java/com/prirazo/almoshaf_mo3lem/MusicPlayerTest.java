/*
 * Robolectric tests of the music screen: it plays MainActivity.Path through a shadow MediaPlayer,
 * toggles pause, and carries out each Options button once it is resumed. Setup selects reciter 3
 * and الفجر and registers media for the path so that the shadow player can prepare it. choose
 * drives the round trip through Options by hand, and each test checks the effect on MainActivity's
 * static selection or on the next started activity.
 */
package com.prirazo.almoshaf_mo3lem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	private static final String PATH = "/sdcard/Almo3lem/القارئ 3_89.mp3";

	@Before
	public void playingAlFajr() {
		MainActivity.Path = PATH;
		MainActivity.Choosen = 3;
		MainActivity.sora_nameMain = "الفجر";
		MainActivity.isReDownloadBtn = false;
		// Clearing the static player makes onCreate create a fresh MediaPlayer, so no state from
		// an earlier test carries over; OptionBtnNum 0 means no option is pending.
		AndroidBuildingMusicPlayerActivity.mp = null;
		AndroidBuildingMusicPlayerActivity.OptionBtnNum = 0;
		// ShadowMediaPlayer must have media info for a data source before it can prepare it; here
		// the media is 60000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private ActivityController<AndroidBuildingMusicPlayerActivity> play() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(),
				AndroidBuildingMusicPlayerActivity.class).putExtra("Title", "الفجر");
		ActivityController<AndroidBuildingMusicPlayerActivity> player =
				buildActivity(AndroidBuildingMusicPlayerActivity.class, i).setup();
		// Idling runs the onPrepared callback that prepareAsync posted, so playback has already
		// started when play returns.
		shadowOf(getMainLooper()).idle();
		return player;
	}

	/** Presses one button of Options opened from the music player, then brings the player back. */
	private AndroidBuildingMusicPlayerActivity choose(int button) {
		ActivityController<AndroidBuildingMusicPlayerActivity> player = play();
		player.get().findViewById(R.id.options).performClick();
		Intent options = shadowOf(player.get()).getNextStartedActivity();
		// The player is paused and stopped as it would be behind Options, so the later restart and
		// resume run onResume with the code Options left.
		player.pause().stop();
		ActivityController<Options> menu = buildActivity(Options.class, options).setup();
		menu.get().findViewById(button).performClick();
		assertTrue(menu.get().isFinishing());
		menu.pause().stop().destroy();
		player.restart().resume();
		assertEquals(0, AndroidBuildingMusicPlayerActivity.OptionBtnNum);
		return player.get();
	}

	private static int drawableOf(ImageButton button) {
		// getCreatedFromResId gives the resource the drawable came from, which shows which icon
		// setImageResource last set.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsThePathAndTogglesPause() {
		AndroidBuildingMusicPlayerActivity player = play().get();
		assertEquals("الفجر", ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
		assertEquals(DataSource.toDataSource(PATH),
				shadowOf(AndroidBuildingMusicPlayerActivity.mp).getDataSource());
		assertTrue(AndroidBuildingMusicPlayerActivity.mp.isPlaying());

		ImageButton btnPlay = (ImageButton) player.findViewById(R.id.btnPlay);
		assertEquals(R.drawable.btn_pause, drawableOf(btnPlay));
		btnPlay.performClick();
		assertFalse(AndroidBuildingMusicPlayerActivity.mp.isPlaying());
		assertEquals(R.drawable.btn_play, drawableOf(btnPlay));
		btnPlay.performClick();
		assertTrue(AndroidBuildingMusicPlayerActivity.mp.isPlaying());
		assertEquals(R.drawable.btn_pause, drawableOf(btnPlay));
	}

	@Test
	public void reDownloadStartsPlayerAgainForTheSelection() {
		assertTrue(choose(R.id.Option_ReDownload).isFinishing());
		assertTrue(MainActivity.isReDownloadBtn);

		// The new MainActivity resumes with isReDownloadBtn, Choosen 3 and الفجر still set, so it
		// starts Player at once: rec_num is 3 - 1 = 2 and sora_num is 78 + 11 = 89.
		MainActivity main = buildActivity(MainActivity.class).setup().get();
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(Player.class.getName(), again.getComponent().getClassName());
		assertEquals(2, again.getIntExtra("rec_num", -1));
		assertEquals(89, again.getIntExtra("sora_num", -1));
	}

	@Test
	public void rateOpensTheStorePage() {
		Intent store = shadowOf(choose(R.id.Option_Rate)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.prirazo.almoshaf_mo3lem"), store.getData());
	}

	@Test
	public void soarAndRecitersGoBackToTheirList() {
		assertTrue(choose(R.id.Option_Soar).isFinishing());
		assertEquals(null, MainActivity.sora_nameMain);
		buildActivity(MainActivity.class).setup();
		// A chosen reciter with sora_nameMain null opens the sura list of 37 entries; Choosen 0
		// then opens the reciter list of 6 entries.
		assertEquals(37, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

		assertTrue(choose(R.id.Option_reciters).isFinishing());
		assertEquals(0, MainActivity.Choosen);
		buildActivity(MainActivity.class).setup();
		assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void exitStopsAndClearsDownToMainActivity() {
		AndroidBuildingMusicPlayerActivity player = choose(R.id.Option_exit);
		assertTrue(player.isFinishing());
		assertFalse(AndroidBuildingMusicPlayerActivity.mp.isPlaying());
		Intent exit = shadowOf(player).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("Exit", false));
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void readShowsThePageOfThePlayingSura() {
		Intent read = shadowOf(choose(R.id.option_read)).getNextStartedActivity();
		Read page = buildActivity(Read.class, read).setup().get();
		// الفجر sits at index 11 of Soar_list, so Read adds 1 and loads page sora12.
		assertEquals("file:///android_res/drawable/sora12.png",
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
