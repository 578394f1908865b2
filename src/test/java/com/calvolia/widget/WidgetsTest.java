/*
 * Checks widgets directly and through the loaded "widgets" page. CheckGroup keeps its CheckBoxes
 * as a linked list (head, next, tail) whose text, layout and per-box flags follow the group's
 * settings. ImageHolder loads images from res:, from local files and over HTTP from a loopback
 * HttpServer, keeps downloads under Constants.CACHE_ROOT, frees images when hidden and reloads
 * them when shown. NATIVE graphics mode makes Robolectric really encode and decode bitmaps, which
 * the size checks rely on.
 */
package com.calvolia.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.calvolia.ScriptTestBase;
import com.calvolia.adapter.AppContext;
import com.calvolia.bridge.DomUtil;
import com.calvolia.config.Constants;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends ScriptTestBase {

	private CheckBox box(String value, boolean checked) {
		CheckBox box = new CheckBox();
		box.value = value;
		box.setChecked(checked);
		return box;
	}

	@Test
	public void checkGroupJoinsCheckedValuesAndKeepsItsList() {
		CheckGroup group = new CheckGroup(200);
		Form form = new Form();
		CheckBox a = box("a", true);
		CheckBox b = box("b", false);
		CheckBox c = box("c", true);
		group.addChild(form, a);
		group.addChild(form, b);
		group.addChild(form, c);
		// With text mode off, getText gives null, but the checked items a and c are still counted.
		assertNull(group.getText());
		assertEquals(2, group.getCheckedItems().size()); // checked, with text mode off
		// Rows are 20 pixels high: a at 0, b at 20.
		group.layout(200);
		assertEquals(0, a.getOffsetTop()); // the first item at the pane's top
		assertEquals(20, b.getOffsetTop());
		group.setTextMode(true);
		assertEquals("a;c", group.getText());
		group.setWrapMode(true);
		group.setEnabledFlag(false);
		group.setBatchMode(true);
		group.setSpacing(3);
		assertTrue(b.wrap && !b.enabled && b.batch && b.gap == 3);
		// Three boxes of 20 pixels plus a gap of 3 each: 3 × 23 = 69.
		assertEquals(3 * (20 + 3), group.getContentHeight());
		CheckBox d = box("d", true);
		// d replaces b at index 1 and is linked between a and c; it is checked, so the text
		// becomes "a;d;c".
		group.setItemAt(1, d);
		assertSame(d, a.next);
		assertSame(c, d.next);
		assertEquals("a;d;c", group.getText());
		assertTrue(group.removeItem(d));
		assertEquals("a;c", group.getText());
		CheckGroup single = new CheckGroup(200);
		CheckBox x = box("x", true);
		single.addChild(form, x);
		assertFalse(x.batch); // the other group's batch mode is its own
		CheckBox y = box("y", true);
		// In a one-item group, replacing index 0 must update both head and tail.
		single.setItemAt(0, y);
		assertSame(y, single.head);
		assertSame(y, single.tail);
	}

	@Test
	public void checkGroupOfAPageShowsItsEnabledStateAndRemovedBoxes() throws Exception {
		Page page = Page.load("widgets");
		CheckGroup group = (CheckGroup) UiManager.find(page, "choices");
		Navigator.show(page);
		CheckBox a = (CheckBox) group.head;
		CheckBox b = (CheckBox) a.next;
		assertTrue(a.view.isEnabled());
		group.setEnabledFlag(false);
		assertFalse(a.view.isEnabled() || b.view.isEnabled());
		group.removeItem(b);
		// The removal of b's view is done through the main looper.
		ShadowLooper.idleMainLooper();
		assertNull(b.view.getParent());
		assertEquals(1, ((ViewGroup) group.view).getChildCount());
	}

	private static Bitmap shown(ImageHolder holder) {
		// The image is set on the view through the main looper, so idle before reading the
		// drawable.
		ShadowLooper.idleMainLooper();
		return ((BitmapDrawable) ((ImageView) holder.view).getDrawable()).getBitmap();
	}

	/**
	 * Encodes a blank bitmap of the given size at quality 90, giving bytes for files and for the
	 * server.
	 */
	private static byte[] png(int width, int height, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		return out.toByteArray();
	}

	@Test
	public void imageHolderLoadsResourcesFilesAndCachedDownloads() throws Exception {
		ImageHolder resource = new ImageHolder("res:images/start.png");
		assertEquals(64, resource.getWidth());
		resource.onHide((byte) 0);
		assertNotNull(resource.image);
		File local = new File(DomUtil.resolvePath("pic.png"));
		local.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(local)) {
			out.write(png(10, 20, Bitmap.CompressFormat.PNG));
		}
		assertEquals(20, new ImageHolder(local.getPath()).getHeight());
		Page page = Page.load("widgets");
		ImageHolder photo = (ImageHolder) UiManager.find(page, "photo");
		byte[][] served = {png(30, 40, Bitmap.CompressFormat.PNG)};
		// Port 0 takes a free port; base is built from the address the server actually got.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, served[0].length);
			exchange.getResponseBody().write(served[0]);
			exchange.close();
		});
		server.start();
		String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
		List<String> sizes = new ArrayList<>();
		ImageHolder remote = new ImageHolder();
		// The listener fires when the image arrives; the loop below waits up to 2 seconds for it.
		remote.listener = (holder, image, mode) -> sizes.add(holder.getWidth() + "x" + holder.getHeight());
		remote.setUrl(base + "photo.png");
		page.form.content.addChild(page.form, remote);
		Navigator.show(page);
		remote.refresh();
		for (int i = 0; i < 200 && sizes.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals("30x40", sizes.get(0));
		assertSame(remote.image, shown(remote));
		assertNotNull(shown(photo));
		Navigator.show(new Page()); // covers the page: its images are freed
		assertNull(photo.image);
		UiManager.closePage(); // shown again
		assertSame(photo.image, shown(photo));
		assertNotNull(photo.image);
		// JPEG bytes are served, yet the mode-4 download must store them unchanged as shot.png;
		// the loop waits until the file has their full length.
		served[0] = png(5, 5, Bitmap.CompressFormat.JPEG);
		ImageHolder download = new ImageHolder();
		download.setMode(4);
		download.setUrl(base + "shot");
		download.refresh();
		File shot = new File(Constants.CACHE_ROOT, "shot.png");
		for (int i = 0; i < 200 && shot.length() != served[0].length; i++) {
			Thread.sleep(10);
		}
		// The server is stopped first, so the next holder can only get the 30×40 image from the
		// cache.
		server.stop(0);
		assertArrayEquals(served[0], Files.readAllBytes(shot.toPath()));
		ImageHolder cached = new ImageHolder(base + "photo.png");
		assertTrue(cached.isFromCache());
		assertEquals(30, cached.getWidth());
		// An image from the cache is freed on hide and read again on show.
		cached.onHide((byte) 0);
		assertNull(cached.image);
		cached.onShow();
		assertNotNull(cached.image);
		assertFalse(AppContext.imageDir.isEmpty());
	}
}
