// Stand-in for the ad SDK (no real ad service): each load answers with one placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /**
     * Loading here always succeeds and ignores the timeout; the real SDK can answer through
     * onError or onTimeout instead.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        final TTSplashAd ad = new TTSplashAd(context);
        main.post(() -> listener.onSplashAdLoad(ad));
    }

    public void loadNativeExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        final TTNativeExpressAd ad = new TTNativeExpressAd(context, slot);
        main.post(() -> listener.onNativeExpressAdLoad(Collections.singletonList(ad)));
    }

    /** The placeholder ad: the word 广告 and, at the top right, a mark that runs onMark. */
    static View placeholder(Context context, String mark, View.OnClickListener onMark) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        FrameLayout box = new FrameLayout(context);
        TextView word = new TextView(context);
        word.setText("广告");
        word.setGravity(Gravity.CENTER);
        word.setPadding(pad, pad * 2, pad, pad * 2);
        box.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText(mark);
        close.setPadding(pad, pad / 2, pad, pad / 2);
        close.setOnClickListener(onMark);
        box.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return box;
    }
}
