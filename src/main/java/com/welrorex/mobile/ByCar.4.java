/*
 * Plays back a recorded vehicle track on a Google map. The Animator runnable is reposted on the
 * activity's Handler about every 16 ms. Once 1500 ms have passed since the current segment began,
 * it places the tracking marker at the segment end, turns it toward the direction of travel,
 * advances to the next point and pans the camera there. Each step also refreshes the dashboard
 * views and swings the speedometer needle, using the InfoContents mapped to the marker of the new
 * point. The field kk picks which of two point lists, marker lists and segment fields drive
 * playback, so that set must be filled before running. When the last segment ends, the animation
 * stops and a reload task is started.
 */
package com.welrorex.mobile;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.util.HashMap;
import java.util.List;

/**
 * Activity holding the state the inner Animator reads and writes: the vehicle readings behind the
 * dashboard icons, the view references, the needle angle carried between steps and the two
 * parallel track lists.
 */
public class ByCar extends BaseActivity {
	/**
	 * Vehicle readings applied on every step: statuscode picks the status text, satelliteCount the
	 * GPS icon and signalStrength (0 to 5) the signal icon.
	 */
	int statuscode, satelliteCount, signalStrength;
	String name;
	TextView textView1;
	TextView textView22;
	TextView textView33;
	TextView textView44;
	TextView textView55;

	ImageView imageView33, imageView44, imageView55, imageView66;
	ImageView needle;

	/**
	 * Needle angles in degrees; ongleFrom keeps the previous step's target so each rotation starts
	 * where the last one ended.
	 */
	float ongleFrom, ongleTo;
	/**
	 * Selects the track: 1 plays latlog1 with markers1, and any other value plays latlog with
	 * markers.
	 */
	int kk;
	private Animator animator;
	private final Handler mHandler;

	/**
	 * markers and markers1 are indexed like latlog and latlog1; the marker at the current index is
	 * the key into eventMarkerMap for that point's readings.
	 */
	private List<Marker> markers;
	private List<Marker> markers1;
	private HashMap<Marker, InfoContents> eventMarkerMap;
	private List<LatLng> latlog = null;
	private List<LatLng> latlog1 = null;
	private GoogleMap gMap;
	String latitude = "0";
	String longitude = "0";
	/**
	 * dif buckets the current speed in 30 km/h bands numbered 0 to 4, and difpre copies it.
	 */
	int dif = 0, difpre = 0;


	/**
	 * Runnable that advances playback one segment per 1500 ms; the index and segment start time
	 * live in this instance, so reposting it resumes the same track where it left off.
	 */
	public class Animator implements Runnable {
		private Marker trackingMarker;
		/**
		 * Milliseconds a segment lasts; elapsed time divided by this gives the progress t.
		 */
		int ANIMATE_SPEEED = 1500;
		/**
		 * Milliseconds for each camera pan to the next point.
		 */
		int ANIMATE_SPEEED_TURN = 1000;
		private final Interpolator interpolator = new LinearInterpolator();
		/**
		 * Index of the segment's begin point in the active list; the end point is at the next
		 * index.
		 */
		int currentIndex = 0;
		float tilt = 0;
		float zoom = 14.5f;
		boolean upward = true;

		/**
		 * Uptime in ms when the current segment began; it is reset after each advance so elapsed
		 * restarts at zero.
		 */
		long start = SystemClock.uptimeMillis();

		/**
		 * Segment endpoints for the default track; they must be set before the first run reaches a
		 * segment end, since they are dereferenced there.
		 */
		LatLng endLatLng = null;
		LatLng beginLatLng = null;

		/**
		 * Same endpoints for the kk == 1 track.
		 */
		LatLng endLatLng1 = null;
		LatLng beginLatLng1 = null;
		boolean showPolyline = false;

		
		/**
		 * Point of latlog after currentIndex; throws IndexOutOfBoundsException when currentIndex
		 * is already the last index.
		 */
		private LatLng getEndLatLng() {
			return latlog.get(currentIndex + 1);
		}
		
		

