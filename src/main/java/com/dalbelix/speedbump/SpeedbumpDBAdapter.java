/*
 * Keeps a queue of NorsaVioMessage objects in one SQLite table so they last until they are
 * removed. A caller builds the adapter and calls open() to get the database through the nested
 * open helper. It then stores messages with storeMessage, reads them back as rebuilt message
 * objects with readMessages, and deletes them either one at a time by timestamp and message id or
 * all at once. Every message uses the same row shape: the header columns always, one parameter
 * column for the report types that have one, and seven navigation columns for the alarm-style
 * types. The db field is shared by all of these methods and stays null until open() runs, so each
 * of them needs open() first.
 */
package com.dalbelix.speedbump;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavio.messages.AccelerationAlarm;
import com.norsavio.messages.AppStartedReport;
import com.norsavio.messages.AppStoppedReport;
import com.norsavio.messages.AssistanceAlarm;
import com.norsavio.messages.CurfewAlarm;
import com.norsavio.messages.DecelerationAlarm;
import com.norsavio.messages.EmergencyTrackReport;
import com.norsavio.messages.FleetTrackReport;
import com.norsavio.messages.GpsBlockedAlarm;
import com.norsavio.messages.GpsUnblockedAlarm;
import com.norsavio.messages.HeartBeatReport;
import com.norsavio.messages.HighSpeedAlarm;
import com.norsavio.messages.LateralAccelerationAlarm;
import com.norsavio.messages.LocalRoadSpeedAlarm;
import com.norsavio.messages.LocateReport;
import com.norsavio.messages.LowSpeedAlarm;
import com.norsavio.messages.MotionStartAlarm;
import com.norsavio.messages.MotionStopAlarm;
import com.norsavio.messages.MsgHdrFlags;
import com.norsavio.messages.NavigationInfo;
import com.norsavio.messages.PowerConnectedAlarm;
import com.norsavio.messages.PowerDisconnectedAlarm;
import com.norsavio.messages.RestrictedAppAlarm;
import com.norsavio.messages.NorsaVioAlarmMessage;
import com.norsavio.messages.NorsaVioMessage;
import com.norsavio.messages.NorsaVioMsgID;
import com.norsavio.messages.SpeedSample;

public class SpeedbumpDBAdapter {

   /** 
    * CONSTANTS
    */
    private static final String TAG = "SBDBAdapter";
    // Speedbump database...
    private static final String SPEEDBUMP_DATABASE_NAME = "speedbump.db";
    /**
     * Raising this number makes the open helper call onUpgrade on an existing file, which drops
     * the table and every queued message with it.
     */
    private static final int SPEEDBUMP_DATABASE_VERSION = 1;
    /**
     * The one table that every query, insert, delete and CREATE TABLE here uses.
     */
    private static final String SPEEDBUMP_MESSAGE_TABLE = "messages";
    /**
     * Column names used to build the CREATE TABLE, the insert values, the where clauses and the
     * query projection, so all of them change together when a name changes here; an existing
     * database file keeps its old column names until the table is re-created.
     */
    private final class SBMsgColumns {
       /**
        * Declared INTEGER PRIMARY KEY in onCreate, so SQLite fills it on insert and storeMessage
        * never sets it.
        */
       public static final String _ID = "_id";
       public static final String MSG_TIMESTAMP = "msg_timestamp";
       public static final String DEVICE_ID = "device_id";
       public static final String MSG_ID = "msg_id";
       public static final String PROTO_VERSION = "proto_ver"; 
       public static final String MSG_FLAGS = "flags"; 
       /**
        * One column shared by the types that carry a single extra value: the uptime of a heartbeat
        * or the reason code of a start or stop report.
        */
       public static final String MSG_PARM_0 = "msg_parm_0";       
       /**
        * The seven NAV_ columns are filled only for the alarm-style ids and are read back together
        * by navInfo.
        */
       public static final String NAV_FLAGS = "nav_flags";
       public static final String NAV_LATITUDE = "nav_latititude";
       public static final String NAV_LONGITUDE = "nav_longitude";
       public static final String NAV_SPEED = "nav_speed";
       public static final String NAV_HEADING = "nav_heading";
       public static final String NAV_ACCEL = "nav_accel";
       public static final String NAV_TIMESTAMP = "nav_timestamp";
    };
    
   /**
    * DATA
    */
    // open db
    private SQLiteDatabase db; 
    // db context
    private final Context context;
    // db helper
    private SpeedbumpDBOpenHelper dbHelper;
    
