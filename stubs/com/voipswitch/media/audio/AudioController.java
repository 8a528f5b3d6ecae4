/*
 * Plain stand-in for the maker's audio engine (a device), which can't be had:
 * it only switches the AudioManager's mode for a call.
 */
package com.voipswitch.media.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioController {

	private final AudioManager audioManager;

	public AudioController(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void start() {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public void stop() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
