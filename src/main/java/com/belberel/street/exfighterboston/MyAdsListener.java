/*
 * What IronSrcAdsController tells its listener about the ad it showed.
 */
package com.belberel.street.exfighterboston;

public interface MyAdsListener {
    void onAdClosed();

    void onAdEnded();
}
