// Stand-in for the Google User Messaging Platform (UMP) SDK in this project's stubs/ (not the real SDK).
package com.google.android.ump;

public class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
