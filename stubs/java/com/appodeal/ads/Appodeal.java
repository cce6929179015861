// Stand-in for the Appodeal ad SDK (not served here): no ad is ever ready, so none is shown.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
    public static final int INTERSTITIAL = 3;

    public static boolean canShow(int adType, String placement) {
        return false;
    }

    public static boolean show(Activity activity, int adType, String placement) {
        return false;
    }
}
