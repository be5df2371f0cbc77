// Stand-in for the ad SDK (no real ad service): constants the app reads.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 1;

    private TTAdConstant() {
    }
}
