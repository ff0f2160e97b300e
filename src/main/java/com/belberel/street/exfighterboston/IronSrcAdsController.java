/*
 * Relays the ad SDK's reports to the listener that was set last: a closed interstitial reaches
 * onAdClosed and an ended rewarded video reaches onAdEnded.
 */
package com.belberel.street.exfighterboston;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSrcAdsController {

    /**
     * Null until setListener is called; reports that arrive before then are dropped.
     */
    private MyAdsListener mListener;

    public IronSrcAdsController(Activity activity) {
        // The SDK holds one listener of each kind, so building a second controller replaces these
        // and the first controller stops hearing reports.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdClosed() {
                if (mListener != null) {
                    mListener.onAdClosed();
                }
            }
        });
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdEnded() {
                if (mListener != null) {
                    mListener.onAdEnded();
                }
            }
        });
    }

    public void setListener(MyAdsListener listener) {
        // Replaces the previous listener, so only the latest one hears later reports.
        mListener = listener;
    }

    public void showInterstitial() {
        // Returns without a result; the outcome arrives later through onInterstitialAdClosed.
        IronSource.showInterstitial();
    }

    public void showRewardedVideo() {
        IronSource.showRewardedVideo();
    }
}
