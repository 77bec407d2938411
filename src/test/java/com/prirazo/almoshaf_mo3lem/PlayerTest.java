/*
 * Robolectric tests of Player, the screen between picking a sura and playing it, run against a
 * local HTTP server. Setup writes reciter 1's sura 78 as seeded random bytes under a temporary
 * folder, serves that folder, and points the JVM's HTTP proxy at the server so that download
 * requests reach it with their URLs unchanged. start goes through MainActivity's dialogs as a user
 * would. The tests then check a saved file, a download, a stream, a cancel, a failure, no network,
 * the storage permission and a re-download; each case ends in the music screen or with Player
 * finishing.
 */
package com.prirazo.almoshaf_mo3lem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import audiohosts.AudioHostServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

	@Rule
	public TemporaryFolder hosts = new TemporaryFolder();

	private HttpServer server;
	private ActivityController<Player> controller;
	/**
	 * 1 << 20 = 1,048,576 bytes; the tests compare the saved file's length against this to know
	 * the download is complete.
	 */
	private byte[] sura78 = new byte[1 << 20];

	@Before
	public void serveTheAudioHosts() throws Exception {
		// Seed 78 gives the same bytes on every run.
		new Random(78).nextBytes(sura78);
		// The server maps the request path onto this folder, so this file answers
		// /quran3/266/078.mp3, which the download tests expect Player to request for reciter 1 and
		// sura 78.
		File file = new File(hosts.getRoot(), "quran3/266/078.mp3");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), sura78);
		server = AudioHostServer.start(hosts.getRoot(), 0);
		System.setProperty("http.proxyHost", "localhost");
		// Port 0 lets the server take a free port, which is read back here to become the proxy
		// port.
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());

		// Granted by default so that only the permission test meets the request for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		MainActivity.isReDownloadBtn = false;
	}

	@After
	public void stopTheAudioHosts() {
		// Cleared so that plain HTTP in later tests in this JVM goes direct again.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** Starts Player as MainActivity does once this reciter (from 1) and sura are picked. */
	private Player start(int reciter, int sura) {
		MainActivity.Choosen = reciter;
		MainActivity.sora_nameMain = null;
		MainActivity main = buildActivity(MainActivity.class).setup().get();
		// With Choosen set and no sura, MainActivity's onResume opens the sura list at once; the
		// list starts at sura 78, so item sura - 78 picks the sura, for example item 2 for 80.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sura - 78);
		controller = buildActivity(Player.class, shadowOf(main).getNextStartedActivity()).setup();
		return controller.get();
	}

	private static File saved(String name) {
		// Saved files are named after the reciter's name and the sura number, as in القارئ
		// 1_78.mp3 under Almo3lem.
		return new File(Environment.getExternalStorageDirectory(), "Almo3lem/" + name);
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls up to 2000 times at 10 ms each, about 20 seconds in all, idling the main looper
		// each time so that the download's callbacks on it can run.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void assertPlays(Player player, String path) {
		Intent music = shadowOf(player).getNextStartedActivity();
		assertEquals(AndroidBuildingMusicPlayerActivity.class.getName(), music.getComponent().getClassName());
		assertEquals(player.sora_name, music.getStringExtra("Title"));
		assertEquals(path, MainActivity.Path);
		assertTrue(player.isFinishing());
	}

	@Test
	public void savedFileIsPlayedAtOnce() throws Exception {
		File file = saved("القارئ 1_78.mp3");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1 });
		assertPlays(start(1, 78), file.toString());
	}

	@Test
	public void downloadSavesTheFileAndPlaysIt() throws Exception {
		final Player player = start(1, 78);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("تحميل", choice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("الإستماع  من الإنترنت", choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);

		final File file = saved("القارئ 1_78.mp3");
		waitUntil(() -> player.isFinishing() && file.length() == sura78.length);
		assertArrayEquals(sura78, Files.readAllBytes(file.toPath()));
		assertEquals("تم التحميل", ShadowToast.getTextOfLatestToast());
		assertPlays(player, file.toString());
	}

	@Test
	public void comingBackDuringTheDownloadLetsItFinish() throws Exception {
		final Player player = start(1, 78);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// runOneTask runs only the first posted task, so the download is still in progress when
		// the activity is paused and resumed; the test expects resuming neither to restart nor to
		// finish it, and only one music screen to start.
		shadowOf(getMainLooper()).runOneTask();
		controller.pause().stop().restart().resume();
		assertNull(shadowOf(player).getNextStartedActivity());
		assertFalse(player.isFinishing());

		final File file = saved("القارئ 1_78.mp3");
		waitUntil(() -> player.isFinishing() && file.length() == sura78.length);
		assertPlays(player, file.toString());
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void failedDownloadTellsTheUserAndCloses() throws Exception {
		// The hosts have no 079.mp3 for this reciter.
		final Player player = start(1, 79);
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(player::isFinishing);
		// The progress dialog must be dismissed and no partial file left behind.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("تعذر تحميل الملف", ShadowToast.getTextOfLatestToast());
		assertFalse(saved("القارئ 1_79.mp3").exists());
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void streamPlaysTheReciterUrl() {
		Player player = start(2, 80);
		press(DialogInterface.BUTTON_NEGATIVE);
		// Reciter 2 streams from its own host with no download, so sura 80 becomes
		// .../0548/080L.mp3.
		assertPlays(player, "http://islam-call.com/uploads/Quran/0548/080L.mp3");
	}

	@Test
	public void cancellingTheDownloadDeletesThePartAndCloses() {
		Player player = start(1, 78);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After one task the progress dialog is showing; cancelling it is expected to delete the
		// partial file and close Player without playing.
		shadowOf(getMainLooper()).runOneTask();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(getMainLooper()).idle();

		assertFalse(saved("القارئ 1_78.mp3").exists());
		assertEquals("يجب تحميل الملف كاملاً", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
		assertNull(shadowOf(player).getNextStartedActivity());

		Player other = start(1, 79);
		// Cancelling the dialog that offers download or streaming also closes Player.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void offlineWithoutSavedFileShowsConnection() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes Online false; with no saved file, the test expects Player to
		// open Connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		Intent next = shadowOf(start(1, 78)).getNextStartedActivity();
		assertEquals(Connection.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void storagePermissionIsAskedForAndFollowed() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE);
		Player player = start(2, 80);
		press(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new String[] { WRITE },
				shadowOf(player).getLastRequestedPermission().requestedPermissions);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		// Request code 1 with a grant lets Player go on, and the negative button then streams.
		player.onRequestPermissionsResult(1, new String[] { WRITE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		press(DialogInterface.BUTTON_NEGATIVE);
		assertPlays(player, "http://islam-call.com/uploads/Quran/0548/080L.mp3");

		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE);
		Player refused = start(2, 80);
		refused.onRequestPermissionsResult(1, new String[] { WRITE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(refused.isFinishing());
	}

	@Test
	public void reDownloadReplacesTheSavedFileAndClearsTheSelection() throws Exception {
		final File file = saved("القارئ 1_78.mp3");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1 });
		// With isReDownloadBtn set, the test expects Player to clear the flag and the selection,
		// then download again over the one-byte file without asking.
		MainActivity.isReDownloadBtn = true;
		final Player player = start(1, 78);
		assertFalse(MainActivity.isReDownloadBtn);
		assertNull(MainActivity.sora_nameMain);
		assertEquals(0, MainActivity.Choosen);

		waitUntil(() -> player.isFinishing() && file.length() == sura78.length);
		assertArrayEquals(sura78, Files.readAllBytes(file.toPath()));
		assertPlays(player, file.toString());
	}
}
