/*
 * Describes one event for the service: a type code, an ID, two int arguments and at most one
 * payload object, chosen by the constructor. Each payload constructor fixes the matching
 * EVENT_TYPE, while the int constructors leave type and ID to the caller. toString builds a log
 * line. It looks the type up in eventTypes, then, depending on the type, adds a system event name
 * and arg0, an application event name with a status or message text, a plain ID, or the payload's
 * own string. Lookups compare decimal strings and return null for unknown codes, which
 * StringBuffer.append prints as "null".
 */
package com.dalbelix.speedbump;

import com.norsavio.messages.NorsaVioMessage;

/**
 * Event Helper Class
 */
public class NorsaVioEvent {

    /**
     * Type codes 0 to 9, each with exactly one entry in eventTypes.
     */
    public static final int EVENT_TYPE_NONE = 0x00;
    public static final int EVENT_TYPE_SYSTEM = 0x01;
    public static final int EVENT_TYPE_NETWORK = 0x02;
    public static final int EVENT_TYPE_TIMER = 0x03;
    public static final int EVENT_TYPE_TRACKING = 0x04;
    public static final int EVENT_TYPE_ALARM_MONITOR = 0x05;
    public static final int EVENT_TYPE_ALARM = 0x06;
    public static final int EVENT_TYPE_APPLICATION = 0x07;
    public static final int EVENT_TYPE_NAV_UPDATE = 0x08;
    public static final int EVENT_TYPE_NAV_CONTROL = 0x09;

    /**
     * Application event IDs, looked up in appEvents. EVENT_ID_NONE (0) marks a status event whose
     * value is carried in arg0.
     */
    public static final int EVENT_ID_NONE = 0x00;
    public static final int SD_RECEIVE_SERVER_MESSAGE = 0x01;
    public static final int SD_SEND_SERVER_MESSAGE = 0x02;

    /**
     * Equal to EVENT_ID_NONE, so an application event with this ID is also printed as a status.
     */
    public static final int SD_APPLICATION_STATUS = 0x00;
    /**
     * System event IDs, named by sysEvents when the type is EVENT_TYPE_SYSTEM. For example,
     * SD_EVENT_SLEEP is 0x190, which is stored as the key "400".
     */
    public static final int SD_EVENT_SLEEP = 0x190;
    public static final int SD_EVENT_WAKEUP = 0x191;
    public static final int SD_EVENT_GPS_STATUS = 0x192;
    public static final int SD_EVENT_POWER_STATUS = 0x193;
    public static final int SD_EVENT_PARAMETER_CHANGE = 0x194;
    public static final int SD_EVENT_ASSIST_BUTTON_PRESS = 0x195;
    public static final int SD_EVENT_SHOCK_SENSOR_TRIGGER = 0x196;
    public static final int SD_EVENT_POWER_BUTTON_HELD = 0x197;
    public static final int SD_EVENT_POWER_BUTTON_RELEASED = 0x198;
    public static final int SD_EVENT_GPS_CONTROL_ON = 0x199;
    public static final int SD_EVENT_GPS_CONTROL_OFF = 0x19A;
    public static final int SD_EVENT_BATTERY_STATUS = 0x19B;

    /**
     * No table in this class names these IDs. Alarm events are printed through
     * NorsaVioMessage.msgIdToString instead.
     */
    public static final int SD_EVENT_LOCAL_ROAD_SPEED_ALARM = 0x12C;
    public static final int SD_EVENT_SECONDARY_ROAD_SPEED_ALARM = 0x12D;
    public static final int SD_EVENT_HIGHWAY_SPEED_ALARM = 0x12E;
    public static final int SD_EVENT_CURFEW_ALARM = 0x12F;
    public static final int SD_EVENT_ACCELERATION_ALARM = 0x130;
    public static final int SD_EVENT_GPS_ALARM = 0x131;
    public static final int SD_EVENT_POWER_ALARM = 0x132;

