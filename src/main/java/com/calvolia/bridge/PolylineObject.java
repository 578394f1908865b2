/*
 * Script-visible polyline that wraps a PolylineOverlay. The script constructor builds the overlay
 * from an array of Position objects. Setters for color, opacity and width check their input and
 * then update both the cached value and the overlay, while getters return the cached values.
 * setPath and addPoint feed coordinates into the overlay, clamping values outside the latitude and
 * longitude ranges to 0.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.map.PolylineOverlay;
import com.calvolia.util.ObjectUtils;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

import java.util.ArrayList;

public class PolylineObject extends ScriptObject {
   public static final ScriptObject properties;
   /**
    * Cached values returned by the getters. They change only when a setter accepts a new value, so
    * they start as these defaults even though the overlay itself is not set from them here.
    */
   private String strokeColor = "#000000";
   private double strokeOpacity = 1.0D;
   private double lineWidth = 5.0D;
   PolylineOverlay polyline;

   public PolylineObject() {
      super(properties);
   }

   public PolylineOverlay getPolyline() {
      return this.polyline;
   }

   @Override
   public void dispatch(int id, ScriptArray args, int base, int argc) {
      switch(id) {
         case 520000: {
             // Constructor arguments start at base + 2. Items that are not Position objects are
             // skipped, and a missing or non-array path gives an overlay with no points.
             Object pathArg = args.getObject(base + 2);
             ArrayList points = new ArrayList();
            if(pathArg instanceof ScriptArray) {
                ScriptArray path = (ScriptArray)pathArg;

               for(int index = 0; index < path.size(); ++index) {
                   Object item = path.getObject(index);
                  if(item instanceof Position) {
                     points.add(((Position)item).wrapped);
                  }
               }
            }

            // Each constructor call replaces any earlier overlay.
            this.polyline = new PolylineOverlay(points);
            break;
         }
         case 520001:
            args.set(base, this.strokeColor);
            break;
         case 520002:
            // With no overlay yet, the color is ignored and strokeStyle keeps its old text.
            if(this.polyline != null) {
                 String color = args.getString(base);
               // Only text starting with # or 0x is accepted. Other text is ignored, so the cached
               // color never holds a value that was not sent to the overlay.
               if(color != null && (color.startsWith("#") || color.startsWith("0x"))) {
                    int colorValue = ObjectUtils.parseColor(color);
                  this.polyline.setColor(colorValue);
                  this.strokeColor = color;
               }
            }
            break;
         case 520003:
            args.set(base, new Double(this.strokeOpacity));
            break;
         case 520004: {
             double opacity = args.getDouble(base);
            // NaN or values outside 0 to 1 are ignored. For example, 1.5 leaves both the cache and
            // the overlay unchanged.
            if(!Double.isNaN(opacity) && opacity >= 0.0 && opacity <= 1.0) {
               this.strokeOpacity = opacity;
               this.polyline.setAlpha((float)this.strokeOpacity);
            }
            break;
         }
         case 520005:
            args.set(base, new Double(this.lineWidth));
            break;
         case 520006: {
             double width = args.getDouble(base);
            // NaN and negative widths are ignored, while 0 is accepted.
            if(!Double.isNaN(width) && width >= 0.0) {
               this.lineWidth = width;
               this.polyline.setWidth((float)this.lineWidth);
            }
            break;
         }
         case 520007: {
             Object pathArg = args.getObject(base + 2);
             ArrayList coordinates = new ArrayList();
            if(pathArg instanceof ScriptArray) {
                ScriptArray path = (ScriptArray)pathArg;

               // Even indexes hold longitudes, odd indexes latitudes; invalid values become 0.
               for(int index = 0; index < path.size(); ++index) {
                   Object item = path.getObject(index);
                  // Non-Double or NaN items become 0 rather than being dropped, so the coordinate
                  // list keeps the path's length and its longitude and latitude pairing. For
                  // example, [200, 45] becomes [0.0, 45.0], because 200 is outside ±180 at an even
                  // index and 45 is a valid latitude.
                  if(item instanceof Double && !Double.isNaN(((Double)item).doubleValue())) {
                     if((index % 2 == 0 || !((Double)item < -90.0) && !((Double)item > 90.0)) && (index % 2 != 0 || !((Double)item < -180.0) && !((Double)item > 180.0))) {
                        coordinates.add((Double)item);
                     } else {
                        coordinates.add(0.0);
                     }
                  } else {
                     coordinates.add(0.0);
                  }
               }
            }

            this.polyline.setPoints(coordinates);
            break;
         }
         case 520008: {
             double longitude = args.getDouble(base + 2);
             double latitude = args.getDouble(base + 3);
             // Out-of-range or NaN values become 0, one coordinate at a time. For example,
             // addPoint(190, 45) adds the point (0, 45).
             double safeLongitude = Double.isNaN(longitude) || longitude < -180.0 || longitude > 180.0?0.0:longitude;
             double safeLatitude = Double.isNaN(latitude) || latitude < -90.0 || latitude > 90.0?0.0:latitude;
            this.polyline.addPoint(safeLongitude, safeLatitude);
            break;
         }
         default:
            super.dispatch(id, args, base, argc);
      }

   }

   static {
      // Ids here must match the cases in dispatch.
      properties = (new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)).define("strokeStyle", 520001, -1).define("strokeOpacity", 520003, -1).define("lineWidth", 520005, -1).define("setPath", 520007, 1).define("addPoint", 520008, 2);
   }

   @Override
   public String toString() {
      return "[object Polyline]";
   }
}
