package com.talvitia.main;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mp3split.R;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app on Robolectric, its Android device, as a user would: the .mp3 files of the folder
 * -Dsongs=FOLDER go onto the emulated external storage, the stand-ins for the media store and the
 * decoder are installed, MainActivity is launched and what its list shows is printed. Not one of the
 * tests: mvn -B test -Dtest=StartApp -Dsongs=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		for (File song : new File(System.getProperty("songs")).listFiles()) {
			if (song.getName().endsWith(".mp3"))
				Files.copy(song.toPath(), new File(music, song.getName()).toPath());
		}
		Device.install();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.musiclist);
		System.out.println("Songs on the list screen (" + list.getCount() + "):");
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.item_music_name)).getText() + "\t"
					+ ((TextView) row.findViewById(R.id.item_music_addr)).getText());
		}
	}
}
