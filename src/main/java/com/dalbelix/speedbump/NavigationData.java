/*
 * Holds one navigation sample: position, speed, heading, acceleration, a timestamp in seconds,
 * accuracy data and a source code. The latitude, speed, heading, acceleration and timestamp
 * setters also mark their value valid. toString prints "-" for speed, heading or acceleration that
 * are not valid. Accuracy flags only accumulate by bitwise OR, and isAccuracyValid tests them.
 * setNavData copies another sample field by field, copying each valid flag after its value so the
 * source's flags win.
 */
package com.dalbelix.speedbump;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NavigationData {
    /*
     * NavigationData
     *
     * A single navigation sample.
     *
     * The main fields are:
     * - Location (latitude, longitude)
     * - Speed
     * - Heading
     * - Acceleration
     * - Timestamp of the above data (seconds)
     * - Accuracy parameters (distance or HDOP)
     */

    public static final int NAVIGATION_DATA_PROVIDER_NONE     = 0x00000000;
    /**
     * Source codes stored by setProvider. The provider field starts at 0, the NONE value.
     */
    public static final int NAVIGATION_DATA_GPS_PROVIDER      = 0x00000001;
    public static final int NAVIGATION_DATA_NETWORK_PROVIDER  = 0x00000002;
 
    /**
     * Single-bit flags OR-ed into accuracyFlags, so both can be set at once.
     */
    public static final int ACCURACY_DISTANCE = 0x0001;
    public static final int ACCURACY_HDOP     = 0x0002;

    /**
     * Formats timestamps for toString in the JVM's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd.HHmmss");

    private float latitude     = 0.0f;
    private float longitude    = 0.0f;
    private float speed        = 0.0f;
    private float heading      = 0.0f;
    private float acceleration = 0.0f;
    private long  timeStamp    = 0;

    private int   accuracyFlags    = 0;
    private int   accuracyDistance = 0;
    private float accuracyHDOP     = 0.0f;

    private int   navDataProvider  = 0;

    private boolean newFix          = false;

    /**
     * Validity flags start false. The matching value setters set them, or setNavData copies them.
     */
    private boolean positionValid   = false;
    private boolean speedValid      = false;
    private boolean headingValid    = false;
    private boolean accelerationValid = false;
    private boolean timeStampValid  = false;

    public NavigationData () {
    }
    public NavigationData(NavigationData nd) {
        setNavData(nd);
    }

    /**
     * The argument must be non-null, since its getters are called without a check.
     */
    public void setNavData(NavigationData nd) {
        /* Fields that are always initialized */
        setNewFix(nd.isNewFix());
      
        /* Other fields */
        setAcceleration(nd.getAcceleration());
        // Each setXValid follows its value setter, because the value setter forces the flag true.
        // In the reverse order, a copy of an invalid field would come out valid.
        setAccelerationValid(nd.isAccelerationValid());
        setHeading(nd.getHeading());
        setHeadingValid(nd.isHeadingValid());
        setLatitude(nd.getLatitude());
        setLongitude(nd.getLongitude());
        setPositionValid(nd.isPositionValid());
        setSpeed(nd.getSpeed());
        setSpeedValid(nd.isSpeedValid());
        setTimeStamp(nd.getTimeStamp());
        setTimeStampValid(nd.isTimeStampValid());
        /* Accuracy fields */
        setAccuracyFlags(nd.getAccuracyFlags());
        // Stored without adding ACCURACY_DISTANCE, so the copy keeps the source's flags.
        accuracyDistance = nd.getAccuracyDistance();
        // setHdop fills the HDOP value without adding ACCURACY_HDOP, so that flag comes only from
        // the source's flags. Those are OR-ed in, so copying into a sample that already has flags
        // keeps its own flags as well.
        setHdop(nd.getHdop());
    }

    public void setLatitude(float latitude)
    {
        this.latitude      = latitude;
        // Only latitude marks the position valid; setLongitude leaves the flag as it is.
        setPositionValid(true);
    }
    public float getLatitude()
    {
        return latitude;
    }

    public void setLongitude(float longitude)
    {
        this.longitude = longitude;
    }
    public float getLongitude()
    {
        return longitude;
    }

    public void setSpeed(float speed)
    {
        this.speed = speed;
        setSpeedValid(true);
    }
    public float getSpeed() 
    {
        return speed;
    }

    public void setHeading(float heading)
    {
        this.heading = heading;
        setHeadingValid(true);
    }
    public float getHeading()
    {
        return heading;
    }

    public void setAcceleration(float acceleration)
    {
        this.acceleration = acceleration;
        setAccelerationValid(true);
    }
    public float getAcceleration()
    {
        return acceleration;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
        // The stamp is taken as seconds; toString multiplies it by 1000 before building a Date.
        setTimeStampValid(true);
    }
    public long getTimeStamp()
    {
        return timeStamp;
    }

    public void setPositionValid(boolean positionValid)
    {
        this.positionValid = positionValid;
    }
    public boolean isPositionValid()
    {
        return positionValid;
    }

    public void setSpeedValid(boolean speedValid)
    {
        this.speedValid = speedValid;
    }
    public boolean isSpeedValid()
    {
        return speedValid;
    }

    public void setHeadingValid(boolean headingValid)
    {
        this.headingValid = headingValid;
    }
    public boolean isHeadingValid()
    {
        return headingValid;
    }

    public void setAccelerationValid(boolean accelerationValid)
    {
        this.accelerationValid = accelerationValid;
    }
    public boolean isAccelerationValid()
    {
        return accelerationValid;
    }

    public void setTimeStampValid(boolean timeStampValid)
    {
        this.timeStampValid = timeStampValid;
    }
    public boolean isTimeStampValid()
    {
        return timeStampValid;
    }

    public void setNewFix(boolean newFix)
    {
        this.newFix = newFix;
    }
    public boolean isNewFix() 
    {
        return newFix;
    }
	
    /**
     * Writes the same field as setAccuracyHDOP but leaves the accuracy flags untouched. toString
     * prints the value only if ACCURACY_HDOP was set another way.
     */
    public void setHdop(float hdop)
    {
        accuracyHDOP      = hdop;
    }
    public float getHdop()
    {
        return accuracyHDOP;
    }
    /**
     * Flags can be added here but never cleared; passing 0 changes nothing.
     */
    public void setAccuracyFlags(int accuracyFlags) {
        // logical or with existing accuracyFlags
        this.accuracyFlags |= accuracyFlags;
    }
    public boolean isAccuracyValid(int flags) {
        // True only when every requested bit is set. With flags 0x0001, asking for 0x0003 gives
        // 0x0001 != 0x0003, which is false. Asking for 0 is always true.
        return ((accuracyFlags&flags)==flags);
    }
    public int getAccuracyFlags() {
        return accuracyFlags;
    }

    public void setAccuracyDistance(int accuracyDistance)
    {
        this.accuracyDistance = accuracyDistance;
        setAccuracyFlags(ACCURACY_DISTANCE);
    }
    public int getAccuracyDistance()
    {
        return accuracyDistance;
    }

    public void setAccuracyHDOP(float accuracyHDOP)
    {
        this.accuracyHDOP     = accuracyHDOP;
        setAccuracyFlags(ACCURACY_HDOP);
    }
    public float getAccuracyHDOP()
    {
        return accuracyHDOP;
    }

    public void setProvider(int navDataProvider)
    {
        this.navDataProvider  = navDataProvider;
    }
    public int getProvider()
    {
        return navDataProvider;
    }

    /**
     * With only a new fix, latitude 1.5, longitude 2.25 and speed 3 set, the result is
     * {Navdata:N,,1.5000,2.2500,3.00,-,-,-}. Latitude and longitude are printed even when position
     * is not valid.
     */
    public String toString () {
        StringBuffer b = new StringBuffer(200);
        b.append("{Navdata:");
        if (isNewFix()) {
            b.append("N,"); 
        } else {
            b.append("O,");
        }
        if (isTimeStampValid() ) {
            // Seconds times 1000 gives the milliseconds Date expects. The product is a long, so it
            // does not wrap at the int limit.
            b.append(DATE_FORMAT.format(new Date(getTimeStamp()*1000)));
        }
        b.append("," + String.format("%1.4f",getLatitude()));
        b.append("," + String.format("%1.4f",getLongitude())+",");
        if (isSpeedValid() ) {
            b.append(String.format("%1.2f", getSpeed())+",");
        } else {
            b.append("-,");
        }

        if (isHeadingValid() ) {
            b.append(String.format("%1.2f", getHeading())+",");
        } else {
            b.append("-,");
        }
        if (isAccelerationValid() ) {
            b.append(String.format("%1.2f", getAcceleration())+",");
        } else {
            b.append("-,");
        }
       
        // HDOP is printed when its accuracy flag is set, otherwise the distance when its flag is
        // set. With neither flag set, a "-" is printed.
        if ( isAccuracyValid(ACCURACY_HDOP) ) {
            // The acceleration field already ends in a comma, so HDOP output reads like
            // ...,-,,h=1.2}.
            b.append(",h=");
            b.append(getHdop());
        } else if ( isAccuracyValid(ACCURACY_DISTANCE) ) {
            b.append(",a=");
            b.append(getAccuracyDistance());
        } else {
            b.append("-");
        }
       
        b.append("}");
        return b.toString();
    }
}
