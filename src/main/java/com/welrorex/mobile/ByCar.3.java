/*
 * Plays back a route on a Google map by moving a rotated marker along two lists of markers,
 * markers and markers1, while drawing the path as a polyline. The inner Animator holds the
 * playback state: the tracking marker, two polylines, the PolylineOptions they are built from, and
 * the durations that the speed presets change. A startAnimation method checks the point count and
 * calls an initialize method. The setupCameraPositionForMovement methods turn the marker toward
 * the next point and animate the camera to the start. When that camera move finishes, they reset
 * the animator and post it to a Handler so its run step drives the movement.
 */
package com.welrorex.mobile;

import android.os.Handler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.Iterator;
import java.util.List;

public class ByCar extends BaseActivity {
  private Animator animator;
  private GoogleMap gMap;
  /**
   * Route points shown as markers; markers feeds the first track and rectOptions, markers1 the
   * second track and rectOptions1.
   */
  private List<Marker> markers;
  private List<Marker> markers1;
  String latitude = "0";
  String longitude = "0";

  /**
   * Runnable that is posted to a Handler after each camera move; its methods reach the shared
   * instance through ByCar.this.animator.
   */
  public class Animator implements Runnable
  {
    /**
     * Durations in milliseconds; ANIMATE_SPEEED_TURN is the camera animation time passed to
     * animateCamera below, and the sppedInterval presets overwrite all three.
     */
    int ANIMATE_SPEEED = 1500;
    int ANIMATE_SPEEED_TURN = 1000;
    int ANIMATE_SPEEED_TURN2 = 100;
    /**
     * Each add appends to the same options object, so points build up across calls and every
     * polyline made from it includes the earlier ones.
     */
    private PolylineOptions rectOptions = new PolylineOptions();
    private PolylineOptions rectOptions1 = new PolylineOptions();

    private Polyline polyLine;
    private Polyline polyLine1;
    float tilt = 0.0F;
    float zoom = 14.5F;
    private Marker trackingMarker;

    private Polyline initializePolyLine()
    {
      // Starts the path at the first marker; markers must be non-empty or get(0) throws.
      this.rectOptions.add(((Marker)ByCar.this.markers.get(0)).getPosition()).color(-16776961).geodesic(true);
      return ByCar.this.gMap.addPolyline(this.rectOptions);
    }

    private Polyline initializePolyLine2() {
      this.rectOptions.add(((Marker)ByCar.this.markers.get(0)).getPosition()).color(-16776961).geodesic(true);
      return ByCar.this.gMap.addPolyline(this.rectOptions);
    }

    private Polyline initializePolyLine3() {
      // Removes the first polyline before building the second from rectOptions1, so polyLine must
      // already be set.
      this.polyLine.remove();
      this.rectOptions1.add(((Marker)ByCar.this.markers1.get(0)).getPosition()).color(-16776961).geodesic(true);
      return ByCar.this.gMap.addPolyline(this.rectOptions1);
    }

    private Polyline initializePolyLine33() {
      // Appends the second route's start to rectOptions, so this line continues from the points
      // already held for the first route.
      this.rectOptions.add(((Marker)ByCar.this.markers1.get(0)).getPosition()).color(-16776961).geodesic(true);
      return ByCar.this.gMap.addPolyline(this.rectOptions);
    }

    private void setupCameraPositionForMovement33(LatLng begin, LatLng end)
    {
      float bearing = ByCar.this.bearingBetweenLatLngs(begin, end);
		gMap.setMaxZoomPreference(15);

    // Reuses trackingMarker, so setupCameraPositionForMovement must have created it first;
    // otherwise this call fails on null.
    this.trackingMarker.setIcon(ByCar.this.vectorToBitmap(R.drawable.ic_v0));
	  this.trackingMarker.setAnchor(0.5f, 0.5f);
      // initial great-circle bearing from begin to end
      double lat1 = begin.latitude * 3.141592653589793D / 180.0D;
      double long1 = begin.longitude * 3.141592653589793D / 180.0D;
      double lat2 = end.latitude * 3.141592653589793D / 180.0D;
      double long2 = end.longitude * 3.141592653589793D / 180.0D;

      double dLong = long2 - long1;

      double a1 = Math.sin(dLong) * Math.cos(lat2);
      double a2 = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLong);

      double bearing1 = radiansToDegrees(Math.atan2(a1, a2));

