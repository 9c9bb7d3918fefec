/*
 * Holds the event kinds, finish and share, that AchieveManager counts.
 */
package com.minovex.data.userachieve;

public class AchieveEventData {
    public enum AchieveEvent {
        FINISH, SHARE
    }
}
