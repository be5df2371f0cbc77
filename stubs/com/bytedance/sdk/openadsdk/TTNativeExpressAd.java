// Stand-in for the ad SDK (no real ad service): a placeholder express ad whose × reports the dislike.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTNativeExpressAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final View view;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = TTAdNative.placeholder(context, "×", v -> {
            if (dislike != null) {
                dislike.onSelected(0, "关闭", false);
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        // Not a download ad: nothing to report.
    }

    /** Drops the listeners, so the ad keeps no reference to the screen that showed it. */
    public void destroy() {
        listener = null;
        dislike = null;
    }

    /**
     * Rendering here always succeeds with the slot's size; the real SDK can report onRenderFail
     * instead.
     */
    public void render() {
        main.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            }
        });
    }
}
