/*
 * Tests MP3File.cut on songs built from Mp3Data frames in a temporary folder: a leading ID3v2 tag
 * is skipped, mixed bitrate and padded frames are kept by start time, and a file with no frames
 * throws IOException. write always creates song.mp3, so each test can call it only once.
 */
package com.brarafen.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MP3FileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(byte[]... parts) throws IOException {
		File file = folder.newFile("song.mp3");
		Files.write(file.toPath(), concat(parts));
		return file.getPath();
	}

	private static byte[] concat(byte[]... parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part);
		return out.toByteArray();
	}

	@Test
	public void anId3v2TagIsSkipped() throws Exception {
		// 257 bytes of tag (syncsafe 0,0,2,1) that begin with what looks like a frame header
		byte[] tag = new byte[10 + 257];
		tag[0] = 'I'; tag[1] = 'D'; tag[2] = '3'; tag[3] = 3; tag[8] = 2; tag[9] = 1;
		// This header inside the tag would be taken for a 417-byte frame if the tag were not
		// skipped, so the expected bytes match only when the scan starts at byte 267.
		System.arraycopy(Mp3Data.frame(Mp3Data.CBR, 4, 0), 0, tag, 10, 4);
		String path = write(tag, Mp3Data.frames(0, 9));
		// Frame 9 starts at about 235 ms, so [0, 1000) takes all ten frames.
		assertArrayEquals(Mp3Data.frames(0, 9), Mp3Data.read(new MP3File(path).cut(0, 1000)));
	}

	@Test
	public void paddedAndVariableBitrateFramesAreCutAtTheirStartTimes() throws Exception {
		// The third header byte holds the bitrate index (9, B and E are 128, 192 and 320 kbit/s),
		// and 2 in its low nibble sets the padding bit; each length follows MP3File's formula.
		byte[][] frames = {
				Mp3Data.frame(0xFFFB9000, 417, 0), // 128 kbit/s
				Mp3Data.frame(0xFFFB9200, 418, 1), // 128 kbit/s, padded
				Mp3Data.frame(0xFFFBB000, 626, 2), // 192 kbit/s
				Mp3Data.frame(0xFFFBB200, 627, 3), // 192 kbit/s, padded
				Mp3Data.frame(0xFFFBE000, 1044, 4), // 320 kbit/s
				Mp3Data.frame(0xFFFB9000, 417, 5)};
		MP3File song = new MP3File(write(frames));
		// a frame lasts 26.12 ms at any bitrate: frames 2, 3 and 4 start in [30, 110)
		String cut = song.cut(30, 110);
		byte[] expected = concat(frames[2], frames[3], frames[4]);
		assertArrayEquals(expected, Mp3Data.read(cut));
		// a cut of other times goes to another file
		assertNotEquals(cut, song.cut(0, 30));
		assertArrayEquals(expected, Mp3Data.read(cut));
	}

	@Test(expected = IOException.class)
	public void aFileWithoutFramesThrows() throws Exception {
		// The text contains no 0xFF byte, so the scan finds no frame header.
		new MP3File(write("no audio in here".getBytes())).cut(0, 1000);
	}
}
