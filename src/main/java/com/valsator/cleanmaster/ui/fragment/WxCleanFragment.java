/*
 * Displays the sizes of files found by a scan run through the host MainActivity's cleanBinder,
 * grouped by model type, and deletes two of those groups on request. resetView clears the counts
 * and lists, starts the spinners and asks cleanBinder to scan. loadMediaSizes then reads the
 * binder's models on the main thread, sums the sizes per type and records the type 0 and type 9
 * models as the ones to delete. The clean button deletes those models' files on a worker thread,
 * then subtracts selectedSize from totalSize on the UI thread. Four views open
 * WxCleanDetailActivity with a TYPE string, and a matching result, or showing the fragment again,
 * triggers a new reset and scan.
 */
package com.valsator.cleanmaster.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.yjx.baselib.base.BaseFragment;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.WxModel;
import com.valsator.cleanmaster.ui.activity.MainActivity;
import com.valsator.cleanmaster.ui.activity.WxCleanDetailActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ByteFormatter;
import unnamed.ThreadManager;

/**
 * 微信清理页面
 */
public class WxCleanFragment extends BaseFragment {
    /**
     * Bound in initView; initListener calls setOnClickListener on several of them, so they must be
     * bound before it runs.
     */
    public TextView cleanButton, totalSizeText, cacheSizeText, picSizeText,
            videoSizeText, docSizeText, voiceSizeText, fileSizeText, otherSizeText,
            picButton, videoButton, voiceButton;
    public ImageView spinnerIcon1, spinnerIcon2, spinnerIcon3, spinnerIcon4, spinnerIcon5, spinnerIcon6;
    /**
     * totalSize adds up every scanned model. selectedSize adds up the type 0 moments and type 9
     * cache models, which is the amount a clean deletes and subtracts.
     */
    public long totalSize, selectedSize;
    /**
     * Created lazily by startSpinner and stored back here, so later calls reuse and restart the
     * same animator.
     */
    public ObjectAnimator animator1, animator2, animator3, animator4, animator5, animator6;
    /**
     * Type 0 models go in selectedModels and type 9 models go in cacheModels. The clean button
     * deletes the files of both lists off the main thread, so they are copy-on-write.
     */
    public List<WxModel> selectedModels = new CopyOnWriteArrayList<>();
    public List<WxModel> cacheModels = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so the Runnable posted by loadMediaSizes may touch views.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in initView by casting the host, which throws ClassCastException if the host is not a
     * MainActivity. Binder work is skipped when this field or its cleanBinder is null.
     */
    public MainActivity activity;

    public static WxCleanFragment newInstance(){
        return new WxCleanFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wx_clean;
    }

