/*
 * Parses one RMC sentence into time of day, an absolute UTC timestamp in milliseconds, a signed
 * decimal-degree position, and optional speed and heading. The constructor splits on commas and
 * accepts only 13-element sentences whose status and mode pass the check in parseRMC. Anything
 * else leaves every field at its default. Speed and heading are stored only when their fields
 * parse as numbers, and their setters raise hasSpeed and hasHeading, so callers test those flags
 * before trusting the values.
 */
package com.dalbelix.speedbump;

import java.util.Calendar;
import java.util.TimeZone;

public class NmeaRMC {
	private int utcTimeOfDay = 0;
	private long utcTime = 0;
	private float latitude = 0;
	private float longitude = 0;
	private boolean hasSpeed = false;
	private float speed = 0;
	private boolean hasHeading = false;
	private float heading = 0;
	
	/**
	 * Positions in the comma-split array: index 0 is the identifier and index 12 is the mode
	 * field, which also carries the trailing checksum.
	 */
	private static final int RMC_RMC = 0;
	private static final int RMC_UTC_TOF = 1;
	private static final int RMC_STATUS = 2;
	private static final int RMC_LATITUDE = 3;
	private static final int RMC_NORTH_SOUTH = 4;
	private static final int RMC_LONGITUDE = 5;
	private static final int RMC_EAST_WEST = 6;
	private static final int RMC_SPEED = 7;
	private static final int RMC_HEADING = 8;
	private static final int RMC_UTC_DOF = 9;
	private static final int RMC_MAG_VAR = 10;
	private static final int RMC_MAG_VAR_DIR = 11;
	private static final int RMC_MODE = 12;

	public NmeaRMC(String nmeaRMC) {
		parseRMC(nmeaRMC);
	}
	
	private void parseRMC(String rmc) {
		String[] rmcFields = rmc.split(",");
		// A sentence without the mode field splits into 12 elements and is dropped here, as is one
		// whose trailing empty fields split removes.
		if (rmcFields.length == 13) {
			// only accept sentences with an active status and an autonomous mode
			if (rmcFields[RMC_STATUS].length() > 0 && rmcFields[RMC_STATUS].equals("A")
					&& rmcFields[RMC_MODE].length() > 0 && rmcFields[RMC_MODE].startsWith("A")) {
				// The mode test uses startsWith because splitting only on commas leaves the "*"
				// and checksum attached to the last field, so an autonomous fix reads "A*"
				// followed by the checksum.
				setUtcTimeOfDay(utcTimeOfDay(rmcFields[RMC_UTC_TOF]));
				setUtcTime(utcTime(rmcFields[RMC_UTC_TOF], rmcFields[RMC_UTC_DOF]));
				setLatitude(latitude(rmcFields[RMC_LATITUDE], rmcFields[RMC_NORTH_SOUTH]));
				setLongitude(longitude(rmcFields[RMC_LONGITUDE], rmcFields[RMC_EAST_WEST]));
				// The isValidFloat check runs first, so an empty speed or heading leaves its flag
				// false instead of recording 0. Values are stored as given in the sentence, with
				// no unit conversion.
				if (isValidFloat(rmcFields[RMC_SPEED])) setSpeed(speed(rmcFields[RMC_SPEED]));
				if (isValidFloat(rmcFields[RMC_HEADING])) setHeading(heading(rmcFields[RMC_HEADING]));
			}
		}
	}
	
