/*
 * Tests MainActivity's song list, its player controls and its long-press operations under
 * Robolectric. setUp writes three 40-frame songs a, b and c to Music on the external storage
 * before Device.install, so the media store indexes them, then builds the activity. Statics are
 * reset before and after every test. resetStatics, runStartedService and idle are public because
 * MP3SplitToolTest uses them too. Playback is checked through PlayerService.mediaPlayer, whose
 * shadow exposes its data source and position.
 */
package com.talvitia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarafen.global.Global;
import com.brarafen.module.Mp3Data;
import com.brarafen.module.MusicListAdapter;
import com.brarafen.mp3splittool.MP3SplitTool;
import com.brarafen.mp3splittool.PlayerService;
import com.example.mp3split.R;

import device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private File music;
	private MainActivity main;
	private ListView list;
	private Button play;

	@Before
	public void setUp() throws Exception {
		resetStatics();
		music = new File(Environment.getExternalStorageDirectory(), "Music");
		for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3"})
			Mp3Data.song(new File(music, name), 40);
		Device.install();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = main.findViewById(R.id.musiclist);
		play = main.findViewById(R.id.main_player_do);
	}

	@After
	public void tearDown() {
		resetStatics();
	}

	/** The app keeps its state in statics, which outlive a test in Robolectric's sandbox. */
	public static void resetStatics() {
		// The previous test's player is released before its field is cleared.
		if (PlayerService.mediaPlayer != null)
			PlayerService.mediaPlayer.release();
		PlayerService.mediaPlayer = null;
		PlayerService.position = -1;
		Global.musicList = null;
		Global.playerBar = null;
		MusicListAdapter.myData = null;
	}

	private View row(int position) {
		// A null convertView makes the adapter build a fresh row, so colours and texts reflect its
		// current state.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int nameColor(int position) {
		return ((TextView) row(position).findViewById(R.id.item_music_name)).getCurrentTextColor();
	}

	private static int background(View view) {
		// Play and pause are told apart by the drawable resource that the button's background came
		// from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The host's part: Android starts the service that the app asked for. */
	public static void runStartedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		// This creates PlayerService with the intent the app sent and runs one start command with
		// flags 0 and start id 1.
		Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
	}

	private static boolean playing(File song) {
		// Playing is not enough: the player's source must also be this file's path.
		return PlayerService.mediaPlayer.isPlaying()
				&& shadowOf(PlayerService.mediaPlayer).getDataSource().equals(DataSource.toDataSource(song.getPath()));
	}

	public static void idle() {
		// This runs the main looper's tasks that are due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsSongsByNameAndFolder() {
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("b", text(row(1), R.id.item_music_name));
		assertEquals(music.getPath(), text(row(1), R.id.item_music_addr));
		assertEquals("切割", text(row(1), R.id.item_btn_split));
		// The toast is the hint that setUp's launch already showed.
		assertEquals("长按选项获得更多操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapPlaysThatSongAndTheBarFollows() throws Exception {
		list.performItemClick(null, 1, 1);
		runStartedService();
		assertTrue(playing(new File(music, "b.mp3")));
		// The playing row's name turns #F08080, while the other rows keep #FFEBCD.
		assertEquals(Color.parseColor("#F08080"), nameColor(1));
		assertEquals(Color.parseColor("#FFEBCD"), nameColor(0));
		assertEquals(R.drawable.pause, background(play));
		SeekBar bar = main.findViewById(R.id.playerbar);
		// The bar's maximum is the song's length, about 40 × 26.12 = 1045 ms, with 30 ms of slack.
		assertEquals(40 * Mp3Data.FRAME_MS, bar.getMax(), 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The bar is polled up to 30 times, 100 ms apart, while it still reads 0; it must then
		// show exactly the 500 ms the clock advanced.
		for (int i = 0; i < 30 && bar.getProgress() == 0; i++)
			Thread.sleep(100);
		assertEquals(500, bar.getProgress());
	}
	@Test
	public void playButtonPlaysTheSelectedSongThenPausesAndResumes() {
		// With no row tapped, play starts the first song, a.mp3.
		play.performClick();
		runStartedService();
		assertTrue(playing(new File(music, "a.mp3")));
		play.performClick();
		assertFalse(PlayerService.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, background(play));
		play.performClick();
		assertTrue(PlayerService.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause, background(play));
	}

	@Test
	public void lastAndNextWrapAroundAtBothEnds() {
		// last from the first song wraps to c at index 2, and next from c wraps back to a.
		main.findViewById(R.id.main_player_last).performClick();
		runStartedService();
		assertTrue(playing(new File(music, "c.mp3")));
		assertEquals(Color.parseColor("#F08080"), nameColor(2));
		main.findViewById(R.id.main_player_next).performClick();
		runStartedService();
		assertTrue(playing(new File(music, "a.mp3")));
		assertEquals(Color.parseColor("#F08080"), nameColor(0));
	}

	@Test
	public void withNoSongsNextLastAndPlayStartNothing() {
		for (File song : music.listFiles())
			song.delete();
		// After the files are deleted, the media store is installed again, so the new activity
		// lists no songs.
		resetStatics();
		Device.install();
		MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] {R.id.main_player_next, R.id.main_player_last, R.id.main_player_do})
			empty.findViewById(id).performClick();
		// None of the three buttons asked for a service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void draggingTheBarPausesSeeksAndPlaysOnRelease() {
		list.performItemClick(null, 0, 0);
		runStartedService();
		SeekBar bar = main.findViewById(R.id.playerbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// Touching the bar pauses, a change seeks once the looper is idled, and releasing the bar
		// resumes.
		drag.onStartTrackingTouch(bar);
		assertFalse(PlayerService.mediaPlayer.isPlaying());
		drag.onProgressChanged(bar, 600, true);
		idle();
		assertEquals(600, PlayerService.mediaPlayer.getCurrentPosition());
		drag.onStopTrackingTouch(bar);
		assertTrue(PlayerService.mediaPlayer.isPlaying());
	}

	@Test
	public void theEndOfASongPlaysTheNextAndMovesTheHighlight() {
		list.performItemClick(null, 2, 2);
		runStartedService();
		// The clock is moved 10 ms past the end of c, the last song, so its completion plays index
		// 0 next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlayerService.mediaPlayer.getDuration() + 10));
		assertEquals(0, PlayerService.position);
		assertTrue(playing(new File(music, "a.mp3")));
		assertEquals(Color.parseColor("#F08080"), nameColor(0));
	}

	@Test
	public void aServiceRestartedWithoutAnIntentPlaysNothing() {
		// onStartCommand gets a null intent, as Android passes when it restarts a service; no song
		// may start.
		Robolectric.buildService(PlayerService.class).create().get().onStartCommand(null, 0, 1);
		assertFalse(PlayerService.mediaPlayer.isPlaying());
	}

	@Test
	public void aFinishedMediaScanRereadsTheList() throws Exception {
		Mp3Data.song(new File(music, "d.mp3"), 10);
		// the host mounts the storage, and its media scanner indexes it
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(music)));
		idle();
		assertEquals(4, list.getAdapter().getCount());
		// Files are indexed sorted by path, so d follows c as the fourth row.
		assertEquals("d", text(row(3), R.id.item_music_name));
		assertEquals("文件列表已更新", ShadowToast.getTextOfLatestToast());
	}

	private MusicOperation longPress(int position) {
		// The long-click listener is called directly with a null view, and the dialog it opens is
		// the latest one.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return (MusicOperation) ShadowDialog.getLatestDialog();
	}

	private static void choose(MusicOperation dialog, int operation) {
		ListView operations = dialog.findViewById(R.id.music_operation_item);
		// Operations are picked by row index, as listed in the next test: 0 delete, 1 cut, 2
		// ringtone, 3 notification sound, 4 back.
		operations.performItemClick(null, operation, operation);
		idle();
	}

	/** The media store's rows for a path: _id and is_ringtone. */
	private static Cursor mediaStore(String path) {
		// Rows are matched on _data, the path column; callers must close the cursor.
		return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {"_id", "is_ringtone"}, "_data=?", new String[] {path}, null);
	}

	private static int mediaStoreRows(String path) {
		Cursor cursor = mediaStore(path);
		int rows = cursor.getCount();
		cursor.close();
		return rows;
	}

	@Test
	public void longPressOffersTheOperationsAndBackClosesThem() {
		MusicOperation dialog = longPress(1);
		ListView operations = dialog.findViewById(R.id.music_operation_item);
		String[] names = {"删除", "切割", "设为来电铃音", "设为短信铃音", "返回"};
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], text(operations.getAdapter().getView(i, null, operations), R.id.tx_operation_name));
		choose(dialog, 4);
		assertFalse(dialog.isShowing());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void deleteRemovesTheFileItsRowAndItsEntry() {
		File b = new File(music, "b.mp3");
		choose(longPress(1), 0);
		assertFalse(b.exists());
		assertEquals(0, mediaStoreRows(b.getPath()));
		assertEquals(2, list.getAdapter().getCount());
		// c moves up to index 1 once b's row is gone.
		assertEquals("c", text(row(1), R.id.item_music_name));
	}

	@Test
	public void deletingASongWhoseFileIsGoneKeepsTheList() {
		new File(music, "b.mp3").delete();
		choose(longPress(1), 0);
		// When the file is already missing, delete removes nothing from the list.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void cutOpensTheSplitScreenAndClosesTheList() {
		choose(longPress(2), 1);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MP3SplitTool.class.getName(), started.getComponent().getClassName());
		// The position extra tells the split screen which row it was opened for.
		assertEquals(2, started.getExtras().getInt("position"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void songBecomesTheRingtoneAndTheNotificationSound() {
		String c = new File(music, "c.mp3").getPath();
		choose(longPress(2), 2);
		assertIsMediaStoreRowOf(c, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
		choose(longPress(2), 3);
		assertIsMediaStoreRowOf(c, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));
		// Both operations reuse c's single media store row rather than adding one.
		assertEquals(1, mediaStoreRows(c));
	}

	private static void assertIsMediaStoreRowOf(String path, Uri uri) {
		assertNotNull(uri);
		Cursor cursor = mediaStore(path);
		assertTrue(cursor.moveToFirst());
		// The default URI's last segment is the row's _id, and is_ringtone must be 1.
		assertEquals(cursor.getLong(0), Long.parseLong(uri.getLastPathSegment()));
		assertEquals(1, cursor.getInt(1));
		cursor.close();
	}

	@Test
	public void splitButtonOpensTheSplitScreenAndStopsPlayback() {
		list.performItemClick(null, 0, 0);
		runStartedService();
		row(1).findViewById(R.id.item_btn_split).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MP3SplitTool.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getExtras().getInt("position"));
		assertTrue(main.isFinishing());
		// The split button also pauses the song playing from row 0.
		assertFalse(PlayerService.mediaPlayer.isPlaying());
	}

	@Test
	public void menuAndExitButtonStopThePlayerAndClose() {
		shadowOf(main).clickMenuItem(R.id.menu_my_info);
		// The info menu item only shows a toast and leaves the activity open.
		assertEquals("渤海黑山软件学院自由开发者", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(R.id.menu_sys_exit);
		assertStoppedAndFinished(main);
		// A second activity is built to check the sysexit button the same way.
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		other.findViewById(R.id.sysexit).performClick();
		assertStoppedAndFinished(other);
	}

	private static void assertStoppedAndFinished(MainActivity activity) {
		// The intent that stopService received shows that the player service was stopped.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(PlayerService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
