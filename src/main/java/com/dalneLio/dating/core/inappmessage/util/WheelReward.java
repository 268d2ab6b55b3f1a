/*
 * Immutable holder for a single integer point value, fixed at construction.
 */
package com.dalneLio.dating.core.inappmessage.util;

public class WheelReward {
    private final int points;
    public WheelReward(int points) {
        this.points = points;
    }
    public int getPoints() {
        return points;
    }
}