	/**
	 * Seconds since midnight from hhmmss. "083000" gives 8*3600 + 30*60 = 30600, and text shorter
	 * than six characters gives 0.
	 */
	private int utcTimeOfDay(String time) {
		int t = 0;
		if (time.length() > 0) {
			try {
				t = (Integer.parseInt(time.substring(0, 2)) * 3600) + (Integer.parseInt(time.substring(2, 4)) * 60) + (Integer.parseInt(time.substring(4, 6)));
			} catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
				/* insert error handling */
			}
		}
		return t;
	}
	
	private long utcTime(String time, String date) {
		long t = 0;
		if (time.length() > 0 && date.length() > 0) {
			try {
				// Reads hhmmss from the time field and ddmmyy from the date field; a missing date
				// or a field shorter than six characters leaves the result at 0.
				int hour = Integer.parseInt(time.substring(0, 2));
				int minute = Integer.parseInt(time.substring(2, 4));
				int second = Integer.parseInt(time.substring(4, 6));
				int day = Integer.parseInt(date.substring(0, 2));
				int month = Integer.parseInt(date.substring(2, 4));
				int year = Integer.parseInt(date.substring(4, 6));
				// Calendar is lenient by default, so an out-of-range part such as minute 60 rolls
				// into the next unit instead of throwing.
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// Cleared first, so the current time's milliseconds do not stay in the fix time.
				c.clear();
				// A two-digit year yy becomes 2000 + yy, and the month is reduced by one because
				// Calendar months start at 0.
				c.set(2000 + year, month -1, day, hour, minute, second);
				// Both offsets are 0 for a GMT calendar, so this adds nothing and getTimeInMillis
				// returns the fix time since the epoch. It would shift the value only if the
				// calendar's zone were changed.
				c.add(Calendar.MILLISECOND, -c.get(Calendar.DST_OFFSET) - c.get(Calendar.ZONE_OFFSET));
				t = c.getTimeInMillis();
			} catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
				/* insert error handling */
			}
		}
		return t;
	}

	/**
	 * Same rules as the GGA parser: degrees in the first two characters, the point at index 4, and
	 * minutes written as "0." plus digits and divided by 0.6; "S" flips the sign.
	 */
	private float latitude(String lat, String dir) {
		float l = 0;
		if (lat.length() > 0) {
			try {
				String lat_min3;
				float lat_dec;
				String lat_deg = lat.substring(0, 2);
			    String lat_min1 = lat.substring(2,4);
			    String lat_min2 = lat.substring(5);
			    lat_min3 = "0." + lat_min1 + lat_min2;
			    lat_dec = Float.parseFloat(lat_min3) / 0.6f;
			    l = Float.parseFloat(lat_deg) + lat_dec;
			    if (dir.equals("S")) {
			    	l *= -1;
			    }
			} catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
				/* insert error handling */
			}
		}
		return l;
	}

	/**
	 * Longitude differs only in its three degree digits, the point at index 5 and the "W" sign
	 * flip, so "01131.000" gives 11.5167.
	 */
	private float longitude(String lon, String dir) {
		float l = 0;
		if (lon.length() > 0) {
			try {
				String lon_min3;
				float lon_dec;
				String lon_deg = lon.substring(0, 3);
			    String lon_min1 = lon.substring(3,5);
			    String lon_min2 = lon.substring(6);
			    lon_min3 = "0." + lon_min1 + lon_min2;
			    lon_dec = Float.parseFloat(lon_min3) / 0.6f;
			    l = Float.parseFloat(lon_deg) + lon_dec;
			    if (dir.equals("W")) {
			    	l *= -1;
			    }
			} catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
				/* insert error handling */
			}
		}
		return l;
	}

	/**
	 * Parses only as a test: an empty or non-numeric field gives false, which keeps parseRMC from
	 * storing the 0 that speed() or heading() would fall back to.
	 */
	private boolean isValidFloat(String f) {
		boolean v = false;
		try {
			Float.parseFloat(f);
			v = true;
		} catch (NumberFormatException nfe) {
			/* insert error handling */
		}
		return v;
	}

	private float speed(String speed) {
		float s = 0;
		try {
			s = Float.parseFloat(speed);
		} catch (NumberFormatException nfe) {
			/* insert error handling */
		}
		return s;
	}

	private float heading(String heading) {
		float h = 0;
		try {
			h = Float.parseFloat(heading);
		} catch (NumberFormatException nfe) {
			/* insert error handling */
		}
		return h;
	}

	public void setUtcTimeOfDay(int utcTimeOfDay) {
		this.utcTimeOfDay = utcTimeOfDay;
	}

	public int getUtcTimeOfDay() {
		return utcTimeOfDay;
	}

	public void setUtcTime(long utcTime) {
		this.utcTime = utcTime;
	}

	public long getUtcTime() {
		return utcTime;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public boolean hasSpeed() {
		return hasSpeed;
	}

	/**
	 * Every call also sets the flag, and nothing clears it, so calling this setter with any value,
	 * even 0, makes hasSpeed true.
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
		this.hasSpeed = true;
	}

	public float getSpeed() {
		return speed;
	}

	public boolean hasHeading() {
		return hasHeading;
	}
	
	public void setHeading(float heading) {
		this.heading = heading;
		this.hasHeading = true;
	}

	public float getHeading() {
		return heading;
	}

}
