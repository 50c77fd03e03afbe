/*
 * Records the microphone into an AMR-NB file whose path is fixed when the object is built. start
 * opens a new MediaRecorder, stop ends and releases it, and getAmplitude reads its level in
 * between. The recorder field is the only shared state: it is set by start and cleared by stop.
 */
package com.jalretor.homeblinddate.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音：用麦克风录成 AMR 文件，存到外部存储的 my/<name>.amr
 */
public class AudioRecorder {

	private MediaRecorder recorder;
	private String path;

	public AudioRecorder(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "my");
		// Only the path is fixed here; the directory is created in start, once storage is known to
		// be mounted.
		path = new File(dir, name + ".amr").getAbsolutePath();
	}

	public void start() throws IOException {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			throw new IOException("SD Card is not mounted,It is  " + state + ".");
		}
		File directory = new File(path).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created");
		}
		// MediaRecorder needs this order: source, then output format, then encoder and file, then
		// prepare before start. Any other order throws IllegalStateException.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() records nothing: the file is left unusable
			new File(path).delete();
		} finally {
			// The recorder is released and nulled on every path, so a second stop returns at once
			// and getAmplitude gives 0.
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 录音中最近一次取样以来的最大振幅，未在录音时为 0
	 */
	public double getAmplitude() {
		if (recorder != null) {
			return recorder.getMaxAmplitude();
		}
		return 0;
	}
}
