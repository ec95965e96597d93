/*
 * Stand-in for the AdMob SDK's banner view: it takes up no room and shows no ad. Only the members
 * that this project calls.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
