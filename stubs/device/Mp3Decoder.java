/*
 * Stand-in for the device's audio decoder: Robolectric's ShadowMediaPlayer refuses every data source
 * it was not told about. This tells it the real duration of each .mp3 file on the external storage,
 * read through mp3agic, so that the seek bars, seeking and the end of a song follow the file.
 */
package device;

import com.mpatric.mp3agic.Mp3File;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class Mp3Decoder implements ShadowMediaPlayer.MediaInfoProvider {

	/** null, which the player turns into IllegalArgumentException, for a source that is no readable .mp3 file. */
	@Override
	public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
		for (File file : Device.mp3Files()) {
			if (DataSource.toDataSource(file.getPath()).equals(dataSource)) {
				try {
					return new ShadowMediaPlayer.MediaInfo((int) new Mp3File(file.getPath()).getLengthInMilliseconds(), 0);
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}
}
