/*
 * Eager singleton that only forwards to the ad SDK: createAdNative returns what
 * TTAdManager.createAdNative gives for that context, with no caching here.
 */
package unnamed;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * Hands out the ad SDK's loaders.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public TTAdNative createAdNative(Context context) {
        return TTAdManager.createAdNative(context);
    }
}
