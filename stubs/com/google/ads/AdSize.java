/*
 * Stand-in for the AdMob SDK's banner sizes. Only the members that this project calls.
 */
package com.google.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
