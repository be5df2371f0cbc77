/*
 * Shows a screen with a button that opens SoftSpeedDetailActivity and, below it, one native
 * express ad. initView creates the ad loader and finds the container before it calls loadAd,
 * because loadAd needs both. The ad is requested only after the app reports the user's agreement.
 * When ads arrive, the first one gets interaction, dislike and download listeners and is then
 * rendered. A successful render places its view in the container, and the ad is kept in a field so
 * onDestroy can release it.
 */
package com.valsator.cleanmaster.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yjx.baselib.base.BaseFragment;
import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.ui.activity.SoftSpeedDetailActivity;

import java.util.List;

import unnamed.AdManager;
import unnamed.PermissionHelper;

public class SoftSpeedFragment extends BaseFragment {
    /**
     * Created in initView and used by loadAd, so loadAd cannot run before initView.
     */
    public TTAdNative adNative;

    public static SoftSpeedFragment newInstance(){
        return new SoftSpeedFragment();
    }

    
    @Override
    public void initListener() {
        findViewById(R.id.show_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(SoftSpeedDetailActivity.class);
            }
        });
    }


    @Override
    public void initView() {
        // Order matters here: loadAd and its callbacks read adNative and adContainer, so both are
        // set before the call.
        adNative = AdManager.getInstance().createAdNative(APP.getInstance());
        adContainer = findViewById(R.id.ad_container);
        loadAd();

    }
    /**
     * Holds the rendered ad view. It is emptied before each add, so at most one ad shows, and it
     * is emptied again when the user dislikes the ad.
     */
    public FrameLayout adContainer;
    /**
     * The ad from the last successful load, or null if none has loaded; onDestroy frees it.
     */
    public TTNativeExpressAd expressAd;
    
    public final void loadAd(){
        // Without agreement no request is sent, so the container stays empty and expressAd stays
        // null.
        if (!APP.getInstance().isAgreed()) return;
        // ad width: screen width converted to dp, height decided by the SDK
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("946197235")
                .setExpressViewAcceptedSize(PermissionHelper.pxToDp(PermissionHelper.getScreenWidth(getContext()), getContext()), 0)
                .setAdCount(1)
                .build();

        // Load errors are ignored and leave the container as it was.
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // The slot asks for one ad, so only the first element is used; a null or empty
                // list does nothing.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Clearing first keeps a repeated render from stacking a second ad view.
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                    }
                });

                expressAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        adContainer.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onShow() {

                    }
                });

                expressAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });

                // Rendering starts only after every listener is attached, so onRenderSuccess
                // reaches the listener that inserts the view.
                expressAd.render();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_soft_speed;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null when no ad loaded, for example when agreement was missing.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

}
