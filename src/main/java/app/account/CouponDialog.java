/*
 * Lets the user pick a coupon or choose none, reports each choice through OnCouponSelectListener
 * and then closes. showDialog builds the dialog with an empty list. setCoupons, called afterwards,
 * fills the adapter and sets the default choice from the items' isSelect flags. selectedCoupon and
 * the selected state of the no-coupon checkbox are updated together wherever the choice changes.
 * The back key is blocked, so the close icon, the no-coupon controls or an item tap end the
 * dialog.
 */
package app.account;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import app.adapter.CouponAdapter;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 代金券弹窗
 */
public class CouponDialog {
    public BaseDialog dialog;
    public OnCouponSelectListener listener;
    public CheckBox checkBox;
    public CouponAdapter couponAdapter;
    public CouponBean.DataBean selectedCoupon;

    /**
     * In this class's calls totalInfo is always null, and noCouponText is empty unless the user
     * chose no coupon.
     */
    public interface OnCouponSelectListener {
        void onCouponSelected(CouponBean.DataBean coupon, CouponBean totalInfo, String noCouponText);
    }

    public void setListener(OnCouponSelectListener listener) {
        this.listener = listener;
    }

    public void showDialog(Activity activity) {
        dismissDialog();
        int dialogWidth = Constants.IS_LANDSCAPE ? 400 : 340;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_use_crash", getClass().getName())
                .widthDp(dialogWidth)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), this::onConfirmClicked)
                .addViewOnclick(ResourceUtil.getId(activity, "rl_no_use_crash"), this::onNoUseClicked)
                .addViewOnclick(ResourceUtil.getId(activity, "no_use_crash"), this::onNoUseCheckClicked)
                .build();
        dialog.show();

        checkBox = dialog.findViewById(ResourceUtil.getId(activity, "no_use_crash"));
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        initList(activity);
    }

    private void onConfirmClicked(View v) {
        if (listener != null) {
            listener.onCouponSelected(selectedCoupon, null, "");
        }
        dismissDialog();
    }

    private void onNoUseClicked(View v) {
        selectNoCoupon();
    }

    private void onNoUseCheckClicked(View v) {
        selectNoCoupon();
    }

    /**
     * Without a listener nothing is reset, but the dialog still closes. couponAdapter must already
     * exist, so this relies on showDialog having run.
     */
    public final void selectNoCoupon() {
        if (listener != null) {
            if (couponAdapter.getDataSource() != null) {
                // 处理列表状态
                for (CouponBean.DataBean dataBean : couponAdapter.getDataSource()) {
                    dataBean.isSelect = 0;
                }
                couponAdapter.notifyDataSetChanged();
            }
            selectedCoupon = null;
            checkBox.setSelected(true);
            listener.onCouponSelected(null, null, "不使用代金券 >");
        }
        dismissDialog();
    }

    public final void initList(Activity activity) {
        RecyclerView recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        couponAdapter = new CouponAdapter(activity);
        // An item tap records and reports that coupon and then closes the dialog; with no listener
        // set, the tap does nothing and the dialog stays open.
        couponAdapter.setRecItemClick(new RecyclerItemCallback<CouponBean.DataBean, CouponAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, CouponBean.DataBean model, int tag, CouponAdapter.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                if (listener != null) {
                    selectedCoupon = model;
                    listener.onCouponSelected(model, null, "");
                    checkBox.setSelected(false);
                    dismissDialog();
                }
            }
        });
        recyclerView.setAdapter(couponAdapter);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns silently if showDialog has not yet created the adapter or if there is no data; in
     * those cases the progress indicator is not closed.
     */
    public void setCoupons(CouponBean bean) {
        if (couponAdapter == null) {
            return;
        }
        if (bean == null || bean.data == null) {
            return;
        }
        ProgressDialogUtil.getInstance().close();
        couponAdapter.setData(bean.data);
        boolean isDefaultSelected = false;
        // If several items have isSelect == 1, the last one wins. If none do, no coupon is selected.
        for (CouponBean.DataBean dataBean : bean.data) {
            if (dataBean.isSelect == 1) {
                selectedCoupon = dataBean;
                isDefaultSelected = true;
            }
        }
        if (isDefaultSelected) {
            checkBox.setSelected(false);
        } else {
            selectedCoupon = null;
            checkBox.setSelected(true);
        }
    }
}
