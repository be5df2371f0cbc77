/*
 * Shows one category of deep-clean results as a list grouped by file age, and deletes the selected
 * files through a bound CleanService. initData reads the category code and starting byte total
 * from the launch intent and binds the service. buildGroupedList fills items with a header for
 * each age group followed by that group's files, all marked selected, then installs an adapter
 * that has one delegate for headers and one for files. The clean button passes items to the
 * service binder, and each per-item callback subtracts the freed bytes from the screen total and
 * from the matching header, removes the item and refreshes the list. The nested
 * TimeTypeClickListener shares items and totalSize with the activity and moves both when a whole
 * group is toggled; leaving the screen returns code 200 with an IsClean flag.
 */
package com.valsator.cleanmaster.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.yjx.baselib.base.BaseActivity;
import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.MBaseAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;
import com.valsator.cleanmaster.service.CleanService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import unnamed.StatusBarHelper;
import unnamed.ItemBinder;
import unnamed.ByteFormatter;

/**
 * The three MediaPlayer callbacks are implemented here so startPlayback can register the activity
 * itself as the player's listener.
 */
public class DeepCleanDetailActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * Flat adapter list that mixes FileTimeTypeModel headers and FileModel rows, each header
     * followed by its files, with age groups in the order 1, 2, 3, 4; cleaning removes entries
     * from it in place.
     */
    public List<BaseModel> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView titleText, totalSizeText, cleanButton;
    public ImageView backButton, loadingIcon;
    public MediaPlayer mediaPlayer;
    /**
     * Category code from the "TYPE" extra; it only selects the title text.
     */
    public int fileType;
    /**
     * Byte total shown in totalSizeText; it starts at the "SIZE" extra, drops as files are cleaned
     * (never below zero) and is moved up or down by header toggles.
     */
    public long totalSize;
    /**
     * Stays null until something assigns the binder; while it is null the clean button does
     * nothing.
     */
    public CleanService.CleanBinder cleanTask;
    public ObjectAnimator rotateAnimator;
    /**
     * Matches names whose last characters are ".amr"; it is exposed through getAmrPattern.
     */
    public static Pattern amrPattern = Pattern.compile("\\.amr$");
    /**
     * Bound in initData and unbound in onDestroy, so both calls use this one instance.
     */
    public ServiceConnection serviceConnection = new CleanServiceConnection(this);

    /**
     * Scratch sum for one group's header total; it is a field rather than a local because lambdas
     * cannot assign to captured locals.
     */
    public long groupSize = 0;

    /**
     * Becomes true the first time the clean button is pressed while a binder exists, and is
     * reported back to the caller as "IsClean".
     */
    public boolean cleaned = false;



    // Accessors used by the section, adapters and click listeners of this screen
    public static List<BaseModel> getItems(DeepCleanDetailActivity activity) {
        return activity.items;
    }

    public static int getFileType(DeepCleanDetailActivity activity) {
        return activity.fileType;
    }

    public static RecyclerView getRecyclerView(DeepCleanDetailActivity activity) {
        return activity.recyclerView;
    }

    public static long getTotalSize(DeepCleanDetailActivity activity) {
        return activity.totalSize;
    }

    public static void setTotalSize(DeepCleanDetailActivity activity, long totalSize) {
        activity.totalSize = totalSize;
    }

    public static TextView getTotalSizeText(DeepCleanDetailActivity activity) {
        return activity.totalSizeText;
    }

    public static Pattern getAmrPattern() {
        return amrPattern;
    }

    public static void buildFileList(DeepCleanDetailActivity activity, List<FileModel> files) {
        activity.buildGroupedList(files);
    }

    public static void playRecording(DeepCleanDetailActivity activity, String path) {
        activity.startPlayback(path);
    }

    public static AppCompatActivity getHostActivity(DeepCleanDetailActivity activity) {
        return activity.activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_deep_clean_detail;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing extra gives 1, so the screen then shows the APK title.
        fileType = getIntent().getIntExtra("TYPE", 1);
        StatusBarHelper.setStatusBarColor(activity, Color.parseColor("#0D9CFC"));
        // The service is created if needed and bound before any views are looked up; the clean
        // button stays inert until cleanTask is set.
        bindService(
                new Intent(this, CleanService.class),
                serviceConnection,
                BIND_AUTO_CREATE
        );
        totalSizeText = findViewById(R.id.tv_total_size);
        titleText = findViewById(R.id.tv_title);
        loadingIcon = findViewById(R.id.iv_loading);
        // With no "SIZE" extra the total starts at 0, and a clean then only holds it at 0.
        totalSize = getIntent().getLongExtra("SIZE", 0);
        totalSizeText.setText(ByteFormatter.getInstance().formatSize(totalSize));
        backButton = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.my_recycle_view);
        cleanButton = findViewById(R.id.btn_clean);
        // Only codes 1 to 6 and 8 set a title; 7 or any other value leaves tv_title as the layout
        // defined it.
        switch (fileType) {
            case 1:
                titleText.setText("APK 安装包");
                break;
            case 2:
                titleText.setText("大文件");
                break;
            case 3:
                titleText.setText("音频文件");
                break;
            case 4:
                titleText.setText("视频文件");
                break;
            case 5:
                titleText.setText("下载文件");
                break;
            case 6:
                titleText.setText("日志文件");
                break;
            case 8:
                titleText.setText("图片文件");
                break;
        }
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_back);
        // The icon is wrapped before setting the tint so the black tint also applies on API levels
        // without native drawable tinting.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(activity, R.color.black));
        backButton.setImageDrawable(wrappedDrawable);
    }

    @Override
    public void initListener() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is put on the launching intent, which is then returned as the result
                // with the custom code 200 rather than RESULT_OK, so the caller must check for
                // 200.
                getIntent().putExtra("IsClean", cleaned);
                setResult(200, getIntent());
                finish();
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the service has not connected yet, the tap is ignored and cleaned stays
                // false.
                if (cleanTask != null) {
                    startRotateAnimation();
                    cleaned = true;
                    // The whole items list, headers included, is handed over together with the
                    // mode -1.
                    cleanTask.startCleaningByMode(items, -1, new CleanService.CleanCallback() {
                        @Override
                        public void onItemCleaned(BaseModel item, long size) {
                            // Example: totalSize 5,000 and a cleaned file of 6,000 bytes gives
                            // -1,000, which is clamped to 0.
                            totalSize -= size;
                            if (totalSize <= 0) {
                                totalSize = 0;
                            }
                            // The cast requires the service to report only FileModel items here; a
                            // header passed back would throw ClassCastException.
                            FileModel file = (FileModel) item;
                            totalSizeText.setText(ByteFormatter.getInstance().formatSize(totalSize));
                            // Both branches do the same work, subtracting the freed bytes from
                            // every header that has the file's time type and clamping at zero;
                            // streams need API 24, so older devices use a loop.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                items.stream()
                                        .filter(baseModel -> baseModel instanceof FileTimeTypeModel)
                                        .filter(baseModel -> ((FileTimeTypeModel)baseModel).getTimeType() == file.getTimeType())
                                        .forEach(baseModel -> {
                                            if(baseModel instanceof FileTimeTypeModel){
                                                FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) baseModel;
                                                timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() - size);
                                                if (timeTypeModel.getTotalSize() <= 0) {
                                                    timeTypeModel.setTotalSize(0L);
                                                }
                                            }

                                        });
                            }else{
                                for(BaseModel baseModel : items){
                                    if(baseModel instanceof FileTimeTypeModel){
                                        FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) baseModel;
                                        if(timeTypeModel.getTimeType() == file.getTimeType()){
                                            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() - size);
                                            if (timeTypeModel.getTotalSize() <= 0) {
                                                timeTypeModel.setTotalSize(0L);
                                            }
                                        }
                                    }
                                }
                            }
                            // The header stays in the list even after its last file is removed,
                            // and the whole list is refreshed because every later position has
                            // shifted.
                            items.remove(item);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void onCleanFinished() {
                            // The spin is paused rather than cancelled so the next clean can
                            // resume it through startRotateAnimation.
                            pauseRotateAnimation();
                            totalSizeText.setText(ByteFormatter.getInstance().formatSize(totalSize));
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cleanTask != null) {
            // Stops any work the service is doing for this screen before the connection is dropped
            // below.
            cleanTask.stopAllScans();
        }
        pauseRotateAnimation();
        releasePlayer();
        hideProgressDialog();
        unbindService(serviceConnection);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public void onBackPressed() {
        getIntent().putExtra("IsClean", cleaned);
        setResult(200, getIntent());
        finish();
    }

    /**
     * Appends to items without clearing them first, so a second call would duplicate every row.
     * Only time types 1 to 4 get a header, and files with any other time type are marked selected
     * but never shown. Example: type-1 files of 100 and 200 bytes plus one type-3 file of 50 bytes
     * give [header(1, 300), 100-byte file, 200-byte file, header(3, 50), 50-byte file], with no
     * header for type 2 or type 4.
     */
    public final void buildGroupedList(List<FileModel> files) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            files.stream().forEach(fileModel -> fileModel.setSelect(true));
            List<FileModel> groupedFiles = files.stream().filter(f -> f.getTimeType() == 1).collect(Collectors.toList());
            if (!groupedFiles.isEmpty()) {
                // groupSize is reset before each group so every header holds only its own files'
                // sum; the pre-N branch resets it before filtering instead, with the same result.
                groupSize = 0;
                groupedFiles.stream().forEach(f -> {
                    groupSize += f.getTotalSpace();
                });
                // Headers start selected, matching the setSelect(true) applied to every file
                // above.
                items.add(new FileTimeTypeModel(1, true, groupSize));
                items.addAll(groupedFiles);
            }

            groupedFiles = files.stream().filter(f -> f.getTimeType() == 2).collect(Collectors.toList());
            if (!groupedFiles.isEmpty()) {
                groupSize = 0;
                groupedFiles.stream().forEach(f -> {
                    groupSize += f.getTotalSpace();
                });
                items.add(new FileTimeTypeModel(2, true, groupSize));
                items.addAll(groupedFiles);
            }

            groupedFiles = files.stream().filter(f -> f.getTimeType() == 3).collect(Collectors.toList());
            if (!groupedFiles.isEmpty()) {
                groupSize = 0;
                groupedFiles.stream().forEach(f -> {
                    groupSize += f.getTotalSpace();
                });
                items.add(new FileTimeTypeModel(3, true, groupSize));
                items.addAll(groupedFiles);
            }

            groupedFiles = files.stream().filter(f -> f.getTimeType() == 4).collect(Collectors.toList());
            if (!groupedFiles.isEmpty()) {
                groupSize = 0;
                groupedFiles.stream().forEach(f -> {
                    groupSize += f.getTotalSpace();
                });
                items.add(new FileTimeTypeModel(4, true, groupSize));
                items.addAll(groupedFiles);
            }
        }else {
            for (FileModel fileModel : files) {
                fileModel.setSelect(true);
            }
            List<FileModel> groupedFiles = new ArrayList<>();
            for (FileModel f : files) {
                if (f.getTimeType() == 1) {
                    groupedFiles.add(f);
                }
            }
            if (!groupedFiles.isEmpty()) {
                groupSize = 0;
                for (FileModel f : groupedFiles) {
                    groupSize += f.getTotalSpace();
                }
                items.add(new FileTimeTypeModel(1, true, groupSize));
                items.addAll(groupedFiles);
            }

            groupedFiles = new ArrayList<>();
            groupSize = 0;
            for (FileModel f : files) {
                if (f.getTimeType() == 2) {
                    groupedFiles.add(f);
                }
            }
            if (!groupedFiles.isEmpty()) {
                for (FileModel f : groupedFiles) {
                    groupSize += f.getTotalSpace();
                }
                items.add(new FileTimeTypeModel(2, true, groupSize));
                items.addAll(groupedFiles);
            }

            groupedFiles = new ArrayList<>();
            groupSize = 0;
            for (FileModel f : files) {
                if (f.getTimeType() == 3) {
                    groupedFiles.add(f);
                }
            }
            if (!groupedFiles.isEmpty()) {
                for (FileModel f : groupedFiles) {
                    groupSize += f.getTotalSpace();
                }
                items.add(new FileTimeTypeModel(3, true, groupSize));
                items.addAll(groupedFiles);
            }

            groupedFiles = new ArrayList<>();
            groupSize = 0;
            for (FileModel f : files) {
                if (f.getTimeType() == 4) {
                    groupedFiles.add(f);
                }
            }
            if (!groupedFiles.isEmpty()) {
                for (FileModel f : groupedFiles) {
                    groupSize += f.getTotalSpace();
                }
                items.add(new FileTimeTypeModel(4, true, groupSize));
                items.addAll(groupedFiles);
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setBackgroundColor(Color.parseColor("#F7F7F7"));
        // The adapter uses the delegate whose isForItem accepts an item: headers bind
        // item_timetype and files bind item_deepclean_detail.
        MBaseAdapter adapter = new DeepCleanAdapter(this, items, this);
        adapter.addItemDelegate(new ItemBinder<BaseModel>() {
            @Override
            public void bind(BaseViewHolder holder, BaseModel item, int position) {
                FileTimeTypeModel fileTimeTypeModel = (FileTimeTypeModel) item;
                TextView tvTimeType = holder.getView(R.id.tv_time_type);
                TextView tvTimeTypeSize = holder.getView(R.id.tv_timetype_size);
                String sizeText = ByteFormatter.getInstance().formatSize(fileTimeTypeModel.getTotalSize());
                tvTimeTypeSize.setText(sizeText);
                ImageView ivGou = holder.getView(R.id.iv_gou);
                if (fileTimeTypeModel.isSelect()) {
                    ivGou.setImageResource(R.drawable.ic_selected);
                } else {
                    ivGou.setImageResource(R.drawable.ic_unselected);
                }
                // Age codes map to labels: 1 is within a week, 2 within a month, 3 within a year,
                // and any other value shows the "longer" label.
                if (fileTimeTypeModel.getTimeType() == 1) {
                    tvTimeType.setText("一周以内");
                } else if (fileTimeTypeModel.getTimeType() == 2) {
                    tvTimeType.setText("一月以内");
                } else if (fileTimeTypeModel.getTimeType() == 3) {
                    tvTimeType.setText("一年以内");
                } else {
                    tvTimeType.setText("更久");
                }
            }

            @Override
            public boolean isForItem(BaseModel item, int position) {
                return item instanceof FileTimeTypeModel;
            }

            @Override
            public int getLayoutRes() {
                return R.layout.item_timetype;
            }
        });
        adapter.addItemDelegate(new ItemBinder<BaseModel>() {
            @Override
            public void bind(BaseViewHolder holder, BaseModel item, int position) {
                FileModel model = (FileModel) item;
                TextView name = holder.getView(R.id.tv_filename);
                TextView size = holder.getView(R.id.tv_fileLength);
                ImageView img = holder.getView(R.id.iv_img);
                // Name and size come from the file on disk, not from the model; a file that no
                // longer exists shows 0 bytes, because File.length returns 0 for it.
                File file = new File(model.getPath());
                name.setText(file.getName());
                size.setText(ByteFormatter.getInstance().formatSize(file.length()));
                ImageView ivGou = holder.getView(R.id.iv_gou);
                if (model.isSelect()) {
                    ivGou.setImageResource(R.drawable.ic_selected);
                } else {
                    ivGou.setImageResource(R.drawable.ic_unselected);
                }

                // 根据文件扩展名显示对应图标
                if (file.getName().endsWith(".doc") || file.getName().endsWith(".docx")) {
                    img.setImageResource(R.drawable.ic_word);
                } else if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")) {
                    img.setImageResource(R.drawable.ic_excel);
                } else if (file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx")) {
                    img.setImageResource(R.drawable.ic_ppt);
                } else if (file.getName().endsWith(".pdf")) {
                    img.setImageResource(R.drawable.ic_pdf);
                }
                else if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                    img.setImageResource(R.drawable.ic_pic);
                } else if (file.getName().endsWith(".mp3")) {
                    img.setImageResource(R.drawable.ic_music);
                } else if (file.getName().endsWith(".zip") || file.getName().endsWith(".rar") || file.getName().endsWith(".7z")) {
                    img.setImageResource(R.drawable.ic_rar);
                } else if (file.getName().endsWith(".txt")) {
                    img.setImageResource(R.drawable.ic_txt);
                } else if (file.getName().endsWith(".apk")) {
                    img.setImageResource(R.drawable.ic_apk);
                } else  {
                    img.setImageResource(R.drawable.ic_file_unknown);
                }
            }

            @Override
            public boolean isForItem(BaseModel item, int position) {
                return item instanceof FileModel;
            }

            @Override
            public int getLayoutRes() {
                return R.layout.item_deepclean_detail;
            }
        });
        recyclerView.setAdapter(adapter);

    }


    /**
     * Any current player is stopped and released first, so only one recording plays at a time.
     * prepare runs synchronously on the calling thread; when it throws IOException the new player
     * is released and mediaPlayer goes back to null.
     */
    public final void startPlayback(String path) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);

        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The animator is created only once: it turns loadingIcon to 360 degrees over 2,500 ms at a
     * linear pace and repeats without end.
     */
    public final void startRotateAnimation() {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 360f);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(2500);
        }
        // Repeated clicks do not restart the spin; a spin paused by the last clean starts again.
        if (!rotateAnimator.isRunning() || rotateAnimator.isPaused()) {
            rotateAnimator.start();
        }
    }

    /**
     * Does nothing if the spin has never been started; a paused animator can be resumed by
     * startRotateAnimation.
     */
    public final void pauseRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.pause();
        }
    }

    /**
     * Safe to call repeatedly, because the field is cleared after release.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it goes on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Toggles a time-type header and copies its new selection to every file with the same time type,
     * rebuilding the header total and moving the activity total by those files.
     */
    public static class TimeTypeClickListener implements View.OnClickListener {
        public final DeepCleanAdapter adapter;
        /**
         * The adapter position taken when the listener was created; at click time it is looked up
         * again in items, and if that entry is not a header the click does nothing.
         */
        public final int position;

        public TimeTypeClickListener(DeepCleanAdapter adapter,int adapterPosition){
            this.adapter = adapter;
            this.position = adapterPosition;
        }

        @Override
        public void onClick(View view) {
            BaseModel model = DeepCleanDetailActivity.getItems(adapter.activity).get(position);
            if (model instanceof FileTimeTypeModel) {
                FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) model;
                timeTypeModel.setSelect(!timeTypeModel.isSelect());
                // The header total restarts at zero; the activity total moves only by the files whose
                // state this tap changes.
                timeTypeModel.setTotalSize(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DeepCleanDetailActivity.getItems(adapter.activity).stream()
                            .filter(new TimeTypeFilter(this, timeTypeModel))
                            .forEach(fileModel -> applyTimeTypeSelection(timeTypeModel, fileModel));
                } else {
                    for (BaseModel baseModel : DeepCleanDetailActivity.getItems(adapter.activity)) {
                        if (baseModel instanceof FileModel) {
                            FileModel fileModel = (FileModel) baseModel;
                            if (fileModel.getTimeType() == timeTypeModel.getTimeType()) {
                                // The screen total changes only when a file's state actually
                                // flips. Example: the header turns selected, a 300-byte file was
                                // unselected (totalSize +300) and a 200-byte file was already
                                // selected (+0), yet the header total gains both, giving 500.
                                long headlineDelta = fileModel.isSelect() == timeTypeModel.isSelect() ? 0 : fileModel.getTotalSpace();
                                fileModel.setSelect(timeTypeModel.isSelect());
                                if (fileModel.isSelect()) {
                                    DeepCleanDetailActivity.setTotalSize(adapter.activity, DeepCleanDetailActivity.getTotalSize(adapter.activity) + headlineDelta);
                                    timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
                                } else {
                                    DeepCleanDetailActivity.setTotalSize(adapter.activity, DeepCleanDetailActivity.getTotalSize(adapter.activity) - headlineDelta);
                                }
                            }
                        }
                    }
                }

                // The shared total is redrawn once, after every file in the group has been
                // updated.
                DeepCleanDetailActivity.getTotalSizeText(adapter.activity).setText(ByteFormatter.getInstance().formatSize(DeepCleanDetailActivity.getTotalSize(adapter.activity)));
                // Rebinds from the header onward so the header and its files redraw their check
                // marks.
                adapter.notifyItemRangeChanged(position, DeepCleanDetailActivity.getRecyclerView(adapter.activity).getAdapter().getItemCount());
            }
        }

        /**
         * Same per-file step as the pre-N loop above. When the header is turned off, its total
         * stays at the zero set by onClick.
         */
        private void applyTimeTypeSelection(FileTimeTypeModel timeTypeModel,BaseModel model) {
            FileModel fileModel = (FileModel) model;
            long headlineDelta = fileModel.isSelect() == timeTypeModel.isSelect() ? 0 : fileModel.getTotalSpace();
            fileModel.setSelect(timeTypeModel.isSelect());
            if (fileModel.isSelect()) {
                DeepCleanDetailActivity.setTotalSize(adapter.activity, DeepCleanDetailActivity.getTotalSize(adapter.activity) + headlineDelta);
                timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
            } else {
                DeepCleanDetailActivity.setTotalSize(adapter.activity, DeepCleanDetailActivity.getTotalSize(adapter.activity) - headlineDelta);
            }
        }
    }

    /**
     * Filters items that match a specific time type classification
     * (e.g., "within the last week", "within the last month").
     * <p>This class implements {@link java.util.function.Predicate} to allow
     * functional filtering of items based on the time type of
     * {@link FileModel}.
     */
    public static class TimeTypeFilter implements Predicate<BaseModel> {

        /**
         * The {@link FileTimeTypeModel} that serves as the reference to determine
         * which items match the criteria.
         *
         * @see DeepCleanDetailActivity.TimeTypeClickListener
         */
        public final FileTimeTypeModel selectedModel;

        /**
         * Constructs the filter with the model used to match items.
         */
        public TimeTypeFilter(DeepCleanDetailActivity.TimeTypeClickListener listener,FileTimeTypeModel selectedModel) {
            this.selectedModel = selectedModel;
        }

        /**
         * Tests whether a given {@link BaseModel} matches the selected
         * {@link FileTimeTypeModel}.
         *
         * @param baseModel the item to test
         * @return {@code true} if its time classification matches, otherwise {@code false}
         */
        @Override
        public boolean test(BaseModel baseModel) {
            return baseModel instanceof FileModel && ((FileModel) baseModel).getTimeType() == selectedModel.getTimeType();
        }
    }
}
