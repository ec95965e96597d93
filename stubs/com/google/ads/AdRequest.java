/*
 * Stand-in for the AdMob SDK's ad request: it asks for nothing. Only the members that this
 * project calls.
 */
package com.google.ads;

public class AdRequest {

    public void addTestDevice(String deviceId) {
    }
}
