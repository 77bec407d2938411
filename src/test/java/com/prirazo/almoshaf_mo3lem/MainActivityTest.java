/*
 * Robolectric tests of the launcher: picking a reciter and then a sura from the two dialogs, the
 * Exit intent that closes it, and the Online flag read from the active network. The selection
 * lives in static fields, so each test starts from a cleared state.
 */
package com.prirazo.almoshaf_mo3lem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * These fields are static and outlive each activity, so without this reset one test's picks
	 * would leak into the next.
	 */
	@Before
	public void clearSelection() {
		MainActivity.Choosen = 0;
		MainActivity.sora_nameMain = null;
		MainActivity.isReDownloadBtn = false;
		MainActivity.Online = false;
	}

	@Test
	public void startPicksReciterThenSuraAndStartsPlayer() {
		MainActivity main = buildActivity(MainActivity.class).setup().get();
		// With nothing chosen, onResume opens the reciter list; item 2 sets Choosen to 3 and opens
		// the sura list, and item 11 of that list starts Player.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);

		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(Player.class.getName(), player.getComponent().getClassName());
		assertEquals(2, player.getIntExtra("rec_num", -1));
		assertEquals("القارئ 3", player.getStringExtra("rec_name"));
		// sora_num is 78 plus the list position, so 78 + 11 = 89, and rec_num is Choosen - 1 = 2.
		assertEquals(89, player.getIntExtra("sora_num", -1));
		assertEquals("الفجر", player.getStringExtra("sora_name"));
	}

	@Test
	public void exitButtonClearsDownToMainActivityWhichFinishes() {
		Connection connection = buildActivity(Connection.class).setup().get();
		connection.findViewById(R.id.exit_con).performClick();

		Intent exit = shadowOf(connection).getNextStartedActivity();
		assertTrue(connection.isFinishing());
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("Exit", false));
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Built from that intent, MainActivity finds the Exit extra and finishes in onCreate.
		assertTrue(buildActivity(MainActivity.class, exit).setup().get().isFinishing());
	}

	@Test
	public void onlineFollowsTheActiveNetwork() {
		buildActivity(MainActivity.class).setup();
		assertTrue(MainActivity.Online);

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, info is null and Online becomes false.
		shadowOf(manager).setActiveNetworkInfo(null);
		buildActivity(MainActivity.class).setup();
		assertFalse(MainActivity.Online);
	}
}
