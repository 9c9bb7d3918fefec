/*
 * Holds build-wide settings as public mutable static fields that any code may reassign at run
 * time. baseUrl reads its system property once, when the class loads.
 */
package com.minovex;

/** Build settings. The content server's address is a setting: the system property pbn.baseUrl. */
public final class AppConfig {
    public static String baseUrl = System.getProperty("pbn.baseUrl", "http://localhost:8090/");
    /** The distribution channel, matched against the update dialog's channel switches. */
    public static String channel = "cn";

    private AppConfig() {
    }
}
