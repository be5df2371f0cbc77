/*
 * Binds one FileModel row in a list that mixes item types. It makes the select mark visible, picks
 * the checked or unchecked icon from the model's select flag, and loads a video thumbnail of the
 * file's path into the image view. isForItem routes only FileModel items to this binder and its
 * audio_detail_item layout.
 */
package com.valsator.cleanmaster.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;

import unnamed.ImageLoader;
import unnamed.ItemBinder;

public class FileItemBinder implements ItemBinder<BaseModel> {
    public final DeepCleanSection section;

    public FileItemBinder(DeepCleanSection section) {
        this.section = section;
    }

    @Override
    public void bind(BaseViewHolder holder, BaseModel model, int ndx) {
        // The cast relies on isForItem, which accepts only FileModel items.
        FileModel fileModel = (FileModel) model;
        ImageView checkView = holder.getView(R.id.f_select_view);
        ImageView selectView = holder.getView(R.id.select_mark);
        ImageView imageView = holder.getView(R.id.f_image_view);
        // The select mark is shown on every bind, whatever the selection state, because a recycled
        // view may carry any earlier visibility.
        selectView.setVisibility(View.VISIBLE);
        if (fileModel.isSelect()) {
            checkView.setImageResource(R.drawable.video_checked);
        } else {
            checkView.setImageResource(R.drawable.video_uncheck);
        }
        // The host activity supplies the context; the 6 and the two drawables are handed to the
        // loader unchanged.
        ImageLoader.loadVideoThumbnail(DeepCleanDetailActivity.getHostActivity(section.connection.activity), fileModel.getPath(), imageView, 6, R.drawable.video_select_bg, R.drawable.video_manage_item_bg);
    }

    @Override
    public boolean isForItem(BaseModel item, int ndx) {
        return  item instanceof FileModel;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.audio_detail_item;
    }
}
