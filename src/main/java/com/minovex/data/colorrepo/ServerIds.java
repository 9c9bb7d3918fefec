package com.minovex.data.colorrepo;

/**
 * Supplies fixed channel id strings, one for CN and one default.
 */
public class ServerIds {

    public static String getCnChannelId(){
        return "YOUR_CN_APP_ID";
    }

    public static String getDefaultChannelId(){
        return "YOUR_DEFAULT_APP_ID";
    }


}
