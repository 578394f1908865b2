/*
 * Script-visible read-only view of one route, backed by a PeerObject whose fields are fetched by
 * name through invoke. The mode, range and stationCount fields are parsed as numbers. The
 * description, traffic and station fields are returned as text, with null turned into the empty
 * string. stationPosition returns a Position set separately through setCurrentStation.
 */
package com.calvolia.bridge;

import com.calvolia.api.PeerObject;
import com.calvolia.util.ObjectUtils;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class RouteItem extends ScriptObject {
   private PeerObject routeData;
   private Position currentStation;
   public static final ScriptObject properties;

   /**
    * Data that is not a PeerObject leaves routeData null, so every route field getter then writes
    * no result.
    */
   public RouteItem(Object data) {
      super(properties);
      if(data instanceof PeerObject) {
         this.routeData = (PeerObject)data;
      }

   }

   @Override
   public void dispatch(int id, ScriptArray args, int base, int argc) {
      switch(id) {
         case 540000:
            if(this.routeData != null) {
                 String mode = (String)this.routeData.invoke(null, "mode", -1, null);
               // An empty mode writes no result. Text that is not numeric makes Double.parseDouble
               // throw NumberFormatException.
               if(!ObjectUtils.isEmpty(mode)) {
                  args.set(base, Double.parseDouble(mode));
               }
            }
            break;
         case 540002:
            if(this.routeData != null) {
                 String description = (String)this.routeData.invoke(null, "description", -1, null);
               // A missing description reads as "" rather than null, and the same holds for
               // traffic and station.
               if(description == null) {
                  description = "";
               }

               args.set(base, description);
            }
            break;
         case 540004:
            if(this.routeData != null) {
                 String traffic = (String)this.routeData.invoke(null, "traffic", -1, null);
               if(traffic == null) {
                  traffic = "";
               }

               args.set(base, traffic);
            }
            break;
         case 540006:
            if(this.routeData != null) {
                 String range = (String)this.routeData.invoke(null, "range", -1, null);
               // Same parsing rule as mode: an empty range writes nothing, and non-numeric text
               // throws.
               if(!ObjectUtils.isEmpty(range)) {
                  args.set(base, Double.parseDouble(range));
               }
            }
            break;
         case 540008:
            if(this.routeData != null) {
                 String station = (String)this.routeData.invoke(null, "station", -1, null);
               if(station == null) {
                  station = "";
               }

               args.set(base, station);
            }
            break;
         case 540010:
            if(this.routeData != null) {
                 String stationCount = (String)this.routeData.invoke(null, "stationCount", -1, null);
               if(!ObjectUtils.isEmpty(stationCount)) {
                  args.set(base, Double.parseDouble(stationCount));
               }
            }
            break;
         case 540012:
            // The station position does not depend on routeData, so it is still returned after
            // dispose.
            if(this.currentStation != null) {
               args.set(base, this.currentStation);
            }
            break;
         default:
            super.dispatch(id, args, base, argc);
      }

   }

   public void setCurrentStation(Position station) {
      this.currentStation = station;
   }

   @Override
   public void dispose() {
      super.dispose();
      this.routeData = null;
   }

   static {
      // Ids here must match the cases in dispatch.
      properties = (new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)).define("mode", 540000, -1).define("description", 540002, -1).define("traffic", 540004, -1).define("range", 540006, -1).define("station", 540008, -1).define("stationCount", 540010, -1).define("stationPosition", 540012, -1);
   }

   @Override
   public String toString() {
      return "[object RouteItem]";
   }
}
