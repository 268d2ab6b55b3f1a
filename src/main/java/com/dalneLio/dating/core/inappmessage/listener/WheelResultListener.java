/*
 * Single callback that reports a wheel result as integer points.
 */
package com.dalneLio.dating.core.inappmessage.listener;

public interface WheelResultListener {
    void onWheelResult(int points);
}
