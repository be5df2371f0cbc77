// Stand-in for the ad SDK (no real ad service): a placeholder splash ad with a 跳过 mark and a 3 s time-over.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    private final View view;
    private AdInteractionListener listener;
    private boolean ended;
    private final Runnable timeOver = () -> end(false);

    /**
     * This stub never calls onAdShow or onAdClicked, while the real SDK reports the splash ad
     * being shown and tapped.
     */
    TTSplashAd(Context context) {
        view = TTAdNative.placeholder(context, "跳过", v -> end(true));
        // The countdown runs while the ad is on screen.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.postDelayed(timeOver, 3000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeCallbacks(timeOver);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private void end(boolean skipped) {
        view.removeCallbacks(timeOver);
        if (ended || listener == null) {
            return;
        }
        ended = true;
        if (skipped) {
            listener.onAdSkip();
        } else {
            listener.onAdTimeOver();
        }
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return 0; // not TTAdConstant.INTERACTION_TYPE_DOWNLOAD
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        // Not a download ad: nothing to report.
    }
}
