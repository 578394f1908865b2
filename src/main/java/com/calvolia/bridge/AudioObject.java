/*
 * record configures a MediaRecorder for the microphone, 3GP and AMR-NB, starts it, and hands this
 * object to a PlaybackHandler as its listener. When onCallback answers, the recorder is stopped
 * and released, and the path goes to a BackgroundTask; deliver later runs for event 8 through
 * CallDispatch.
 */
package com.calvolia.bridge;

import android.media.MediaRecorder;

import com.calvolia.adapter.Logger;
import com.calvolia.api.CallbackListener;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;

/**
 * A recording into a file, run with the recording dialog: finishing hands the file's path to
 * handle (a script function, through event 8), cancelling deletes the file and hands null.
 */
public class AudioObject implements CallbackListener {
	final Object handle;
	final Object callbackId;
	final String filePath;
	long startTime;
	private MediaRecorder recorder;

	public AudioObject(Object handle, Object callbackId, String filePath) {
		this.handle = handle;
		this.callbackId = callbackId;
		// The path is resolved once here and reused for every recording.
		this.filePath = DomUtil.resolvePath(filePath);
	}

	/** Starts recording and shows the dialog. */
	public void record() throws java.io.IOException {
		// MediaRecorder needs this order of calls: source, then format, encoder, file, prepare and
		// start; calling them out of order throws IllegalStateException.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(filePath);
		recorder.prepare();
		recorder.start();
		// Taken after start returns, so it marks when recording actually began.
		startTime = System.currentTimeMillis();
		new PlaybackHandler(this).start(this);
	}

	/** The dialog's answer: the recorded file's path, or null. */
	@Override
	public Object onCallback(Object path) {
		try {
			// stop throws a RuntimeException when nothing usable was recorded; catching it lets
			// release still run.
			recorder.stop();
		} catch (RuntimeException e) {
			Logger.log("record", e);
		}
		recorder.release();
		// The path is passed on to a BackgroundTask instead of being delivered from this method.
		new BackgroundTask(this, path).start();
		return null;
	}

	/** Event 8: hands the result to handle. */
	void deliver(Object path) {
		// A handle that is not a ScriptFunction, null included, receives nothing.
		if (handle instanceof ScriptFunction) {
			ScriptArray args = new ScriptArray();
			// Slot 2 holds the function itself and slot 3 the path; slots 0 and 1 stay unset,
			// whereas event 17 in CallDispatch fills both with the target.
			args.set(2, handle);
			args.set(3, path);
			((ScriptFunction) handle).call(args, 1, 1);
		}
	}
}
