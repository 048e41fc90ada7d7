/*
 * Holds a timer id, an interval length and a current count as plain fields. The count changes only
 * through setCurrentCount, and the two constructors differ in how they start it.
 */
package com.dalbelix.speedbump;

public class IntervalTimer {

    private int timerID;
    private int intervalCount;
    private int currentCount;

    /**
     * A new timer starts with its current count equal to the interval: (3, 10) gives count 10.
     */
    public IntervalTimer(int timerID, int intervalCount) {
        setTimerID(timerID);
        setIntervalCount(intervalCount);
        setCurrentCount(intervalCount);
    }
    /**
     * Copies the id and the interval but not the current count, which stays at the int default of
     * 0.
     */
    public IntervalTimer(IntervalTimer iTimer) {
        setTimerID(iTimer.getTimerID());
        setIntervalCount(iTimer.getIntervalCount());
    }
    public void setTimerID(int timerID)
    {
        this.timerID = timerID;
    }
    public int getTimerID()
    {
        return timerID;
    }
    public void setIntervalCount(int intervalCount)
    {
        this.intervalCount = intervalCount;
    }
    public int getIntervalCount()
    {
        return intervalCount;
    }
    public void setCurrentCount(int currentCount)
    {
        this.currentCount = currentCount;
    }
    public int getCurrentCount()
    {
        return currentCount;
    }
}
