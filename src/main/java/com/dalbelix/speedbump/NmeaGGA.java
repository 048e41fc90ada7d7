/*
 * Parses one GGA sentence string from a GPS receiver into fix quality, time of day, signed
 * decimal-degree position, altitude, satellite count and HDOP. The constructor splits the text on
 * commas. Only if exactly 15 fields result does it run each field through its own converter and
 * store the result with the public setter. A field that fails to parse keeps its default, and a
 * sentence with any other field count leaves every field at its default, after which the getters
 * return these values.
 */
package com.dalbelix.speedbump;

public class NmeaGGA {
	/**
	 * These defaults are what a caller reads when the sentence is rejected or a field fails to
	 * parse, so a latitude of 0 cannot be told apart from a missing one.
	 */
	private boolean gpsQualOk = false;
	private int utcTimeOfDay = 0;
	private float latitude = 0;
	private float longitude = 0;
	private float altitude = 0;
	private int sats = 0;
	private float hdop = 0;
	
	/**
	 * Indices into the comma-split array: index 0 is the sentence identifier, so the fourteen data
	 * fields give 15 elements, and the checksum stays attached to the last element.
	 */
	private static final int GGA_GGA = 0;
	private static final int GGA_UTC_TOF = 1;
	private static final int GGA_LATITUDE = 2;
	private static final int GGA_NORTH_SOUTH = 3;
	private static final int GGA_LONGITUDE = 4;
	private static final int GGA_EAST_WEST = 5;
	private static final int GGA_QUAL = 6;
	private static final int GGA_SATS_USED = 7;
	private static final int GGA_HDOP = 8;
	private static final int GGA_ALT = 9;
	private static final int GGA_ALT_UNITS = 10;
	private static final int GGA_GEOIDAL_SEPARATION = 11;
	private static final int GGA_GEOIDAL_SEPARATION_UNITS = 12;
	private static final int GGA_DGPS_AGE = 13;
	private static final int GGA_DGPS_SATION_ID = 14;
	
	public NmeaGGA(String nmeaGGA) {
		parseGGA(nmeaGGA);
	}
	
	private void parseGGA(String gga) {
		// String.split drops trailing empty strings, so a sentence that ends in empty fields with
		// no checksum yields fewer than 15 elements and nothing is stored.
		String[] ggaFields = gga.split(",");
		if (ggaFields.length == 15) {
			// Each converter catches its own parse errors, so the order of these calls does not
			// matter and one bad field does not stop the others.
			setGpsQualOk(isGpsQualityOk(ggaFields[GGA_QUAL]));
			setUtcTimeOfDay(utcTimeOfDay(ggaFields[GGA_UTC_TOF]));
			setLatitude(latitude(ggaFields[GGA_LATITUDE], ggaFields[GGA_NORTH_SOUTH]));
			setLongitude(longitude(ggaFields[GGA_LONGITUDE], ggaFields[GGA_EAST_WEST]));
			setAltitude(altitude(ggaFields[GGA_ALT]));
			setSats(satellites(ggaFields[GGA_SATS_USED]));
			setHdop(hdop(ggaFields[GGA_HDOP]));
		}
	}

	private boolean isGpsQualityOk(String gpsQual) {
		boolean ok = false;
		try {
			int qual = Integer.parseInt(gpsQual);
			// Only the value 1 counts as good; 0 and every other code, including 2, give false, as
			// does an empty or non-numeric field.
			if (qual == 1) {
				ok = true;
			} else {
				ok = false;
			}
		} catch (NumberFormatException nfe) {
			/* insert error handling */
		}
		return ok;
	}	
	
	private int utcTimeOfDay(String time) {
		int t = 0;
		if (time.length() > 0) {
			try {
				// Seconds since midnight from hhmmss; text shorter than six characters gives 0.
				// Anything after the sixth, such as fractional seconds, is ignored. "123519" gives
				// 12*3600 + 35*60 + 19 = 45319.
				t = (Integer.parseInt(time.substring(0, 2)) * 3600) + (Integer.parseInt(time.substring(2, 4)) * 60) + (Integer.parseInt(time.substring(4, 6)));
			} catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
				/* insert error handling */
			}
		}
		return t;
	}

	private float latitude(String lat, String dir) {
		float l = 0;
		if (lat.length() > 0) {
			try {
				String lat_min3;
				float lat_dec;
				// Expects ddmm.mmmm with the decimal point at index 4. The degrees come from the
				// first two characters. The minute digits before and after the point are joined
				// behind "0." and divided by 0.6, which turns minutes into a fraction of a degree.
				// For "4807.038" that is 48 + 0.07038/0.6 = 48.1173, and a string too short for
				// these substrings throws and leaves 0.
				String lat_deg = lat.substring(0, 2);
			    String lat_min1 = lat.substring(2,4);
			    String lat_min2 = lat.substring(5);
			    lat_min3 = "0." + lat_min1 + lat_min2;
			    lat_dec = Float.parseFloat(lat_min3) / 0.6f;
			    l = Float.parseFloat(lat_deg) + lat_dec;
			    // Only "S" makes the value negative; any other direction text, including an empty
			    // one, keeps it positive.
			    if (dir.equals("S")) {
			    	l *= -1;
			    }
			} catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
				/* insert error handling */
			}
		}
		return l;
	}

	private float longitude(String lon, String dir) {
		float l = 0;
		if (lon.length() > 0) {
			try {
				String lon_min3;
				float lon_dec;
				// Same scheme with three degree digits and the point at index 5: "01131.000" gives
				// 11 + 0.31000/0.6 = 11.5167, negated only when the direction is "W".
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

	private float altitude(String alt) {
		float a = 0;
		try {
			// An empty field throws NumberFormatException and yields 0, the same as a real
			// altitude of 0. The units field is never read, so the value stays in whatever unit
			// the sentence used.
			a = Float.parseFloat(alt);
		} catch (NumberFormatException nfe) {
			/* insert error handling */
		}
		return a;
	}
	
	private int satellites(String sats) {
		int s = 0;
		try {
			s = Integer.parseInt(sats);
		} catch (NumberFormatException nfe) {
			/* insert error handling */
		}
		return s;
	}

	private float hdop(String hdop) {
		float h = 0;
		try {
			h = Float.parseFloat(hdop);
		} catch (NumberFormatException nfe) {
			/* insert error handling */
		}
		return h;
	}

	public void setGpsQualOk(boolean gpsQualOk) {
		this.gpsQualOk = gpsQualOk;
	}

	public boolean isGpsQualOk() {
		return gpsQualOk;
	}

	public void setUtcTimeOfDay(int utcTimeOfDay) {
		this.utcTimeOfDay = utcTimeOfDay;
	}

	public int getUtcTimeOfDay() {
		return utcTimeOfDay;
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

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public float getAltitude() {
		return altitude;
	}

	public void setSats(int sats) {
		this.sats = sats;
	}

	public int getSats() {
		return sats;
	}

	public void setHdop(float hdop) {
		this.hdop = hdop;
	}

	public float getHdop() {
		return hdop;
	}

}
