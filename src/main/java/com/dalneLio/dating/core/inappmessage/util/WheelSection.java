/*
 * Immutable wheel segment pairing a point value with start and end angles; the centre angle is
 * their midpoint, so angles 0 and 90 give 45.
 */
package com.dalneLio.dating.core.inappmessage.util;

public class WheelSection {
    private final int points;
    private final float startAngle;
    private final float endAngle;
    public WheelSection(int points, float startAngle, float endAngle) {
        this.points = points;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }
    public int getPoints() { return points; }
    public float getStartAngle() { return startAngle; }
    public float getEndAngle() { return endAngle; }
    public float getCenterAngle() {
        return (startAngle + endAngle) / 2f;
    }
}
