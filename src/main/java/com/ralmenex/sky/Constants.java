/*
 * Holds app-wide constants: the shared preference file name, a default ad unit key and a debug
 * flag taken from BuildConfig.
 */
package com.ralmenex.sky;

public class Constants
{
    //shared preference keys
    public static final String settingsSharedPreferenceName = "sky_dream_wallpaper_preference";

    //ad-mob default key
    public static final String admobDefaultKey = "ca-app-pub-0000000000000000/0000000000";

    public static final boolean isDebug = BuildConfig.DEBUG;
}
