/*
 * Holds one alarm record: an alarm ID and an integer timestamp, plus an optional alarm code,
 * auxiliary code, navigation info or SMS-triggered flag. Every constructor sets the ID and
 * timestamp through their setters and then, depending on the overload, one or two of the extras.
 * Fields an overload does not receive keep their defaults of zero, false or null. Getters return
 * the stored values, and setNavInfo keeps the reference it is given.
 */
package com.dalbelix.speedbump;

import com.norsavio.messages.NavigationInfo;

/**
 * Alarm Helper Class
 */

public class NorsaVioAlarm {

	private int alarmID = 0;
	private int alarmCode = 0;
	private int auxCode = 0;
	private int timeStamp = 0;
	private boolean smsTriggered = false;
	/**
	 * Stays null unless the navigation-info constructor or setNavInfo supplies a value, so callers
	 * of getNavInfo must allow for null.
	 */
	private NavigationInfo n = null;
	
	public NorsaVioAlarm(int alarmID, int timeStamp) {
		setAlarmID(alarmID);
		setTimeStamp(timeStamp);
	}	
	
	public NorsaVioAlarm(int alarmID, int timeStamp, int alarmCode) {
		setAlarmID(alarmID);
		setTimeStamp(timeStamp);
		setAlarmCode(alarmCode);
	}

	public NorsaVioAlarm(int alarmID, int timeStamp, int alarmCode, int auxCode) {
		setAlarmID(alarmID);
		setTimeStamp(timeStamp);
		setAlarmCode(alarmCode);
		setAuxCode(auxCode);
	}

	public NorsaVioAlarm(int alarmID, int timeStamp, NavigationInfo n) {
		setAlarmID(alarmID);
		setTimeStamp(timeStamp);
		setNavInfo(n);
	}
	
	public NorsaVioAlarm(int alarmID, int timeStamp, boolean smsTriggered) {
		setAlarmID(alarmID);
		setTimeStamp(timeStamp);
		setSmsTriggered(smsTriggered);
	}

	public void setAlarmID(int alarmID) {
		this.alarmID = alarmID;
	}
	
	public int getAlarmID() {
		return alarmID;
	}
	
	public void setNavInfo(NavigationInfo n) {
		this.n = n;
	}

	public NavigationInfo getNavInfo() {
		return n;
	}
	
	public void setAlarmCode(int alarmCode) {
		this.alarmCode = alarmCode;
	}

	public int getAlarmCode() {
		return alarmCode;
	}
	
	public void setAuxCode(int auxCode) {
		this.auxCode = auxCode;
	}

	public int getAuxCode() {
		return auxCode;
	}
	
	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setSmsTriggered(boolean smsTriggered) {
		this.smsTriggered = smsTriggered;
	}

	public boolean isSmsTriggered() {
		return smsTriggered;
	}
}
