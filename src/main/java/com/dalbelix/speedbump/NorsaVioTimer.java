package com.dalbelix.speedbump;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//-----------------------------------------------------------------------------------
//
//	Class:			NorsaVioTimer
//
//	Description:	Periodic timer that reports expirations to the service and
//					manages its list of interval timers.
//
//-----------------------------------------------------------------------------------
public class NorsaVioTimer extends TimerTask
{
	// Public Timer ID's
	public static final int SD_INTERVAL_TIMER = 100;
	public static final int SD_HEART_BEAT_TIMER = 101;
	public static final int SD_ETRACK_TIMER = 102;
	public static final int SD_ALARM_MONITOR_TIMER = 103;
	public static final int SD_NAV_CONTROL_GPS_OFF_TIMER = 105;
	public static final int SD_FTRACK_TIMER = 106;
	public static final int SD_SPEED_SAMPLE_TIMER = 107;
	public static final int SD_APP_ACTIVATED_CONFIGURED_TIMER = 108;
	public static final int SD_CHECK_RESTRICTED_APP_TIMER = 109;
	/**
	 * Every ID here needs a row in timerEvents; without one, timerString returns null and toString
	 * logs the name as "null".
	 */
	public static final int SD_INTERVAL_TIMER_EXPIRE_DELAY_TIMER = 110;
	
	// Timer names
	private static String [][] timerEvents = { 
	    { Integer.toString(SD_INTERVAL_TIMER), "interval" },
	    { Integer.toString(SD_HEART_BEAT_TIMER), "heartBeat" },
	    { Integer.toString(SD_ETRACK_TIMER), "eTrack" },
	    { Integer.toString(SD_ALARM_MONITOR_TIMER), "alarmMonitor" },
	    { Integer.toString(SD_NAV_CONTROL_GPS_OFF_TIMER), "gpsControlOff" },
	    { Integer.toString(SD_FTRACK_TIMER), "fTrack" },
	    { Integer.toString(SD_SPEED_SAMPLE_TIMER), "speedSample" },
	    { Integer.toString(SD_APP_ACTIVATED_CONFIGURED_TIMER), "actConfigured" },
	    { Integer.toString(SD_CHECK_RESTRICTED_APP_TIMER), "checkRestrictedApp" },
	    { Integer.toString(SD_INTERVAL_TIMER_EXPIRE_DELAY_TIMER), "intervalTimerExpireDelay" },
	  };
	