    /**
     * No table in this class names these IDs. toString prints network and tracking IDs as decimal
     * numbers.
     */
    public static final int SD_EVENT_GSM_MODEM_INITIAILIZED = 0x1F4;
    public static final int SD_EVENT_GSM_NETWORK_AVAILABLE = 0x1F5;
    public static final int SD_EVENT_GSM_NETWORK_UNAVAILABLE = 0x1F6;
    public static final int SD_EVENT_GSM_NETWORK_REGISTRATION_FAILED = 0x1F7;
    public static final int SD_EVENT_SMS_RECEIVED = 0x1F8;
    public static final int SD_EVENT_GSM_MODEM_GPRS_READY = 0x1F9;
    public static final int SD_EVENT_GSM_ICCID = 0x1FA;
    public static final int SD_EVENT_GSM_NO_SIM = 0x1FB;
    public static final int SD_EVENT_UDP_SOCKET_OPENED = 0x1FC;
    public static final int SD_EVENT_UDP_SOCKET_CLOSED = 0x1FD;

    /**
     * These IDs likewise have no name table here.
     */
    public static final int SD_STOPPED_TO_UNDER_LOCAL = 0xC8;
    public static final int SD_STOPPED_TO_UNDER_SECONDARY = 0xC9;
    public static final int SD_STOPPED_TO_UNDER_HIGHWAY = 0xCA;
    public static final int SD_STOPPED_TO_ABOVE_HIGHWAY = 0xCB;
    public static final int SD_UNDER_LOCAL_TO_STOPPED = 0xCC;
    public static final int SD_UNDER_LOCAL_TO_UNDER_SECONDARY = 0xCD;
    public static final int SD_UNDER_LOCAL_TO_UNDER_HIGHWAY = 0xCE;
    public static final int SD_UNDER_LOCAL_TO_ABOVE_HIGHWAY = 0xCF;
    public static final int SD_UNDER_SECONDARY_TO_STOPPED = 0xD0;
    public static final int SD_UNDER_SECONDARY_TO_UNDER_LOCAL = 0xD1;
    public static final int SD_UNDER_SECONDARY_TO_UNDER_HIGHWAY = 0xD2;
    public static final int SD_UNDER_SECONDARY_TO_ABOVE_HIGHWAY = 0xD3;
    public static final int SD_UNDER_HIGHWAY_TO_STOPPED = 0xD4;
    public static final int SD_UNDER_HIGHWAY_TO_UNDER_LOCAL = 0xD5;
    public static final int SD_UNDER_HIGHWAY_TO_UNDER_SECONDARY = 0xD6;
    public static final int SD_UNDER_HIGHWAY_TO_ABOVE_HIGHWAY = 0xD7;
    public static final int SD_ABOVE_HIGHWAY_TO_STOPPED = 0xD8;
    public static final int SD_ABOVE_HIGHWAY_TO_UNDER_LOCAL = 0xD9;
    public static final int SD_ABOVE_HIGHWAY_TO_UNDER_SECONDARY = 0xDA;
    public static final int SD_ABOVE_HIGHWAY_TO_UNDER_HIGHWAY = 0xDB;

    /**
     * Keys are decimal strings built with Integer.toString, and each lookup is a linear search by
     * equals, so row order does not matter.
     */
    private static String[][] eventTypes = {
        {Integer.toString(EVENT_TYPE_NONE), "None"},
        {Integer.toString(EVENT_TYPE_SYSTEM), "system"},
        {Integer.toString(EVENT_TYPE_NETWORK), "network"},
        {Integer.toString(EVENT_TYPE_TIMER), "timer"},
        {Integer.toString(EVENT_TYPE_TRACKING), "tracking"},
        {Integer.toString(EVENT_TYPE_ALARM_MONITOR), "alarmMonitor"},
        {Integer.toString(EVENT_TYPE_ALARM), "alarm"},
        {Integer.toString(EVENT_TYPE_APPLICATION), "app"},
        {Integer.toString(EVENT_TYPE_NAV_UPDATE), "navUpdate"},
        {Integer.toString(EVENT_TYPE_NAV_CONTROL), "navControl"}
    };

