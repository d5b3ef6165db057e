/*
 * Drives the MP3SplitTool screen under Robolectric, with a.mp3 as its song. setUp clears the app's
 * statics and writes an 80-frame a.mp3 before Device.install, so that the media store indexes it.
 * It then runs AsyncTask work inline, opens MainActivity, taps the first row's split button and
 * builds MP3SplitTool from the intent that MainActivity started. The tests cover the title,
 * preview playback, seeking, the mark buttons, splitting, bad input and the way back to the list.
 */
package com.brarafen.mp3splittool;

import static com.talvitia.main.MainActivityTest.idle;
import static com.talvitia.main.MainActivityTest.runStartedService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarafen.global.Global;
import com.brarafen.module.Mp3Data;
import com.example.mp3split.R;
import com.talvitia.main.MainActivity;
import com.talvitia.main.MainActivityTest;

import device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MP3SplitToolTest {

	private MP3SplitTool tool;
	private SeekBar bar;
	private EditText start;
	private EditText end;

	@Before
	public void setUp() throws Exception {
		MainActivityTest.resetStatics();
		// 80 frames of 26.12 ms last about 2090 ms, the 2.1 s that a later test relies on.
		Mp3Data.song(new File(Environment.getExternalStorageDirectory(), "Music/a.mp3"), 80);
		Device.install();
		// Every AsyncTask the screen starts runs its background part on the calling thread, so a
		// split has finished once the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.musiclist);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_btn_split).performClick();
		// The started intent carries the tapped row's position, which MP3SplitTool reads.
		tool = Robolectric.buildActivity(MP3SplitTool.class, shadowOf(main).getNextStartedActivity()).setup().get();
		bar = tool.findViewById(R.id.split_time_bar);
		start = tool.findViewById(R.id.edt_split_start_time);
		end = tool.findViewById(R.id.edt_split_end_time);
	}

	@After
	public void tearDown() {
		MainActivityTest.resetStatics();
	}

	private void click(int id) {
		tool.findViewById(id).performClick();
	}

	@Test
	public void showsTheSongAndPlayPausePreviewsIt() {
		assertEquals("a", ((TextView) tool.findViewById(R.id.split_music_name)).getText().toString());
		click(R.id.btn_player_start);
		// Robolectric only records a started service, so the helper has to create PlayerService
		// and run its start command.
		runStartedService();
		assertTrue(PlayerService.mediaPlayer.isPlaying());
		click(R.id.btn_player_start);
		assertFalse(PlayerService.mediaPlayer.isPlaying());
	}

	@Test
	public void aFirstDragStartsPlaybackThere() {
		// The listener is called directly with fromUser true, as a drag would call it.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 700, true);
		runStartedService();
		idle();
		assertTrue(PlayerService.mediaPlayer.isPlaying());
		assertEquals(700, PlayerService.mediaPlayer.getCurrentPosition());
	}

	@Test
	public void markStartAndEndPutTheBarsTimeInSeconds() {
		// The bar counts milliseconds, so progress 1500 shows as 1.5 seconds.
		bar.setProgress(1500);
		click(R.id.btn_split_start);
		bar.setProgress(2000);
		click(R.id.btn_split_end);
		assertEquals("1.5", start.getText().toString());
		assertEquals("2.0", end.getText().toString());
	}

	/** Splits between the fields' times and returns the path that the result dialog names. */
	private String split(String from, String to) {
		start.setText(from);
		end.setText(to);
		click(R.id.btn_split);
		idle();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// On success the path is on the message's second line; a message without a newline gives
		// indexOf -1, so the whole message is returned, as in the failure test.
		return message.substring(message.indexOf('\n') + 1);
	}

	@Test
	public void splitWritesTheFramesOfTheSpanToANewSong() throws Exception {
		String path = split("0.5", "1.5");
		// The new song is appended to the shared list after the original one.
		assertEquals(path, Global.musicList.get(1).getMusicPath());
		// frames 20 (522 ms) to 57 (1489 ms) start in [500, 1500)
		assertArrayEquals(Mp3Data.frames(20, 57), Mp3Data.read(path));
	}

	@Test
	public void reversedTimesGiveTheSameCut() throws Exception {
		// The start and end fields are swapped here, yet the same frames are expected.
		assertArrayEquals(Mp3Data.frames(20, 57), Mp3Data.read(split("1.5", "0.5")));
	}

	@Test
	public void aSplitThatCannotBeMadeSaysSoAndAddsNoSong() {
		// With the end field empty, the split button shows only a toast.
		start.setText("0");
		end.setText("");
		click(R.id.btn_split);
		assertEquals("请输入切割的开始与结束时间", ShadowToast.getTextOfLatestToast());
		// the song lasts 2.1 s
		assertEquals("切割失败", split("90", "95"));
		assertEquals(1, Global.musicList.size());
	}

	@Test
	public void playAfterASplitStartsThePlayerAgain() {
		click(R.id.btn_player_start);
		runStartedService();
		bar.setProgress(1000);
		split("0.5", "1.5");
		// The dialog's positive button is confirmed before play is pressed again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		click(R.id.btn_player_start);
		runStartedService();
		assertTrue(PlayerService.mediaPlayer.isPlaying());
	}

	@Test
	public void backOpensTheListWithTheNewSong() {
		String path = split("0.5", "1.5");
		click(R.id.btn_split_back);
		// Back finishes the split screen and starts MainActivity, which is built from that intent
		// to see the list's second row.
		Intent started = shadowOf(tool).getNextStartedActivity();
		assertTrue(tool.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
		ListView list = main.findViewById(R.id.musiclist);
		assertEquals(2, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.item_music_name);
		assertEquals(new File(path).getName(), name.getText().toString());
	}
}
