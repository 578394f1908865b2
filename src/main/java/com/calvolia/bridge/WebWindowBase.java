/*
 * Runs a page's scripts on one daemon thread per window, reached through evaluate, load, post and
 * invokeFunction, with the window as the global object. The blocking script calls park that thread
 * until something wakes it: alert and showWindow wait on the messages queue fed by sendMessage and
 * completeRequest, and confirm sleeps until it is interrupted. Timers run on a separate
 * java.util.Timer thread, and their pending tasks are kept in timers under its lock.
 */
package com.calvolia.bridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;
import com.calvolia.adapter.bridge.WindowFactory;
import com.calvolia.app.AppSettings;
import com.calvolia.util.ObjectUtils;
import com.calvolia.widget.LoadingIndicator;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptEngine;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

/**
 * The script window: the global object of its page's scripts, which run on the window's own
 * thread. Names it does not know come from the registry it was made with.
 */
public class WebWindowBase extends ScriptObject {
	/**
	 * Each define gives a name, the id that dispatch switches on, and a count that is -1 for the
	 * location property; clearTimeout and clearInterval share id 70005 and so share one branch.
	 */
	public static final ScriptObject windowTable = new ScriptObject(OBJECT_PROTOTYPE).define("alert", 70001, 1)
			.define("confirm", 70002, 1).define("setTimeout", 70003, 2).define("setInterval", 70004, 2)
			.define("clearTimeout", 70005, 1).define("clearInterval", 70005, 1).define("showWindow", 70006, 1).define("location", 70007, -1);

	/** True while DataBase.close waits for its close thread. */
	public static boolean dbClosing;

	/** The view or activity the window shows on. */
	public Object rootView;
	public Object windowId;
	/** The url of the page shown. */
	String url;

