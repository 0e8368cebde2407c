package com.beldano.sdk.ui.view.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.beldano.sdk.util.LogTool;

/**
 * GridLayoutManager that survives the "Inconsistency detected" index error RecyclerView throws
 * when the data changes during a layout pass; the pass is dropped and the next one lays out the
 * new data.
 */
public class SyGridLayoutManager extends GridLayoutManager {

    public SyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogTool.e("SyGridLayoutManager 布局异常：" + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
