/*
 * Fills the deep-clean detail screen's list from the bound clean service once the service has
 * connected. run clears the activity's shared item list, then branches on the activity's file
 * type. Types 1, 2, 5 and 6 hand the service's files to the activity's buildFileList, and type 8
 * shows the image files in a flat four-column grid. Types 3 and 4 mark every file selected, split
 * the files by timeType 1 to 4 into groups each preceded by a FileTimeTypeModel header that
 * carries the group's summed size, and show them in a four-column grid through an adapter with one
 * delegate for headers and one for files. This instance is passed to the span lookups, adapters
 * and FileItemBinder it creates, and run reads the activity's cleanTask, which
 * CleanServiceConnection sets just before posting it.
 */
package com.valsator.cleanmaster.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.MBaseAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.decoration.SpaceItemDecoration;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.ByteFormatter;
import unnamed.ItemBinder;
import unnamed.PermissionHelper;

/**
 * Implements Runnable so CleanServiceConnection can pass it to runOnUiThread; it holds no state of
 * its own and reaches the activity, its item list and its RecyclerView only through
 * connection.activity.
 */
public class DeepCleanSection implements Runnable {
    public final CleanServiceConnection connection;
    public DeepCleanSection(CleanServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // Holds references to the service's FileModel objects, not copies of them, so the
        // setSelect calls below change the objects the getter returned; case 8 skips this list and
        // reads getImageFiles directly.
        List<FileModel> list = new ArrayList<>();
        // Clearing first makes a second run rebuild the list instead of appending a second copy of
        // every group; the adapters built below are given this same list object.
        DeepCleanDetailActivity.getItems(connection.activity).clear();
        // Each case reads one getter on cleanTask; a type not listed falls to default, which
        // leaves the list empty and the RecyclerView unchanged.
        switch (DeepCleanDetailActivity.getFileType(connection.activity)) {
            case 1:
                // Types 1, 2, 5 and 6 differ only in which getter fills the list; the layout and
                // adapter work is done by the activity's buildFileList.
                list.addAll(connection.activity.cleanTask.getPackageFiles());
                DeepCleanDetailActivity.buildFileList(connection.activity, list);
                break;
            case 3:
                list.addAll(connection.activity.cleanTask.getAudioFiles());
                // java.util.stream is only available from API 24 (N), so older devices take the
                // loop branch below; both branches must give the same result and be changed
                // together.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Every file starts selected, which matches the true passed to each header, so
                    // the screen opens with every group and every file checked.
                    list.stream().forEach(audioInfo -> audioInfo.setSelect(true));
                    //获取一周内的文件
                    List<FileModel> lastFiles = list.stream().filter(audioInfo -> audioInfo.getTimeType() == 1).collect(Collectors.toList());
                    // An empty group gets no header, so a list holding only timeType 3 files shows
                    // exactly one header.
                    if (!lastFiles.isEmpty()) {
                        // groupSize is an activity field rather than a local because a lambda may
                        // only capture effectively final locals. It serves as the running total
                        // for this group's header, and restarts at zero for each group.
                        connection.activity.groupSize = 0L;
                        // Worked example: two week-old files of 100 and 300 bytes leave groupSize
                        // at 400, and that value is copied into the header on the next line.
                        lastFiles.stream().forEach(audioInfo -> connection.activity.groupSize += audioInfo.getTotalSpace());
                        // Adding the header before its files keeps each header directly above its
                        // group; groups always appear in the order 1, 2, 3, 4 whatever order the
                        // service returned, and a file whose timeType is not 1 to 4 joins no group
                        // and never reaches the item list.
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(1, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity).addAll(lastFiles);
                    }
                    List<FileModel> lastMonthFiles = list.stream().filter(audioInfo -> audioInfo.getTimeType() == 2).collect(Collectors.toList());
                    if (!lastMonthFiles.isEmpty()) {
                        // The reset is required: without it the month header would also count the
                        // week group's bytes, for example 400 plus its own.
                        connection.activity.groupSize = 0L;
                        lastMonthFiles.stream().forEach(audioInfo -> connection.activity.groupSize += audioInfo.getTotalSpace());
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(2, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity).addAll(lastMonthFiles);
                    }
                    // Same grouping for timeType 3, which the header delegate labels as within a
                    // year.
                    List<FileModel> lastYearFiles = list.stream().filter(audioInfo -> audioInfo.getTimeType() == 3).collect(Collectors.toList());
                    if (!lastYearFiles.isEmpty()) {
                        connection.activity.groupSize = 0L;
                        lastYearFiles.stream().forEach(audioInfo -> connection.activity.groupSize += audioInfo.getTotalSpace());
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(3, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity). addAll(lastYearFiles);
                    }
                    // timeType 4 is the last group; the header delegate shows the "older" label
                    // for it through its default branch.
                    List<FileModel> moreFiles = list.stream().filter(audioInfo -> audioInfo.getTimeType() == 4).collect(Collectors.toList());
                    if (!moreFiles.isEmpty()) {
                        connection.activity.groupSize = 0L;
                        moreFiles .stream().forEach(audioInfo -> connection.activity.groupSize += audioInfo.getTotalSpace());
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(4, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity).addAll(moreFiles);
                    }
                } else {
                    // Same result as the stream branch, using plain loops: one pass marks every
                    // file, then one pass per timeType collects a group.
                    for(FileModel audioInfo : list) {
                        audioInfo.setSelect(true);
                    }
                    List<FileModel> lastFiles = new ArrayList<>();
                    for (FileModel fileInfo : list) {
                        if (fileInfo.getTimeType() == 1) {
                            lastFiles.add(fileInfo);
                        }
                    }
                    // As above, a group with no files adds neither a header nor rows.
                    if (!lastFiles.isEmpty()) {
                        // Resetting before each group keeps one group's total from adding to the
                        // next.
                        connection.activity.groupSize = 0L;
                        for(FileModel audioInfo : lastFiles) {
                            connection.activity.groupSize += audioInfo.getTotalSpace();
                        }
                        // Header first, then its files, giving the same order as the stream
                        // branch.
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(1, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity).addAll(lastFiles);
                    }
                    List<FileModel> lastMonthFiles = new ArrayList<>();
                    for (FileModel fileInfo : list) {
                        if (fileInfo.getTimeType() == 2) {
                            lastMonthFiles.add(fileInfo);
                        }
                    }
                    if (!lastMonthFiles.isEmpty()) {
                        connection.activity.groupSize = 0L;
                        for(FileModel audioInfo : lastMonthFiles) {
                            connection.activity.groupSize += audioInfo.getTotalSpace();
                        }
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(2, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity).addAll(lastMonthFiles);
                    }
                    List<FileModel> lastYearFiles = new ArrayList<>();
                    for (FileModel fileInfo : list) {
                        if (fileInfo.getTimeType() == 3) {
                            lastYearFiles.add(fileInfo);
                        }
                    }
                    if (!lastYearFiles.isEmpty()) {
                        connection.activity.groupSize = 0L;
                        for(FileModel audioInfo : lastYearFiles) {
                            connection.activity.groupSize += audioInfo.getTotalSpace();
                        }
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(3, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity).addAll(lastYearFiles);
                    }
                    List<FileModel> moreFiles = new ArrayList<>();
                    for (FileModel fileInfo : list) {
                        if (fileInfo.getTimeType() == 4) {
                            moreFiles.add(fileInfo);
                        }
                    }
                    if (!moreFiles.isEmpty()) {
                        connection.activity.groupSize = 0L;
                        for(FileModel audioInfo : moreFiles) {
                            connection.activity.groupSize += audioInfo.getTotalSpace();
                        }
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(4, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity).addAll(moreFiles);
                    }
                }
                // Four spans per row; how many spans a header or a file takes is decided by
                // TimeTypeSpanSizeLookup, which is given this instance.
                final GridLayoutManager manager = new GridLayoutManager(DeepCleanDetailActivity.getHostActivity(connection.activity), 4);
                // Adds 5 dp of spacing, converted to pixels for the host activity's screen,
                // through SpaceItemDecoration.
                DeepCleanDetailActivity.getRecyclerView(connection.activity).addItemDecoration(new SpaceItemDecoration(PermissionHelper.dpToPx(5f, DeepCleanDetailActivity.getHostActivity(connection.activity))));
                manager.setSpanSizeLookup(new TimeTypeSpanSizeLookup(this));
                DeepCleanDetailActivity.getRecyclerView(connection.activity).setLayoutManager(manager);
                ((SimpleItemAnimator) DeepCleanDetailActivity.getRecyclerView(connection.activity).getItemAnimator()).setSupportsChangeAnimations(false);
                DeepCleanDetailActivity.getRecyclerView(connection.activity).setBackgroundColor(Color.parseColor("#F7F7F7"));
                // The adapter receives the shared item list itself, so headers and files added
                // above are what it shows, in that order.
                MBaseAdapter adapter = new CleanItemAdapter(this, DeepCleanDetailActivity.getItems(connection.activity), DeepCleanDetailActivity.getHostActivity(connection.activity));
                // Header rows: shows the group's label, its byte total and a check icon.
                adapter.addItemDelegate(new ItemBinder<BaseModel>() {
                    @Override
                    public void bind(BaseViewHolder holder, BaseModel baseModel, int position) {
                        FileTimeTypeModel model = (FileTimeTypeModel) baseModel;
                        TextView type = holder.getView(R.id.tv_file_type);
                        TextView totalSize = holder.getView(R.id.tv_type_size);
                        // The size shown is the groupSize captured when the header was built; it
                        // is not recomputed here from the files below it.
                        totalSize.setText(ByteFormatter.getInstance().formatSize(model.getTotalSize()));
                        ImageView checkView = holder.getView(R.id.cb);
                        // The icon comes from the header's own isSelect flag, which is separate
                        // from the flags on its files.
                        if(baseModel.isSelect()) {
                            checkView.setImageResource(R.drawable.file_selected);
                        } else {
                            checkView.setImageResource(R.drawable.file_unselect);
                        }
                        // Maps timeType 1 to "within a week", 2 to "within a month", 3 to "within
                        // a year", and any other value to "older".
                        switch (model.getTimeType()) {
                            case 1:
                                type.setText("一周以内");
                                break;
                            case 2:
                                type.setText("一月以内");
                                break;
                            case 3:
                                type.setText("一年以内");
                                break;
                            default:
                                type.setText("更久");
                        }
                    }

                    @Override
                    public boolean isForItem(BaseModel item, int position) {
                        // Matches header items only, so the file delegate below handles every
                        // FileModel row.
                        if(item instanceof FileTimeTypeModel) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public int getLayoutRes() {
                        return R.layout.item_cell_file_group;
                    }
                });
                // File rows: bind sets only the check icon from the file's isSelect flag, using
                // the item_cell_audio layout.
                adapter.addItemDelegate(new ItemBinder<BaseModel>() {
                    @Override
                    public void bind(BaseViewHolder holder, BaseModel baseModel, int position) {
                        FileModel model = (FileModel) baseModel;
                        ImageView checkView = holder.getView(R.id.cb);
                        if(baseModel.isSelect()) {
                            checkView.setImageResource(R.drawable.file_selected);
                        } else {
                            checkView.setImageResource(R.drawable.file_unselect);
                        }

                    }
                    @Override
                    public boolean isForItem(BaseModel item, int position) {
                        // Accepts any FileModel item in the list.
                        if(item instanceof FileModel) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public int getLayoutRes() {
                        return R.layout.item_cell_audio;
                    }
                });
                // The adapter is attached last, after both delegates are registered and the layout
                // manager is set.
                DeepCleanDetailActivity.getRecyclerView(connection.activity).setAdapter(adapter);
                break;
            case 2:
                // Large files also go through buildFileList.
                list.addAll(connection.activity.cleanTask.getLargeFiles());
                DeepCleanDetailActivity.buildFileList(connection.activity, list);
                break;

            case 8:
                // Same API 24 split as in the audio branch; both paths mark every image file
                // selected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connection.activity.cleanTask.getImageFiles().stream().forEach(imageInfo -> imageInfo.setSelect(true));
                } else {
                    // The getter is called again here and below, so these loops only affect what
                    // is shown if it returns the same objects each time.
                    for(FileModel imageInfo : connection.activity.cleanTask.getImageFiles()) {
                        imageInfo.setSelect(true);
                    }
                }
                // Images are added flat with no headers, so every item in this grid is a file.
                DeepCleanDetailActivity.getItems(connection.activity).addAll(connection.activity.cleanTask.getImageFiles());
                // No span lookup is set, so each image takes one of the four spans and rows hold
                // four images.
                DeepCleanDetailActivity.getRecyclerView(connection.activity).setLayoutManager(new GridLayoutManager(DeepCleanDetailActivity.getHostActivity(connection.activity), 4));
                DeepCleanDetailActivity.getRecyclerView(connection.activity).addItemDecoration(new SpaceItemDecoration(PermissionHelper.dpToPx(5f, DeepCleanDetailActivity.getHostActivity(connection.activity))));
                ((SimpleItemAnimator)DeepCleanDetailActivity.getRecyclerView(connection.activity).getItemAnimator()).setSupportsChangeAnimations(false);
                // FileListAdapter reuses the item_cell_video layout for image cells and gets this
                // instance and the shared item list.
                RecyclerView.Adapter imageAdapter = new FileListAdapter(this, DeepCleanDetailActivity.getItems(connection.activity), DeepCleanDetailActivity.getHostActivity(connection.activity), R.layout.item_cell_video);
                // With stable ids, RecyclerView matches views to items by id across data changes;
                // this must be set before the adapter is attached, as it is here.
                imageAdapter.setHasStableIds(true);
                DeepCleanDetailActivity.getRecyclerView(connection.activity).setAdapter(imageAdapter);
                break;
            case 5:
                // Download files go through buildFileList.
                list.addAll(connection.activity.cleanTask.getDownloadFiles());
                DeepCleanDetailActivity.buildFileList(connection.activity, list);
                break;
            case 6:
                // Log files go through buildFileList.
                list.addAll(connection.activity.cleanTask.getLogFiles());
                DeepCleanDetailActivity.buildFileList(connection.activity, list);
                break;
            case 4:
                // Video files use the same selection and week, month, year and older grouping as
                // the audio branch.
                list.addAll(connection.activity.cleanTask.getVideoFiles());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Every video starts selected, matching the true passed to each header.
                    list.stream().forEach(videoInfo -> videoInfo.setSelect(true));
                    //获取一周内的文件
                    List<FileModel> lastFiles = list.stream().filter(videoInfo -> videoInfo.getTimeType() == 1).collect(Collectors.toList());
                    // An empty group adds neither a header nor rows.
                    if (!lastFiles.isEmpty()) {
                        connection.activity.groupSize = 0L;
                        lastFiles.stream().forEach(videoInfo -> connection.activity.groupSize += videoInfo.getTotalSpace());
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(1, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity). addAll(lastFiles);
                    }
                    List<FileModel> lastMonthFiles = list.stream().filter(videoInfo -> videoInfo.getTimeType() == 2).collect(Collectors.toList());
                    if (!lastMonthFiles.isEmpty()) {
                        // Reset so the month total does not include the week group's bytes.
                        connection.activity.groupSize = 0L;
                        lastMonthFiles.stream().forEach(videoInfo -> connection.activity.groupSize += videoInfo.getTotalSpace());
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(2, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity). addAll(lastMonthFiles);
                    }
                    List<FileModel> lastYearFiles = list.stream().filter(videoInfo -> videoInfo.getTimeType() == 3).collect(Collectors.toList());
                    if (!lastYearFiles.isEmpty()) {
                        // Same for timeType 3.
                        connection.activity.groupSize = 0L;
                        lastYearFiles.stream().forEach(videoInfo -> connection.activity.groupSize += videoInfo.getTotalSpace());
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(3, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity). addAll(lastYearFiles);
                    }
                    List<FileModel> moreFiles = list.stream().filter(videoInfo -> videoInfo.getTimeType() == 4).collect(Collectors.toList());
                    if (!moreFiles.isEmpty()) {
                        // Same for timeType 4, the last group.
                        connection.activity.groupSize = 0L;
                        moreFiles.stream().forEach(videoInfo -> connection.activity.groupSize += videoInfo.getTotalSpace());
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(4, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity). addAll(moreFiles);
                    }
                } else {
                    // The pre-API 24 path gives the same groups and totals as the stream branch
                    // above.
                    for (FileModel fileInfo : list) {
                        fileInfo.setSelect(true);
                    }
                    List<FileModel> lastFiles = new ArrayList<>();
                    for (FileModel fileInfo : list) {
                        if (fileInfo.getTimeType() == 1) {
                            lastFiles.add(fileInfo);
                        }
                    }
                    if (!lastFiles.isEmpty()) {
                        // Running total for this group only, started again from zero.
                        connection.activity.groupSize = 0L;
                        for (FileModel videoInfo : lastFiles) {
                            connection.activity.groupSize += videoInfo.getTotalSpace();
                        }
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(1, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity). addAll(lastFiles);
                    }
                    List<FileModel> lastMonthFiles = new ArrayList<>();
                    for (FileModel fileInfo : list) {
                        if (fileInfo.getTimeType() == 2) {
                            lastMonthFiles.add(fileInfo);
                        }
                    }
                    if (!lastMonthFiles.isEmpty()) {
                        // Reset before the month group, as in the other branches.
                        connection.activity.groupSize = 0L;
                        for (FileModel videoInfo : lastMonthFiles) {
                            connection.activity.groupSize += videoInfo.getTotalSpace();
                        }
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(2, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity). addAll(lastMonthFiles);
                    }
                    List<FileModel> lastYearFiles = new ArrayList<>();
                    for (FileModel fileInfo : list) {
                        if (fileInfo.getTimeType() == 3) {
                            lastYearFiles.add(fileInfo);
                        }
                    }
                    if (!lastYearFiles.isEmpty()) {
                        // Reset before the year group.
                        connection.activity.groupSize = 0L;
                        for (FileModel videoInfo : lastYearFiles) {
                            connection.activity.groupSize += videoInfo.getTotalSpace();
                        }
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(3, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity). addAll(lastYearFiles);
                    }
                    List<FileModel> moreFiles = new ArrayList<FileModel>();
                    for (FileModel fileInfo : list) {
                        if (fileInfo.getTimeType() == 4) {
                            moreFiles.add(fileInfo);
                        }
                    }
                    if (!moreFiles.isEmpty()) {
                        // Reset before the last group.
                        connection.activity.groupSize = 0L;
                        for (FileModel videoInfo : moreFiles) {
                            connection.activity.groupSize += videoInfo.getTotalSpace();
                        }
                        DeepCleanDetailActivity.getItems(connection.activity).add(new FileTimeTypeModel(4, true, connection.activity.groupSize));
                        DeepCleanDetailActivity.getItems(connection.activity). addAll(moreFiles);
                    }
                }
                // Same four-span grid as the audio case, but the span sizes come from
                // TimeHeaderSpanSizeLookup.
                final GridLayoutManager videoManager = new GridLayoutManager(DeepCleanDetailActivity.getHostActivity(connection.activity), 4);
                DeepCleanDetailActivity.getRecyclerView(connection.activity).addItemDecoration(new SpaceItemDecoration(PermissionHelper.dpToPx(5f, DeepCleanDetailActivity.getHostActivity(connection.activity))));
                videoManager.setSpanSizeLookup(new TimeHeaderSpanSizeLookup(this));
                DeepCleanDetailActivity.getRecyclerView(connection.activity).setLayoutManager(videoManager);
                ((SimpleItemAnimator) DeepCleanDetailActivity.getRecyclerView(connection.activity).getItemAnimator()).setSupportsChangeAnimations(false);
                DeepCleanDetailActivity.getRecyclerView(connection.activity).setBackgroundColor(Color.parseColor("#F7F7F7"));
                // VideoGroupAdapter takes this instance and the same shared item list.
                MBaseAdapter videoAdapter = new VideoGroupAdapter(this, DeepCleanDetailActivity.getItems(connection.activity), DeepCleanDetailActivity.getHostActivity(connection.activity));
                // Header delegate with the same layout, labels and check-icon logic as the audio
                // case.
                videoAdapter.addItemDelegate(new ItemBinder<BaseModel>() {
                    @Override
                    public void bind(BaseViewHolder holder, BaseModel baseModel, int position) {
                        FileTimeTypeModel model = (FileTimeTypeModel) baseModel;
                        TextView type = holder.getView(R.id.tv_file_type);
                        TextView totalSize = holder.getView(R.id.tv_type_size);
                        totalSize.setText(ByteFormatter.getInstance().formatSize(model.getTotalSize()));
                        ImageView checkView = holder.getView(R.id.cb);
                        if(baseModel.isSelect()) {
                            checkView.setImageResource(R.drawable.file_selected);
                        } else {
                            checkView.setImageResource(R.drawable.file_unselect);
                        }
                        // As in the audio header, any timeType other than 1, 2 or 3 shows the
                        // "older" label.
                        switch (model.getTimeType()) {
                            case 1:
                                type.setText("一周以内");
                                break;
                            case 2:
                                type.setText("一月以内");
                                break;
                            case 3:
                                type.setText("一年以内");
                                break;
                            default:
                                type.setText("更久");
                        }
                    }

                    @Override
                    public boolean isForItem(BaseModel item, int position) {
                        // Claims header items only, leaving file rows to FileItemBinder.
                        if(item instanceof FileTimeTypeModel) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public int getLayoutRes() {
                        return R.layout.item_cell_file_group;
                    }
                });
                // File rows are bound by FileItemBinder, which is given this instance.
                videoAdapter.addItemDelegate(new FileItemBinder(this));
                // Attached after both delegates are registered.
                DeepCleanDetailActivity.getRecyclerView(connection.activity).setAdapter(videoAdapter);
                break;
            // An unlisted file type leaves the item list cleared and the RecyclerView without a
            // new adapter.
            default:
                break;
        }
    }
}
