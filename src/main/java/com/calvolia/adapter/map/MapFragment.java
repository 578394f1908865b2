/*
 * Builds a page's map in createView, then routes every public change through MapMessageHandler on
 * the main looper. Each call posts one message whose what code picks the action and whose obj
 * carries the argument, so other threads can call these methods while only the main thread touches
 * the views. The map view and the popup host are static, so the last map created replaces them for
 * every instance, as current does. Releasing a touch copies the event and projection, then starts
 * a CenterPointThread with them.
 */
package com.calvolia.adapter.map;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.calvolia.adapter.ui.androidLayout.LayoutView;
import com.calvolia.mscapp.ResIds;
import com.calvolia.widget.Component;
import com.calvolia.widget.MapMarker;

/**
 * The map of a page (its "map" element): the map view with the markers, overlays and the popup of
 * a tapped marker. Its public calls hand their work to the map's handler, one message each; a
 * touch on the map sends event 17 with the touched longitude and latitude to mapData.scriptObject.
 */
public class MapFragment extends Component {
	/** The map shown last. */
	public static MapFragment current;
	static MapView mapView;
	/** Where the popup is laid out: the map view. */
	static ViewManager windowManager;

	/** The map's page data: its script object (event 17), markers by id, and page properties. */
	public static class MapData {
		public Object scriptObject;
		public final Map<String, MapMarker> markers = new Hashtable<>();
		public final Map<String, String> properties = new Hashtable<>();
	}

	public final MapData mapData = new MapData();
	Context context;
	Activity activity;
	/**
	 * Copied with MotionEvent.obtain because the platform reuses the original event once the
	 * listener returns; the thread reads this copy.
	 */
	MotionEvent touchEvent;
	Projection projection;
	MarkerOverlay pointOverlay;
	View popupView;
	View detailButton;
	View navigateButton;
	List<Overlay> overlays;
	RouteOverlay routeOverlay;
	TransitOverlay transitOverlay;
	GeoPoint centerPoint;
	double latitude;
	double longitude;
	MapController mapController;
	MyLocationOverlay myLocationOverlay;
	/**
	 * Starts as street; setStyle changes it through message 16.
	 */
	String mapStyle = "street";
	/**
	 * Bound to the main looper, so messages run on the UI thread whichever thread sends them.
	 */
	private final MapMessageHandler handler = new MapMessageHandler(this, Looper.getMainLooper());

	@Override
	protected View createView(Context c) {
		context = c;
		activity = (Activity) c;
		mapView = new MapView(c);
		// The map view also serves as the view manager that the popup is laid out in.
		windowManager = mapView;
		overlays = mapView.getOverlays();
		mapController = mapView.getController();
		myLocationOverlay = new MyLocationOverlay(c, mapView);
		Drawable pin = c.getDrawable(ResIds.mapPin);
		pointOverlay = new MarkerOverlay(this, pin, c);
		overlays.add(myLocationOverlay);
		overlays.add(pointOverlay);
		popupView = LayoutInflater.from(c).inflate(ResIds.mapPopupLayout, null);
		detailButton = popupView.findViewById(ResIds.popupDetail);
		navigateButton = popupView.findViewById(ResIds.popupNavigate);
		// Hidden until a marker is tapped; the layout params below reserve its place on the map.
		popupView.setVisibility(View.GONE);
		MapView.LayoutParams abovePin = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, new GeoPoint(0, 0), MapView.LayoutParams.BOTTOM_CENTER);
		// A negative y lifts the popup by the pin's height so it sits above the pin rather than
		// over it; a 48-pixel pin gives y = -48.
		abovePin.y = -pin.getIntrinsicHeight();
		mapView.addView(popupView, abovePin);
		// Only ACTION_UP is handled, and returning false lets the map still pan and zoom from the
		// same touches.
		mapView.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				touchEvent = MotionEvent.obtain(event);
				projection = mapView.getProjection();
				new CenterPointThread(this).start();
			}
			return false;
		});
		// getActiveNetwork returns null when no network is connected; the listener is then told -1
		// and a dialog is shown whose OK button goes to ErrorDialogListener.
		if (((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork() == null) {
			new MapGeneralListener().onGetNetworkState(-1);
			new AlertDialog.Builder(c).setMessage("The map has no network.").setPositiveButton("OK", new ErrorDialogListener(this)).show();
		}
		// Set only once the view is fully built.
		current = this;
		return mapView;
	}

	/** Keeps the markers and the own location; takes the other overlays away. */
	void clearOverlays() {
		// retainAll keeps only entries equal to one of the two, so routes, polygons and other
		// added overlays are removed.
		overlays.retainAll(java.util.Arrays.asList(pointOverlay, myLocationOverlay));
	}

	private void send(int what, Object obj) {
		// Message.obtain takes a pooled message, and sendToTarget queues it on handler, so calls
		// made in a row run in the order they were sent.
		Message.obtain(handler, what, obj).sendToTarget();
	}

	/** Shows the marker that mapData.markers holds under id. */
	public void addMarker(String id) {
		send(1, id);
	}

	public void removeMarker(String id) {
		// This argument goes in a String array while addMarker passes its id bare, so the
		// handler's case for each code must read the matching type.
		send(2, new String[] {id});
	}

	/** Shows the route that RouteRegistry holds for the application. */
	public void showRoute(String appId) {
		send(3, new String[] {appId});
	}

	public void removeRoute() {
		send(4, null);
	}

	/** Hides the map and takes away its views. */
	public void close() {
		send(5, null);
	}

	public void center(String longitude, String latitude) {
		send(7, new String[] {longitude, latitude});
	}

	public void show(boolean visible) {
		// Booleans travel as text, such as "true", for the handler to parse.
		send(9, new String[] {String.valueOf(visible)});
	}

	public void recenter() {
		send(10, null);
	}

	public void showMyLocation(boolean on) {
		send(11, new String[] {String.valueOf(on)});
	}

	public void hidePopup() {
		send(12, null);
	}

	public void clear() {
		send(13, null);
	}

	/** Places a view over the map at its element's box. */
	public void addView(LayoutView view) {
		send(14, view);
	}

	public void removeView(LayoutView view) {
		send(15, view);
	}

	/** "satellite", "street" or "traffic". */
	public void setStyle(String style) {
		send(16, style);
	}

	public void addOverlay(Overlay overlay) {
		send(17, overlay);
	}

	public void removeOverlay(Overlay overlay) {
		send(18, overlay);
	}
}
