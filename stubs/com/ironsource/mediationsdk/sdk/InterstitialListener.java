/*
 * Stand-in for the ad SDK's interstitial listener: the one report the app uses.
 */
package com.ironsource.mediationsdk.sdk;

public interface InterstitialListener {
    void onInterstitialAdClosed();
}