    @Override
    public void initListener() {
        // All four detail launches share request code 100; onActivityResult checks it together
        // with result code 200.
        picButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WxCleanDetailActivity.class);
                intent.putExtra("TYPE", "img");
                startActivityForResult(intent,100);
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WxCleanDetailActivity.class);
                intent.putExtra("TYPE", "video");
                startActivityForResult(intent,100);
            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WxCleanDetailActivity.class);
                intent.putExtra("TYPE", "voice");
                startActivityForResult(intent,100);
            }
        });
        fileSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WxCleanDetailActivity.class);
                intent.putExtra("TYPE", "file");
                startActivityForResult(intent,100);
            }
        });

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击清扫
                // Only the first two spinners run during a clean, and only the picture and cache
                // rows are hidden, matching the two groups being deleted.
                animator1=startSpinner(animator1,spinnerIcon1);
                animator2 = startSpinner(animator2, spinnerIcon2);

                picSizeText.setVisibility(View.GONE);
                cacheSizeText.setVisibility(View.GONE);
                // Deletion runs off the main thread. The sizes below are zeroed whatever each
                // File.delete call returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (WxModel model : selectedModels) {
                            for (FileModel fileModel : model.files) {
                                new File(fileModel.getPath()).delete();
                            }
                        }
                        for (WxModel model : cacheModels) {
                            for (FileModel fileModel : model.files) {
                                new File(fileModel.getPath()).delete();
                            }
                        }
                        // Back on the UI thread. Example: totalSize 500 MB and selectedSize 120 MB
                        // leave 380 MB shown and selectedSize 0, so a second click subtracts
                        // nothing.
                        ThreadManager.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pauseAllSpinners();
                                picSizeText.setVisibility(View.VISIBLE);
                                cacheSizeText.setVisibility(View.VISIBLE);
                                picSizeText.setText("0 B");
                                cacheSizeText.setText("0 B");
                                totalSize -= selectedSize;
                                selectedSize = 0;
                                totalSizeText.setText(ByteFormatter.getInstance().formatSize(totalSize));
                            }
                        });
                    }
                }).start();

            }
        });
    }
    @Override
    public void initView() {
        activity=(MainActivity)getActivity();
        spinnerIcon1=findViewById(R.id.spinner_icon1);
        cleanButton = findViewById(R.id.clean_button);
        spinnerIcon2 = findViewById(R.id.spinner_icon2);
        spinnerIcon3 = findViewById(R.id.spinner_icon3);
        spinnerIcon4 = findViewById(R.id.spinner_icon4);
        spinnerIcon5 = findViewById(R.id.spinner_icon5);
        spinnerIcon6 = findViewById(R.id.spinner_icon6);
        totalSizeText = findViewById(R.id.total_size_text);
        cacheSizeText = findViewById(R.id.cache_size_text);
        picSizeText = findViewById(R.id.pic_size_text);
        videoSizeText = findViewById(R.id.video_size_text);
        docSizeText = findViewById(R.id.doc_size_text);
        voiceSizeText = findViewById(R.id.voice_size_text);
        otherSizeText = findViewById(R.id.other_size_text);
        picButton=findViewById(R.id.show_img);
        videoButton=findViewById(R.id.show_video);
        voiceButton=findViewById(R.id.show_voice);
        fileSizeText = findViewById(R.id.file_size_text);
    }

    public void loadMediaSizes() {
        // Runs 10 ms later on the main handler. The spinners are paused even when no binder is
        // available.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseAllSpinners();
                if(activity!=null&&activity.cleanBinder!=null) {
                    long picSize = 0, videoSize = 0, docSize = 0, voiceSize = 0,otherSize = 0;
                    List<WxModel> models = activity.cleanBinder.getWxModels();
                    // totalSize and selectedSize are added to, not assigned, so resetView must
                    // zero them before the next pass or the counts double.
                    for (WxModel model : models) {
                        totalSize += model.totalSize;
                        // A row becomes visible only when at least one model of its type exists.
                        // Any type not matched below falls into the other group.
                        if (model.type == 0) {
                            picSizeText.setVisibility(View.VISIBLE);
                            picSize+=model.totalSize;
                            // Type 0 sizes count toward both the picture total and selectedSize,
                            // so the clean button deletes these files.
                            selectedSize += model.totalSize;
                            selectedModels.add(model);
                        } else if (model.type == 2) {
                            videoSizeText.setVisibility(View.VISIBLE);
                            picButton.setVisibility(View.VISIBLE);
                            videoSize+=model.totalSize;
                        } else if (model.type == 4) {
                            docSizeText.setVisibility(View.VISIBLE);
                            videoButton.setVisibility(View.VISIBLE);
                            docSize+=model.totalSize;
                        } else if (model.type == 3) {
                            voiceSizeText.setVisibility(View.VISIBLE);
                            voiceButton.setVisibility(View.VISIBLE);
                            voiceSize+=model.totalSize;
                        } else if (model.type == 9) {
                            cacheSizeText.setVisibility(View.VISIBLE);
                            selectedSize += model.totalSize;
                            cacheModels.add(model);
                        } else {
                            otherSizeText.setVisibility(View.VISIBLE);
                            fileSizeText.setVisibility(View.VISIBLE);
                            otherSize+=model.totalSize;
                        }
                    }

                    totalSizeText.setText(ByteFormatter.getInstance().formatSize(totalSize));
                    picSizeText.setText(ByteFormatter.getInstance().formatSize(picSize));
                    videoSizeText.setText(ByteFormatter.getInstance().formatSize(videoSize));
                    docSizeText.setText(ByteFormatter.getInstance().formatSize(docSize));
                    voiceSizeText.setText(ByteFormatter.getInstance().formatSize(voiceSize));
                    otherSizeText.setText(ByteFormatter.getInstance().formatSize(otherSize));
                    // selectedSize holds the type 0 plus type 9 sizes, so subtracting picSize
                    // leaves the cache total. Example: 30 MB of type 0 and 50 MB of type 9 give
                    // selectedSize 80 MB, and the cache row reads 50 MB.
                    cacheSizeText.setText(ByteFormatter.getInstance().formatSize(selectedSize - picSize));


                }

            }
        },10);


    }

    @Override
    public void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored before any extra is read.
        if(data==null)return;
        if(requestCode==100&&resultCode==200){
            // On the returned Intent, TYPE is read as a boolean, unlike the String TYPE put on the
            // launch Intent. A false or missing value keeps the current view.
            if(data.getBooleanExtra("TYPE",false)){
                //重新显示界面
                resetView();
            }
        }
    }

    /**
     * Starts all spinners, hides every size view and empties the sizes and models. It then asks
     * cleanBinder for a new scan, whose sizes loadMediaSizes fills in.
     */
    public final void resetView(){
        startAllSpinners();
        picSizeText.setVisibility(View.GONE);
        cacheSizeText.setVisibility(View.GONE);
        videoSizeText.setVisibility(View.GONE);
        picButton.setVisibility(View.GONE);
        docSizeText.setVisibility(View.GONE);
        videoButton.setVisibility(View.GONE);
        voiceSizeText.setVisibility(View.GONE);
        voiceButton.setVisibility(View.GONE);
        fileSizeText.setVisibility(View.GONE);
        otherSizeText.setVisibility(View.GONE);
        totalSize=0;
        selectedSize=0;
        // The models are emptied before the rescan so models from the earlier scan are not
        // deleted twice or kept around.
        selectedModels.clear();
        cacheModels.clear();
        if(activity!=null&&activity.cleanBinder!=null){
            // With no binder, no scan starts and the reset view is left as is.
            activity.cleanBinder.startWxScan();
        }
    }

    public final ObjectAnimator startSpinner(ObjectAnimator animator, ImageView icon) {
        if (animator == null) {
            // One full turn every 2500 ms, repeated forever at constant speed.
            animator = ObjectAnimator.ofFloat(icon, "rotation", 360);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(2500);
        }
        icon.setVisibility(View.VISIBLE);
        // A running animator is paused and then started again, which restarts it from the
        // beginning.
        if (!animator.isRunning()) {
            animator.start();
        }else{
            animator.pause();
            animator.start();
        }
        // Callers must store the returned animator, otherwise the next call builds a new one.
        return animator;
    }



    public final void startAllSpinners() {
        animator1=startSpinner(animator1,spinnerIcon1);
        animator2 = startSpinner(animator2, spinnerIcon2);
        animator3 = startSpinner(animator3, spinnerIcon3);
        animator4 = startSpinner(animator4, spinnerIcon4);
        animator5 = startSpinner(animator5, spinnerIcon5);
        animator6 = startSpinner(animator6, spinnerIcon6);
    }

    public final void pauseAllSpinners() {
        pauseSpinner(animator1,spinnerIcon1);
        pauseSpinner(animator2, spinnerIcon2);
        pauseSpinner(animator3, spinnerIcon3);
        pauseSpinner(animator4, spinnerIcon4);
        pauseSpinner(animator5, spinnerIcon5);
        pauseSpinner(animator6, spinnerIcon6);
    }

    /**
     * A null animator means this spinner never started; the icon is hidden anyway.
     */
    public final void pauseSpinner(ObjectAnimator animator, ImageView icon) {
        if (animator != null) {
            animator.pause();
        }
        icon.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible triggers a full reset and rescan. Hiding only stops the spinners and
        // keeps the sizes and model lists.
        if(!hidden) {
            resetView();//重置页面
        }else{
            pauseAllSpinners();
        }
    }
}
