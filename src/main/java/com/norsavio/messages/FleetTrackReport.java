package com.norsavio.messages;

/**
 * Fleet Track Report.  The message contains some useful navigational parameters. Unit Timeframe for sending of
 * the message can be controlled by the FleetTrackInterval parameter.  Note that SendFleetTrack parameter must be in
 * ‘enable’ state. 
 * <p>
 * <b>Navigation Body</b><br>
 * Flags - bitmap:<br>
 *     Bit 0 - GPS valid:<br>
 *         0 – GPS coordinates not found<br>
 *         1 – GPS coordinates found<br>
 *     Bit 1 – DST: <br>
 *       Daylight savings time<br>
 *       0 – Auto DST is off<br>
 *       1 – Auto DST is on<br>
 *     Bit 2 – 1 if terminal’s clock is synchronized with GPS otherwise 0.<br>
 *     Bit 3 - Timer 1 and Timer 2 are initiated (1) otherwise no (0).<br>
 *     Bit 4 – set to ‘1’ if heartbeat session is active otherwise to ‘0’.<br>
 *     Bit 5 - ManualVsAuto:<br>
 *       0 – automatic mode where device detects the session start and end<br>
 *       1 – user controlled session mode.<br>
 *       For AutoVsManual=0 the heartbeat general counters are used for session<br>
 *       count accounting.  Automatic mode is default, since device can be shared among<br>
 *       different drivers and it is the easiest way to identify an actual driving period.<br>
 *       For AutoVsManual=1 the HArdwareStartStopSession counters are used for session<br>
 *       count accounting.  User Controlled mode is applicable for some special cases, ex:<br>
 *        A) a handheld navigational device may be not moved for very long time
 *         and, thus considered as stopped, but a user would like to keep an eye on<br> 
 *        B) a ship moving for hours but engine is not started during that time.<br>
 *   
 *     Bit 6 - set by device when single or 2 consecutive button pushes detected. 
 *     IE - Ignition Event<br>
 *     The bit is used by the Server to activate the RFID Event flag in DFP<br> 
 *       - Bit 7 - Reserved.<br>
 *     <p>
 *     Battery level - Current battery level in percents (0-100).<br>
 *     GPS Status - Device GPS status expressed as number of satellites seen.<br>
 *     Report Altitude (2 bytes) - Altitude above mean-sea-level<br>
 *     Report time (4 bytes) - GPS time in firmware units (secs since 2010E).<br>
 *     Latitude (4 bytes) - IEEE 754 floating point value of latitude<br>
 *     Longitude (4 bytes) - IEEE 754 floating point value of longitude<br>
 *     Heading (2 bytes) - The direction that indicates the direction of travel expressed in hundredths of Degrees (Azimuth)t5<br>
 *     Horizontal speed (2 bytes) - Vehicle speed expressed in knots x 0xA000.<br> 
 *     
 * <pre>
 * +--------+--------+--------+--------+-------+--------+--------+--------+
 * |    0   |    1   |    2   |    3   |   4   |    5   |    6   |    7   |
 * +--------+--------+--------+--------+-------+--------+--------+--------+
 * | status | battery|  GPS   |   Altitude     |Time in Firmware units ...|
 * |        | level  | status |                |                          |
 * +--------+--------+--------+------- --------+-----------+--------+-----+
 * 
 * +--------+--------+--------+--------+-------+--------+--------+--------+
 * |    8   |    9   |   10   |   11   |   12  |   13   |   14   |   15   |
 * +--------+--------+--------+--------+-------+--------+--------+--------+
 * ... continues           | Latitude (IEEE 754 single precision) ... .     |
 * +--------+--------+----------- ---------+-----------+-----+-------+-----+
 * 
 * +--------+--------+--------+--------+-------+--------+--------+--------+
 * |   16   |   17   |   18   |   19   |   20  |   21   |        |        |
 * +--------+--------+--------+--------+-------+--------+--------+--------+
 * ... continues    | Longitude (IEEE 754 single precision)         | 
 * +--------+--------+----------- ---------+-----------+-----+-------+-----+
 * | Heading         | Horizontal speed                                    |
 * +--------+--------+--------+--------+--------+--------+-----+-----------+

 * </pre>
 * 
 * 
 *
 */
public class FleetTrackReport extends NorsaVioAlarmMessage{
	protected static final int msgId = NorsaVioMsgID.SD_FLEET_TRACK_REPORT;
	/**
	 * msgLen 20 is the size of the navigation body; payload length is that plus two, giving 22.
	 */
	protected static final int msgLen = 20; 
	protected static final int msgPayloadLen = 22;
/**
 * Construct a FleetTrackReport. 
 * @param version
 * @param seqnum
 * @param deviceid
 * @param timestamp
 * @param refnum
 * @param flags
 * @param navinfo
 */
    public FleetTrackReport(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags, NavigationInfo navinfo) {
		// The full form lets the caller set every header field; navinfo is passed to the alarm
		// superclass along with the fixed lengths.
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen, navinfo);
	
	}
    /**
     * The short form supplies only the timestamp, flags and navigation data; version, sequence
     * number, device ID and reference number are all zero.
     */
    public FleetTrackReport(int timestamp,  MsgHdrFlags msgHdrFlags, NavigationInfo navinfo) {
		super(0, 0, 0, timestamp, 0, msgHdrFlags, msgPayloadLen, msgId, msgLen, navinfo);
	}


}
