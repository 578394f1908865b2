/*
 * Drives an audio recording session through the current UI's control dialog. start shows the
 * dialog with finish and cancel buttons and registers with TickScheduler, so execute writes the
 * elapsed time into the dialog on each tick. A button click dismisses the dialog and unregisters
 * the ticker. Finish then passes the owner's file path to the callback, while cancel deletes the
 * file and passes null.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.EventReporter;
import com.calvolia.adapter.io.FileStore;
import com.calvolia.api.CallbackListener;
import com.calvolia.res.Strings;
import com.calvolia.util.TickScheduler;
import com.calvolia.util.Ticker;
import com.calvolia.widget.Button;
import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;
import com.calvolia.widget.Dialog;
import com.calvolia.widget.UiManager;

import java.io.IOException;

class PlaybackHandler implements ComponentListener, Ticker {
    final AudioObject owner;
    /**
     * The finish and cancel buttons share this object as click listener, so componentClick tells
     * them apart by their text.
     */
    Button stopButton = null;
    Dialog menu = null;
    CallbackListener callback = null;
    Button completeButton;

    PlaybackHandler(AudioObject owner) {
        this.owner = owner;
        this.menu = UiManager.current().controlDialog;
        this.completeButton = new Button(Strings.TEXT_FINISH);
        this.completeButton.setClickListener(this);
        this.stopButton = new Button(Strings.TEXT_CANCEL);
        this.stopButton.setClickListener(this);
    }

    void onAudioComplete() {
        // callback is null until start runs, so start must come before either button can be
        // handled.
        EventReporter.report(this.callback, "stop", "audio complete", this.owner.callbackId);
        this.callback.onCallback(this.owner.filePath);
    }

    /**
     * The cancel listener is set and the dialog shown before the ticker is added, so the first
     * tick already has a dialog to write into.
     */
    void start(CallbackListener callback) {
        this.callback = callback;
        UiManager.current().controlDialog.setCancelListener(this);
        this.menu.showWithButtons(new Button[]{this.completeButton, this.stopButton}, Dialog.DEFAULT, Strings.TEXT_TIMER, "22", true, (byte)0);
        TickScheduler.getInstance().add(this);
    }

    /**
     * The file is deleted before the callback gets null; the callback is called even when the
     * delete throws.
     */
    void stopAudio() {
        EventReporter.report(this.callback, "stop", "audio", this.owner.callbackId);

        try {
            FileStore.delete(this.owner.filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.callback.onCallback(null);

    }

    @Override
    public void componentClick(Component component, int x, int y, int action) {
        if(component instanceof Button) {
            String text = ((Button)component).getText();
            // In both branches the dialog is dismissed and the ticker removed before the callback,
            // so the timer text stops updating once a result is delivered.
            if (text.equals(Strings.TEXT_FINISH)) {
                UiManager.current().controlDialog.dismiss();
                TickScheduler.getInstance().remove(this);
                this.onAudioComplete();
            } else if (text.equals(Strings.TEXT_CANCEL)) {
                UiManager.current().controlDialog.dismiss();
                TickScheduler.getInstance().remove(this);
                this.stopAudio();
            }
        }

    }

    // Shows the elapsed time since the start as hh:mm:ss.
    @Override
    public void execute() {
        // elapsed is whole seconds since owner.startTime. For example, 3725 s gives hours 1,
        // minutes 125 / 60 = 2 and seconds 125 % 60 = 5, shown as 01:02:05.
        long elapsed = (System.currentTimeMillis() - this.owner.startTime) / 1000L;
        StringBuffer buffer = new StringBuffer();
        long hours = elapsed / 3600L;
        long minutes = elapsed % 3600L / 60L;
        long seconds = elapsed % 3600L % 60L;
        // Each field below 10 gets a leading zero. Hours of 100 or more print with all their
        // digits.
        if(hours < 10L) {
            buffer.append("0").append(hours).append(":");
        } else {
            buffer.append(hours).append(":");
        }

        if(minutes < 10L) {
            buffer.append("0").append(minutes).append(":");
        } else {
            buffer.append(minutes).append(":");
        }

        if(seconds < 10L) {
            buffer.append("0").append(seconds);
        } else {
            buffer.append(seconds);
        }

        UiManager.current().controlDialog.setMessage(Strings.TEXT_TIMER + buffer.toString());
    }
}