    // constructor
    public SpeedbumpDBAdapter (Context _context) {
       this.context = _context;
       // Only builds the helper; no file is opened or created until open() calls
       // getWritableDatabase.
       dbHelper = new SpeedbumpDBOpenHelper(this.context, 
                                            SPEEDBUMP_DATABASE_NAME, 
                                            null, 
                                            SPEEDBUMP_DATABASE_VERSION);
    }
    
    // open db
    public void open() throws SQLiteException {
       try {
          // The first call creates the file and runs onCreate if the database does not exist yet.
          db = dbHelper.getWritableDatabase();
       } catch (SQLiteException ex) {
          SBLogger.logDebug(TAG,"dbopen exception: " + ex.getMessage());
          // If a writable handle cannot be had, a read-only one is tried so reads can still work,
          // though writes cannot succeed on it; if this also throws, the exception leaves open()
          // and db keeps its previous value.
          db = dbHelper.getReadableDatabase();
       }
    }
    
    // delete db
    public void delete() throws SQLiteException {
       // first drop the table(s)
       db.execSQL("DROP TABLE IF EXISTS " + SPEEDBUMP_MESSAGE_TABLE);
       // now re-create...
       dbHelper.onCreate(db);
    }
    
    // close db
    public void close() {
       // Closes only the handle from open(); any later call needs open() again, and calling this
       // before open() throws because db is still null.
       db.close();
    } 
    
    // insert a message into the queue
    public boolean storeMessage(NorsaVioMessage sdMessage) {
       // Adds one row for the message and keeps every row already queued. Requires open().
       SBLogger.logDebug(TAG,"storeMsg=" + sdMessage.toString());
       // Columns left unset here are stored as NULL, so a heartbeat row has no navigation values
       // and an alarm row has no MSG_PARM_0.
       ContentValues messageValues = new ContentValues();
       messageValues.put(SBMsgColumns.MSG_TIMESTAMP,sdMessage.getTimeStamp());
       messageValues.put(SBMsgColumns.DEVICE_ID,sdMessage.getDeviceId());
       messageValues.put(SBMsgColumns.MSG_ID,sdMessage.getMsgId());
       messageValues.put(SBMsgColumns.PROTO_VERSION,sdMessage.getProtoVersion());
       // msgHdrFlags decodes the stored flags on read, where bit 0 and bit 1 become the two
       // MsgHdrFlags booleans.
       messageValues.put(SBMsgColumns.MSG_FLAGS,sdMessage.getMsgFlags());
       // specifics...
       switch (sdMessage.getMsgId()) {
       // hearbeat message...
       case NorsaVioMsgID.SD_HEART_BEAT_REPORT:
          // Each cast in these three cases relies on the id matching the class, which is the same
          // pairing readMessages uses to rebuild the object.
          messageValues.put(SBMsgColumns.MSG_PARM_0, ((HeartBeatReport) sdMessage).getUptime());
          break;
       // startup message...
       case NorsaVioMsgID.SD_APP_STARTED_REPORT:
          messageValues.put(SBMsgColumns.MSG_PARM_0, ((AppStartedReport) sdMessage).getReasonCode());
          break;
       // shutdown message...
       case NorsaVioMsgID.SD_APP_STOPPED_REPORT:
          messageValues.put(SBMsgColumns.MSG_PARM_0, ((AppStoppedReport) sdMessage).getReasonCode());
          break;
       // alert/alarm messages...
       case NorsaVioMsgID.SD_SPEED_SAMPLE:
       // Every id in this group must arrive as a NorsaVioAlarmMessage, or the cast below throws
       // ClassCastException.
       case NorsaVioMsgID.SD_LOCAL_ROAD_SPEED_ALARM:
       case NorsaVioMsgID.SD_LOW_SPEED_ALARM:
       case NorsaVioMsgID.SD_HIGH_SPEED_ALARM:
       case NorsaVioMsgID.SD_CURFEW_ALARM:
       case NorsaVioMsgID.SD_ASSISTANCE_ALARM:
       case NorsaVioMsgID.SD_GPS_BLOCKED_ALARM:
       case NorsaVioMsgID.SD_GPS_UNBLOCKED_ALARM:
       case NorsaVioMsgID.SD_POWER_CONNECTED_ALARM:
       case NorsaVioMsgID.SD_POWER_DISCONNECTED_ALARM:
       case NorsaVioMsgID.SD_ACCELERATION_ALARM:
       case NorsaVioMsgID.SD_DECELERATION_ALARM:
       case NorsaVioMsgID.SD_LATERAL_ACCELERATION_ALARM:
       case NorsaVioMsgID.SD_MOTION_STARTED_ALARM:
       case NorsaVioMsgID.SD_MOTION_STOPPED_ALARM:
       case NorsaVioMsgID.SD_LOCATE_REPORT:
       case NorsaVioMsgID.SD_EMERGENCY_TRACK_REPORT:
       case NorsaVioMsgID.SD_FLEET_TRACK_REPORT:
       case NorsaVioMsgID.SD_RESTRICTED_APP_ALARM:
          // need handle to alarm object
          NorsaVioAlarmMessage sdAlarmMessage = (NorsaVioAlarmMessage) sdMessage;
          // add alarm specifics into multi-column record...
          messageValues.put(SBMsgColumns.NAV_FLAGS, sdAlarmMessage.getNavInfoFlags());
          messageValues.put(SBMsgColumns.NAV_LATITUDE, sdAlarmMessage.getNavInfoLat());
          messageValues.put(SBMsgColumns.NAV_LONGITUDE, sdAlarmMessage.getNavInfoLon());
          messageValues.put(SBMsgColumns.NAV_SPEED, sdAlarmMessage.getNavInfoSpeed());
          messageValues.put(SBMsgColumns.NAV_HEADING, sdAlarmMessage.getNavInfoHeading());
          messageValues.put(SBMsgColumns.NAV_ACCEL, sdAlarmMessage.getNavInfoAcceleration());
          messageValues.put(SBMsgColumns.NAV_TIMESTAMP, sdAlarmMessage.getNavInfoTimeStamp());
          break;
       }
       // insert returns the new row id, or -1 on failure, so true means one row was added; an id
       // outside every case still gets a row with only the header columns.
       return db.insert(SPEEDBUMP_MESSAGE_TABLE, null, messageValues) > 0L;
    }
    
