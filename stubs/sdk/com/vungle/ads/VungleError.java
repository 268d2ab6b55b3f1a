// Stand-in for the Liftoff Monetize (Vungle) SDK in this project's stubs/ (not the real SDK).
package com.vungle.ads;

public class VungleError extends Exception {

    private final int code;

    public VungleError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
