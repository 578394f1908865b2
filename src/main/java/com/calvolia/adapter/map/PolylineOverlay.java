/*
 * Draws a polyline over the map. Points are stored as GeoPoints, taken from MapMarkers, from
 * single additions or from a flat longitude and latitude list. On each draw they are projected to
 * screen pixels and stroked as one path with rounded corners. Colour, opacity and width are read
 * only at draw time, so setters take effect on the next redraw.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.calvolia.widget.Colors;
import com.calvolia.widget.MapMarker;

import java.util.ArrayList;

public class PolylineOverlay 
	extends Overlay {
	
	private ArrayList geoPoints;
	private ArrayList pixelPoints;
	private int color = Colors.defaultLineColor;
	private float alpha = 1f;
	private float width = 5f;
	
	Path path = new Path();
	
	public PolylineOverlay(
			ArrayList points) {
		super();
		geoPoints = new ArrayList();
		
		if (points!=null &&
				points.size()>0) {
			for (int i = 0; i < points.size(); i++) {
				
				// Every element must be a MapMarker; its point is rebuilt as a new GeoPoint with
				// the same E6 coordinates.
				GeoPoint oldPoint
					= ((MapMarker) points.get(i)).getPoint();
				
				GeoPoint newPoint
					= new GeoPoint(
							oldPoint.getLatitudeE6(), 
							oldPoint.getLongitudeE6());
				geoPoints.add(newPoint);
			}
		}
	}
	
	
	
	private ArrayList toPixels(MapView mapView, ArrayList geoPoints) {
		// pixelPoints is rebuilt on every call and stays empty when there are no points or no
		// projection.
		pixelPoints = new ArrayList();
		Projection pro = mapView.getProjection();
		if(geoPoints !=null && pro != null && geoPoints.size() > 0){//将经纬度转换为屏幕上的像素点
			for(int i = 0; i < geoPoints.size(); i++){
				Point pixelPoint = new Point();
				pro.toPixels(
						(GeoPoint)geoPoints.get(i),
						pixelPoint);
				pixelPoints.add(pixelPoint);
			}
		}
		return pixelPoints;
	}
	
	
	
	private void drawPath(Canvas canvas,ArrayList list, Paint paint){
		// Fewer than two pixels draw nothing. The shared path is reset first so earlier frames
		// don't carry over.
		if(list == null || list.size() <2) {
			return;
		}
		
		path.reset();
		path.moveTo(((Point)list.get(0)).x, ((Point)list.get(0)).y);
		for(int i = 1; i < list.size(); i++){
			path.lineTo(
					((Point)list.get(i)).x,
					((Point)list.get(i)).y);
		}
		CornerPathEffect cpe=new CornerPathEffect(10);
		paint.setPathEffect(cpe);
		///执行path绘制操作
		canvas.drawPath(path, paint);
	}
	
	
	
	/**
	 * 增加折线结点
	 * @param longitude double 经度
	 * @param latitude double 纬度
	 */
	public void addPoint(
			double longitude, double latitude) {
		// GeoPoint takes latitude first. Degrees are truncated to E6 integers, so 39.5 becomes
		// 39500000.
		GeoPoint gp = new GeoPoint(
				(int)(latitude * 1e6), 
				(int) (longitude * 1e6));
		geoPoints.add(gp);
	}
	
	/**
	 * 设置折线透明度
	 * @param alpha float  透明度
	 */
	public void setAlpha(float alpha){
		this.alpha = alpha;
	}
	
	/**
	 * 设置折线颜色
	 * @param color 颜色（6位16进制数）
	 */
	public void setColor(int color){
		// Expects a 24-bit RGB value and adds full opacity, so 0x3366CC becomes 0xFF3366CC.
		this.color  = 0xFF000000 + color;
	}
	
	/**
	 * 设置每个折线点
	 * @param points 经度、纬度交替排列的列表
	 */
	public void setPoints(ArrayList points){
		geoPoints = new ArrayList();
		if(points!=null &&  points.size() > 0){
			// Values pair up as longitude then latitude and must be Doubles. An odd trailing value
			// is ignored, so [116.5, 39.5, 121.5] yields one point.
			for(int i=0;(i+1)<points.size();i+=2){
				GeoPoint p = new GeoPoint(
						(int) (((Double) points.get(i+1)).doubleValue() * 1e6),
						(int) (((Double) points.get(i)).doubleValue() * 1e6));
				geoPoints.add(p);
			}
		}
	}
	
	/**
	 * 设置折线宽度
	 * @param width float 折线宽度
	 */
	public void setWidth(float width){
		this.width = width;
	}
	
	@Override
	public void draw(
			Canvas canvas, 
			MapView mapView, 
			boolean shadow) {
		
		super.draw(canvas, mapView, shadow);
		
		toPixels(mapView, geoPoints);
		
		Paint pathPaint = new Paint();
		
		pathPaint.setAntiAlias(true);//设置是否使用抗锯齿功能
		pathPaint.setColor(color);//设置颜色
		// A width of 0 makes the stroke fully transparent and the alpha field is not used.
		// Otherwise alpha in 0 to 1 is scaled to 0 to 255, so 0.5 gives 127.
		if(0 == width) {
			pathPaint.setAlpha(0x0);
		} else {
			pathPaint.setStrokeWidth(width);//设置笔宽
			pathPaint.setAlpha((int) (alpha * 0xFF));//设置画笔透明度
		}
		
		pathPaint.setStyle(Paint.Style.STROKE);//设置画笔为空心效果
		
		drawPath(canvas,pixelPoints,pathPaint);
	}
}
