// Stand-in for the Chartboost ad SDK's error model: why an ad could not be loaded or shown.
package com.chartboost.sdk.Model;

public class CBError {

    /**
     * Two of the SDK's many error values.
     */
    public enum CBImpressionError {
        SESSION_NOT_STARTED,
        NO_AD_FOUND
    }
}
