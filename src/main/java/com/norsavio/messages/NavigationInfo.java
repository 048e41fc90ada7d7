/*
 * Holds one navigation fix as fixed-point integers plus a flag word whose bits mark which fields
 * are valid and carry fix and alarm attributes. Setters store values unchecked except hdop, which
 * is capped; the is* methods test single bits and the boolean setters set or clear them. toString
 * renders a comma-separated line that prints only fields whose validity bit is set, and x for the
 * rest.
 */
package com.norsavio.messages;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NavigationInfo {
	
	/**
	 * Each constant is one bit of the flags word; all fit in the low 16 bits that toString prints.
	 */
	public static final int POSITION_VALID = 0x8000;
	public static final int SPEED_VALID = 0x4000;
	public static final int UTC_TIME_VALID = 0x2000;
	public static final int ACCEL_VALID = 0x1000;
	public static final int LAT_ACCEL_VALID = 0x0800;
	public static final int NEW_FIX = 0x0400;
	public static final int NETWORK_FIX = 0x0200;
	public static final int ALARM_SEVERITY = 0x0100;
	public static final int SMS_TRIGGERED = 0x0080;
	
	private final static int MAX_HDOP = 15;

	/**
	 * Shared formatter; no time zone is set here, so dates print in the JVM default zone.
	 */
	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd.HHmmss");

	private int flags = 0;
	private long lat = 0;		// in 1/10000000 deg
	private long lon = 0;		// in 1/10000000 deg
	private int speed = 0;		// scaled by 100
	private int heading = 0;	// in 1/100 deg
	private int accel = 0;		// scaled by 10000
	private long timestamp = 0;	// UTC time in seconds
	/**
	 * Stays 0 unless setHdop or the copy constructor sets it.
	 */
	private int hdop = 0;

	public NavigationInfo() {
	}

	/**
	 * Leaves hdop at 0; set it afterwards with setHdop.
	 */
	public NavigationInfo(int flags, long lat, long lon, int speed, int heading, int accel, long timestamp) {
		this.flags = flags;
		this.lat = lat;
		this.lon = lon;
		this.speed = speed;
		this.heading = heading;
		this.accel = accel;
		this.timestamp = timestamp;
	}
	
	/**
	 * Copies every field including hdop, which is taken as is rather than re-capped.
	 */
	public NavigationInfo(NavigationInfo n) {
		this.flags = n.getFlags();
		this.lat = n.getLat();
		this.lon = n.getLon();
		this.speed = n.getSpeed();
		this.heading = n.getHeading();
		this.accel= n.getAccel();
		this.timestamp = n.getTimestamp();
		this.hdop = n.getHdop();
	}
	
	public int getFlags() {
		return flags;
	}
	public long getLat() {
		return lat;
	}
	public long getLon() {
		return lon;
	}
	public int getSpeed() {
		return speed;
	}
	public int getHeading() {
		return heading;
	}
	public int getAccel() {
		return accel;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public int getHdop() {
		return hdop;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public void setLat(long lat) {
		this.lat = lat;
	}
	public void setLon(long lon) {
		this.lon = lon;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public void setHeading(int heading) {
		this.heading = heading;
	}
	public void setAccel(int accel) {
		this.accel = accel;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Caps at MAX_HDOP: 20 becomes 15, while values at or below 15, negatives included, pass
	 * unchanged.
	 */
	public void setHdop(int hdop) {
		this.hdop = Math.min(hdop, MAX_HDOP);
	}

	public boolean isPositionValid() {
		return ((this.flags & POSITION_VALID) == POSITION_VALID);
	}

	public boolean isSpeedValid() {
		return ((this.flags & SPEED_VALID) == SPEED_VALID);
	}

	public boolean isUtcTimeValid() {
		return ((this.flags & UTC_TIME_VALID) == UTC_TIME_VALID);
	}

	public boolean isAccelValid() {
		return ((this.flags & ACCEL_VALID) == ACCEL_VALID);
	}

	public boolean isLatAccelValid() {
		return ((this.flags & LAT_ACCEL_VALID) == LAT_ACCEL_VALID);
	}

	public boolean isNewFix() {
		return ((this.flags & NEW_FIX) == NEW_FIX);
	}

	public boolean isNetworkFix() {
		return ((this.flags & NETWORK_FIX) == NETWORK_FIX);
	}
	
	/**
	 * Only sets the bit; clearing it requires setFlags.
	 */
	public void setNetworkFix() {
		this.flags |= NETWORK_FIX;
	}

	public boolean isAlarmSeverity() {
		return ((this.flags & ALARM_SEVERITY) == ALARM_SEVERITY);
	}
	
	public void setAlarmSeverity(boolean alarmSeverity) {
		if (alarmSeverity) {
			this.flags |= ALARM_SEVERITY;
		} else {
			// Clears just this bit and leaves the other flags intact.
			this.flags &= ~ALARM_SEVERITY;
		}
	}

	public boolean isSmsTriggered() {
		return ((this.flags & SMS_TRIGGERED) == SMS_TRIGGERED);
	}
	
	public void setSmsTriggered(boolean smsTriggered) {
		if (smsTriggered) {
			this.flags |= SMS_TRIGGERED;
		} else {
			this.flags &= ~SMS_TRIGGERED;
		}
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer(200);
		b.append("{Navinfo:");
		// Masks to 16 bits and ORs in bit 16 so the binary string always has 17 digits; dropping
		// the first leaves exactly 16 with leading zeros, e.g. 0xA000 prints 1010000000000000.
		b.append("," + Integer.toBinaryString(this.getFlags() & 0xffff | 0x10000).substring(1));
		b.append("," + this.hdop);
		if (this.isUtcTimeValid()) {
			// Seconds are scaled to milliseconds for Date.
			b.append("," + DATE_FORMAT.format(new Date(this.getTimestamp() * 1000)));
		}
		if (this.isPositionValid()) {
			// Lat and lon are in 1e-7 degrees: 598765432 prints 59.8765.
			b.append("," + String.format("%1.4f", this.getLat() * 1.0e-7));
			b.append("," + String.format("%1.4f", this.getLon() * 1.0e-7));
		} else {
			b.append(",x,x");
		}
		if (this.isSpeedValid()) {
			// Speed and heading are in hundredths: 1234 prints 12.34; heading is shown only when
			// the speed bit is set.
			b.append("," + String.format("%1.2f", (float) (this.getSpeed() * 1.0e-2)));
			b.append("," + String.format("%1.2f", (float) (this.getHeading() * 1.0e-2)));
		} else {
			b.append(",x,x");
		}

		if (this.isAccelValid()) {
			// Accel is in 1e-4 units: 9810 prints 0.98.
			b.append("," + String.format("%1.2f", (float) (this.getAccel() * 1.0e-4)));
		} else {
			b.append(",x");
		}
		b.append("}");
		return b.toString();
	}
}
