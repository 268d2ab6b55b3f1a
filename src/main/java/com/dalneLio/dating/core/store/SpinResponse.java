/*
 * Plain result of a spin: error details, winning index, points and spins left.
 */
package com.dalneLio.dating.core.store;

public class SpinResponse {
    public boolean error;
    public int error_code;
    public String error_description;
    public int reward_index;
    public int reward_points;
    public int remaining_spins;
}
