/*
 * Stand-in for the ad SDK's rewarded video listener: the one report the app uses.
 */
package com.ironsource.mediationsdk.sdk;

public interface RewardedVideoListener {
    void onRewardedVideoAdEnded();
}
