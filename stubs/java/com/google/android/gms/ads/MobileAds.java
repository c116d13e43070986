/*
 * Stand-in for Google Mobile Ads (not served by the package registries, and an ad service): only
 * the members the app calls. Nothing is fetched; see AdView.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