    private static String[][] appEvents = {
        {Integer.toString(EVENT_ID_NONE), "status"},
        {Integer.toString(SD_RECEIVE_SERVER_MESSAGE), "recvMsg"},
        {Integer.toString(SD_SEND_SERVER_MESSAGE), "sendMsg"}
    };

    /**
     * Keyed by arg0 rather than by event ID. The rows are not in numeric order, which the linear
     * search tolerates.
     */
    private static String[][] appStatus = {
        {Integer.toString(0), "notActivated"},
        {Integer.toString(1), "activated"},
        {Integer.toString(2), "activatedAndConfigured"},
        {Integer.toString(4), "registrationFailed"},
        {Integer.toString(3), "configured"}
    };

    private static String[][] sysEvents = {
        {Integer.toString(SD_EVENT_SLEEP), "Sleep"},
        {Integer.toString(SD_EVENT_WAKEUP), "Wakeup"},
        {Integer.toString(SD_EVENT_GPS_STATUS), "GpsStatus"},
        {Integer.toString(SD_EVENT_POWER_STATUS), "PowerStatus"},
        {Integer.toString(SD_EVENT_PARAMETER_CHANGE), "ParameterChange"},
        {Integer.toString(SD_EVENT_ASSIST_BUTTON_PRESS), "AssistButtonPress"},
        {Integer.toString(SD_EVENT_SHOCK_SENSOR_TRIGGER), "ShockSensorTrigger"},
        {Integer.toString(SD_EVENT_POWER_BUTTON_HELD), "PowerButtonHeld"},
        {Integer.toString(SD_EVENT_POWER_BUTTON_RELEASED), "PowerButtonReleased"},
        {Integer.toString(SD_EVENT_GPS_CONTROL_ON), "GPSControlOn"},
        {Integer.toString(SD_EVENT_GPS_CONTROL_OFF), "GPSControlOff"},
        {Integer.toString(SD_EVENT_BATTERY_STATUS), "BatteryStatus"}
    };

    protected int eventType = EVENT_TYPE_NONE;
    protected int eventID = EVENT_ID_NONE;
    /**
     * toString reads only arg0. arg1 is stored but never printed.
     */
    protected int arg0, arg1;

    /**
     * A constructor sets at most one of these payloads. toString dereferences the payload matching
     * the type, so an event built with the int constructors but typed as timer, alarm monitor,
     * alarm or navigation update throws NullPointerException there.
     */
    protected NorsaVioMessage m = null;
    protected NorsaVioAlarm a = null;
    protected NorsaVioTrackEvent te = null;
    protected NorsaVioAlarmMonitor am = null;
    protected NavigationData nd = null;
    protected NorsaVioTimer t = null;

    // Events with a single argument
    public NorsaVioEvent(int eventType, int eventID, int arg0) {
        setEventType(eventType);
        setEventID(eventID);
        this.arg0 = arg0;
        this.arg1 = 0;
    }

