/*
 * Stand-in for the IronSource ad SDK, an ad service that is not rebuilt. No ad is fetched or
 * drawn: showing one reports at once to the listener that was set that it closed or ended.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static InterstitialListener sInterstitialListener;
    private static RewardedVideoListener sRewardedVideoListener;

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void showInterstitial() {
        if (sInterstitialListener != null) {
            sInterstitialListener.onInterstitialAdClosed();
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void showRewardedVideo() {
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoAdEnded();
        }
    }
}
