package com.brarafen.module;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * MP3 data made from Layer III frame headers for the tests; the body bytes of frame i hold i+1, so
 * that a cut's frames can be told apart.
 */
public class Mp3Data {

	/** MPEG1 Layer III, 128 kbit/s, 44100 Hz, no padding: 417 bytes and 1152/44100 s (26.12 ms). */
	public static final int CBR = 0xFFFB9000;
	public static final int CBR_LENGTH = 417;
	public static final double FRAME_MS = 1152000.0 / 44100;

	public static byte[] frame(int header, int length, int index) {
		byte[] frame = new byte[length];
		Arrays.fill(frame, (byte) (index + 1));
		for (int i = 0; i < 4; i++)
			frame[i] = (byte) (header >>> (24 - 8 * i));
		return frame;
	}

	/** Frames first to last of a song of CBR frames. */
	public static byte[] frames(int first, int last) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = first; i <= last; i++)
			out.write(frame(CBR, CBR_LENGTH, i));
		return out.toByteArray();
	}

	/** Writes a song of count CBR frames. */
	public static File song(File file, int count) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(frames(0, count - 1));
		out.close();
		return file;
	}

	public static byte[] read(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}
}
