/*
 * Exposes Android speech recognition to scripts as a single object whose members are reached
 * through dispatch ids. One id starts listening with an optional language and result count and
 * returns whether recognition is available. Others cancel, read the callback and set it. The
 * recognizer is created and driven only inside runnables posted through ObjectUtils.post. Its
 * results or errors arrive through RecognitionListener and are passed to the script callback.
 */
package com.calvolia.adapter.bridge;

import java.util.ArrayList;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.calvolia.adapter.AppContext;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.util.ObjectUtils;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

/**
 * The STT module: start(language, maxResults) listens with Android's speech recognizer; the best
 * result (null when none) reaches onCompleted; cancel stops listening.
 */
public class SttModule extends ScriptObject implements RecognitionListener {
	private static SttModule instance;
	private SpeechRecognizer recognizer;
	private ScriptFunction callback;
	/**
	 * Set with the callback and passed as its first arguments.
	 */
	private Object target;

	private SttModule() {
		super(OBJECT_PROTOTYPE);
	}

	public static synchronized SttModule getInstance() {
		if (instance == null) {
			instance = new SttModule();
		}
		return instance;
	}

	@Override
	public void dispatch(int id, ScriptArray args, int base, int argc) {
		switch (id) {
		case 440001:
			Intent listen = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
					.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// The language is optional; without it the recognizer's default is used.
			if (args.getString(base + 2) != null) {
				listen.putExtra(RecognizerIntent.EXTRA_LANGUAGE, args.getString(base + 2));
			}
			// With more than one argument, the result count is read from base+3; otherwise 1
			// result is asked for.
			listen.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, argc > 1 ? args.getInt(base + 3) : 1);
			ObjectUtils.post(() -> {
				// The recognizer is created once and gets this object as its listener, so every
				// later start reuses it.
				if (recognizer == null) {
					recognizer = SpeechRecognizer.createSpeechRecognizer(AppContext.context);
					recognizer.setRecognitionListener(this);
				}
				recognizer.startListening(listen);
			});
			// The return value reports availability right away, not whether listening actually
			// started.
			args.set(base, SpeechRecognizer.isRecognitionAvailable(AppContext.context));
			break;
		case 440002:
			ObjectUtils.post(() -> {
				if (recognizer != null) {
					recognizer.cancel();
				}
			});
			break;
		case 440003:
			args.set(base, callback);
			break;
		case 440004:
			// The target is taken before the callback is stored, and both are kept for every later
			// result.
			target = CallDispatch.host.processSrc((byte) 42, null, null, this, null);
			callback = (ScriptFunction) args.getObject(base);
			break;
		default:
			// Unknown ids fall through to the ScriptObject members.
			super.dispatch(id, args, base, argc);
		}
	}

	private void complete(String text) {
		// Without a callback the result is dropped.
		if (callback != null) {
			ScriptArray args = new ScriptArray();
			args.set(0, target);
			args.set(1, target);
			args.set(2, callback);
			// The text sits in slot 3 after the target (twice) and the callback; it may be null.
			args.set(3, text);
			callback.call(args, 1, 1);
		}
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// The first entry is the best match. A missing or empty list gives null.
		complete(texts == null || texts.isEmpty() ? null : texts.get(0));
	}

	@Override
	public void onError(int error) {
		// Every error reaches the callback as null, the same as an empty result.
		complete(null);
	}

	/**
	 * The remaining recognition events are not used.
	 */
	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	@Override
	public String toString() {
		return "[object STT]";
	}
}
