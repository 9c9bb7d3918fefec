/*
 * Stand-in for the IronSource mediation SDK (demand-only API), which no registry serves: called
 * members only; the ads are plain full-screen dialogs, see adnetworks.StandInAds.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
