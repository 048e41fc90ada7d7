/*
 * Runs a one-shot timer for an alarm; when it fires, SpeedBumpService.AlarmMonTimerExpired is
 * called with the monitor. A static list records the monitors currently registered. The main
 * constructor names and schedules its own Timer and then adds itself to the list. delete,
 * delete(int) and deleteAll cancel timers and remove entries, all while holding the list's lock.
 * The static lookups search the list by alarm ID, optionally by monitor type. update stores new
 * navigation info and raises a flag that isUpdated reads and clears.
 */
package com.dalbelix.speedbump;

import com.norsavio.messages.NavigationInfo;
import com.norsavio.messages.NorsaVioMsgID;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Alarm Monitor Helper Class
 */
public class NorsaVioAlarmMonitor extends TimerTask {
	
	/**
	 * Monitor types start at 1 because the constructor reads type[monType - 1]: 1 gives "Trigger"
	 * and 2 gives "Filter". Any other value throws ArrayIndexOutOfBoundsException before the timer
	 * is scheduled.
	 */
	public static final int TRIGGER_DELAY = 1;
	public static final int FILTER_UPDATE = 2;

	private static String TAG = "SD AlarmMon";
	/**
	 * Shared by every instance. Each read and write synchronizes on the list itself.
	 */
	private static final List<NorsaVioAlarmMonitor> aMonQue = new LinkedList<NorsaVioAlarmMonitor>();
	private static final String[] type = {"Trigger", "Filter"};

	private SpeedBumpService sdService = null;
	private int monType = 0;
	private int alarmID = 0;
	private int timerInterval = 0;
	private boolean updated = false;
	private NavigationInfo navInfo = null;
	private Timer timer = null;

	
	@Override
	public void run() {
		sdService.AlarmMonTimerExpired(this);
	}
	
	public NorsaVioAlarmMonitor(SpeedBumpService sdService,
            					  int alarmID, int monType,
            					  int timerInterval, NavigationInfo n) {
		this.sdService = sdService;
		this.monType = monType;
		this.alarmID = alarmID;
		this.timerInterval = timerInterval;
		if (n != null) {
			// Keeps a new NavigationInfo built from n rather than n itself. When n is null,
			// navInfo stays null.
			this.navInfo = new NavigationInfo(n);
		}
		this.timer = new Timer(alarmID + ": " + type[monType -1] + 
				               " (" + timerInterval + ")");
		// Timer.schedule takes milliseconds, so an interval of 5 seconds becomes 5000 ms.
		// Intervals above about 2,147,483 seconds overflow int, and a negative delay makes
		// schedule throw IllegalArgumentException.
		this.timer.schedule(this, timerInterval * 1000);
		this.add();
	}

	/**
	 * The copy carries only the ID, the type and the navigation info, with no service, timer or
	 * interval, so only its getters are usable.
	 */
	public NorsaVioAlarmMonitor(NorsaVioAlarmMonitor alarmMon) {
		this.alarmID = alarmMon.alarmID;
		this.monType = alarmMon.monType;
		this.navInfo = new NavigationInfo(alarmMon.navInfo);
	}
	
	public void add() {
		SBLogger.logDebug(TAG, "Start ID: (" + this.alarmID + "," + this.monType +
						  ","+ this.timerInterval + ")");
		synchronized (aMonQue) {
			aMonQue.add(this);
		}
	}

	public void delete() {
		SBLogger.logDebug(TAG, "Delete ID: (" + this.alarmID + "," + this.monType +
  						   ")");
		timer.cancel();
		synchronized (aMonQue) {
			aMonQue.remove(this);	
		}
	}

	/**
	 * Returns a copy of the first registered monitor for a local road, low or high speed alarm, or
	 * null if there is none.
	 */
	public static NorsaVioAlarmMonitor 
	activeSpeedAlarmMon() {
		NorsaVioAlarmMonitor am = null;
		NorsaVioAlarmMonitor a;
		
		synchronized (aMonQue) {

			for (ListIterator<NorsaVioAlarmMonitor> iter = aMonQue.listIterator();
				 iter.hasNext(); ) {
				a = iter.next();
				if ((a.getAlarmID() == NorsaVioMsgID.SD_LOCAL_ROAD_SPEED_ALARM) ||
					(a.getAlarmID() == NorsaVioMsgID.SD_LOW_SPEED_ALARM) ||
					(a.getAlarmID() == NorsaVioMsgID.SD_HIGH_SPEED_ALARM)) {
					// Handing back a copy means the caller holds no reference to the registered
					// monitor.
					am = new NorsaVioAlarmMonitor(a);
					break;
				}
			}
		}

		return am;
	}