	/**
	 * A single thread runs every script of this window in submission order, so the window's
	 * scripts never overlap; as a daemon thread it does not keep the process alive.
	 */
	private final ExecutorService scripts = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "window");
		thread.setDaemon(true);
		return thread;
	});
	private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
	private final Timer timer = new Timer(true);
	private final Map<Object, TimerTask> timers = new HashMap<>();
	/**
	 * Counts the timers of this window, so ids start at 1 and are never reused.
	 */
	private int timerCount;
	private Location location;

	/** A window whose unknown names come from table, with id token, shown on wCtx. */
	public WebWindowBase(ScriptObject table, Object token, Object wCtx) {
		super(windowTable);
		// scopeChain makes names not found on the window resolve in table.
		scopeChain = table;
		windowId = token;
		rootView = wCtx;
		// The host's window is whichever window was constructed last.
		CallDispatch.host.window = this;
	}

	/** Runs source in this window, on its thread. */
	public Future<Object> evaluate(String source) {
		return run(() -> source);
	}

	/** Shows the page at url: runs its script, from the application's files or else its assets. */
	public Future<Object> load(String url) {
		this.url = url;
		// The page is read inside the task, so file and asset reading also happen on the window
		// thread.
		return run(() -> readPage(url));
	}

	/** Runs the script that source gives on the window's thread; an error that it leaves is logged. */
	private Future<Object> run(Callable<String> source) {
		return scripts.submit(() -> {
			try {
				return ScriptEngine.eval(source.call(), this);
			} catch (Exception e) {
				Logger.error(e);
				// Rethrown after logging, so Future.get on the result reports the error as an
				// ExecutionException.
				throw e;
			}
		});
	}

	void post(Runnable task) {
		scripts.execute(task);
	}

	private static String readPage(String url) throws Exception {
		File file = new File(DomUtil.resolvePath(url));
		// A path that is not an existing file falls back to the asset data/apps/<appId>/ plus the
		// unresolved url.
		try (InputStream in = file.isFile() ? new FileInputStream(file)
				: AppContext.context.getAssets().open("data/apps/" + AppSettings.current.appId + "/" + url)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** A new window with this one's registry and view, showing the page at url. */
	WebWindowBase open(String url) {
		// The new window has no id and shares this window's registry and view; constructing it
		// also makes it the host's window.
		WebWindowBase window = (WebWindowBase) WindowFactory.createWindow(scopeChain, null, rootView);
		window.load(url);
		return window;
	}

	@Override
	public void dispatch(int id, ScriptArray stack, int sp, int argc) {
		switch (id) {
		case 70001: // alert(message), back when its OK is clicked
			new AlertThread(this, stack.getString(sp + 2)).start();
			// Blocks this script until "alert ok" arrives.
			await("alert ok");
			break;
		case 70002: // confirm(message): true after OK, false after Cancel
			new DialogThread(this, stack, sp, Thread.currentThread(), stack.getString(sp + 2)).start();
			try {
				// Sleeps until a confirm listener interrupts this thread after writing the answer
				// into stack.
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				// woken by the dialog's listener, which has put the answer
			}
			break;
		case 70003: // setTimeout(f, ms) and setInterval(f, ms) give the timer's id
		case 70004:
			ScriptFunction function = (ScriptFunction) stack.getObject(sp + 2);
			double delay = stack.getDouble(sp + 3);
			// Negative, zero and NaN delays become 0; e.g. setInterval(f, 0) fires at once and
			// then every 1 ms, because Timer needs a positive period.
			long ms = delay > 0 ? (long) delay : 0;
			// Ids are Doubles like script numbers, and clearTimeout finds a timer only through an
			// equal key.
			Double timerId = (double) ++timerCount;
			TimerTask task = id == 70003 ? new DelayedCallWithArgTask(this, function, timerId) : new DelayedCallTask(this, function);
			synchronized (timers) {
				// Registered before scheduling, so a zero-delay task already finds its entry.
				timers.put(timerId, task);
			}
			if (id == 70003) {
				timer.schedule(task, ms);
			} else {
				timer.schedule(task, ms, Math.max(ms, 1));
			}
			stack.set(sp, timerId);
			break;
		case 70005: // clearTimeout(id), clearInterval(id)
			TimerTask cleared;
			synchronized (timers) {
				cleared = timers.remove(stack.getObject(sp + 2));
			}
			if (cleared != null) {
				// An unknown or already removed id does nothing.
				cleared.cancel();
			}
			break;
		case 70006: // showWindow(url): the new window, once it shows the page
			LoadingIndicator.setVisible(true);
			ShowWindowCallback callback = new ShowWindowCallback(this, stack, sp);
			String page = stack.getString(sp + 2);
			// open runs in the posted task and its window goes to the callback, while this thread
			// waits for completeRequest("ID_SHOW_WINDOW").
			ObjectUtils.post(() -> callback.onCallback(open(page)));
			await("ID_SHOW_WINDOW");
			break;
		case 70007: // location
			if (location == null) {
				// Created on first access and then reused, so every read of location gives the
				// same object.
				location = new Location(this);
			}
			stack.set(sp, location);
			break;
		default:
			super.dispatch(id, stack, sp, argc);
		}
	}

	/**
	 * Shows a waiting box with text over the window: mode "block" has no Cancel, other modes call
	 * the box's oncancel on Cancel. The box is the script object of the wait.
	 */
	public WaitingBox openWaitingBox(String text, String mode) {
		WaitingBox box = new WaitingBox(this);
		box.open(text, mode);
		return box;
	}

	/**
	 * Calls function with this window as this, on the window's thread, and waits for it; an error
	 * that it throws is logged.
	 */
	public void invokeFunction(ScriptFunction function) {
		// Must not be called from this window's own thread: the single thread would then wait on a
		// task queued behind itself.
		Future<?> call = scripts.submit(() -> {
			ScriptArray args = new ScriptArray();
			args.set(0, this);
			args.set(1, this);
			args.set(2, function);
			// Base 1 with argc 0: slots 0 and 1 hold this window and slot 2 holds the function.
			function.call(args, 1, 0);
		});
		try {
			call.get();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/** A one-shot timer has fired: it is no longer pending. */
	public void onTimerFired(Object timerId) {
		synchronized (timers) {
			timers.remove(timerId);
		}
	}

	/** Hands a message to the window's waiting script ("alert ok"). */
	public void sendMessage(String message) {
		messages.add(message);
	}

	/** Marks a request of the window's script done ("ID_SHOW_WINDOW"). */
	public void completeRequest(String request) {
		messages.add(request);
	}

	private void await(String message) {
		try {
			// Any other message taken while waiting is dropped, not put back.
			while (!message.equals(messages.take())) {
				// another message: keep waiting
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that the caller can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public String toString() {
		return "[object Window]";
	}
}
