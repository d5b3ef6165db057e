/*
 * Installs the stand-ins for the parts of an Android device that Robolectric lacks: the media store
 * (MediaStoreProvider) and the decoder that tells a song's duration (Mp3Decoder).
 */
package device;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Device {

	/** Call after the songs are on the external storage: the media store indexes them when created. */
	public static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(new Mp3Decoder());
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** The .mp3 files under the external storage, sorted by path. */
	static List<File> mp3Files() {
		List<File> found = new ArrayList<File>();
		walk(Environment.getExternalStorageDirectory(), found);
		return found;
	}

	private static void walk(File dir, List<File> found) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory())
				walk(file, found);
			else if (file.getName().endsWith(".mp3"))
				found.add(file);
		}
	}
}