    // remove a message from the queue
    public boolean removeMessage(NorsaVioMessage sdMessage) {
       // Built by joining the two numbers into the clause, for example timestamp 1200 and id 5
       // give msg_timestamp = 1200 AND msg_id = 5; every matching row is deleted, so two queued
       // messages of the same type with the same timestamp are both removed by one call.
       String whereClause = SBMsgColumns.MSG_TIMESTAMP + " = " + sdMessage.getTimeStamp() +
          " AND " + SBMsgColumns.MSG_ID + " = " + sdMessage.getMsgId();
       int result = db.delete(SPEEDBUMP_MESSAGE_TABLE,whereClause,null);
       SBLogger.logDebug(TAG,"removeMsg={result," + sdMessage.toString() + "}");
       // False when no row matched, including a message that was never stored or was already
       // removed.
       return (result > 0);
    }
    
    // remove all messages from the queue
    public boolean removeAllMessages() {
       // A where clause of 1 matches every row, and SQLiteDatabase.delete then returns the number
       // of rows it removed.
       String whereClause = "1";
       int result = db.delete(SPEEDBUMP_MESSAGE_TABLE,whereClause,null);
       SBLogger.logDebug(TAG,"removeAllMsgs={result=" + result + "}");
       // False when the table was already empty.
       return (result > 0);
    }
    
