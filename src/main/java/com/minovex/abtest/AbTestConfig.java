/*
 * A plain holder with public, mutable fields. AbTestManager overwrites the four group strings each
 * time it hands the config out; the other fields keep the defaults set here.
 */
package com.minovex.abtest;

/** The A/B groups and switches the app runs with. */
public class AbTestConfig {
    /** Picture access: "a" hides coloured pictures, "b" shows all, any other locks them. */
    public String group = "b";
    /** "a" shows DailyFragmentV2, else DailyFragment. */
    public String dailyGroup = "b";
    public String tiktokShareGroup = "b";
    /** "a" hides the TikTok banner. */
    public String tiktokBannerGroup = "b";
    /** 1: label centres computed on the device over the line art. */
    public int localCenter;
    /** Per channel, "0" turns the update dialog off. */
    public ChannelSwitch[] updateDialogSwitches;

    public static class ChannelSwitch {
        public String channel;
        public String value;
    }
}
