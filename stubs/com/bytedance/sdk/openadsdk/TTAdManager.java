// Stand-in for the ad SDK (no real ad service): the factory of ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    private TTAdManager() {
    }

    public static TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
