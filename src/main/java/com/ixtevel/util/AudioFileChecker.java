/*
 * Decides whether a path names an audio file by comparing its extension, ignoring case, with a
 * fixed list.
 */
package com.ixtevel.util;

import com.ixtevel.file.FileHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells audio files by their extension.
 */
public class AudioFileChecker {
	private static final List<String> AUDIO_EXTS = Arrays.asList("mp3", "wma", "wav", "aac", "m4a",
			"ogg", "flac", "ape", "amr", "mid");

	public static boolean isAudioFile(String path) {
		// Locale.US keeps the lower-casing stable in locales such as Turkish, where 'I' does not
		// lower to 'i'.
		return AUDIO_EXTS.contains(FileHelper.extractFileExt(path).toLowerCase(Locale.US));
	}
}