		/**
		 * Returns latlog's point after currentIndex.
		 */
		private LatLng getEndLatLng1() {
			return latlog.get(currentIndex + 1);
		}

		/**
		 * Returns latlog's point at currentIndex.
		 */
		private LatLng getBeginLatLng1() {
			return latlog.get(currentIndex);
		}

		/**
		 * Segment end in latlog1, used by the kk == 1 branch.
		 */
		private LatLng getEndLatLng3() {
			return latlog1.get(currentIndex + 1);
		}

		/**
		 * Segment begin in latlog1, used by the kk == 1 branch.
		 */
		private LatLng getBeginLatLng3() {
			return latlog1.get(currentIndex);
		}

		/**
		 * Begin point of the current segment in latlog.
		 */
		private LatLng getBeginLatLng() {
			return latlog.get(currentIndex);
		}

		@Override
		public void run() {
			// uptimeMillis does not jump with wall-clock changes, so elapsed measures only how
			// long this segment has run.
			long elapsed = SystemClock.uptimeMillis() - start;
			System.out.println("start " + start + " elapsed" + elapsed);
			// LinearInterpolator returns its input, so t is simply elapsed / 1500: 750 ms gives
			// 0.5.
			double t = interpolator.getInterpolation((float) elapsed
					/ ANIMATE_SPEEED);
			
			// Until the segment's 1500 ms are up nothing moves; the runnable only reposts itself
			// for another check 16 ms later.
			if (t < (double) 1) {
				mHandler.postDelayed(this, 16);
			} else {

				System.out.println("Move to next marker.... current = "
						+ currentIndex + " and size = " + latlog.size());
				System.out.println("kkk " + kk);
				// Both branches do the same work, one on latlog1/markers1 and the other on
				// latlog/markers.
				if (kk == 1) {

					// t is at least 1 here, so the blend lands on the segment end or past it by
					// the overshoot: t = 1.02 puts the point 2% of the segment beyond endLatLng1.
					double lngg = t * endLatLng1.longitude + (1 - t)
							* beginLatLng1.longitude;
					double latt = t * endLatLng1.latitude + (1 - t)
							* beginLatLng1.latitude;
					LatLng newPosition = new LatLng(latt, lngg);

					trackingMarker.setPosition(newPosition);
					// The polyline grows only when showPolyline is true, and it starts false.
					if (showPolyline) {
						updatePolyLine1(newPosition);
					}

					// Continues only while another segment exists after the increment: with 5
					// points, index 2 advances to 3 and reads point 4, while index 3 falls to the
					// final branch.
					if (currentIndex < latlog1.size() - 2) {

						trackingMarker.setAnchor(0.5f, 0.5f);
						double lat1 = 0;
						double lat2 = 0;
						double fLong = 0;

						// initial great-circle bearing from begin to end
						lat1 = Math.PI * beginLatLng1.latitude / 180;
						fLong = Math.PI * beginLatLng1.longitude / 180;
						lat2 = Math.PI * endLatLng1.latitude / 180;

						final double longDiff = (Math.PI * endLatLng1.longitude
								/ 180 - fLong);

						final double y = Math.sin(longDiff) * Math.cos(lat2);
						final double x = Math.cos(lat1) * Math.sin(lat2)
								- Math.sin(lat1) * Math.cos(lat2)
								* Math.cos(longDiff);

						// atan2 yields -180 to 180 degrees; begin (0,0) and end (0,1) give y =
						// sin(1°) and x = 0, so 90, due east.
						double bearing = (radiansToDegrees(Math.atan2(y, x)));

						// Shifts negative bearings into 0 to 360, so -45 becomes 315.
						if (!(bearing >= 0)) {
							bearing += 360;
						}
						float bear = (float) bearing;
						// The heading is that of the segment just finished, since it is computed
						// before the index advances.
						trackingMarker.setRotation(bear);
						// Advances, then loads the new segment's endpoints from latlog1.
						currentIndex++;
						endLatLng1 = getEndLatLng3();
						beginLatLng1 = getBeginLatLng3();

						start = SystemClock.uptimeMillis();
						LatLng endLatLng11 = getEndLatLng3();
						LatLng beginLatLng11 = getBeginLatLng3();

						bearingBetweenLatLngs(beginLatLng11, endLatLng11);
						highLightMarker3(currentIndex);
						// Pans toward the new segment's end over 1000 ms, keeping the map's
						// current zoom and the tilt field.
						CameraPosition currentPlace = new CameraPosition.Builder()
								.target(endLatLng11).tilt(tilt)
								.zoom(gMap.getCameraPosition().zoom).build();
						gMap.animateCamera(
								CameraUpdateFactory
										.newCameraPosition(currentPlace),
								ANIMATE_SPEEED_TURN, null);

						start = SystemClock.uptimeMillis();
						// Starts the next segment's 16 ms polling.
						mHandler.postDelayed(animator, 16);

						// Readings for the new begin point; a marker with no entry in
						// eventMarkerMap gives null, and the calls that follow throw.
						InfoContents info_contents1 = eventMarkerMap
								.get(markers1.get(currentIndex));

						textView1.setText("" + info_contents1.getOdometer());
						textView22.setText("" + name);
						textView33.setText("" + info_contents1.getDate());
						textView55.setText((int) info_contents1.getSpeed()
								+ " Km/H");

						// statuscode is an activity field rather than a per-point value, so the
						// status label is the same on every step.
						if ((statuscode == 61713) || (statuscode == 61714)
								|| (statuscode == 62496)
								|| (statuscode == 61968)
								|| (statuscode == 62000)
								|| (statuscode == 61971)
								|| (statuscode == 62003)) {
							textView44.setText("En marche");
						} else if ((statuscode == 61472) || (statuscode == 61715)
								|| (statuscode == 62528)) {
							textView44.setText("Moteur arrêté");
						} else {
							textView44.setText("En park");
						}

						// Two or fewer satellites show the empty GPS icon; anything more shows the
						// full one.
						if (satelliteCount <= 2) {
							imageView44.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_gps_0));
						} else {
							imageView44.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_gps_5));
						}

