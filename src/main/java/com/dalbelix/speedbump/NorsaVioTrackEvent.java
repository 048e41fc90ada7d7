package com.dalbelix.speedbump;

import com.norsavio.messages.NavigationInfo;

//-----------------------------------------------------------------------------------
//
//	Class:			NorsaVioTrackEvent
//
//	Description:	Holds an event ID together with a copy of navigation information.
//
//-----------------------------------------------------------------------------------
public class NorsaVioTrackEvent
{
	/**
	 * Set only by the constructor; there is no setter.
	 */
	private int eventID;
	private NavigationInfo n = null;
	
    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTrackEvent.NorsaVioTrackEvent
    //  Parameters: eventID - integer representation of eventID.
    //              nav - NavigationInfo to copy.
    //     Purpose: Creates NorsaVioTrackEvent object.
    //
    //-------------------------------------------------------------------------------
    public NorsaVioTrackEvent( int eventID, NavigationInfo nav )
    {
    	this.eventID = eventID;
    	// Builds its own NavigationInfo from nav instead of keeping the caller's reference.
    	this.n = new NavigationInfo( nav );
    }

    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTrackEvent.getEventID()
    //  Parameters: 
    //     Returns: int - eventID
    //     Purpose: Returns eventID.
    //
    //-------------------------------------------------------------------------------
    public int getEventID()
    {
		return eventID;
	}
    
    //-------------------------------------------------------------------------------
    //
    //      Action: NorsaVioTrackEvent.getNavInfo()
    //  Parameters: 
    //     Returns: NavigationInfo - NavigationInfo
    //     Purpose: Returns NavigationInfo.
    //
    //-------------------------------------------------------------------------------
    public NavigationInfo getNavInfo()
    {
		// Returns the held instance itself, so changes made by a caller alter this event's
		// navigation data.
		return n;
	}
}
