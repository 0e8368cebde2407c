package com.beldano.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's dialogs: a layout found by name, no title, transparent background, fixed size.
 * Built with {@link Builder}.
 */
public class BaseDialog extends Dialog {

    /** The owner's class name: names the dialog in the log and for dismissByTag. */
    public final String tag;

    /** The dialogs now showing (touched on the main thread only). */
    private static final List<BaseDialog> SHOWING = new ArrayList<>();

    public BaseDialog(Context context, String tag) {
        super(context);
        this.tag = tag;
    }

    @Override
    public void show() {
        super.show();
        if (!SHOWING.contains(this)) {
            SHOWING.add(this);
        }
    }

    @Override
    public void dismiss() {
        SHOWING.remove(this);
        super.dismiss();
    }

    /**
     * Dismisses every showing dialog built with this tag.
     */
    public static void dismissByTag(String tag) {
        for (BaseDialog dialog : new ArrayList<>(SHOWING)) {
            if (dialog.tag.equals(tag)) {
                dialog.dismiss();
            }
        }
    }

    public static class Builder {

        private final Activity activity;
        private final String layoutName;
        private final String tag;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
        private final SparseArray<CompoundButton.OnCheckedChangeListener> checkListeners = new SparseArray<>();

        public Builder(Activity activity, String layoutName, String tag) {
            this.activity = activity;
            this.layoutName = layoutName;
            this.tag = tag;
        }

        /** Width in dp. */
        public Builder widthDp(int widthDp) {
            this.width = DensityUtil.dp2px(widthDp);
            return this;
        }

        /** Width in px, or MATCH_PARENT / WRAP_CONTENT. */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /** Height in px, or MATCH_PARENT / WRAP_CONTENT. */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder addViewOnclick(int viewId, View.OnClickListener listener) {
            clickListeners.put(viewId, listener);
            return this;
        }

        public Builder addViewCheckBoxChange(int viewId, CompoundButton.OnCheckedChangeListener listener) {
            checkListeners.put(viewId, listener);
            return this;
        }

        /**
         * Inflates the layout and binds the listeners to the views found in it; ids the layout
         * does not have are skipped.
         */
        public BaseDialog build() {
            BaseDialog dialog = new BaseDialog(activity, tag);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View content = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, layoutName), null);
            dialog.setContentView(content);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(width, height);
            }
            for (int i = 0; i < clickListeners.size(); i++) {
                View view = content.findViewById(clickListeners.keyAt(i));
                if (view != null) {
                    view.setOnClickListener(clickListeners.valueAt(i));
                }
            }
            for (int i = 0; i < checkListeners.size(); i++) {
                View view = content.findViewById(checkListeners.keyAt(i));
                if (view instanceof CompoundButton) {
                    ((CompoundButton) view).setOnCheckedChangeListener(checkListeners.valueAt(i));
                }
            }
            LogTool.v("build dialog " + layoutName + " (" + tag + ")");
            return dialog;
        }
    }
}
