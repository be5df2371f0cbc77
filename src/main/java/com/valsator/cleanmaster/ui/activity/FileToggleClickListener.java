package com.valsator.cleanmaster.ui.activity;

import android.view.View;

import com.valsator.cleanmaster.model.FileModel;

/**
 * Toggles one file's selection in the file grid. Unlike the video list, it changes no totals.
 */
public class FileToggleClickListener implements View.OnClickListener {
    public final FileListAdapter adapter;
    public final FileModel fileModel;
    public final int position;

    public FileToggleClickListener(FileListAdapter adapter, FileModel model, int position) {
        this.adapter = adapter;
        fileModel = model;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        fileModel.setSelect(!fileModel.isSelect());
        // Rebinds only this row so its check mark follows the new state.
        adapter.notifyItemRangeChanged(position, 1);
    }
}