      // atan2 gives -180 to 180 degrees; negative values are shifted into 0 to 360, so -90 becomes
      // 270 and the rotation reads as a compass bearing.
      if (!(bearing1 >= 0.0D))
      {
        bearing1 += 360.0D;
      }
      bearing = (float)bearing1;
      this.trackingMarker.setRotation(bearing);
      // Zooms to at least 15: a current zoom of 12 becomes 15, while 16 is kept as is.
      CameraPosition cameraPosition = new CameraPosition.Builder().target(begin)
        .tilt(0.0F)
        .zoom(ByCar.this.gMap.getCameraPosition().zoom >= 15.0F ? ByCar.this.gMap.getCameraPosition().zoom : 15.0F)
        .build();
      ByCar.this.gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), this.ANIMATE_SPEEED_TURN, new GoogleMap.CancelableCallback()
      {
        public void onFinish() {
          System.out.println("finished camera");
          // The animator is reset and posted only once the camera reaches the start; onCancel just
          // logs, so a cancelled move does not post it.
          ByCar.this.animator.reset33();
          Handler handler = new Handler();
          handler.post(ByCar.this.animator);
        }
        public void onCancel() {
          System.out.println("cancelling camera");
        }
      });
    }

    private void setupCameraPositionForMovement(LatLng begin, LatLng end)
    {
      float bearing = ByCar.this.bearingBetweenLatLngs(begin, end);
			gMap.setMaxZoomPreference(15);

      // Adds a new marker at begin on every call; the 0.5, 0.5 anchor centres the icon so that
      // rotation turns it about the point.
      this.trackingMarker = ByCar.this.gMap.addMarker(new MarkerOptions().position(begin));
      this.trackingMarker.setIcon(ByCar.this.vectorToBitmap(R.drawable.ic_v0));
	  this.trackingMarker.setAnchor(0.5f, 0.5f);

			// initial great-circle bearing from begin to end
			double lat1 = begin.latitude * 3.141592653589793D / 180.0D;
      double long1 = begin.longitude * 3.141592653589793D / 180.0D;
      double lat2 = end.latitude * 3.141592653589793D / 180.0D;
      double long2 = end.longitude * 3.141592653589793D / 180.0D;

      double dLong = long2 - long1;

      double a1 = Math.sin(dLong) * Math.cos(lat2);
      double a2 = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLong);

      double bearing1 = radiansToDegrees(Math.atan2(a1, a2));

      if (!(bearing1 >= 0.0D))
      {
        bearing1 += 360.0D;
      }
      bearing = (float)bearing1;

      this.trackingMarker.setRotation(bearing);

      CameraPosition cameraPosition = new CameraPosition.Builder().target(begin)
        .tilt(0.0F)
        .zoom(ByCar.this.gMap.getCameraPosition().zoom >= 15.0F ? ByCar.this.gMap.getCameraPosition().zoom : 15.0F)
        .build();
      ByCar.this.gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), this.ANIMATE_SPEEED_TURN, new GoogleMap.CancelableCallback()
      {
        public void onFinish() {
          System.out.println("finished camera");
          ByCar.this.animator.reset();
          Handler handler = new Handler();
          handler.post(ByCar.this.animator);
        }
        public void onCancel() {
          System.out.println("cancelling camera");
        }
      });
    }

    private void updatePolyLine(LatLng latLng) {
      // The extended list is written back with setPoints, which is what redraws the line.
      List<LatLng> points = this.polyLine.getPoints();
      points.add(latLng);
      this.polyLine.setPoints(points);
    }

    private void updatePolyLine1(LatLng latLng) {
      List<LatLng> points1 = this.polyLine1.getPoints();
      points1.add(latLng);
      this.polyLine1.setPoints(points1);
    }

    /**
     * Lower numbers mean shorter durations, so sppedInterval4 plays faster than sppedInterval1;
     * sppedInterval5 pairs a 50 ms move with a 500 ms turn.
     */
    public void sppedInterval1()
    {
      this.ANIMATE_SPEEED = 1000;
      this.ANIMATE_SPEEED_TURN = 1000;
      this.ANIMATE_SPEEED_TURN2 = 100;
    }
    public void sppedInterval2() {
      this.ANIMATE_SPEEED = 800;
      this.ANIMATE_SPEEED_TURN = 800;
      this.ANIMATE_SPEEED_TURN2 = 50;
    }

    public void sppedInterval3() {
      this.ANIMATE_SPEEED = 400;
      this.ANIMATE_SPEEED_TURN = 400;
      this.ANIMATE_SPEEED_TURN2 = 20;
    }
    public void sppedInterval4() {
      this.ANIMATE_SPEEED = 200;
      this.ANIMATE_SPEEED_TURN = 200;
      this.ANIMATE_SPEEED_TURN2 = 20;
    }
    public void sppedInterval5()
    {
      this.ANIMATE_SPEEED = 50;
      this.ANIMATE_SPEEED_TURN = 500;
      this.ANIMATE_SPEEED_TURN2 = 10;
    }

    public void stopAnimation()
    {
      ByCar.this.animator.pause();
    }

    public void startAnimation(boolean showPolyLine)
    {
      // Needs more than two markers; with two or fewer nothing starts. The route markers are
      // hidden so that only the tracking marker shows.
      if (ByCar.this.markers.size() > 2)
      {
        Iterator iterator = ByCar.this.markers.iterator();
        while (iterator.hasNext()) {
          Marker marker = (Marker)iterator.next();
          marker.setVisible(false);
        }
        ByCar.this.animator.initialize(showPolyLine);
      }
    }

    public void startAnimation2(boolean showPolyLine)
    {
      // Same size check, but the route markers stay visible.
      if (ByCar.this.markers.size() > 2)
      {
        ByCar.this.animator.initialize2(showPolyLine);
      }
    }

    public void startAnimation3(boolean showPolyLine)
    {
      System.out.println("startAnimation3");
      // The second route uses markers1; with too few points it only logs.
      if (ByCar.this.markers1.size() > 2)
      {
        Iterator iterator = ByCar.this.markers1.iterator();
        while (iterator.hasNext()) {
          Marker marker = (Marker)iterator.next();
          marker.setVisible(false);
        }
        ByCar.this.animator.initialize33(showPolyLine);
      }
      else {
        System.out.println("startAnimation3 null");
      }
    }

    public void startAnimation33(boolean showPolyLine)
    {
      System.out.println("startAnimation33");
      if (ByCar.this.markers1.size() > 2)
      {
        ByCar.this.animator.initialize3(showPolyLine);
      }else{
			System.out.println("startAnimation33 null");
		}
    }
  }
}
