/*
 * Runs a background looper thread that takes commands through a Handler and, on that thread,
 * registers GPS, NMEA, network, cell and accelerometer listeners for a SpeedBumpService. A GPS fix
 * comes either straight from the location listener or from an NMEA RMC sentence paired with a GGA
 * sentence of the same UTC time. Each fix is checked by filterLocation against the last accepted
 * fix, turned into NavigationData and pushed to the service. Accelerometer events are low-pass
 * filtered into a magnitude that drives a gravity calibration offset and a bounded shock counter
 * with a settle period. Every public command blocks on a latch until the thread's handler exists,
 * so startNavigator must run first.
 */
package com.dalbelix.speedbump;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Navigator implements Runnable {

	/**
	 * These mirror the LocationProvider status values under this class's own names.
	 */
	public static final int GPS_STATUS_OUT_OF_SERVICE = LocationProvider.OUT_OF_SERVICE;
	public static final int GPS_STATUS_TEMPORARILY_UNAVAILABLE = LocationProvider.TEMPORARILY_UNAVAILABLE;
	public static final int GPS_STATUS_AVAILABLE = LocationProvider.AVAILABLE;
	
	/**
	 * These codes travel in Message.arg1 and are matched one by one in run's handler.
	 * STOP_NAVIGATOR is also tested as bit 1 of the stopNavigation flags, where it clears the
	 * samples; that is the same bit as CLEAR_NAV_DATA.
	 */
	protected static final int STOP_NAVIGATOR = 1;
	protected static final int STOP_NAVIGATOR_THREAD = 2;
	protected static final int START_NAVIGATION = 3;
	protected static final int STOP_NAVIGATION = 4;
	
	protected static final int START_SHOCK_SENSOR = 6;
	protected static final int STOP_SHOCK_SENSOR = 5;

	private static final int X_AXIS = 0;
	private static final int Y_AXIS = 1;
	private static final int Z_AXIS = 2;

	// Navigation control flags
	public static final int USE_ACCELEROMETER_UPDATES = 8;

	// Location provider flags
	public static final int USE_GPS_LOCATION_UPDATES = 2;
	/**
	 * The flags are distinct bits (2, 4, 8, 16), so they can be OR-ed into the argument of
	 * startNavigating or stopNavigating and kept together in navControlFlags.
	 */
	public static final int USE_NET_LOCATION_UPDATES = 4;

	// GPS provider flags
	public static final int USE_GPS_NMEA_UPDATES = 16;

	// Shared command
	public static final int CLEAR_NAV_DATA = 1;

	// Log tag
	private static String TAG = "SBNav";

	// Navigation control flags
	private static int navControlFlags = 0;
	/**
	 * This is static, so every instance shares it. It is set by startNavigation and cleared by
	 * every stopNavigation call, and the GPS and network listeners check it before handling a fix.
	 */
	private static boolean navigating = false;

	private static LocationManager locationMgr = null;
	private static SensorManager sensorMgr = null;

	/**
	 * Holds the low-pass filter state per axis between accelerometer events and is indexed by the
	 * axis constants above; it is static.
	 */
	private static float[] lastAccel = { 0f, 0f, 0f };
	/**
	 * The magnitude of lastAccel, recomputed on every accelerometer event.
	 */
	private double lastNetAccel = 0d;
	/**
	 * The offset between gravity and the measured magnitude, taken from the latest calibration
	 * sample; getNetAccel adds it back.
	 */
	private double netAccelCalibration = 0d;
	/**
	 * Counts calibration samples; calibration ends once the count exceeds
	 * CALIBRATOR_ITERATION_COUNT, which is on the 51st sample.
	 */
	private static int netAccelCalibrator = 0;
	private boolean isAccelCalibrated = false;

	/**
	 * Stays between 0 and shockCeiling; it is read and written under shockSensorLock.
	 */
	private int shockCounter = 0;
	/**
	 * Order matters: the setter stores the default settle count and returns it, and the next field
	 * reads it back. Declared below shockSettleCounter, the settle counter would start at 0.
	 */
	private int shockSettleCount = setShockSettleCount(Preferences.ACCEL_SHOCK_SETTLE_COUNT_DEFAULT);
	/**
	 * Counts down by one per accelerometer event. While it is nonzero, the shock counter is
	 * neither updated nor reported.
	 */
	private int shockSettleCounter = getShockSettleCount();
	private float accelShockThreshold = setShockThreshold(Preferences.ACCEL_SHOCK_THRESHOLD_DEFAULT);
	private int shockIncrement = Preferences.ACCEL_SHOCK_INCREMENT_DEFAULT;
	private int shockDecrement = Preferences.ACCEL_SHOCK_DECREMENT_DEFAULT;
	private int shockCeiling = Preferences.ACCEL_SHOCK_CEILING_DEFAULT;
	private static final int CALIBRATOR_ITERATION_COUNT = 50;
	/**
	 * Each new sample contributes a quarter of the filtered value. For example, with a filtered
	 * 9.8 and a sample of 11.8: 0.25*11.8 + 0.75*9.8 = 10.3.
	 */
	private static final double K_ACCEL_FILTERING_FACTOR = 0.25d;
	private boolean useMeasuredAccel = true;
	private boolean accelFilterSenseDeltaSpeed = true;
	private boolean accelFilterComputedVariation = true;
	/**
	 * A measured value is rejected when its magnitude is more than twice the computed one. For
	 * example, computed 1.0 and sensor 2.5 gives 2.5 > 2.0, so it is filtered.
	 */
	private static final double MAX_SENSOR_TO_COMPUTED_ACCELERATION_VARIATION = 2.0d;

	private SpeedBumpService sdService = null;
	/**
	 * The latest GGA sentence, replaced by each new one; it supplies HDOP and quality for the next
	 * RMC sentence that has the same UTC time.
	 */
	private NmeaGGA gga = null;
	/**
	 * While this is false, filterMeasuredAccel accepts every measured value.
	 */
	private boolean filterAccel = false;

	// Public interface to start/stop
	private Handler mHandler;

	/**
	 * This is only the initial capacity; it does not limit how many samples a list can hold.
	 */
	private static final int DEFAULT_SAMPLE_SIZE = 3;
	/**
	 * Each sample list is static and is locked on itself whenever it is read or cleared.
	 */
	private static ArrayList<NavigationSample> speedSamples = new ArrayList<NavigationSample>(
			DEFAULT_SAMPLE_SIZE);
	private static ArrayList<NavigationSample> accelSamples = new ArrayList<NavigationSample>(
			DEFAULT_SAMPLE_SIZE);
	private static ArrayList<NavigationSample> headingSamples = new ArrayList<NavigationSample>(
			DEFAULT_SAMPLE_SIZE);

	/**
	 * For example, 10 knots * 0.514444 gives about 5.14 m/s.
	 */
	private static final double KNOTS_TO_METERS_PER_SECOND = 0.514444444;
	private static final int MAX_REASONABLE_SPEED = Preferences.NAV_REASONABLE_SPEED_FILTER_DEFAULT;
	private static final int MAX_REASONABLE_SPEED_TO_DISTANCE = Preferences.NAV_REASONABLE_SPEED_TO_DISTANCE_FILTER_DEFAULT;
	private static final float MAX_HDOP = Preferences.NAV_HDOP_FILTER_DEFAULT;

	private boolean bFakeLocation = false;
	/**
	 * A private copy of the last accepted fix, or of the first fix seen. It is cleared when
	 * stopNavigation gets the STOP_NAVIGATOR bit.
	 */
	private Location lastLocation = null;

	/**
	 * The service supplies system services, preferences and the callbacks; no thread starts until
	 * startNavigator is called.
	 */
	public Navigator(SpeedBumpService sdService) {

		this.sdService = sdService;
	}

	/**
	 * Bits are only added here, never replaced, and the service is told after each change.
	 */
	private void setNavControlFlags(int flags) {
		navControlFlags |= flags;
		sdService.onGpsControlUpdate();
	}

	private void resetNavControlFlags(int flags) {
		navControlFlags &= ~flags;
		sdService.onGpsControlUpdate();
	}

	/**
	 * Returns whether each requested listener registered. The sensor result stays true here
	 * because the accelerometer starts separately through START_SHOCK_SENSOR. The cell listener is
	 * registered on every call.
	 */
	private boolean startNavigation(int startFlags) {

		setNavControlFlags(startFlags);
		navigating = true;
		boolean startGpsListenerOK = true;
		boolean startNetListenerOK = true;
		boolean startSensorListenerOK = true;

		registerCellLocationChangeListener();

		// A test against "> 0" is enough here because either of the two GPS bits being set starts
		// the GPS listeners.
		if ((startFlags & (USE_GPS_LOCATION_UPDATES | USE_GPS_NMEA_UPDATES)) > 0) {
			startGpsListenerOK = registerGpsListeners(startFlags);
		}

		if ((startFlags & (USE_NET_LOCATION_UPDATES)) == USE_NET_LOCATION_UPDATES) {
			startNetListenerOK = registerNetListeners();
		}

		return startGpsListenerOK && startNetListenerOK
				&& startSensorListenerOK;
	}

	public void stopNavigation(int stopFlags) {

		// This is cleared whatever the flags are, so after any stop the GPS listener ignores fixes
		// until the next startNavigation.
		navigating = false;

		if ((stopFlags & (USE_GPS_LOCATION_UPDATES | USE_GPS_NMEA_UPDATES)) > 0) {
			unRegisterGpsListeners();
		}

		if ((stopFlags & (USE_NET_LOCATION_UPDATES)) == USE_NET_LOCATION_UPDATES) {
			unRegisterNetListeners();
		}

		// Only with bit 1 set are the samples and the last fix dropped, so the next fix after a
		// restart seeds lastLocation again.
		if ((stopFlags & (STOP_NAVIGATOR)) == STOP_NAVIGATOR) {
			flushSample(speedSamples);
			flushSample(accelSamples);
			flushSample(headingSamples);
			lastLocation = null;
		}

		// The flag bits are cleared after the listeners are removed, and the service is notified.
		resetNavControlFlags(stopFlags);
	}

	/**
	 * Resets calibration and settling so that a new session recalibrates over 51 events and
	 * ignores its first settle-count events. firstAccelUpdate is not reset, so filtering resumes
	 * from the previous filtered values.
	 */
	private void startAccelerometer() {
		netAccelCalibrator = 0;
		isAccelCalibrated = false;
		shockCounter = 0;
		shockSettleCounter = getShockSettleCount();
		registerSensorListeners();
	}

	private void stopAccelerometer() {
		unRegisterSensorListeners();
	}

	private void flushSample(ArrayList<NavigationSample> sample) {
		synchronized (sample) {
			sample.clear();
		}
	}

	/**
	 * Returns null for an empty list. Callers that already hold the list's lock can call this,
	 * because Java locks are reentrant.
	 */
	private static NavigationSample getLastSample(
			ArrayList<NavigationSample> sample) {
		NavigationSample s = null;
		synchronized (sample) {
			if (sample.size() > 0) {
				s = sample.get(sample.size() - 1);
			}
		}
		return s;
	}

	/**
	 * Characters 3 to 5 hold the sentence type after the "$" and the two-character talker ID; for
	 * example "$GPRMC" gives "RMC".
	 */
	private void procNmeaSentence(long timeStamp, String nmea) {
		if (nmea.substring(3, 6).equals("RMC")) {
			NmeaRMC rmc = new NmeaRMC(nmea);
			// An RMC sentence is used only when the stored GGA reports good quality and has the
			// same UTC time of day, so the HDOP belongs to the same fix.
			if (gga != null && gga.isGpsQualOk()
					&& gga.getUtcTimeOfDay() == rmc.getUtcTimeOfDay()) {

				Location nmeaLoc = new Location("nmea");

				nmeaLoc.setLatitude(rmc.getLatitude());
				nmeaLoc.setLongitude(rmc.getLongitude());
				if (rmc.hasSpeed()) {
					nmeaLoc.setSpeed((float) (rmc.getSpeed() * KNOTS_TO_METERS_PER_SECOND));
				}

				if (rmc.hasHeading()) {
					nmeaLoc.setBearing(rmc.getHeading());
				}
				nmeaLoc.setTime(rmc.getUtcTime());

				// locationUpdated runs even when setNavData seeds or rejects the fix.
				setNavData(nmeaLoc,gga.getHdop());
				locationUpdated();
			}
		} else if (nmea.substring(3, 6).equals("GGA")) {
			gga = new NmeaGGA(nmea);
		}
	}

	/**
	 * Returns true to reject. For example, a sensor value of -0.5 against a computed 0.3 is
	 * rejected for the opposite sign, and an empty sample list rejects every value.
	 */
	private boolean filterMeasuredAccel(float accelSensor) {
		boolean filter = false;
		if (filterAccel) {
			synchronized (accelSamples) {
				if (accelSamples.size() > 0) {
					float computedAccel = (float) getLastSample(accelSamples)
							.getValue();
					// Sensor is showing opposite sign of acceleration
					// implying it in a different phase of action
					if (accelFilterSenseDeltaSpeed) {
						if ((accelSensor < 0 && computedAccel > 0)
								|| (accelSensor > 0 && computedAccel < 0)) {
							filter = true;
						}
					}

					// Variation between measured and computed is more than
					// allowed
					if (!filter && accelFilterComputedVariation) {
						filter = Math.abs(accelSensor) > (MAX_SENSOR_TO_COMPUTED_ACCELERATION_VARIATION * Math
								.abs(computedAccel));
					}
				} else {
					filter = true;
				}
			}
		}
		return filter;
	}

	public NavigationData getLastKnownGpsLocation(){
		return getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
	
	public NavigationData getLastKnownNetLocation(){
		return getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * Returns null when the provider has no cached fix. The time is converted from milliseconds to
	 * whole seconds, and accuracy is truncated to whole meters.
	 */
	private NavigationData getLastKnownLocation(String provider) {

		LocationManager lm = (LocationManager) this.sdService
				.getSystemService(SpeedBumpService.LOCATION_SERVICE);

		Location l = lm.getLastKnownLocation(provider);
		NavigationData nd = null;

		if (l != null) {
			nd = new NavigationData();
			if(provider.equals(LocationManager.GPS_PROVIDER)){
				// GPS, or network for any other provider, matching the GPS that setNavData passes.
				nd.setProvider(NavigationData.NAVIGATION_DATA_GPS_PROVIDER);
			}else{
				nd.setProvider(NavigationData.NAVIGATION_DATA_NETWORK_PROVIDER);					
			}
			nd.setLatitude((float) l.getLatitude());
			nd.setLongitude((float) l.getLongitude());
			nd.setTimeStamp(l.getTime() / 1000);
			if (l.hasSpeed()) {
				nd.setSpeed(l.getSpeed());
			}
			if (l.hasBearing()) {
				nd.setHeading(l.getBearing());
			}
			if (l.hasAccuracy()) {
				nd.setAccuracyDistance((int) l.getAccuracy());
			}
		}
		return nd;
	}

	/**
	 * Builds the record sent to the service. Acceleration is attached only after calibration, when
	 * measured acceleration is enabled and the value passes filterMeasuredAccel; otherwise
	 * acceleration stays unmarked as valid.
	 */
	private NavigationData getNavData(Location l,boolean newfix,float hdop,int provider) {

		NavigationData nd = new NavigationData();

		nd.setNewFix(newfix);
		nd.setProvider(provider);
		nd.setLatitude((float) l.getLatitude());
		nd.setLongitude((float) l.getLongitude());

		nd.setTimeStamp(l.getTime() / 1000);

		if (l.hasSpeed()) {
			nd.setSpeed(l.getSpeed());
		}

		if (l.hasBearing()) {
			nd.setHeading(l.getBearing());
		}

		if (l.hasAccuracy()) {
			nd.setAccuracyDistance((int) l.getAccuracy());
		}

		// An HDOP of 0 means none is known, because the GPS listener always passes 0f.
		if (hdop > 0.0) {
			nd.setAccuracyHDOP(hdop);
		}

		if (useMeasuredAccel && isAccelCalibrated) {
			float a = (float) getNetAccel();
			if (!filterMeasuredAccel(a)) {
				nd.setAcceleration(a);
				nd.setAccelerationValid(true);
			}
		}
		return nd;
	}

	/**
	 * Reads "navDistFilter" from the private "Speedbump" preferences, falling back to the default;
	 * it is read again for each fix.
	 */
	private int getAccuracyFilterThreshold(){
		return sdService.getSharedPreferences("Speedbump", SpeedBumpService.MODE_PRIVATE).getInt("navDistFilter", Preferences.NAV_ACCURACY_DISTANCE_FILTER_DEFAULT);
	}
	
	/**
	 * Returns true to drop the fix. The checks run in order and the first one that matches
	 * decides. The implied speed between fixes is checked only when every earlier check passes.
	 */
	private boolean filterLocation(Location lastLoc, Location newLoc,
			float hdop) {
		boolean filter = false;
		// Drop sample if hdop is above a certain level
		if (hdop>0&&hdop > MAX_HDOP) {
			SBLogger.logDebug(TAG, "filterHDOP {" + hdop + "," + MAX_HDOP + "}");
			filter = true;
		} else if (hdop == 0f && !newLoc.hasAccuracy()) {
			SBLogger.logDebug(TAG, "filterNoAccuracy");
			filter = true;
		} else if (newLoc.getAccuracy() > getAccuracyFilterThreshold()) {
			SBLogger.logDebug(TAG, "filterAccuracy {" + newLoc.getAccuracy() + "}=" + newLoc.toString());
			filter = true;
		} else if (newLoc.hasSpeed() && newLoc.getSpeed() > MAX_REASONABLE_SPEED) {
			SBLogger.logDebug(TAG, "filterSpeed {" + newLoc.getSpeed() + "}=" + newLoc.toString());
			filter = true;
		} else {

			// Replace the previous location with a fixed fake one
			if (bFakeLocation) {
				bFakeLocation = false;
				lastLoc.setLatitude(33.4048);
				lastLoc.setLongitude(-111.9039);
				lastLoc.setTime(newLoc.getTime() - (60 * 1000));
			}

			// Integer seconds: a gap of 1500 ms counts as 1 s, and any gap under 1000 ms gives 0 s
			// and a speed of 0, which never filters. For example, 500 m over 10 s gives 50 m/s.
			double speed = 0;
			float meters = newLoc.distanceTo(lastLoc);
			long seconds = (newLoc.getTime() - lastLoc.getTime()) / 1000;
			if (seconds == 0) {
				speed = 0;
			} else {
				speed = meters / seconds;
			}
			if (speed > MAX_REASONABLE_SPEED_TO_DISTANCE) {
				SBLogger.logDebug(TAG, "filterSpeedToDistance("	+ (int) speed + ") curr=" + newLoc.toString());
				SBLogger.logDebug(TAG, "filterSpeedToDistance("	+ (int) speed + ") prev=" + lastLoc.toString());
				filter = true;
			}
		}
		return filter;
	}
	
	/**
	 * The first fix only seeds lastLocation and is not reported. A rejected fix does not move
	 * lastLocation, so the next fix is compared with the last accepted one. filterLocation gets a
	 * copy, so its changes never reach lastLocation.
	 */
	private void setNavData(Location l,float hdop) {

		SBLogger.logDebug(TAG, "setNavData {" + hdop + "," + l.hasSpeed()
				+ "," + l.hasAccuracy() + "}");

		if (lastLocation == null) {
			lastLocation = new Location(l);
		} else if (!filterLocation(new Location(lastLocation), l, hdop)) {

			NavigationData nd = getNavData(l, true, hdop, NavigationData.NAVIGATION_DATA_GPS_PROVIDER);
			sdService.navDataUpdate(nd);
			lastLocation = new Location(l);
		}
	}

	/**
	 * Returns false when there is no location manager or no GPS provider. Passing
	 * Looper.myLooper() delivers callbacks on the calling thread's looper, which is the navigator
	 * thread when this is reached from the handler.
	 */
	private boolean registerGpsListeners(int startFlags) {

		locationMgr = (LocationManager) this.sdService
				.getSystemService(SpeedBumpService.LOCATION_SERVICE);

		if (locationMgr != null) {
			// Lookup the GPS provider
			List<String> providers = locationMgr.getAllProviders();
			for (int i = 0; i < providers.size(); i++) {
				if (providers.get(i).equals(LocationManager.GPS_PROVIDER)) {
					// Request updates with no minimum time or distance
					locationMgr
							.requestLocationUpdates(providers.get(i), 0, 0.0f,
									gpsLocationListener, Looper.myLooper());

					locationMgr.addGpsStatusListener(gpsStatusListener);

					// Add NMEA listener if requested
					if ((startFlags & USE_GPS_NMEA_UPDATES) == USE_GPS_NMEA_UPDATES) {
						locationMgr.addNmeaListener(nmeaListener);
					}

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns false when there is no location manager or no network provider; updates arrive on
	 * the calling thread's looper.
	 */
	private boolean registerNetListeners() {

		locationMgr = (LocationManager) this.sdService
				.getSystemService(SpeedBumpService.LOCATION_SERVICE);

		if (locationMgr != null) {
			// Lookup the Network provider
			List<String> providers = locationMgr.getAllProviders();
			for (int i = 0; i < providers.size(); i++) {
				if (providers.get(i).equals(LocationManager.NETWORK_PROVIDER)) {
					locationMgr.requestLocationUpdates(providers.get(i),
							0, // minTime: milliseconds
							0.0f, // minDistance: meters
							netLocationListener, Looper.myLooper());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The NMEA listener is removed even if it was never added.
	 */
	private void unRegisterGpsListeners() {
		if (locationMgr != null) {
			locationMgr.removeUpdates(gpsLocationListener);
			locationMgr.removeGpsStatusListener(gpsStatusListener);
			locationMgr.removeNmeaListener(nmeaListener);
		}
	}

	private void unRegisterNetListeners() {
		if (locationMgr != null) {
			locationMgr.removeUpdates(netLocationListener);
		}
	}

	private void unRegisterSensorListeners() {
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(sensorEventListener);
		}
	}

	// Register to accelerometer events at game rate and orientation events at fastest rate
	private boolean registerSensorListeners() {
		// Returns true only if an accelerometer exists; the orientation sensor is optional. One
		// listener serves both sensors and tells them apart by sensor type.
		sensorMgr = (SensorManager) this.sdService
				.getSystemService(SpeedBumpService.SENSOR_SERVICE);
		if (sensorMgr != null) {
			List<Sensor> sensors = sensorMgr
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				sensorMgr.registerListener(sensorEventListener, sensors.get(0),
						SensorManager.SENSOR_DELAY_GAME);
				sensors = sensorMgr
						.getSensorList(Sensor.TYPE_ORIENTATION);
				if (sensors.size() > 0) {
					sensorMgr.registerListener(sensorEventListener, sensors
							.get(0), SensorManager.SENSOR_DELAY_FASTEST);

				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes every raw sentence to procNmeaSentence.
	 */
	GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
		public void onNmeaReceived(long timeStamp, String nmea) {
			procNmeaSentence(timeStamp, nmea);
		}
	};

	private void locationUpdated() {
		this.sdService.onLocationUpdated();
	}

	private void gpsFirstFixUpdate() {
		this.sdService.onGpsFirstFixUpdate();
	}

	/**
	 * Only the first-fix event is passed to the service; the other events are only logged.
	 */
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			SBLogger.logDebug(TAG, "GpsStatusChange: " + event);
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				gpsFirstFixUpdate();
				break;
			}
		}
	};

	/**
	 * Fixes reach setNavData with an HDOP of 0, so filterLocation relies on the Location's own
	 * accuracy.
	 */
	LocationListener gpsLocationListener = new LocationListener() {

		public void onLocationChanged(Location l) {
			if (navigating
					&& (navControlFlags & USE_GPS_LOCATION_UPDATES) == USE_GPS_LOCATION_UPDATES) {
				SBLogger.logDebug(TAG, l.toString());
				setNavData(l,0f);
				// The service is notified even when setNavData seeded or rejected the fix.
				locationUpdated();
			}
		}

		public void onProviderDisabled(String provider) {
			providerStatusChange(provider, "disabled");
			sdService.onGpsProviderDisabled();
		}

		public void onProviderEnabled(String provider) {
			providerStatusChange(provider, "enabled");
			sdService.onGpsProviderEnabled();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			providerStatusChange(provider, status);
		}
	};

	/**
	 * Network fixes are only logged and never become NavigationData.
	 */
	LocationListener netLocationListener = new LocationListener() {

		public void onLocationChanged(Location l) {
			if (navigating
					&& (navControlFlags & USE_NET_LOCATION_UPDATES) == USE_NET_LOCATION_UPDATES) {
				SBLogger.logDebug(TAG, "netLocationChanged " + l.toString());
			}
		}

		public void onProviderDisabled(String provider) {
			providerStatusChange(provider, "disabled");
		}

		public void onProviderEnabled(String provider) {
			providerStatusChange(provider, "enabled");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			providerStatusChange(provider, status);
		}
	};

	/**
	 * Numeric status changes are accepted and ignored.
	 */
	private void providerStatusChange(String p, int status) {
	}

	private void providerStatusChange(String p, String s) {
		SBLogger.logDebug(TAG, "Provider: " + p + " -> " + s);
	}

	/**
	 * Guards shockCounter and shockSettleCounter between setShockCounter and getShockCounter.
	 */
	private Object shockSensorLock = new Object();

	/**
	 * Returns 0 when there are no acceleration samples.
	 */
	public static double getComputedAccel() {
		double a = 0.0d;
		synchronized (accelSamples) {
			if (accelSamples.size() > 0) {
				a = getLastSample(accelSamples).getValue();
			}
		}

		return a;
	}

	/**
	 * Example: a rest magnitude of 9.6 during calibration gives an offset of 9.80665 - 9.6 =
	 * 0.20665, and a later magnitude of 10.6 gives 10.6 + 0.20665 - 9.80665 = 1.0. The result is 0
	 * before calibration.
	 */
	private double getNetAccel() {
		return isAccelCalibrated ? lastNetAccel + netAccelCalibration
				- SensorManager.GRAVITY_EARTH : 0d;
	}

	/**
	 * The offset is overwritten with the latest sample each time rather than averaged, so after
	 * the 51st call the last sample decides the offset.
	 */
	private void calibrateNetAccel() {
		if (!isAccelCalibrated) {
			netAccelCalibration = SensorManager.GRAVITY_EARTH - lastNetAccel;
			if (++netAccelCalibrator > CALIBRATOR_ITERATION_COUNT) {
				isAccelCalibrated = true;
			}
		}
	}

	/**
	 * Returns the stored value so that a field initializer can use it.
	 */
	public float setShockThreshold(float threshold) {
		this.accelShockThreshold = threshold;
		return this.accelShockThreshold;
	}

	private float getShockThreshold() {
		return this.accelShockThreshold;
	}

	/**
	 * Returns the stored count for use in field initializers; a new count takes effect at the next
	 * startAccelerometer.
	 */
	public int setShockSettleCount(int count) {
		return this.shockSettleCount = count;
	}

	private int getShockSettleCount() {
		return this.shockSettleCount;
	}

	/**
	 * Stays false during the settle period, even if shocks occurred before it.
	 */
	public boolean isShockActive() {
		return getShockCounter() > 0;
	}

	// Shock counter is reported only after the shock settle count expired
	private int getShockCounter() {

		int counter = 0;

		// The counter is logged at info level on every call.
		synchronized (shockSensorLock) {
			if (shockSettleCounter == 0) {
				counter = shockCounter;
			}
			SBLogger.logInfo(TAG, "shockCounter={" + counter + ","
					+ shockSettleCounter + "}");
		}

		return counter;
	}

	/**
	 * Compares consecutive filtered magnitudes. For illustration, with an increment of 10, a
	 * decrement of 1 and a ceiling of 25, three shocks in a row give 10, 20, then 25, and each
	 * quiet event takes one away down to 0.
	 */
	private void setShockCounter(float prevAccel, float currAccel) {

		synchronized (shockSensorLock) {
			if (shockSettleCounter == 0) {
				float deltaAccel = Math.abs(currAccel - prevAccel);
				if (deltaAccel > getShockThreshold()) {
					// +shockIncrement:Max shockCeiling
					shockCounter = Math.min(shockCounter + shockIncrement,
							shockCeiling);
				} else {
					// -shockDecrement:Min 0
					shockCounter = Math.max(shockCounter - shockDecrement, 0);
				}
				if (shockCounter > 0 && shockCounter < shockCeiling) {
					// Logs only when the counter is a multiple of 100 strictly between 0 and the
					// ceiling.
					if (shockCounter % 100 == 0) {
						SBLogger.logInfo(TAG, "ShockSensor={" + shockCounter
								+ "," + shockCeiling + "}");
					}
				}
			} else {
				// Settle events are consumed without touching the shock counter.
				shockSettleCounter--;
			}
		}
	}

	/**
	 * The first sample seeds the filter directly, so the filtered value does not ramp up from
	 * zero.
	 */
	private boolean firstAccelUpdate = true;

	private void accelerometerUpdate(float accelX, float accelY, float accelZ) {
		if (firstAccelUpdate) {
			firstAccelUpdate = false;
			lastAccel[X_AXIS] = accelX;
			lastAccel[Y_AXIS] = accelY;
			lastAccel[Z_AXIS] = accelZ;
		} else {
			// Apply low-pass filter: YtFiltered = (k*YtSample) +
			// ((1-k)*(Yt-1Filtered))
			lastAccel[X_AXIS] = (float) ((accelX * K_ACCEL_FILTERING_FACTOR) + (lastAccel[X_AXIS] * (1 - K_ACCEL_FILTERING_FACTOR)));
			lastAccel[Y_AXIS] = (float) ((accelY * K_ACCEL_FILTERING_FACTOR) + (lastAccel[Y_AXIS] * (1 - K_ACCEL_FILTERING_FACTOR)));
			lastAccel[Z_AXIS] = (float) ((accelZ * K_ACCEL_FILTERING_FACTOR) + (lastAccel[Z_AXIS] * (1 - K_ACCEL_FILTERING_FACTOR)));
		}

		// For example, filtered axes (0, 0, 9.8) give a magnitude of 9.8.
		lastNetAccel = Math.sqrt(Math.pow(lastAccel[X_AXIS], 2)
				+ Math.pow(lastAccel[Y_AXIS], 2)
				+ Math.pow(lastAccel[Z_AXIS], 2));
	}

	private float getLastNetAccel() {
		return (float) lastNetAccel;
	}

	private static void orientationUpdate(float azimuth, float pitch, float roll) {
	}

	/**
	 * The previous magnitude is captured before the update, so the shock delta is between
	 * consecutive filtered values. Shock counting runs even before calibration finishes.
	 */
	private void processAccelData(float accelX, float accelY, float accelZ) {

		float prevNetAccel = getLastNetAccel();

		accelerometerUpdate(accelX, accelY, accelZ);
		float currNetAccel = getLastNetAccel();

		setShockCounter(prevNetAccel, currNetAccel);

		if (!isAccelCalibrated) {
			calibrateNetAccel();
		}
	}

	/**
	 * Routes events by sensor type; orientation values go to a handler that does nothing with
	 * them.
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		public void onSensorChanged(SensorEvent event) {

			switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				orientationUpdate(event.values[0], event.values[1],
						event.values[2]);
				break;

			case Sensor.TYPE_ACCELEROMETER:
				processAccelData(event.values[0], event.values[1],
						event.values[2]);
				break;
			}
		}
	};

	/**
	 * Cell location changes are received and ignored.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onCellLocationChanged(CellLocation l) {
		}
	};

	/**
	 * Asks the telephony service for cell location changes and requests an immediate refresh.
	 */
	private void registerCellLocationChangeListener() {
		TelephonyManager t = (TelephonyManager) this.sdService
				.getSystemService(SpeedBumpService.TELEPHONY_SERVICE);

		t.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CELL_LOCATION);
		CellLocation.requestLocationUpdate();
	}

	private void unregisterCellLocationChangeListener() {
		TelephonyManager t = (TelephonyManager) this.sdService
				.getSystemService(SpeedBumpService.TELEPHONY_SERVICE);
		t
				.listen(phoneStateListener,
						PhoneStateListener.LISTEN_NONE);
		CellLocation.requestLocationUpdate();
	}

	/**
	 * Removes every listener; called before the looper quits.
	 */
	private void unRegisterListeners() {
		unregisterCellLocationChangeListener();
		unRegisterGpsListeners();
		unRegisterNetListeners();
		unRegisterSensorListeners();
	}

	// Latch to make sure navigation operations to proceed only when navigator
	// thread is ready
	private CountDownLatch mSync = new CountDownLatch(1);

	/**
	 * Runs on the navigator thread after its looper quits. Clearing navThread lets startNavigator
	 * start a new thread later.
	 */
	private void resetData() {
		shockCounter = 0;
		mHandler = null;
		navThread = null;
	}

	/**
	 * Blocks until run has created the handler. If interrupted, it returns mHandler as it is,
	 * which may still be null.
	 */
	private Handler getHandler() {
		try {
			mSync.await();
		} catch (InterruptedException e) {
			// Exception ignored
		}
		return mHandler;
	}

	/**
	 * Looper.prepare must come before the Handler so the handler binds to this thread. The latch
	 * is counted down only after mHandler is assigned, so waiting callers see it set.
	 */
	public void run() {

		Looper.prepare();

		mHandler = new Handler() {

			public void handleMessage(Message msg) {

				if (msg.arg1 == START_NAVIGATION) {
					startNavigation(msg.arg2);
				}

				if (msg.arg1 == STOP_NAVIGATION) {
					stopNavigation(msg.arg2);
				}

				if (msg.arg1 == START_SHOCK_SENSOR) {
					startAccelerometer();
				}

				if (msg.arg1 == STOP_SHOCK_SENSOR) {
					stopAccelerometer();
				}

				// Removes the listeners, then quits after a 50 ms delay, so messages already
				// queued are handled before the thread stops.
				if (msg.arg1 == STOP_NAVIGATOR) {
					unRegisterListeners();
					Message m = Message.obtain();
					m.arg1 = STOP_NAVIGATOR_THREAD;
					getHandler().sendMessageDelayed(m, 50);
				}

				if (msg.arg1 == STOP_NAVIGATOR_THREAD) {
					// quit makes Looper.loop return, which ends run and the thread.
					Looper.myLooper().quit();
					resetData();
				}
			}
		};

		mSync.countDown();
		Looper.loop();
	}

	private Thread navThread = null;

	/**
	 * Does nothing but log if a thread is already running.
	 */
	public void startNavigator() {
		if (navThread == null) {
			try {
				// A stopped navigator left its latch at zero; the new thread counts down a new one.
				mSync = new CountDownLatch(1);
				navThread = new Thread(null, this, "Navigator");
				navThread.start();
			} catch (IllegalThreadStateException e) {
				SBLogger.logDebug(TAG, "startNavigator", e);
			}
		} else {
			SBLogger.logDebug(TAG, "startNavigator={Thread already startred}");
		}
	}

	/**
	 * Like the commands below, this blocks until the handler exists, then queues the message; the
	 * work happens later on the navigator thread.
	 */
	public void stopNavigator() {
		Message m = Message.obtain();
		m.arg1 = STOP_NAVIGATOR;
		getHandler().sendMessage(m);
	}

	/**
	 * flags is an OR of the USE_ flags and reaches startNavigation as arg2.
	 */
	public void startNavigating(int flags) {
		Message m = Message.obtain();
		m.arg1 = START_NAVIGATION;
		m.arg2 = flags;
		getHandler().sendMessage(m);
	}

	/**
	 * Adding the STOP_NAVIGATOR bit to flags also clears the samples and the last fix.
	 */
	public void stopNavigating(int flags) {
		Message m = Message.obtain();
		m.arg1 = STOP_NAVIGATION;
		m.arg2 = flags;
		getHandler().sendMessage(m);
	}

	/**
	 * Calibration and the settle period restart each time this command is handled.
	 */
	public void startShockSensor() {
		Message m = Message.obtain();
		m.arg1 = START_SHOCK_SENSOR;
		getHandler().sendMessage(m);
	}

	public void stopShockSensor() {
		Message m = Message.obtain();
		m.arg1 = STOP_SHOCK_SENSOR;
		getHandler().sendMessage(m);
	}

}
