/*
 * Shows one category of scanned chat files (images, videos, voice clips or received files), lets
 * the user select them, and asks a bound CleanService to delete the selection. initData binds the
 * service and builds an adapter for the category named in the "TYPE" extra. When the service
 * connects, its scan results fill the shared models list, grouped under time headers for every
 * category except images. The adapters and separate click listeners all read and change that one
 * list through the static accessors, and the service reports each cleaned item back so its row can
 * be dropped. Voice clips play through a single MediaPlayer held here.
 */
package com.valsator.cleanmaster.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.yjx.baselib.base.BaseActivity;
import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.CommonAdapter;
import com.yjx.baselib.base.adapter.MBaseAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.decoration.SpaceItemDecoration;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;
import com.valsator.cleanmaster.model.WxModel;
import com.valsator.cleanmaster.service.CleanService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import unnamed.ByteFormatter;
import unnamed.ImageLoader;
import unnamed.ItemBinder;
import unnamed.PermissionHelper;

public class WxCleanDetailActivity extends BaseActivity implements CleanService.CleanCallback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * Matches names that end in ".amr", case-sensitively: "a.amr" matches, while "a.AMR" and
     * "a.amr.bak" do not. VoicePlayListener uses it to decide whether a clip needs converting
     * before playback.
     */
    public static Pattern amrPattern = Pattern.compile("\\.amr$");
    public TextView titleView;
    public ImageView backView;
    public RecyclerView recyclerView;
    /**
     * Single row list shared by reference with every adapter and listener. In grouped categories
     * it holds each FileTimeTypeModel header followed by its files; in the image category it holds
     * only files. Positions handed to listeners index into it.
     */
    public List<BaseModel> models = new ArrayList<>();
    /**
     * Category key read from the intent: "img", "video", "voice", or any other value for received
     * files.
     */
    public String type;
    public TextView selectAllView;
    /**
     * Null until the service connects and again after it disconnects; the back and clean handlers
     * check it before use.
     */
    public CleanService.CleanBinder serviceBinder;
    public MediaPlayer mediaPlayer;//语音播放专用
    /**
     * Receives the service binder and fills the model list from its scan results.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to CleanService.CleanBinder, so this connection works only with a
            // service that returns that type.
            serviceBinder = (CleanService.CleanBinder) iBinder;
            // The list and the adapter are changed on the UI thread, where RecyclerView expects
            // its data changes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Files of the chosen category are gathered here first so they can be split by
                    // time type; images skip this and go straight into models.
                    List<FileModel> files = new ArrayList<>();
                    for (WxModel wxModel : serviceBinder.getWxModels()) {
                        // wxModel.type picks the category: 2 for img, 8 for file, 4 for video and
                        // 3 for voice; entries of other types are skipped.
                        if (type.equals("img")) {
                            if (wxModel.type == 2) {
                                models.addAll(wxModel.files);
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        } else if (type.equals("file")) {
                            if (wxModel.type == 8) {
                                files.addAll(wxModel.files);
                            }
                        } else if (type.equals("video")) {
                            if (wxModel.type == 4) {
                                files.addAll(wxModel.files);
                            }
                        } else if (type.equals("voice")) {
                            if (wxModel.type == 3) {
                                files.addAll(wxModel.files);
                            }
                        }
                    }
                    // Groups are appended in time-type order 1 to 4, each led by a new header and
                    // skipped when empty. For files with time types 2, 1, 2 the list becomes:
                    // header 1, the type-1 file, header 2, then both type-2 files. Files with a
                    // time type outside 1–4 are not added, and an empty result leaves the list
                    // untouched.
                    if (!files.isEmpty()) {
                        List<FileModel> week;
                        // The stream version needs API 24; the else branch builds the same groups
                        // with plain loops.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            week = files.stream().filter(new Predicate<FileModel>() {
                                @Override
                                public boolean test(FileModel fileModel) {
                                    return fileModel.getTimeType() == 1;
                                }
                            }).collect(Collectors.toList());
                            if (!week.isEmpty()) {
                                models.add(new FileTimeTypeModel(1));
                                models.addAll(week);
                            }
                            List<FileModel> month = files.stream().filter(new Predicate<FileModel>() {
                                @Override
                                public boolean test(FileModel fileModel) {
                                    return fileModel.getTimeType() == 2;
                                }
                            }).collect(Collectors.toList());
                            if (!month.isEmpty()) {
                                models.add(new FileTimeTypeModel(2));
                                models.addAll(month);
                            }
                            //一年以内
                            List<FileModel> year = files.stream().filter(new Predicate<FileModel>() {
                                @Override
                                public boolean test(FileModel fileModel) {
                                    return fileModel.getTimeType() == 3;
                                }
                            }).collect(Collectors.toList());
                            if (!year.isEmpty()) {
                                models.add(new FileTimeTypeModel(3));
                                models.addAll(year);
                            }
                            //更久
                            List<FileModel> more = files.stream().filter(new Predicate<FileModel>() {
                                @Override
                                public boolean test(FileModel fileModel) {
                                    return fileModel.getTimeType() == 4;
                                }
                            }).collect(Collectors.toList());
                            if (!more.isEmpty()) {
                                models.add(new FileTimeTypeModel(4));
                                models.addAll(more);
                            }
                        } else {
                            week = new ArrayList<>();
                            for (FileModel fileModel : files) {
                                if (fileModel.getTimeType() == 1) {
                                    week.add(fileModel);
                                }
                            }
                            if (!week.isEmpty()) {
                                models.add(new FileTimeTypeModel(1));
                                models.addAll(week);
                            }
                            List<FileModel> month = new ArrayList<>();
                            for (FileModel fileModel : files) {
                                if (fileModel.getTimeType() == 2) {
                                    month.add(fileModel);
                                }
                            }
                            if (!month.isEmpty()) {
                                models.add(new FileTimeTypeModel(2));
                                models.addAll(month);
                            }
                            //一年以内
                            List<FileModel> year = new ArrayList<>();
                            for (FileModel fileModel : files) {
                                if (fileModel.getTimeType() == 3) {
                                    year.add(fileModel);
                                }
                            }
                            if (!year.isEmpty()) {
                                models.add(new FileTimeTypeModel(3));
                                models.addAll(year);
                            }
                            //更久
                            List<FileModel> more = new ArrayList<>();
                            for (FileModel fileModel : files) {
                                if (fileModel.getTimeType() == 4) {
                                    more.add(fileModel);
                                }
                            }
                            if (!more.isEmpty()) {
                                models.add(new FileTimeTypeModel(4));
                                models.addAll(more);
                            }
                        }
                        // A single full refresh runs once all groups are appended.
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so later clicks skip service calls instead of using the old binder.
            serviceBinder = null;
        }
    };

    // Accessors used by the adapters and click listeners of this screen
    public static RecyclerView getRecyclerView(WxCleanDetailActivity activity) {
        return activity.recyclerView;
    }

    /**
     * Returns the AppCompatActivity held in the inherited activity field; listeners use it as the
     * Context for FileProvider and for the voice cache paths.
     */
    public static AppCompatActivity getHostActivity(WxCleanDetailActivity activity) {
        return activity.activity;
    }

    public static Pattern getAmrPattern() {
        return amrPattern;
    }

    /**
     * Forwards to playAudio so voice listeners can start playback.
     */
    public static void playVoice(WxCleanDetailActivity activity, String path) {
        activity.playAudio(path);
    }

    /**
     * Returns the live list, not a copy, so changes made by listeners are seen by the adapters.
     */
    public static List<BaseModel> getModels(WxCleanDetailActivity activity) {
        return activity.models;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wx_clean_detail;
    }

    /**
     * Views are looked up in initData instead, so this stays empty.
     */
    @Override
    public void initView() {
    }

    /**
     * Becomes true once a clean starts and is returned to the caller on exit.
     */
    public boolean dataChanged = false;

    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceBinder != null) {
                    serviceBinder.stopAllScans();
                }
                // The boolean is stored under the same "TYPE" key that carried the category,
                // replacing it in the returned intent, which is sent back with result code 200.
                getIntent().putExtra("TYPE", dataChanged);
                setResult(200, getIntent());
                finish();
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label holds the state. When it reads "全选" (select all), everything is
                // selected and the label becomes "全不选" (deselect all). Any other label deselects
                // everything and resets the label.
                boolean select;
                if ("全选".equals(selectAllView.getText().toString())) {
                    select = true;
                    selectAllView.setText("全不选");
                } else {
                    selectAllView.setText("全选");
                    select = false;
                }
                // Sets the flag on file and header rows alike. Rows that are not FileModel are
                // cast to FileTimeTypeModel, so the list must hold only those two types.
                for (BaseModel baseModel : models) {
                    if (baseModel instanceof FileModel) {
                        ((FileModel) baseModel).setSelect(select);
                    } else {
                        ((FileTimeTypeModel) baseModel).setSelect(select);
                    }
                }
                // All rows are redrawn because every flag may have changed.
                recyclerView.getAdapter().notifyItemRangeChanged(0, recyclerView.getAdapter().getItemCount());
            }
        });
        findViewById(R.id.tv_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the service is bound. The whole list, headers included, is
                // passed to the service, which reports back through onItemCleaned and
                // onCleanFinished.
                if (serviceBinder != null) {
                    dataChanged = true;
                    showProgressDialog("清理中...");
                    serviceBinder.startCleaning(models, WxCleanDetailActivity.this);
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The list is filled only when the connection callback runs; BIND_AUTO_CREATE creates the
        // service if it is not already running.
        bindService(new Intent(this, CleanService.class), serviceConnection, BIND_AUTO_CREATE);
        titleView = findViewById(R.id.tv_wx_title);
        selectAllView = findViewById(R.id.tv_select_all);
        backView = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.rv_list);
        type = getIntent().getStringExtra("TYPE");
        // Any value other than the three named categories falls through to the received-file
        // layout at the end.
        if (type.equals("img")) {
            titleView.setText("聊天图片");
            // Images use a plain four-column grid with no headers, since this category's list
            // holds only files.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            // Spacing of 5 dp between tiles, converted to pixels by PermissionHelper.dpToPx.
            recyclerView.addItemDecoration(new SpaceItemDecoration(PermissionHelper.dpToPx(5.0F, this)));
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // Change animations were just turned off, so toggling a tick redraws the tile in place
            // instead of animating it as a change.
            CommonAdapter<BaseModel> commonAdapter = new CommonAdapter<BaseModel>(models, this, R.layout.item_img) {
                // Draws the picture with ImageLoader and shows the ticked or unticked icon from
                // the file's select flag.
                @Override
                public void convert(BaseViewHolder holder, BaseModel baseModel, int position) {
                    ImageView view = holder.getView(R.id.imageview);
                    ImageView selectView = holder.getView(R.id.select);
                    final FileModel fileModel = (FileModel) baseModel;
                    ImageLoader.loadImage(WxCleanDetailActivity.this.activity, fileModel.getPath(), view, 6, R.mipmap.ic_photo_default, R.mipmap.ic_load_error);
                    if (fileModel.isSelect()) {
                        selectView.setImageResource(R.mipmap.ic_selected);
                    } else {
                        selectView.setImageResource(R.mipmap.ic_select);
                    }
                }

                // Each tile's tick icon flips its own file's flag and redraws only that tile;
                // images have no headers, so no totals change.
                @Override
                public void bindItem(BaseViewHolder holder, final int viewType, final int position) {
                    final FileModel fileModel = (FileModel) models.get(position);
                    holder.getView(R.id.select).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fileModel.setSelect(!fileModel.isSelect());
                            notifyItemRangeChanged(position, 1);
                        }
                    });
                }

                // Ids come from the path's hash code; together with setHasStableIds(true) this
                // lets RecyclerView track a tile by its file rather than by its position.
                @Override
                public long getItemId(int position) {
                    FileModel fileModel = (FileModel) models.get(position);
                    return fileModel.getPath().hashCode();
                }
            };
            commonAdapter.setHasStableIds(true);
            recyclerView.setAdapter(commonAdapter);
        } else if (type.equals("video")) {
            titleView.setText("聊天视频");
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            recyclerView.addItemDecoration(new SpaceItemDecoration(PermissionHelper.dpToPx(5.0F, this)));
            // Header rows take all 4 columns so each group starts on its own line; file tiles take
            // one column each, four to a row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    BaseModel baseModel = models.get(position);
                    if (baseModel instanceof FileTimeTypeModel) {
                        return 4;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setBackgroundColor(Color.parseColor("#F7F7F7"));
            // The activity is passed twice: once as the owner whose models the listeners read, and
            // once as the Context.
            MBaseAdapter baseAdapter = new VideoAdapter(this, models, this);
            // Two delegates are registered, and isForItem decides which one draws each row: this
            // one for FileTimeTypeModel headers, the next for files.
            baseAdapter.addItemDelegate(new ItemBinder<BaseModel>() {
                @Override
                public void bind(BaseViewHolder baseViewHolder, BaseModel baseModel, int position) {
                    FileTimeTypeModel fileTimeTypeModel = (FileTimeTypeModel) baseModel;
                    TextView titleView = baseViewHolder.getView(R.id.tv_wx_title);
                    TextView titleSize = baseViewHolder.getView(R.id.tv_size);
                    // Shows the group's running total, as kept by the click listeners, formatted
                    // by ByteFormatter.
                    titleSize.setText(ByteFormatter.getInstance().formatSize(fileTimeTypeModel.getTotalSize()));
                    ImageView selectView = baseViewHolder.getView(R.id.select);
                    if (fileTimeTypeModel.isSelect()) {
                        selectView.setImageResource(R.mipmap.ic_selected);
                    } else {
                        selectView.setImageResource(R.mipmap.ic_select);
                    }
                    // Time types map to titles: 1 is within a week, 2 within a month, 3 within a
                    // year, and any other value shows "更久" (older).
                    if (fileTimeTypeModel.getTimeType() == 1) {
                        titleView.setText("一周以内");
                    } else if (fileTimeTypeModel.getTimeType() == 2) {
                        titleView.setText("一月以内");
                    } else if (fileTimeTypeModel.getTimeType() == 3) {
                        titleView.setText("一年以内");
                    } else {
                        titleView.setText("更久");
                    }
                }

                @Override
                public boolean isForItem(BaseModel baseModel, int position) {
                    if (baseModel instanceof FileTimeTypeModel) {
                        return true;
                    }
                    return false;
                }

                @Override
                public int getLayoutRes() {
                    return R.layout.item_header;
                }
            });
            baseAdapter.addItemDelegate(new ItemBinder<BaseModel>() {
                @Override
                public void bind(BaseViewHolder holder, final BaseModel baseModel, int position) {
                    FileModel fileModel = (FileModel) baseModel;
                    ImageView selectView = holder.getView(R.id.select);
                    ImageView playView = holder.getView(R.id.iv_play);
                    ImageView imageView = holder.getView(R.id.imageview);
                    // item_img is also the image tile layout; only video tiles make the play icon
                    // visible.
                    playView.setVisibility(View.VISIBLE);
                    if (fileModel.isSelect()) {
                        selectView.setImageResource(R.mipmap.ic_selected);
                    } else {
                        selectView.setImageResource(R.mipmap.ic_select);
                    }
                    ImageLoader.loadVideoThumbnail(WxCleanDetailActivity.this.activity, fileModel.getPath(), imageView, 6, R.mipmap.ic_photo_default, R.mipmap.ic_load_error);
                }

                @Override
                public boolean isForItem(BaseModel baseModel, int position) {
                    if (baseModel instanceof FileModel) {
                        return true;
                    }
                    return false;
                }

                @Override
                public int getLayoutRes() {
                    return R.layout.item_img;
                }
            });
            recyclerView.setAdapter(baseAdapter);
        } else if (type.equals("voice")) {
            titleView.setText("聊天语音");
            // Voice uses the same grid and full-width headers as video.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            recyclerView.addItemDecoration(new SpaceItemDecoration(PermissionHelper.dpToPx(5.0F, this)));
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    BaseModel baseModel = models.get(position);
                    if (baseModel instanceof FileTimeTypeModel) {
                        return 4;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setBackgroundColor(Color.parseColor("#F7F7F7"));
            // VoiceAdapter adds the click handlers, while the delegates below draw header and clip
            // rows.
            MBaseAdapter baseAdapter = new VoiceAdapter(this, models, this);
            baseAdapter.addItemDelegate(new ItemBinder<BaseModel>() {
                @Override
                public void bind(BaseViewHolder baseViewHolder, BaseModel baseModel, int position) {
                    FileTimeTypeModel fileTimeTypeModel = (FileTimeTypeModel) baseModel;
                    TextView titleView = baseViewHolder.getView(R.id.tv_wx_title);
                    TextView titleSize = baseViewHolder.getView(R.id.tv_size);
                    titleSize.setText(ByteFormatter.getInstance().formatSize(fileTimeTypeModel.getTotalSize()));
                    ImageView selectView = baseViewHolder.getView(R.id.select);
                    if (fileTimeTypeModel.isSelect()) {
                        selectView.setImageResource(R.mipmap.ic_selected);
                    } else {
                        selectView.setImageResource(R.mipmap.ic_select);
                    }
                    if (fileTimeTypeModel.getTimeType() == 1) {
                        titleView.setText("一周以内");
                    } else if (fileTimeTypeModel.getTimeType() == 2) {
                        titleView.setText("一月以内");
                    } else if (fileTimeTypeModel.getTimeType() == 3) {
                        titleView.setText("一年以内");
                    } else {
                        titleView.setText("更久");
                    }
                }

                @Override
                public boolean isForItem(BaseModel baseModel, int position) {
                    if (baseModel instanceof FileTimeTypeModel) {
                        return true;
                    }
                    return false;
                }

                @Override
                public int getLayoutRes() {
                    return R.layout.item_header;
                }
            });
            // Clip rows show only the tick state; playback is wired by VoiceAdapter.
            baseAdapter.addItemDelegate(new ItemBinder<BaseModel>() {
                @Override
                public void bind(BaseViewHolder holder, final BaseModel baseModel, int position) {
                    final FileModel fileModel = (FileModel) baseModel;
                    ImageView selectView = holder.getView(R.id.select);
                    if (fileModel.isSelect()) {
                        selectView.setImageResource(R.mipmap.ic_selected);
                    } else {
                        selectView.setImageResource(R.mipmap.ic_select);
                    }
                }

                @Override
                public boolean isForItem(BaseModel baseModel, int position) {
                    if (baseModel instanceof FileModel) {
                        return true;
                    }
                    return false;
                }

                @Override
                public int getLayoutRes() {
                    return R.layout.item_voice;
                }
            });
            recyclerView.setAdapter(baseAdapter);
        } else {
            titleView.setText("接受文件");
            // Received files use a single vertical list, so no span lookup is needed.
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setBackgroundColor(Color.parseColor("#F7F7F7"));
            // ReceivedFileAdapter adds the click handlers; the delegates below draw headers and
            // file rows.
            MBaseAdapter baseAdapter = new ReceivedFileAdapter(this, models, this);
            baseAdapter.addItemDelegate(new ItemBinder<BaseModel>() {
                @Override
                public void bind(BaseViewHolder baseViewHolder, BaseModel baseModel, int position) {
                    FileTimeTypeModel fileTimeTypeModel = (FileTimeTypeModel) baseModel;
                    TextView titleView = baseViewHolder.getView(R.id.tv_wx_title);
                    TextView titleSize = baseViewHolder.getView(R.id.tv_size);
                    titleSize.setText(ByteFormatter.getInstance().formatSize(fileTimeTypeModel.getTotalSize()));
                    ImageView selectView = baseViewHolder.getView(R.id.select);
                    if (fileTimeTypeModel.isSelect()) {
                        selectView.setImageResource(R.mipmap.ic_selected);
                    } else {
                        selectView.setImageResource(R.mipmap.ic_select);
                    }
                    if (fileTimeTypeModel.getTimeType() == 1) {
                        titleView.setText("一周以内");
                    } else if (fileTimeTypeModel.getTimeType() == 2) {
                        titleView.setText("一月以内");
                    } else if (fileTimeTypeModel.getTimeType() == 3) {
                        titleView.setText("一年以内");
                    } else {
                        titleView.setText("更久");
                    }
                }

                @Override
                public boolean isForItem(BaseModel baseModel, int position) {
                    if (baseModel instanceof FileTimeTypeModel) {
                        return true;
                    }
                    return false;
                }

                @Override
                public int getLayoutRes() {
                    return R.layout.item_header;
                }
            });
            baseAdapter.addItemDelegate(new ItemBinder<BaseModel>() {
                @Override
                public void bind(BaseViewHolder holder, final BaseModel baseModel, int position) {
                    FileModel fileModel = (FileModel) baseModel;
                    TextView title = holder.getView(R.id.textview);
                    TextView desc = holder.getView(R.id.tv_desc);
                    ImageView iconView = holder.getView(R.id.iv_icon);
                    File file = new File(fileModel.getPath());
                    title.setText(file.getName());
                    // The size shown is read from disk with File.length(), which is 0 for a
                    // missing file, rather than taken from the model.
                    desc.setText(ByteFormatter.getInstance().formatSize(file.length()));
                    ImageView selectView = holder.getView(R.id.select);
                    if (fileModel.isSelect()) {
                        selectView.setImageResource(R.mipmap.ic_selected);
                    } else {
                        selectView.setImageResource(R.mipmap.ic_select);
                    }
                    // The icon is chosen by a case-sensitive suffix check, and the first match
                    // wins: "report.pdf" gets the PDF icon, but "REPORT.PDF" falls to the unknown
                    // icon.
                    if (file.getName().endsWith(".doc") || file.getName().endsWith(".docx")) {
                        iconView.setImageResource(R.mipmap.ic_word);
                    } else if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")) {
                        iconView.setImageResource(R.mipmap.ic_excel);
                    } else if (file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx")) {
                        iconView.setImageResource(R.mipmap.ic_ppt);
                    } else if (file.getName().endsWith(".pdf")) {
                        iconView.setImageResource(R.mipmap.ic_pdf);
                    } else if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        iconView.setImageResource(R.mipmap.ic_img);
                    } else if (file.getName().endsWith(".mp3")) {
                        iconView.setImageResource(R.mipmap.ic_voice);
                    } else if (file.getName().endsWith(".zip") || file.getName().endsWith(".rar") || file.getName().endsWith(".7z")) {
                        iconView.setImageResource(R.mipmap.ic_zip);
                    } else if (file.getName().endsWith(".txt")) {
                        iconView.setImageResource(R.mipmap.ic_txt);
                    } else {
                        iconView.setImageResource(R.mipmap.ic_file_unknown);
                    }
                }

                @Override
                public boolean isForItem(BaseModel baseModel, int position) {
                    if (baseModel instanceof FileModel) {
                        return true;
                    }
                    return false;
                }

                @Override
                public int getLayoutRes() {
                    return R.layout.item_receive_file;
                }
            });
            recyclerView.setAdapter(baseAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        if (serviceBinder != null) {
            serviceBinder.stopAllScans();
        }
        getIntent().putExtra("TYPE", dataChanged);
        setResult(200, getIntent());
        finish();
    }

    @Override
    public void onItemCleaned(BaseModel baseModel, long size) {
        models.remove(baseModel);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCleanFinished() {
        // Closes the progress dialog opened by the clean button.
        hideProgressDialog();
    }

    /**
     * 播放语音
     *
     * @param path 本地的amr文件或语音文件
     */
    public final void playAudio(String path) {
        // Only one clip plays at a time: any earlier player is stopped and released before a new
        // one is created.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        // reset() on a fresh player leaves it idle, the state that setDataSource needs.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the player is ready, so start() can follow directly; if the
            // source cannot be read, the new player is released and the field cleared.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Left empty because playAudio uses the blocking prepare() and starts playback itself.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
        hideProgressDialog();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