    // Events with two arguments
    public NorsaVioEvent(int eventType, int eventID, int arg0, int arg1) {
        setEventType(eventType);
        setEventID(eventID);
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    // Application Events
    public NorsaVioEvent(NorsaVioMessage m, int eventID) {
        // arg0 is left at 0 here, so an application event built with EVENT_ID_NONE always prints
        // status "notActivated". For example, (m, SD_SEND_SERVER_MESSAGE) prints
        // "event={app,sendMsg=" followed by m and "}".
        setEventType(EVENT_TYPE_APPLICATION);
        setEventID(eventID);
        this.m = m;
    }

    // Navigation Updates
    public NorsaVioEvent(NavigationData nd) {
        setEventType(EVENT_TYPE_NAV_UPDATE);
        // Payload constructors other than the application one leave eventID at EVENT_ID_NONE.
        this.nd = nd;
    }

    // Alarms
    public NorsaVioEvent(NorsaVioAlarm a) {
        setEventType(EVENT_TYPE_ALARM);
        this.a = a;
    }

    // Alarm Monitors
    public NorsaVioEvent(NorsaVioAlarmMonitor am) {
        setEventType(EVENT_TYPE_ALARM_MONITOR);
        this.am = am;
    }

    // Timers
    public NorsaVioEvent(NorsaVioTimer t) {
        setEventType(EVENT_TYPE_TIMER);
        this.t = t;
    }

    // Tracking Mode
    public NorsaVioEvent(NorsaVioTrackEvent te) {
        setEventType(EVENT_TYPE_TRACKING);
        this.te = te;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return this.eventType;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public int getEventID() {
        return this.eventID;
    }

    private String eventType() {
        String s = null;
        int i;
        // The type is turned into its decimal string before searching. For example, type 5 becomes
        // "5" and is named "alarmMonitor".
        String t = Integer.toString(this.getEventType());
        for (i = 0; i < eventTypes.length; ++i) {
            if (eventTypes[i][0].equals(t)) {
                s = eventTypes[i][1];
                break;
            }
        }
        return s;
    }

    private String sysEvent() {
        String s = null;
        int i;
        String t = Integer.toString(this.getEventID());
        for (i = 0; i < sysEvents.length; ++i) {
            if (sysEvents[i][0].equals(t)) {
                s = sysEvents[i][1];
                break;
            }
        }
        return s;
    }

    private String appEvent() {
        String s = null;
        int i;
        String t = Integer.toString(this.getEventID());
        for (i = 0; i < appEvents.length; ++i) {
            if (appEvents[i][0].equals(t)) {
                s = appEvents[i][1];
                break;
            }
        }
        return s;
    }

    private String appStatus() {
        String s = null;
        int i;
        // Looks up arg0 rather than the event ID. For example, arg0 4 gives "registrationFailed",
        // and an unlisted value gives null.
        String t = Integer.toString(this.arg0);
        for (i = 0; i < appStatus.length; ++i) {
            if (appStatus[i][0].equals(t)) {
                s = appStatus[i][1];
                break;
            }
        }
        return s;
    }

    public String toString() {
        // 200 is only the starting capacity; the buffer grows for longer payload strings.
        StringBuffer b = new StringBuffer(200);

        b.append("event={");
        b.append(this.eventType());

        if (this.getEventType() == EVENT_TYPE_SYSTEM) {
            b.append("," + this.sysEvent());
            b.append("=" + this.arg0);
        }
        else if (this.getEventType() == EVENT_TYPE_NETWORK) {
            // Network and tracking events show the raw decimal ID, for example
            // "event={network,7}".
            b.append("," + Integer.toString(this.getEventID()));
        }
        else if (this.getEventType() == EVENT_TYPE_TIMER) {
            // Timer and navigation-update events use "=" with no ID, because their payload carries
            // the detail.
            b.append("=" + this.t.toString());
        }
        else if (this.getEventType() == EVENT_TYPE_TRACKING) {
            b.append("," + Integer.toString(this.getEventID()));
        }
        else if (this.getEventType() == EVENT_TYPE_ALARM_MONITOR) {
            b.append("," + Integer.toString(this.am.getMonType()));
            b.append("," + Integer.toString(this.am.getAlarmID()));
        }
        else if (this.getEventType() == EVENT_TYPE_ALARM) {
            b.append("," + NorsaVioMessage.msgIdToString(this.a.getAlarmID()) +
                     "(" + this.a.getAlarmID() + ")");
        }
        else if (this.getEventType() == EVENT_TYPE_APPLICATION) {
            b.append("," + this.appEvent());
            b.append("=");
            if (this.getEventID() == EVENT_ID_NONE)
                b.append(this.appStatus());
            else
                b.append(this.m.toString());
        }
        else if (this.getEventType() == EVENT_TYPE_NAV_UPDATE) {
            b.append("=" + this.nd.toString());
        }
        else if (this.getEventType() == EVENT_TYPE_NAV_CONTROL) {
            // No separator is appended before the ID here, so ID 3 prints "event={navControl3}".
            b.append(Integer.toString(this.getEventID()));
        }
        b.append("}");
        return b.toString();
    }
}
