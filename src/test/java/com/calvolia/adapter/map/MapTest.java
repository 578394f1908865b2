/*
 * Shows the map in a 480x800 layout centred on latitude 39.9, longitude 116.4, with native
 * graphics, and checks it from both script and Java. overlay evaluates a script shape and takes
 * its map overlay from a getter named after the shape's class. pixel projects a latitude and
 * longitude with the map's own projection, so the asserts follow its zoom and centre. The tests
 * cover a marker and its popup toggle, the colours drawn at projected points of shapes, and
 * centre, style, visibility and touch callbacks.
 */
package com.calvolia.adapter.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.Overlay;
import com.calvolia.ScriptTestBase;
import com.calvolia.bridge.DomUtil;
import com.calvolia.mscapp.ResIds;
import com.calvolia.widget.MapMarker;
import com.script.engine.core.ScriptEngine;
import com.script.engine.core.ScriptFunction;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics mode makes drawing produce real pixels, which shapesDrawAtTheirProjectedPixels
 * reads back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends ScriptTestBase {
	private MapFragment map;

	@Before
	public void showMap() throws Exception {
		map = new MapFragment();
		app.setContentView(map.getView(app));
		// The view is laid out by hand at a fixed size, so the projection has a frame to map into.
		MapFragment.mapView.layout(0, 0, 480, 800);
		// center takes longitude first, then latitude, both as strings.
		map.center("116.4", "39.9");
		ShadowLooper.idleMainLooper();
	}

	private Overlay overlay(String script) throws Exception {
		Object shape = run(script);
		// Line uses getLine, Polygon uses getShape and any other class uses getPolyline. getMethod
		// finds only public methods, and setAccessible lets a public method of a class that is not
		// public be invoked.
		java.lang.reflect.Method get = shape.getClass().getMethod(shape.getClass().getSimpleName().equals("Line") ? "getLine"
				: shape.getClass().getSimpleName().equals("Polygon") ? "getShape" : "getPolyline");
		get.setAccessible(true);
		return (Overlay) get.invoke(shape);
	}

	private Point pixel(double lat, double lon) {
		// GeoPoint takes integer microdegrees with latitude first, and the cast truncates toward
		// zero.
		return MapFragment.mapView.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
	}

	/** A finger down and up at (x, y): it reaches a view shown there, else the map. */
	private void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The down and up events share one point and one time, so they make a tap with no
		// movement.
		MapFragment.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		MapFragment.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void positionsGoOnTheMapAndTheirPopupToggles() throws Exception {
		File mark = new File(DomUtil.resolvePath("mark.png"));
		try (FileOutputStream out = new FileOutputStream(mark)) {
			// A 12x16 PNG, so the asserted icon height of 16 shows that the marker's icon comes
			// from this file.
			Bitmap.createBitmap(12, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Position takes latitude, then longitude; the onRevised handler has run by the time the
		// looper drains below.
		assertEquals("39.9,116.4,Home,true", run("var p = new Position(39.9, 116.4); p.caption = 'Home'; p.description = 'my place';"
				+ " p.img = 'mark.png'; p.onRevised = function () { revised = true; };"
				+ " [p.latitude, p.longitude, p.caption, p.reviseToMapview()].join()"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, map.pointOverlay.size());
		assertEquals(16, ((MapMarker) map.pointOverlay.createItem(0)).icon.getHeight());
		assertEquals(true, run("revised"));
		Point at = pixel(39.9, 116.4);
		// Taps 4 pixels above the projected point, and a second tap at the same spot must hide the
		// popup again.
		tap(at.x, at.y - 4);
		assertEquals(View.VISIBLE, map.popupView.getVisibility());
		assertEquals("Home", ((TextView) map.popupView.findViewById(ResIds.popupTitle)).getText().toString());
		assertEquals("my place", ((TextView) map.popupView.findViewById(ResIds.popupSnippet)).getText().toString());
		// The popup's bottom must sit at least one pin-drawable height above the point, so it
		// clears the pin.
		assertTrue(map.popupView.getBottom() <= at.y - app.getDrawable(ResIds.mapPin).getIntrinsicHeight()); // above the pin
		tap(at.x, at.y - 4);
		assertEquals(View.GONE, map.popupView.getVisibility());
		// Removing an unknown marker changes nothing, so the overlay still holds one item.
		map.removeMarker("no such marker");
		ShadowLooper.idleMainLooper();
		assertEquals(1, map.pointOverlay.size());
	}

	@Test
	public void shapesDrawAtTheirProjectedPixels() throws Exception {
		run("var a = new Position(39.9, 116.4), b = new Position(39.9, 116.45), c = new Position(39.95, 116.42);");
		map.addOverlay(overlay("var line = new Line(a, b); line.strokeStyle = '#FF0000'; line"));
		// setPath takes longitude and latitude in one flat array; the non-number entries are part
		// of the input, and only the green pixel at 39.88, 116.425 is checked.
		map.addOverlay(overlay("var poly = new Polygon([a, 'x']); poly.fillStyle = '#00FF00'; poly.fillOpacity = 1;"
				+ " poly.setPath([116.4, 39.89, 116.45, 39.89, 116.425, 'x']); poly"));
		map.addOverlay(overlay("var pl = new Polyline([a, c]); pl.addPoint(116.44, 39.95); pl.strokeStyle = '#0000FF';"
				+ " pl.strokeOpacity = 1; pl.lineWidth = 6; pl"));
		ShadowLooper.idleMainLooper();
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		MapFragment.mapView.draw(new Canvas(screen));
		Point left = pixel(39.9, 116.4);
		Point right = pixel(39.9, 116.45);
		// OR-ing in 0xFF000000 sets the alpha byte, so only the colour channels are compared; the
		// sample is the midpoint of the line from a to b.
		assertEquals(Color.RED, screen.getPixel((left.x + right.x) / 2, left.y) | 0xFF000000);
		Point top = pixel(39.95, 116.42);
		Point end = pixel(39.95, 116.44);
		// The polyline runs from a to c and then to the added point at 39.95, 116.44, and the
		// midpoints of its first and second segments must be blue.
		assertEquals(Color.BLUE, screen.getPixel((left.x + top.x) / 2, (left.y + top.y) / 2) | 0xFF000000);
		assertEquals(Color.BLUE, screen.getPixel((top.x + end.x) / 2, top.y) | 0xFF000000);
		Point inside = pixel(39.88, 116.425);
		// There is no alpha mask here: fillOpacity 1 is expected to give a fully opaque fill, so
		// the whole pixel must match.
		assertEquals(Color.GREEN, screen.getPixel(inside.x, inside.y));
	}

	@Test
	public void centreStyleVisibilityAndTouchChangeTheMap() throws Exception {
		GeoPoint centre = MapFragment.mapView.getMapCenter();
		assertEquals(39900000, centre.getLatitudeE6());
		// The centre is stored as the string that was passed in, without parsing.
		assertEquals("39.9", map.mapData.properties.get("latitude"));
		map.setStyle("satellite");
		// The tap below calls dispatchTouchEvent on the view directly, so it reaches the map even
		// while the map is hidden.
		map.show(false);
		ShadowLooper.idleMainLooper();
		assertTrue(MapFragment.mapView.isSatellite());
		assertFalse(MapFragment.mapView.isTraffic());
		assertEquals(View.GONE, MapFragment.mapView.getVisibility());
		// The script function set as scriptObject gets longitude, then latitude; the loop below
		// polls because the call may happen after tap returns.
		map.mapData.scriptObject = ScriptEngine.eval("(function (lon, lat) { touched = lon + ',' + lat; })", window);
		Point at = pixel(39.95, 116.45);
		tap(at.x, at.y);
		for (int i = 0; i < 200 && ScriptEngine.eval("this.touched", window) == null; i++) {
			Thread.sleep(10);
		}
		String[] touched = ((String) ScriptEngine.eval("touched", window)).split(",");
		// The 0.001 tolerance allows for pixel rounding when the tapped pixel is turned back into
		// degrees.
		assertEquals(116.45, Double.parseDouble(touched[0]), 0.001);
		assertEquals(39.95, Double.parseDouble(touched[1]), 0.001);
		assertNotEquals(null, map.touchEvent);
	}
}
