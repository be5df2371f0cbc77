/*
 * Adapter for a list of image files. convert draws each FileModel's picture and check icon,
 * bindItem attaches a toggle listener to the check view, and getItemId derives an id from the file
 * path. bindItem and getItemId look up items by position in the activity's shared list rather than
 * in the data passed to the constructor, so both expect positions to index that list.
 */
package com.valsator.cleanmaster.ui.activity;

import android.content.Context;
import android.widget.ImageView;

import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.CommonAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;

import java.util.List;

import unnamed.ImageLoader;

public class FileListAdapter extends CommonAdapter<BaseModel> {
    public final DeepCleanSection section;

    public FileListAdapter(DeepCleanSection deepCleanSection, List<BaseModel> data, Context mContext, int layoutId) {
        super(data, mContext, layoutId);
        this.section = deepCleanSection;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int type, int position) {
        // The cast expects a FileModel at this position; any other entry type here throws
        // ClassCastException.
        FileModel model = (FileModel) DeepCleanDetailActivity.getItems(section.connection.activity).get(position);
        holder.getView(R.id.f_select_view).setOnClickListener(new FileToggleClickListener(this, model, position));
    }

    @Override
    public void convert(BaseViewHolder holder, BaseModel item, int ndx) {
        FileModel imageModel = (FileModel) item;
        ImageView imageView = holder.getView(R.id.f_image_view);
        ImageView checkBox = holder.getView(R.id.f_select_view);
        // Loads the full image with loadImage, where FileItemBinder uses a video thumbnail.
        ImageLoader.loadImage(DeepCleanDetailActivity.getHostActivity(section.connection.activity), imageModel.getPath(), imageView, 6, R.drawable.video_select_bg, R.drawable.video_manage_item_bg);

        if (imageModel.isSelect()) {
             checkBox.setImageResource(R.drawable.video_checked);
        } else {
            checkBox.setImageResource(R.drawable.video_uncheck);
        }
    }

    @Override
    public long getItemId(int position) {
        FileModel imageModel = (FileModel) DeepCleanDetailActivity.getItems(section.connection.activity).get(position);
        // The id is the path's String hashCode, so the same path always maps to the same id across
        // rebinds.
        return imageModel.getPath().hashCode();
    }
}
