package com.dalneLio.dating.core.inappmessage.ui.wheel;

/**
 * Represents the lifecycle state of the Wheel of Fortune UI.
 * <p>
 * This enum is used to manage the UI flow and visibility of different views (Header, Body, Result, Buttons).
 * </p>
 */
public enum WheelState {

    /**
     * <h3>Initial State</h3>
     * The dialog is shown to the user. The wheel is stationary.
     * The title and body texts are visible.
     */
    IDLE,

    /**
     * <h3>Active State</h3>
     * The user has clicked the start button.
     * The wheel keeps spinning until the user stops it.
     * The dialog cannot be cancelled during this state.
     */
    SPINNING,

    /**
     * <h3>Reward State</h3>
     * The spinning has stopped, and a winner has been determined.
     * The UI transitions to show the result text and a confirmation button.
     */
    RESULT
}