	/**
	 * Expirations from run and intervalTimerExpired go to this service.
	 */
	private SpeedBumpService	sdService;
	/**
	 * Null when the timer was built with startTimer false or after cancelTimer; in either case
	 * cancelTimer does nothing.
	 */
	private Timer timer = null;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private NorsaVioTimer refTimer = null;
	private int timerID = 0;
	private int timerInterval = 0;
	private int timerInitialDelay = 0;
	/**
	 * This list is also the lock for every synchronized block below, so replacing it would leave
	 * the blocks locking different objects.
	 */
	private List<IntervalTimer> intervalTimers = new LinkedList<IntervalTimer>();
	
    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.NorsaVioTimer
    //  Parameters: speedBumpService - SpeedBumpService notified on expiration
    //              timerID - timer ID
    //              timerInterval - interval in seconds
    //     Purpose: Creates timer object and schedules event.
    //
    //-------------------------------------------------------------------------------
    public NorsaVioTimer( SpeedBumpService speedBumpService, int timerID, int timerInterval )
    {
    	// Keep the service to notify on expiration.
    	sdService = speedBumpService;

    	setTimerID( timerID );
    	// The first run also waits one full interval (30 gives 30000 ms for both delay and
    	// period), yet timerInitialDelay stays 0 here.
    	setTimerInterval( timerInterval );
		timer = new Timer( "Timer: " + timerID + "," + timerInterval );
		// Times are in seconds and multiplied in int arithmetic, so values above 2147483 overflow.
		// java.util.Timer throws IllegalArgumentException for a negative delay or a period of zero
		// or less.
		timer.schedule( this, timerInterval * 1000, timerInterval * 1000 );
    	
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.NorsaVioTimer
    //  Parameters: speedBumpService - SpeedBumpService notified on expiration
    //              timerID - timer ID
    //              timerInitialDelay - initial delay in seconds
    //              timerInterval - interval in seconds
    //     Purpose: Creates timer object and schedules event.
    //
    //-------------------------------------------------------------------------------
    public NorsaVioTimer( SpeedBumpService speedBumpService, int timerID, int timerInitialDelay, int timerInterval )
    {
    	// Keep the service to notify on expiration.
    	sdService = speedBumpService;
    	
    	setTimerID( timerID );
    	setTimerInterval( timerInterval );
    	setTimerInitialDelay( timerInitialDelay );
		// Each instance owns its own non-daemon Timer thread, named by ID and interval, which runs
		// until cancelTimer is called.
		timer = new Timer( "Timer: " + timerID + "," + timerInterval );
		timer.schedule( this, timerInitialDelay * 1000, timerInterval * 1000 );
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.NorsaVioTimer
    //  Parameters: speedBumpService - SpeedBumpService notified on expiration
    //              timerID - timer ID
    //              timerInitialDelay - initial delay in seconds
    //              timerInterval - interval in seconds
    //              startTimer - whether to schedule the timer now
    //     Purpose: Creates timer object and optionally schedules event.
    //
    //-------------------------------------------------------------------------------
    public NorsaVioTimer( SpeedBumpService speedBumpService, int timerID, int timerInitialDelay, int timerInterval, boolean startTimer )
    {
    	// Keep the service to notify on expiration.
    	sdService = speedBumpService;
    	
    	setTimerID( timerID );
    	setTimerInterval( timerInterval );
    	setTimerInitialDelay( timerInitialDelay );
    	// When startTimer is false, nothing is scheduled and run fires only if the task is
    	// scheduled somewhere else.
    	if ( startTimer )
    	{
			timer = new Timer( "Timer: " + timerID + "," + timerInterval );
			timer.schedule( this, timerInitialDelay * 1000, timerInterval * 1000 );
    	}
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.NorsaVioTimer
    //  Parameters: speedBumpService - SpeedBumpService notified on expiration
    //              timerID - timer ID
    //              refTimer - reference timer
    //              timerInitialDelay - initial delay in seconds
    //              timerInterval - interval in seconds
    //     Purpose: Creates timer object and schedules event.
    //
    //-------------------------------------------------------------------------------
    public NorsaVioTimer( SpeedBumpService speedBumpService, int timerID, NorsaVioTimer refTimer, int timerInitialDelay, int timerInterval )
    {
    	// Keep the service to notify on expiration.
    	sdService = speedBumpService;

    	setTimerID( timerID );
    	setRefTimer( refTimer );
    	setTimerInterval( timerInterval );
    	setTimerInitialDelay( timerInitialDelay );
		timer = new Timer( "Timer: " + timerID + "," + timerInterval );
		timer.schedule( this, timerInitialDelay * 1000, timerInterval * 1000 );
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.run()
    //  Parameters: 
    //     Returns: 
    //     Purpose: On timer expiration: call NorsaVioTimerExpired() to handle.
    //
    //-------------------------------------------------------------------------------
    @Override
	public void run()
    {
    	// This runs on the Timer thread. If the handler throws, that thread ends and no further
    	// expirations are delivered. A slow handler pushes back later runs, because schedule
    	// counts each period from the previous run.
    	SBLogger.logDebug("Timer: ", this.toString());
    	sdService.NorsaVioTimerExpired( this );
    }
    
    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.setTimerID()
    //  Parameters: 
    //     Returns: 
    //     Purpose: Sets timerID value.
    //
    //-------------------------------------------------------------------------------
    public void setTimerID( int timerID )
    {
    	this.timerID = timerID;
    }
    
    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.getTimerID()
    //  Parameters: 
    //     Returns: timerID value;
    //     Purpose: Returns timerID value.
    //
    //-------------------------------------------------------------------------------
    public int getTimerID()
    {
    	return( this.timerID );
    }
    
    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.cancelTimer()
    //  Parameters: 
    //     Returns: 
    //     Purpose: Cancels the underlying timer, if scheduled.
    //
    //-------------------------------------------------------------------------------
    public void cancelTimer()
    {
    	if ( timer != null )
    	{
    		// A cancelled TimerTask cannot be scheduled again, so a stopped timer is restarted by
    		// building a new instance.
    		timer.cancel();
    		timer = null;
    	}
    }
    
    //-------------------------------------------------------------------------------
    //
    //      Action: setTimerInterval()
    //  Parameters: 
    //     Returns: 
    //     Purpose: Sets the timer interval.
    //
    //-------------------------------------------------------------------------------
    public void setTimerInterval( int timerInterval )
    {
    	this.timerInterval = timerInterval;
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: getTimerInterval()
    //  Parameters: 
    //     Returns: 
    //     Purpose: Gets the timer interval.
    //
    //-------------------------------------------------------------------------------
    public int getTimerInterval()
    {
    	return( this.timerInterval );
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.intervalTimerExpired()
    //  Parameters: 
    //     Returns: true if any interval timer reached zero
    //     Purpose: Counts down interval timers; on expiration call NorsaVioTimerExpired() to handle.
    //
    //-------------------------------------------------------------------------------
    public boolean intervalTimerExpired()
    {
    	// Each call takes one tick off every interval timer still counting. For example, with a
    	// current count of 3 the third call reports the expiration.
    	boolean expired = false;

    	synchronized ( intervalTimers )
    	{
	        // For each interval timer within this timer...
	    	Iterator<IntervalTimer> iTimers = intervalTimers.iterator();
	        while ( iTimers.hasNext() )
	        {
	        	// Get interval timer object.
	        	IntervalTimer iTimer = iTimers.next();
	
	        	// What's the current count within the timer?
	        	int currentCount = iTimer.getCurrentCount();
	        	// A count already at zero is skipped, so it does not go negative and is not
	        	// reported again before getExpiredIntervalTimers resets it.
	        	if ( currentCount > 0 )
	        	{
	        		// Remove a tick from the count; we have an interval timer expiration when count == 0
	        		iTimer.setCurrentCount( currentCount - 1 );
	        		if ( iTimer.getCurrentCount() == 0 )
	        		{
	        			expired = true;
	        		}
	        	}
	        }
    	}

        // The service is told once even if several interval timers reached zero together; it
        // collects all of them through getExpiredIntervalTimers. The call is made after the lock
        // is released.
        if ( expired )
        {
        	SBLogger.logDebug("Timer: ", this.toString());
        	sdService.NorsaVioTimerExpired( this );
        }
        
        return( expired );
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.getExpiredIntervalTimers()
    //  Parameters: 
    //     Returns: intervalTimerList - copies of expired interval timers, or null if none
    //     Purpose: Collects expired interval timers and resets their counts.
    //
    //-------------------------------------------------------------------------------
    public List<IntervalTimer> getExpiredIntervalTimers()
    {
    	// Stays null, not an empty list, when nothing expired, so callers must check for null.
    	List<IntervalTimer> intervalTimerList = null;

    	// Protect against concurrent modification of the list.
    	synchronized ( intervalTimers )
    	{
	        // For each interval timer within this timer...
	    	Iterator<IntervalTimer> iTimers = intervalTimers.iterator();
	        while ( iTimers.hasNext() )
	        {
	        	// Get interval timer object.
	        	IntervalTimer iTimer = iTimers.next();
	
	        	// If current count has gone to zero...
	        	if ( iTimer.getCurrentCount() == 0 )
	        	{
	        		// Reset current count to the interval count.
	        		iTimer.setCurrentCount( iTimer.getIntervalCount() );
	
	        		// If interval timer list has yet to be created...
	        		if ( intervalTimerList == null )
	        		{
	        			// Create a new interval timer list
	        			intervalTimerList = new LinkedList<IntervalTimer>();
	        		}
	        		
	        		// Add to the interval timer list for return
	        		intervalTimerList.add( new IntervalTimer ( iTimer ) );
	        	}
	        }
	        
	        // Return the interval timer list for processing.
	        return( intervalTimerList );
    	}
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.addIntervalTimer()
    //  Parameters: IntervalTimer iTimer
    //     Returns: 
    //     Purpose: Adds into a list of all timers of this type to support iterative check.
    //
    //-------------------------------------------------------------------------------
    public void addIntervalTimer( IntervalTimer iTimer )
    {
    	// Protect against concurrent modification of the list.
    	synchronized ( intervalTimers )
    	{
        	// Duplicate IDs are not checked: both entries count down, but lookup, remove and
        	// setIntervalCount act only on the first.
        	intervalTimers.add( iTimer );
    	}
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.getIntervalTimer()
    //  Parameters: timerID
    //     Returns: IntervalTimer - interval timer corresponding to given timerID, or null.
    //     Purpose: Looks up an interval timer by ID.
    //
    //-------------------------------------------------------------------------------
    public IntervalTimer getIntervalTimer( int timerID )
    {
    	IntervalTimer iTimer = null;

    	// Protect against concurrent modification of the list.
    	synchronized ( intervalTimers )
    	{
    		// Retrieve interval timer corresponding to given timerID.
	    	Iterator<IntervalTimer> iTimers = intervalTimers.iterator();
	        while ( iTimers.hasNext() )
	        {
	        	// Returns the live entry, not a copy, so changes made through it affect the
	        	// countdown.
	        	iTimer = iTimers.next();
	        	if ( iTimer.getTimerID() == timerID )
	        	{
	        		break;
	        	}
	        	// Cleared on each mismatch so that running off the end of the list returns null.
	        	iTimer = null;
	        }
	        
	        return( iTimer );
    	}
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.removeIntervalTimer()
    //  Parameters: timerID
    //     Returns: 
    //     Purpose: Removes the interval timer with the given timerID, if present.
    //
    //-------------------------------------------------------------------------------
    public void removeIntervalTimer( int timerID )
    {
    	// Protect against concurrent modification of the list.
    	synchronized ( intervalTimers )
    	{
    		IntervalTimer iTimer = null;
    		boolean found = false;

    		// Retrieve interval timer corresponding to given timerID.
	    	Iterator<IntervalTimer> iTimers = intervalTimers.iterator();
	        while ( iTimers.hasNext() )
	        {
	        	iTimer = iTimers.next();
	        	if ( iTimer.getTimerID() == timerID )
	        	{
	        		found = true;
	        		break;
	        	}
	        }
	        
	        // An unknown ID does nothing; only the first match is removed.
	        if ( found )
	        {
	        	intervalTimers.remove( iTimer );
	        }
    	}
    }
    
    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.setIntervalCount()
    //  Parameters: timerID, intervalCount
    //     Returns: 
    //     Purpose: Sets the interval count of the interval timer with the given timerID.
    //
    //-------------------------------------------------------------------------------
    public void setIntervalCount( int timerID, int intervalCount )
    {
    	// Protect against concurrent modification of the list.
    	synchronized ( intervalTimers )
    	{
	    	Iterator<IntervalTimer> iTimers = intervalTimers.iterator();
	        while ( iTimers.hasNext() )
	        {
	        	IntervalTimer iTimer = iTimers.next();
	        	if ( iTimer.getTimerID() == timerID )
	        	{
	        		// Only the reload value changes; the current countdown keeps running and the
	        		// new count applies from the next reset.
	        		iTimer.setIntervalCount(  intervalCount );
	        		break;
	        	}
	        }
    	}
    }
    
    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.setTimerInitialDelay()
    //  Parameters: timerInitialDelay
    //     Returns: 
    //     Purpose: Sets timer initial delay.
    //
    //-------------------------------------------------------------------------------
    public void setTimerInitialDelay( int timerInitialDelay )
    {
    	this.timerInitialDelay = timerInitialDelay;
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.getTimerInitialDelay()
    //  Parameters: 
    //     Returns: int - initial delay
    //     Purpose: Gets timer initial delay.
    //
    //-------------------------------------------------------------------------------
    public int getTimerInitialDelay()
    {
    	return( this.timerInitialDelay );
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: setRefTimer()
    //  Parameters: refTimer - NorsaVioTimer 
    //     Returns: 
    //     Purpose: Sets the reference timer.
    //
    //-------------------------------------------------------------------------------
    public void setRefTimer( NorsaVioTimer refTimer )
    {
    	this.refTimer = refTimer;
    }
    
    //-------------------------------------------------------------------------------
    //
    //      Action: getRefTimer()
    //  Parameters: 
    //     Returns: NorsaVioTimer - reference timer
    //     Purpose: Gets the reference timer.
    //
    //-------------------------------------------------------------------------------
    public NorsaVioTimer getRefTimer()
    {
    	return( this.refTimer );
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.timerString()
    //  Parameters: timerID
    //     Returns: String - timer name, or null if unknown.
    //     Purpose: Returns timer name.
    //
    //-------------------------------------------------------------------------------
    private String timerString( int timerID )
    {
    	String s = null;

    	String t = Integer.toString( timerID );
		// Linear search on the decimal text of the ID; an unknown ID gives null.
		for ( int i = 0; i < timerEvents.length; i++ )
		{
			if ( timerEvents[i][0].equals( t ) )
			{
				s = timerEvents[i][1];
				break;
			}
		}
		return( s );
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTimer.toString()
    //  Parameters: 
    //     Returns: String - string representation of object.
    //     Purpose: Returns string representation of object for logging purposes.
    //
    //-------------------------------------------------------------------------------
    @Override
	public String toString()
    {
    	// For example, an interval timer of 30 holding one heartBeat entry with count 5 and
    	// current count 2 gives "{interval,30}{{heartBeat,5,2}}}".
    	StringBuffer b = new StringBuffer( 100 );
    	
    	// Timer name and interval
    	b.append( "{" + timerString( getTimerID() ) + "," + getTimerInterval() + "}" );
        
        if ( intervalTimers != null )
        {
          // Protect against concurrent modification of the list.
          synchronized ( intervalTimers )
          {
	        // For each interval timer within this timer...
	    	Iterator<IntervalTimer> iTimers = intervalTimers.iterator();
	    	b.append( "{" );
	        while ( iTimers.hasNext() )
	        {
	        	// Get interval timer object.
	        	IntervalTimer iTimer = iTimers.next();
	        	b.append( "{" + timerString( iTimer.getTimerID() ) + "," + iTimer.getIntervalCount() + "," + iTimer.getCurrentCount() + "}" );
	        }
	    	b.append( "}" );
          }
        }
        
        b.append( "}" );
        
    	return( b.toString() );
    }
}
