/*
 * Gives the toolkit one App that serves two kinds of request. Type 5 reads a local file into an
 * ImageHolder at once. Any other type starts a background thread that fetches the url over HTTP
 * and reports the status, the body chunks and the end to a NetReceiver. A fetched body that
 * ObjectUtils judges to be PNG is also written to the image cache file for that url. getCurrent
 * reports the top of Navigator's page stack.
 */
package com.calvolia.widget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.calvolia.adapter.AppContext;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.bridge.DomUtil;
import com.calvolia.callback.ImageListener;
import com.calvolia.callback.NetReceiver;
import com.calvolia.net.Link;
import com.calvolia.util.ImageCache;
import com.calvolia.util.ObjectUtils;

/**
 * The toolkit's host: the screen shown now.
 */
public class Host {
	private static final App app = new App();

	/** The host application: its source processor and its requests. */
	public static class App {
		public final CallDispatch srcProcessor = CallDispatch.host;

		/**
		 * Requests url: type 32 fetches it over HTTP for receiver, in the background (a PNG is
		 * kept in the image cache); type 5 reads the application's file url at once (an
		 * ImageHolder, or null).
		 */
		public Object request(byte type, String url, Object post, ImageListener listener, NetReceiver receiver) {
			// Only type 5 is handled here; every other type, not only 32, takes the HTTP path.
			if (type == 5) {
				File file = new File(DomUtil.resolvePath(url));
				try (InputStream in = new FileInputStream(file)) {
					// The stream is closed as soon as the constructor returns. Any failure, a
					// missing file included, gives null.
					return new ImageHolder(in, url, 1);
				} catch (Exception e) {
					return null;
				}
			}
			new Thread(() -> fetch(url, receiver), "image").start();
			return null;
		}

		private static void fetch(String url, NetReceiver receiver) {
			Link link = new Link(url);
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// The status line (header field 0) and the response code reach the receiver before
				// any of the body is read.
				receiver.processReceiveCmd(new String[] {connection.getHeaderField(0)}, null, 0, connection.getResponseCode(), link);
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						all.write(buffer, 0, n);
						// The buffer is reused by the next read, so only its first n bytes are
						// valid, and only until then.
						receiver.processReceiveData(buffer, n);
					}
				}
				// The whole body was also collected, so the cache file gets all of it, not just
				// the last chunk.
				if (ObjectUtils.isFormat(all.toByteArray(), link, ".png")) {
					AppContext.saveFile(all.toByteArray(), ImageCache.cacheFile(url).getPath());
				}
				receiver.processReceiveOver(null);
			} catch (Exception e) {
				// Any failure, even after part of the body was delivered, ends the request with
				// the exception; success ends it with null.
				receiver.processReceiveOver(e);
			}
		}
	}

	public static App getApp() {
		return app;
	}

	/** The page shown, or null. */
	public static Object getCurrent() {
		return Navigator.top();
	}
}
