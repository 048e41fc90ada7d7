package com.dalbelix.speedbump;

/**
 * One value of a navigation quantity (speed, acceleration or heading) kept in Navigator's sample
 * lists.
 */
public class NavigationSample {

    private double value;

    public NavigationSample(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