	public static void delete(int alarmID) {
		boolean deleted = false;
		NorsaVioAlarmMonitor a;
		
		synchronized (aMonQue) {

			for (ListIterator<NorsaVioAlarmMonitor> iter = aMonQue.listIterator();
				 iter.hasNext(); ) {
						
				a = iter.next();
				if (a.getAlarmID() == alarmID) {
					// Cancels only the first monitor with this ID. Removing through the list
					// rather than the iterator is possible only because the loop breaks straight
					// after.
					a.timer.cancel();
					aMonQue.remove(a);
					deleted = true;
					break;
				}
			}
		}

		SBLogger.logDebug(TAG, "Cancel ID: (" + alarmID + "," + deleted + ")");
		
	}

	public static void deleteAll() {
		NorsaVioAlarmMonitor a;				
		synchronized (aMonQue) {

			for (ListIterator<NorsaVioAlarmMonitor> iter = aMonQue.listIterator();
				 iter.hasNext(); ) {
				a = iter.next();
				a.timer.cancel();
				// iter.remove is required here because the loop keeps iterating, and removing
				// through the list would make the next iter.next throw
				// ConcurrentModificationException.
				iter.remove();
			}
		}

		SBLogger.logDebug(TAG, "DeleteAllAlarmMonitors");
	}

	public static boolean isActive(int alarmID) {
		boolean active = false;
		
		synchronized (aMonQue) {

			for (ListIterator<NorsaVioAlarmMonitor> iter = aMonQue.listIterator();
				 iter.hasNext(); ) {
				
				if ((iter.next()).getAlarmID() == alarmID) {
					active = true;
					break;
				}
			}
		}
				
		return active;
	}

	public static boolean isActive(int alarmID, int monType) {
		boolean active = false;
		NorsaVioAlarmMonitor a;
		
		synchronized (aMonQue) {

			for (ListIterator<NorsaVioAlarmMonitor> iter = aMonQue.listIterator();
				 iter.hasNext(); ) {
				
				a = iter.next();
				if ((a.getAlarmID() == alarmID) && (a.getMonType() == monType)) {
					active = true;
					break;
				}
			}
		}
				
		return active;
	}

	/**
	 * Returns the registered instance itself, not a copy. The active flag is needed because a
	 * still holds the last element visited when nothing matches.
	 */
	public static NorsaVioAlarmMonitor getActive(int alarmID) {
		boolean active = false;
		NorsaVioAlarmMonitor a = null;
		
		synchronized (aMonQue) {

			for (ListIterator<NorsaVioAlarmMonitor> iter = aMonQue.listIterator();
				 iter.hasNext(); ) {
				
				a = iter.next();
				if (a.getAlarmID() == alarmID) {
					active = true;
					break;
				}
			}
		}
		
		return (active ? a : null);
	}

	public static NorsaVioAlarmMonitor getActive(int alarmID, int monType) {
		boolean active = false;
		NorsaVioAlarmMonitor a = null;
		
		synchronized (aMonQue) {

			for (ListIterator<NorsaVioAlarmMonitor> iter = aMonQue.listIterator();
				 iter.hasNext(); ) {
				
				a = iter.next();
				if ((a.getAlarmID() == alarmID) && (a.getMonType() == monType)) {
					active = true;
					break;
				}
			}
		}
		
		return (active ? a : null);
	}

	/**
	 * A null argument keeps the previous navigation info but still marks the monitor as updated.
	 */
	public void update(NavigationInfo n) {
		if (n != null) {
			this.navInfo = null;
			this.navInfo = new NavigationInfo(n);
		}
		this.updated = true;
	}
	
	public int getMonType() {
		return monType;
	}

	public int getAlarmID() {
		return alarmID;
	}
	
	/**
	 * Read-and-clear: after one call returns true, later calls return false until update runs
	 * again.
	 */
	public boolean isUpdated() {
		boolean answer = updated;
		this.updated = false;
		return answer;
	}

	public NavigationInfo getNavInfo() {
		return navInfo;
	}
	
	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public Timer getTimer() {
		return timer;
	}
}
