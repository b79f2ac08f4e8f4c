/* Stand-in for Google Play services (stubs/, named in the README): the served library needs the Play services app, which no machine here has. Only what the app calls. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