						if (info_contents1.getSpeed() == 0.0) {
							imageView55.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_parking1));
						} else {
							imageView55.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_enmarche));
						}

						Log.e("signal", " " + signalStrength);
						// Values outside 0 to 5 leave the signal icon as it was.
						if (signalStrength == 0) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_0));
						} else if (signalStrength == 1) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_1));
						} else if (signalStrength == 2) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_2));
						} else if (signalStrength == 3) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_3));
						} else if (signalStrength == 4) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_4));
						} else if (signalStrength == 5) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_5));

						}

						// The level is a string parsed at each comparison, and a non-numeric value
						// throws NumberFormatException. Levels of 0.8 and up, or exactly 0, show
						// ic_bat100; lower bands start at 0.6, 0.4, 0.1 and 0.001; other values
						// keep the previous icon.
						if (info_contents1.getLastBatteryLevel() != null) {
							if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.8)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= .6)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat60));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.6)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.4)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat30));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.4)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.1)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat10));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.1)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.001)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat5));
							} else if (Double.parseDouble(info_contents1
									.getLastBatteryLevel()) == 0) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat100));
							} else if (Double.parseDouble(info_contents1
									.getLastBatteryLevel()) >= 0.8) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat100));
							}

						} else {
							imageView66.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_bat100));
						}

						// Maps speed to a needle angle of -90 + 0.9 × speed: 0 km/h gives -90, 100
						// km/h gives 0 and 200 km/h gives 90.
						ongleTo = (float) (-90.0 + info_contents1.getSpeed()
								* (0.9));

						// Pivots at half the width and 87% of the height of the needle view.
						RotateAnimation rot2 = new RotateAnimation(ongleFrom,
								ongleTo, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.87f);
						rot2.setInterpolator(new LinearInterpolator());
						rot2.setDuration(1500);

						needle.setAnimation(rot2);
						needle.startAnimation(rot2);
						// Keeps the needle at ongleTo after the 1500 ms rotation ends instead of
						// letting it snap back.
						rot2.setFillAfter(true);

						// For example, 75 km/h falls in (60, 90], so dif becomes 2.
						if (info_contents1.getSpeed() <= 30) {
							dif = 0;
						} else if (info_contents1.getSpeed() > 30
								&& info_contents1.getSpeed() <= 60) {
							dif = 1;
						} else if (info_contents1.getSpeed() > 60
								&& info_contents1.getSpeed() <= 90) {
							dif = 2;
						} else if (info_contents1.getSpeed() > 90
								&& info_contents1.getSpeed() <= 120) {
							dif = 3;
						} else if (info_contents1.getSpeed() > 120) {
							dif = 4;
						}

						difpre = dif;
						// Stored so the next step's rotation begins from this angle.
						ongleFrom = (float) (-90.0 + info_contents1.getSpeed()
								* (0.9));

					} else {

						// Last segment done: highlights the final point, stops playback and starts
						// ReLoadArchive1.
						currentIndex++;
						highLightMarker3(currentIndex);
						stopAnimation();
						new ReLoadArchive1().execute();

					}
				} else {

					// Default-track counterpart of the blend above, using endLatLng and
					// beginLatLng.
					double lng = t * endLatLng.longitude + (1 - t)
							* beginLatLng.longitude;
					double lat = t * endLatLng.latitude + (1 - t)
							* beginLatLng.latitude;
					LatLng newPosition = new LatLng(lat, lng);

					trackingMarker.setPosition(newPosition);
					if (showPolyline) {
						updatePolyLine(newPosition);
					}

					// Same bound as above, but checked against latlog.size().
					if (currentIndex < latlog.size() - 2) {

						// A centre anchor makes the rotation turn the icon about its middle.
						trackingMarker.setAnchor(0.5f, 0.5f);

						double lat1 = 0;
						double lat2 = 0;
						double fLong = 0;

						// initial great-circle bearing from begin to end
						lat1 = Math.PI * beginLatLng.latitude / 180;
						fLong = Math.PI * beginLatLng.longitude / 180;
						lat2 = Math.PI * endLatLng.latitude / 180;

						final double longDiff = (Math.PI * endLatLng.longitude
								/ 180 - fLong);

						final double y = Math.sin(longDiff) * Math.cos(lat2);
						final double x = Math.cos(lat1) * Math.sin(lat2)
								- Math.sin(lat1) * Math.cos(lat2)
								* Math.cos(longDiff);

						double bearing = (radiansToDegrees(Math.atan2(y, x)));

						if (!(bearing >= 0)) {
							bearing += 360;
						}
						float bear = (float) bearing;
						trackingMarker.setRotation(bear);
						currentIndex++;
						// Loads the new segment's endpoints from latlog after the advance.
						endLatLng = getEndLatLng();
						beginLatLng = getBeginLatLng();

						start = SystemClock.uptimeMillis();
						LatLng endLatLng11 = getEndLatLng();
						LatLng beginLatLng11 = getBeginLatLng();

						bearingBetweenLatLngs(beginLatLng11, endLatLng11);
						highLightMarker(currentIndex);
						CameraPosition currentPlace = new CameraPosition.Builder()
								.target(endLatLng11).tilt(tilt)
								.zoom(gMap.getCameraPosition().zoom).build();
						gMap.animateCamera(
								CameraUpdateFactory
										.newCameraPosition(currentPlace),
								ANIMATE_SPEEED_TURN, null);

						start = SystemClock.uptimeMillis();
						mHandler.postDelayed(animator, 16);

						// Readings for markers.get(currentIndex), the new begin point of the
						// default track.
						InfoContents info_contents1 = eventMarkerMap
								.get(markers.get(currentIndex));

						textView1.setText("" + info_contents1.getOdometer());
						textView22.setText("" + name);
						textView33.setText("" + info_contents1.getDate());
						textView55.setText((int) info_contents1.getSpeed()
								+ " Km/H");

						if ((statuscode == 61713) || (statuscode == 61714)
								|| (statuscode == 62496)
								|| (statuscode == 61968)
								|| (statuscode == 62000)
								|| (statuscode == 61971)
								|| (statuscode == 62003)) {
							textView44.setText("En marche");
						} else if ((statuscode == 61472) || (statuscode == 61715)
								|| (statuscode == 62528)) {
							textView44.setText("Moteur arrêté");
						} else {
							textView44.setText("En park");
						}

						if (satelliteCount <= 2) {
							imageView44.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_gps_0));
						} else {
							imageView44.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_gps_5));
						}

						if (info_contents1.getSpeed() == 0.0) {
							imageView55.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_parking1));
						} else {
							imageView55.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_enmarche));
						}

						Log.e("signal", " " + signalStrength);
						if (signalStrength == 0) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_0));
						} else if (signalStrength == 1) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_1));
						} else if (signalStrength == 2) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_2));
						} else if (signalStrength == 3) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_3));
						} else if (signalStrength == 4) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_4));
						} else if (signalStrength == 5) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_5));

						}

						if (info_contents1.getLastBatteryLevel() != null) {
							if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.8)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= .6)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat60));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.6)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.4)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat30));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.4)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.1)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat10));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.1)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.001)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat5));
							} else if (Double.parseDouble(info_contents1
									.getLastBatteryLevel()) == 0) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat100));
							} else if (Double.parseDouble(info_contents1
									.getLastBatteryLevel()) >= 0.8) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat100));
							}

						} else {
							imageView66.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_bat100));
						}

						// Same speed-to-angle mapping as in the other branch.
						ongleTo = (float) (-90.0 + info_contents1.getSpeed()
								* (0.9));

						RotateAnimation rot2 = new RotateAnimation(ongleFrom,
								ongleTo, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.87f);
						rot2.setInterpolator(new LinearInterpolator());
						rot2.setDuration(1500);

						needle.setAnimation(rot2);
						needle.startAnimation(rot2);
						rot2.setFillAfter(true);

						if (info_contents1.getSpeed() <= 30) {
							dif = 0;
						} else if (info_contents1.getSpeed() > 30
								&& info_contents1.getSpeed() <= 60) {
							dif = 1;
						} else if (info_contents1.getSpeed() > 60
								&& info_contents1.getSpeed() <= 90) {
							dif = 2;
						} else if (info_contents1.getSpeed() > 90
								&& info_contents1.getSpeed() <= 120) {
							dif = 3;
						} else if (info_contents1.getSpeed() > 120) {
							dif = 4;
						}

						difpre = dif;
						ongleFrom = (float) (-90.0 + info_contents1.getSpeed()
								* (0.9));

					} else {

						// Final branch for the default track, ending with ReLoadArchive instead of
						// ReLoadArchive1.
						currentIndex++;
						highLightMarker(currentIndex);
						stopAnimation();
						new ReLoadArchive().execute();

					}
				}
			}
		}

		/**
		 * Converts radians to degrees: π/2 gives 90.
		 */
		private double radiansToDegrees(double radians) {
			return radians * 180.0 / Math.PI;
		}

		/**
		 * Makes tilt oscillate between 0 and 90, one degree per call. Zoom drops 0.01 per step
		 * going up and rises back coming down: starting at 14.5 with tilt 0, reaching tilt 90
		 * leaves zoom near 13.6. At each end, one call only flips the direction.
		 */
		private void adjustCameraPosition() {
			if (upward) {
				if (tilt < 90) {
					tilt++;
					zoom -= 0.01f;
				} else {
					upward = false;
				}
			} else {
				if (tilt > 0) {
					tilt--;
					zoom += 0.01f;
				} else {
					upward = true;
				}
			}
		}
	}

}