    // read a number of messages
    public NorsaVioMessage [] readMessages(int maxItems) {
       NorsaVioMessage [] m;
       // A maxItems of zero or less leaves limit null, so the query has no LIMIT and returns every
       // queued row.
       String limit = null;
       if (maxItems > 0) {
          limit = "1 LIMIT " + maxItems;
       }
       // No selection and no ORDER BY are passed, so rows come in whatever order SQLite returns
       // them.
       Cursor result = db.query(SPEEDBUMP_MESSAGE_TABLE, 
                                new String [] {
                                               SBMsgColumns._ID,
                                               SBMsgColumns.MSG_TIMESTAMP,
                                               SBMsgColumns.DEVICE_ID,
                                               SBMsgColumns.MSG_ID,
                                               SBMsgColumns.PROTO_VERSION,
                                               SBMsgColumns.MSG_FLAGS,
                                               SBMsgColumns.MSG_PARM_0,
                                               SBMsgColumns.NAV_FLAGS,
                                               SBMsgColumns.NAV_LATITUDE,
                                               SBMsgColumns.NAV_LONGITUDE,
                                               SBMsgColumns.NAV_SPEED,
                                               SBMsgColumns.NAV_HEADING,
                                               SBMsgColumns.NAV_ACCEL,
                                               SBMsgColumns.NAV_TIMESTAMP
                                } , 
                                null, 
                                null, 
                                null, 
                                null, 
                                limit);
       
       // The array is sized from the row count before the loop, one slot per row.
       if(result.getCount() != 0) {
          int i = 0;
          // create array of messages... 
          m = new NorsaVioMessage[result.getCount()];
          // retrieve the result set
          while(result.moveToNext())
          {
             // Each case builds the class that matches the stored id. A row whose id matches no
             // case is skipped without advancing i, which leaves a null slot at the end of the
             // array; for example, 4 rows with one unknown id give an array of 4 with m[3] null.
             switch(result.getInt(result.getColumnIndex(SBMsgColumns.MSG_ID))) {
             // hearbeat message...
             case NorsaVioMsgID.SD_HEART_BEAT_REPORT:
                m[i++] = new HeartBeatReport(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_PARM_0)));
                break;
             // startup message...
             case NorsaVioMsgID.SD_APP_STARTED_REPORT:
                // MSG_PARM_0 is read as an int and narrowed to short for this constructor, the
                // same value storeMessage wrote from getReasonCode.
                m[i++] = new AppStartedReport(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      (short) result.getInt(result.getColumnIndex(SBMsgColumns.MSG_PARM_0)));
                break;
             // shutdown message...
             case NorsaVioMsgID.SD_APP_STOPPED_REPORT:
                m[i++] = new AppStoppedReport(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      (short) result.getInt(result.getColumnIndex(SBMsgColumns.MSG_PARM_0)));
                break;
             // alert/alarm messages...
             case NorsaVioMsgID.SD_SPEED_SAMPLE:
                // From here on every case reads the navigation columns through navInfo, the same
                // columns storeMessage filled for these ids.
                m[i++] = new SpeedSample(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_LOCAL_ROAD_SPEED_ALARM:
                m[i++] = new LocalRoadSpeedAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_LOW_SPEED_ALARM:
                m[i++] = new LowSpeedAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_HIGH_SPEED_ALARM:
                m[i++] = new HighSpeedAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_CURFEW_ALARM:
                m[i++] = new CurfewAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                 break;
             case NorsaVioMsgID.SD_ASSISTANCE_ALARM:
                m[i++] = new AssistanceAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_GPS_BLOCKED_ALARM:
                m[i++] = new GpsBlockedAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_GPS_UNBLOCKED_ALARM:
                m[i++] = new GpsUnblockedAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_POWER_CONNECTED_ALARM:
                m[i++] = new PowerConnectedAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_POWER_DISCONNECTED_ALARM:
                m[i++] = new PowerDisconnectedAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_ACCELERATION_ALARM:
                m[i++] = new AccelerationAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_DECELERATION_ALARM:
                m[i++] = new DecelerationAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_LATERAL_ACCELERATION_ALARM:
                // This constructor takes more arguments than the others. The timestamp is its
                // fourth argument, the header flags its sixth and the navigation info its seventh,
                // while the first three and the fifth are passed as 0.
                m[i++] = new LateralAccelerationAlarm(0, 0, 0,
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      0, msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_MOTION_STARTED_ALARM:
                m[i++] = new MotionStartAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_MOTION_STOPPED_ALARM:
                m[i++] = new MotionStopAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_LOCATE_REPORT:
                m[i++] = new LocateReport(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_EMERGENCY_TRACK_REPORT:
                m[i++] = new EmergencyTrackReport(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_FLEET_TRACK_REPORT:
                m[i++] = new FleetTrackReport(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             case NorsaVioMsgID.SD_RESTRICTED_APP_ALARM:
                m[i++] = new RestrictedAppAlarm(
                      result.getInt(result.getColumnIndex(SBMsgColumns.MSG_TIMESTAMP)),
                      msgHdrFlags(result),
                      navInfo(result));
                break;
             } // switch
          } // while
          // The cursor is closed on both branches before returning.
          result.close();
          return m;
       } else {
          // An empty table returns null rather than an empty array, so callers must check for
          // null.
          result.close();
          // no elements to return...
          return null;
       }
    }
    
    /**
     * Decodes the stored flags column: bit 0 gives the first argument and bit 1 the second, and
     * higher bits are ignored. For example, flags 3 gives (true, true) and flags 2 gives (false,
     * true).
     */
    private MsgHdrFlags msgHdrFlags(Cursor c) {
       int flags = c.getInt(c.getColumnIndex(SBMsgColumns.MSG_FLAGS));
       return new MsgHdrFlags(((flags & 0x0001) == 1),((flags & 0x0002) == 2));
    }
    
    /**
     * Reads the seven navigation columns in the order flags, latitude, longitude, speed, heading,
     * acceleration, timestamp and passes them by position, so this order decides which constructor
     * parameter each value fills.
     */
    private NavigationInfo navInfo(Cursor c) {
          return new NavigationInfo (
                c.getInt(c.getColumnIndex(SBMsgColumns.NAV_FLAGS)),
                c.getInt(c.getColumnIndex(SBMsgColumns.NAV_LATITUDE)),
                c.getInt(c.getColumnIndex(SBMsgColumns.NAV_LONGITUDE)),
                c.getInt(c.getColumnIndex(SBMsgColumns.NAV_SPEED)),
                c.getInt(c.getColumnIndex(SBMsgColumns.NAV_HEADING)),
                c.getInt(c.getColumnIndex(SBMsgColumns.NAV_ACCEL)),
                c.getInt(c.getColumnIndex(SBMsgColumns.NAV_TIMESTAMP)));
    }
    
    /**
     * Inner class that performs database OPEN and CREATE operations
     */
    private static class SpeedbumpDBOpenHelper extends SQLiteOpenHelper {
    
       // Call the parent constructor
       public SpeedbumpDBOpenHelper(Context context, 
                                    String name, 
                                    SQLiteDatabase.CursorFactory factory, 
                                    int version) { 
          // Handing the name and version to SQLiteOpenHelper lets it decide, on the first
          // getWritableDatabase or getReadableDatabase, whether onCreate or onUpgrade runs.
          super(context, name, factory, version);
       }
       
       @Override
       public void onOpen(SQLiteDatabase db) {
          // nothing to do here
       }
       
       // Called when the database is created from scratch
       @Override
       public void onCreate(SQLiteDatabase db) {
          
          // Every column is INTEGER, including latitude, longitude and both timestamps, which
          // matches the getInt calls used when reading. _id as INTEGER PRIMARY KEY becomes the
          // SQLite rowid.
          String createMessageTable = "CREATE TABLE " + SPEEDBUMP_MESSAGE_TABLE + " (" +
             SBMsgColumns._ID + 
             " INTEGER PRIMARY KEY," +
             SBMsgColumns.MSG_TIMESTAMP +
             " INTEGER," +
             SBMsgColumns.DEVICE_ID +
             " INTEGER," +
             SBMsgColumns.MSG_ID +
             " INTEGER," +
             SBMsgColumns.PROTO_VERSION +
             " INTEGER," +
             SBMsgColumns.MSG_FLAGS +
             " INTEGER," +
             SBMsgColumns.MSG_PARM_0 +
             " INTEGER," +
             SBMsgColumns.NAV_FLAGS +
             " INTEGER," +
             SBMsgColumns.NAV_LATITUDE +
             " INTEGER," +
             SBMsgColumns.NAV_LONGITUDE +
             " INTEGER," +
             SBMsgColumns.NAV_SPEED +
             " INTEGER," +
             SBMsgColumns.NAV_HEADING +
             " INTEGER," +
             SBMsgColumns.NAV_ACCEL +
             " INTEGER," +
             SBMsgColumns.NAV_TIMESTAMP +
             " INTEGER" +
             ");";
          // A failed CREATE TABLE is only logged, so onCreate returns normally; delete() also
          // calls this method directly right after dropping the table.
          try {
          db.execSQL(createMessageTable);
          SBLogger.logDebug(TAG,"createTable={" + SPEEDBUMP_MESSAGE_TABLE + ",v" + 
                SPEEDBUMP_DATABASE_VERSION + "}");
          } catch (SQLiteException e) {
             SBLogger.logDebug(TAG,"createTable={" + e.getMessage() + "}");
          }
       }
    
       // Called when there's a version mismatch between the existing
       // database and the version of this class
       @Override
       public void onUpgrade(SQLiteDatabase db,
                             int oldVersion,
                             int newVersion) {
          // Log the version upgrade.
          SBLogger.logDebug(TAG,"Upgrate: Version " + oldVersion + " to " +
                newVersion +
                ", which will destroy all old data");
    
          // simple approach...
          // get rid of the old table and re-create it
          db.execSQL("DROP TABLE IF EXISTS " + SPEEDBUMP_MESSAGE_TABLE);
    
          // Re-creates the empty table after the drop, so an upgrade leaves a usable schema but
          // discards every queued message.
          onCreate(db);
       }
    }
}
