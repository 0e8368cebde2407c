/*
 * Shows the platform-coin recharge dialog, where the user picks or types a coin amount, picks
 * Alipay or WeChat, may apply a voucher, then starts payment. showDialog builds the layout, wires
 * the clicks and default pay method, fills the level grid through setupLevelList, and assigns
 * couponCallback. The level adapters' callbacks then update the shared amountText, discount and
 * couponCdkey, and the confirm button's price label. When directPay is set they first fetch
 * vouchers through SdkApiFacade. startPay reads those same fields to build a PayData and hand it
 * either to an H5 page or to SdkApiFacade.pay.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.RechargeLevelBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyGridLayoutManager;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.KeyBoardUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.StringZipUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import app.adapter.LandscapeLevelAdapter;
import app.adapter.PortraitLevelAdapter;
import app.net.SdkApiFacade;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 充值对话框
 */
public class RechargeDialog {
    /**
     * Captured from AwSDK.mActivity when the instance is created; used for resource lookups and
     * colours in the listeners.
     */
    public final Activity activity = AwSDK.mActivity;
    public BaseDialog dialog;
    public EditText moneyEdit;
    public CheckBox alipayCheckBox;
    public CheckBox wxCheckBox;
    public RelativeLayout alipayLayout;
    public RelativeLayout wxLayout;
    public TextView confirmButton;
    public String payType;
    public static int payState;
    /**
     * When true, the voucher row is shown and every amount change asks the server for vouchers
     * instead of writing the price label directly.
     */
    public static boolean directPay;

    /**
     * Preset coin counts shown in the grid; setupLevelList appends one empty entry to it, which
     * becomes the free-input cell.
     */
    public static List<String> rechargeLevels;
    public CouponDialog.OnCouponSelectListener couponCallback;
    public CouponDialog couponManager;
    public TextView couponText;
    public RelativeLayout couponLayout;
    public CouponBean coupon;
    /**
     * Coin count as typed or chosen, kept as a string; every price shown or paid is this divided
     * by 10, so "100" means 10.0 yuan.
     */
    public String amountText;
    /**
     * Voucher reduction in yuan, subtracted from amountText / 10; reset to 0 whenever the amount
     * changes or no voucher is selected.
     */
    public double discount;
    public String couponCdkey;
    public PortraitLevelAdapter portraitAdapter;
    /**
     * Set when a preset level is tapped while the free-input cell is being cleared, so an
     * amount-change callback arriving meanwhile is ignored instead of overwriting the chosen
     * level.
     */
    public boolean editing;
    /**
     * Copied into each PayData as notify_url; nothing in this class assigns it.
     */
    public static String notifyUrl;
    public LandscapeLevelAdapter landscapeAdapter;

    /**
     * Builds a fresh instance and shows it from a task posted through MainLooper, so callers need
     * not already be on the UI thread.
     */
    public static void showRecharge() {
        MainLooper.getInstance().post(() -> new RechargeDialog().showDialog());

    }

    /**
     * Any dialog this instance already holds is dismissed first. The view fields are looked up
     * only after build() and show(), so the click listeners must not run before that.
     * couponCallback is assigned last, but the listeners read the field when they fire, so they
     * see the assigned value.
     */
    public final void showDialog() {
        dismissDialog();
        final Activity activity = AwSDK.mActivity;
        MMKVUtils.saveEventData("app_recharge_pay_window_show");

        // 对话框宽度取屏幕宽度(dp)的80%
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Width is 80% of the screen width in dp; for example 1080 px at density 3 gives 360 dp,
        // so the dialog is 288 dp wide.
        int widthDp = (int) BigDecimalUtil.mul(DensityUtil.px2dip(metrics.widthPixels), 0.8);
        // 如果是横屏则使用不同的布局
        String dialog_pay_layout = "aw_dialog_pc_pay_recharge_vertical";
        // Landscape swaps to the other layout and fixes the width at 400 dp, overriding the
        // computed value.
        if (Constants.IS_LANDSCAPE) {
            dialog_pay_layout = "aw_dialog_pc_pay_recharge";
            widthDp = 400;
        }
        List<String> payTypes = Constants.PAY_TYPE_LIST;
        // If any configured pay type is an H5 variant, h5 is true and both Alipay and WeChat
        // selections use their H5 type strings.
        boolean h5pay = false;
        for (String s : Constants.PAY_TYPE_LIST) {
            if (s.equals("PAY_H5_ALIPAY") || s.equals("PAY_H5_WEIXIN")) {
                h5pay = true;
                break;
            }
        }
        final boolean h5 = h5pay;
        // Each addViewOnclick pairs a layout id with its listener; the listeners read and write
        // this instance's fields, not locals.
        dialog = new BaseDialog.Builder(this.activity, dialog_pay_layout, getClass().getName()).widthDp(widthDp)
                .addViewOnclick(ResourceUtil.getId(this.activity, "iv_close"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MMKVUtils.saveEventData("app_recharge_pay_window_close");
                        dismissDialog();
                    }
                })
                .addViewOnclick(ResourceUtil.getId(this.activity, "tv_register"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: no amount, then fewer than 10 coins, then no pay
                        // method, each stopping with a toast before startPay runs.
                        if (Kits.Empty.check(amountText)) {
                            ToastUtil.toast("请选择充值金额");
                            return;
                        }
                        if (!Kits.Empty.check(amountText)) {
                            if (Integer.parseInt(amountText) < 10) {
                                ToastUtil.toast("平台币需10个起充");
                                return;
                            }
                        }
                        if (Kits.Empty.check(payType)) {
                            ToastUtil.toast("请选择充值方式");
                            return;
                        }
                        startPay(payType, h5);
                    }
                })
                .addViewOnclick(ResourceUtil.getId(this.activity, "rl_alipay"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the Alipay row highlights it, greys the WeChat row, marks the
                        // Alipay box and sets payType; the WeChat row does the mirror image.
                        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        alipayCheckBox.setSelected(true);
                        if (h5) {
                            payType = "PAY_H5_ALIPAY";
                        } else {
                            payType = "PAY_ALIPAY";
                        }
                        wxCheckBox.setSelected(false);
                    }
                })
                .addViewOnclick(ResourceUtil.getId(this.activity, "rl_wx"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        wxCheckBox.setSelected(true);
                        if (h5) {
                            payType = "PAY_H5_WEIXIN";
                        } else {
                            payType = "PAY_WEIXIN";
                        }
                        alipayCheckBox.setSelected(false);
                    }
                })
                .addViewCheckBoxChange(ResourceUtil.getId(this.activity, "rb_alipay"), (buttonView, isChecked) -> {
                    // A checkbox change applies the same highlighting and payType as a tap on its
                    // row, whatever the isChecked value.
                    alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                    wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                    alipayCheckBox.setSelected(true);
                    if (h5) {
                        payType = "PAY_H5_ALIPAY";
                    } else {
                        payType = "PAY_ALIPAY";
                    }
                    wxCheckBox.setSelected(false);
                })
                .addViewCheckBoxChange(ResourceUtil.getId(this.activity, "rb_wx"), (buttonView, isChecked) -> {
                    wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                    alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                    wxCheckBox.setSelected(true);
                    if (h5) {
                        payType = "PAY_H5_WEIXIN";
                    } else {
                        payType = "PAY_WEIXIN";
                    }
                    alipayCheckBox.setSelected(false);
                })
                .addViewOnclick(ResourceUtil.getId(this.activity, "ll_recharge"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the dialog background drops focus from the amount field and
                        // hides the soft keyboard.
                        moneyEdit.clearFocus();
                        KeyBoardUtil.closeKeyboard(moneyEdit);
                    }
                })
                .addViewOnclick(ResourceUtil.getId(this.activity, "et_verify"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The voucher picker opens only after a voucher list has arrived through
                        // couponCallback. One CouponDialog is created lazily and reused on later
                        // taps.
                        if (coupon == null) {
                            ToastUtil.toast("您当前没有可用代金劵哦");
                            return;
                        }
                        if (couponManager == null) {
                            couponManager = new CouponDialog();
                            couponManager.setListener(couponCallback);
                        }
                        couponManager.showDialog(activity);
                        couponManager.setCoupons(coupon);
                    }
                })
                .build();
        // The dialog must be shown before findViewById, because the views are looked up on the
        // shown dialog.
        dialog.show();
        moneyEdit = dialog.findViewById(ResourceUtil.getId(this.activity, "et_money"));
        alipayCheckBox = dialog.findViewById(ResourceUtil.getId(this.activity, "rb_alipay"));
        wxCheckBox = dialog.findViewById(ResourceUtil.getId(this.activity, "rb_wx"));
        confirmButton = dialog.findViewById(ResourceUtil.getId(this.activity, "tv_register"));
        couponText = dialog.findViewById(ResourceUtil.getId(this.activity, "tv_send"));
        couponLayout = dialog.findViewById(ResourceUtil.getId(this.activity, "rl_coupon"));
        alipayLayout = dialog.findViewById(ResourceUtil.getId(this.activity, "rl_alipay"));
        wxLayout = dialog.findViewById(ResourceUtil.getId(this.activity, "rl_wx"));
        // The voucher row is made visible only in directPay mode.
        if (directPay) {
            couponLayout.setVisibility(View.VISIBLE);
        }

        // Each pay row is made visible only when a matching normal or H5 type is in the configured
        // list.
        for (int i = 0; i < payTypes.size(); i++) {
            String s = payTypes.get(i);
            if (s.equals("PAY_ALIPAY") || s.equals("PAY_H5_ALIPAY")) {
                alipayLayout.setVisibility(View.VISIBLE);
            } else if (s.equals("PAY_WEIXIN") || s.equals("PAY_H5_WEIXIN")) {
                wxLayout.setVisibility(View.VISIBLE);
            }
        }
        // Picks the default method; with no prior choice this is WeChat.
        syncPayType(h5);

        setupLevelList(activity);

        // The voucher list request reports back here in one of three cases: a chosen voucher, a
        // list with none chosen, or no vouchers.
        couponCallback = (dataBean, coupon, defaultText) -> {
            if (dataBean != null) {
                // Chosen voucher: it shows the reduction and stores its cdkey and amount. The
                // price becomes amountText / 10 minus the reduction, so 100 coins with a 3
                // reduction shows 7.0.
                String reduce = "-￥" + dataBean.reduce + " >";
                couponText.setText(reduce);
                couponText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_coupon_text_color")));
                couponCdkey = dataBean.cdkey;
                discount = Double.parseDouble(dataBean.reduce);
                confirmButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amountText) / 10, discount))));
                confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(this.activity, "aw_bg_shape_theme_r20"));
                dataBean.isSelect = 1;
                if (coupon != null) {
                    this.coupon = coupon;
                }
                LogTool.d("代金券id：" + dataBean.id);
            } else {
                // Vouchers exist but none is chosen: it shows how many are available and keeps the
                // current discount in the price label.
                if (coupon != null) {
                    String format = String.format("%s张可用 >", coupon.data.size());
                    this.coupon = coupon;
                    couponText.setText(format);
                    couponText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color")));
                    if (!Kits.Empty.check(amountText)) {
                        confirmButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amountText) / 10, discount))));
                        confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(this.activity, "aw_bg_shape_theme_r20"));
                    }
                } else {
                    // No vouchers: it shows the supplied default text and clears cdkey and
                    // discount, so the price is amountText / 10 alone.
                    if (!Kits.Empty.check(defaultText)) {
                        couponText.setText(defaultText);
                        couponText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_000000")));
                    }
                    couponCdkey = "";
                    discount = 0;
                    if (!Kits.Empty.check(amountText)) {
                        confirmButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amountText) / 10, discount))));
                        confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(this.activity, "aw_bg_shape_theme_r20"));
                    }
                }
            }
        };

    }

    // 初始化充值档位列表
    public final void setupLevelList(Activity activity) {
        // The grid uses three columns, and only the adapter for the current orientation is created
        // and attached.
        RecyclerView rvLevel = dialog.findViewById(ResourceUtil.getId(activity, "recharge_level"));
        rvLevel.setLayoutManager(new SyGridLayoutManager(activity, 3));
        if (Constants.IS_LANDSCAPE) {
            landscapeAdapter = new LandscapeLevelAdapter(activity);
        } else {
            portraitAdapter = new PortraitLevelAdapter(activity);
        }
        // The appended empty level becomes the editable cell, flagged with isEditext = 1 so item
        // clicks can find and clear it.
        rechargeLevels.add("");
        List<RechargeLevelBean> list = new ArrayList<>();
        for (String level : rechargeLevels) {
            RechargeLevelBean bean = new RechargeLevelBean();
            bean.level = level;
            if (level.isEmpty()) {
                bean.isEditext = 1;
            }
            list.add(bean);
        }

        if (Constants.IS_LANDSCAPE) {
            setupLandscapeList(list);
        } else {
            setupPortraitList(list);
        }
        rvLevel.setAdapter(Constants.IS_LANDSCAPE ? landscapeAdapter : portraitAdapter);
    }

    /**
     * Wires the portrait adapter; typed input and cell taps both set amountText and refresh the
     * price or fetch vouchers.
     */
    public final void setupPortraitList(List<RechargeLevelBean> list) {
        portraitAdapter.setAmountInputListener(new PortraitLevelAdapter.AmountInputListener() {
            @Override
            public void onAmountChanged(String amount) {
                // Ignored while a preset tap is clearing the free-input cell.
                if (editing) {
                    return;
                }
                // A lone "0" shows a toast and returns, leaving amountText unchanged.
                if (amount.length() == 1 && "0".equals(amount)) {
                    ToastUtil.toast("请输入正确的金额");
                    return;
                }
                // amountText is replaced even when the entry is under 10, so typing "5" stores "5"
                // and the confirm click later shows the 10-coin minimum toast.
                amountText = amount.trim();
                if (!Kits.Empty.check(amountText) && Integer.parseInt(amountText) >= 10) {
                    coupon = null;
                    discount = 0;
                    couponCdkey = "";
                    // From 10 coins up, any earlier voucher state is cleared first, so a voucher
                    // chosen for an older amount is never paid with the new one.
                    if (directPay) {
                        SdkApiFacade.fetchPcCoupons(String.valueOf(Double.parseDouble(amountText) / 10), couponCallback);
                    } else {
                        confirmButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amountText) / 10, discount))));
                        confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                    }
                } else {
                    // Empty or below-10 input turns the button into the minimum-purchase label
                    // with the r21 background.
                    confirmButton.setText("10个起购");
                    confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                }
            }
        });

        portraitAdapter.setRecItemClick(new RecyclerItemCallback<RechargeLevelBean, PortraitLevelAdapter.LevelViewHolder>() {
            @Override
            public void onItemClick(int position, RechargeLevelBean model, int tag, PortraitLevelAdapter.LevelViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                // Tag 0 is a tap that selects a level. Any other tag only resets editing and, when
                // the tapped cell and amountText are both empty, restores the plain confirm label.
                if (tag == 0) {
                    if (!Kits.Empty.check(model.level)) {
                        // For a preset level, editing is raised before the free-input cell is
                        // blanked, so the input callback that may follow does not replace the
                        // preset.
                        editing = true;
                        for (RechargeLevelBean datum : portraitAdapter.getDataSource()) {
                            if (datum.isEditext == 1) {
                                datum.level = "";
                                portraitAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    discount = 0;
                    couponCdkey = "";
                    amountText = model.level;
                    coupon = null;
                    // Voucher state is reset and amountText is set to the tapped level before
                    // branching. With directPay the label waits for couponCallback; otherwise it
                    // shows the level / 10, for example 60 coins gives 6.0.
                    if (directPay) {
                        SdkApiFacade.fetchPcCoupons(String.valueOf(Double.parseDouble(amountText) / 10), couponCallback);
                    } else {
                        confirmButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amountText) / 10, discount))));
                        confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                    }
                } else {
                    editing = false;
                    if (Kits.Empty.check(model.level)) {
                        if (Kits.Empty.check(amountText)) {
                            confirmButton.setText("确认充值");
                            confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                        }
                    }
                }
            }
        });
        // Data is set last, after both listeners are attached.
        portraitAdapter.setData(list);
    }

    /**
     * Same flow as the portrait version, applied to the landscape adapter and its view holder
     * type.
     */
    public final void setupLandscapeList(List<RechargeLevelBean> list) {
        landscapeAdapter.setAmountInputListener(new LandscapeLevelAdapter.AmountInputListener() {
            @Override
            public void onAmountChanged(String amount) {
                if (editing) {
                    return;
                }
                if (amount.length() == 1 && "0".equals(amount)) {
                    ToastUtil.toast("请输入正确的金额");
                    return;
                }
                amountText = amount.trim();
                // Same 10-coin threshold as portrait: at or above it, voucher state is reset and
                // either vouchers are fetched or the price is shown.
                if (!Kits.Empty.check(amount.trim()) && Integer.parseInt(amountText) >= 10) {
                    coupon = null;
                    discount = 0;
                    couponCdkey = "";
                    if (directPay) {
                        SdkApiFacade.fetchPcCoupons(String.valueOf(Double.parseDouble(amountText) / 10), couponCallback);
                    } else {
                        confirmButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amountText) / 10, discount))));
                        confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                    }
                } else {
                    if (editing) {
                        editing=false;
                        return;
                    }
                    confirmButton.setText("10个起购");
                    confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                }
            }
        });

        landscapeAdapter.setRecItemClick(new RecyclerItemCallback<RechargeLevelBean, LandscapeLevelAdapter.LevelViewHolder>() {
            @Override
            public void onItemClick(int position, RechargeLevelBean model, int tag, LandscapeLevelAdapter.LevelViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                // Tag 0 selects the level and clears the free-input cell for presets, exactly as
                // in portrait.
                if (tag == 0) {
                    if (!Kits.Empty.check(model.level)) {
                        editing = true;
                        for (RechargeLevelBean datum : landscapeAdapter.getDataSource()) {
                            if (datum.isEditext == 1) {
                                datum.level = "";
                                landscapeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    discount = 0;
                    couponCdkey = "";
                    amountText = model.level;
                    coupon = null;
                    if (directPay) {
                        SdkApiFacade.fetchPcCoupons(String.valueOf(Double.parseDouble(amountText) / 10), couponCallback);
                    } else {
                        confirmButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amountText) / 10, discount))));
                        confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                    }
                } else {
                    editing = false;
                    if (Kits.Empty.check(model.level)) {
                        if (Kits.Empty.check(amountText)) {
                            confirmButton.setText("确认充值");
                            confirmButton.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                        }
                    }
                }
            }
        });

        // Attaches the rows after both listeners are set, as in portrait.
        landscapeAdapter.setData(list);
    }

    /**
     * Setting dialog to null after dismiss makes a second call do nothing.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Builds the order from amountText, couponCdkey and discount; the confirm click has already
     * checked the amount and payType. A call soon after the last one returns early when ClickUtils
     * reports a fast click.
     */
    public void startPay(String payType, boolean h5) {
        if (ClickUtils.isFastClick()) return;
        // The order number is "sdk", a second-resolution local timestamp, and (int)(random * 9999
        // + 1000). That last part is between 1000 and 10998, so it has four or five digits.
        final String tradeno = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));
        LoginResultBean.DataBean uinfo = MMKVUtils.getUserInfo();
        PayData data = new PayData();
        // Coins become yuan here: "100" gives amount "10.0", goodsName ends in "100.0" and goodsId
        // is "pc_100.0".
        data.amount = String.valueOf(Double.parseDouble(amountText) / 10);
        data.goodsName = "平台币" + Double.parseDouble(amountText);
        data.goodsId = "pc_" + Double.parseDouble(amountText);
        data.amount_unit = "CNY";
        data.notify_url = notifyUrl;
        data.orderNum = "sdk" + tradeno + (int) (Math.random() * 9999 + 1000);
        data.site_uid = uinfo.account;
        data.setCoin(true);
        // A parse failure is swallowed, leaving the PayData's double amount at whatever it held
        // before.
        try {
            data.setAmountDouble(Double.parseDouble(data.amount));
        } catch (Exception ignored) {
        }

        // The voucher cdkey is attached whenever one is set. Only a positive discount changes the
        // charged amount, and the pre-discount value is kept in original_amount.
        if (!Kits.Empty.check(couponCdkey)) {
            // 代金卷
            PayData.Coupon coupon = new PayData.Coupon();
            coupon.cdkey = couponCdkey;
            data.setCoupon(coupon);
            if (discount > 0) {
                data.original_amount = data.amount;
                // The charge is never negative. Both ternary branches are doubles, so 50 coins
                // ("5.0") with an 8 reduction gives "0.0", while 100 coins with a 3 reduction
                // gives "7.0".
                data.amount = String.valueOf(data.getAmountDouble() - discount < 0 ? 0 : subtract(data.getAmountDouble(), discount));
            }
        }

        // The start event records name, goods id, the double amount set before any discount, and a
        // method label for the four known pay types only.
        EventData.EventsBean event = new EventData.EventsBean();
        event.event = "app_recharge_pay_start";
        event.properties.put("goods_name", data.goodsName);
        event.properties.put("goods", data.goodsId);
        event.properties.put("amount", data.getAmountDouble());
        if (payType.equals("PAY_H5_WEIXIN") || payType.equals("PAY_WEIXIN")) {
            event.properties.put("pay_type", "微信");
        } else if (payType.equals("PAY_ALIPAY") || payType.equals("PAY_H5_ALIPAY")) {
            event.properties.put("pay_type", "支付宝");
        }
        MMKVUtils.saveEventData(event);
        // The H5 page is used only when h5 is set and an H5 URL is configured; the order is saved
        // first. Otherwise payType, including an H5 type when the URL is empty, goes to
        // SdkApiFacade.pay.
        if (h5 && !Kits.Empty.check(Constants.H5_PAY_URL)) {
            data.setPayType(payType);
            LogTool.d("paydataRecharge :" + FastJsonUtils.toJson(data));
            MMKVUtils.saveH5PayIndent(data);
            LogTool.d("weburl :" + Constants.H5_PAY_URL);
            new H5PayHandler().openPayPage(data, Constants.H5_PAY_URL);
        } else {
            SdkApiFacade.pay(payType, data);
        }
    }

    /**
     * An existing payType only re-checks its matching box. With none, WeChat is checked and
     * payType becomes the WeChat or H5 WeChat type, depending on h5.
     */
    public final void syncPayType(boolean h5) {
        if (!Kits.Empty.check(payType)) {
            switch (payType) {
                case "PAY_ALIPAY":
                case "PAY_H5_ALIPAY": {
                    alipayCheckBox.setChecked(true);
                    break;
                }
                case "PAY_WEIXIN":
                case "PAY_H5_WEIXIN": {
                    wxCheckBox.setChecked(true);
                    break;
                }
            }
        } else {
            wxCheckBox.setChecked(true);
            if (h5) {
                payType = "PAY_H5_WEIXIN";
            } else {
                payType = "PAY_WEIXIN";
            }
        }
    }

    /**
     * Subtracts through BigDecimal built from each double's decimal string, so 0.3 − 0.1 returns
     * 0.2 instead of the plain double result 0.19999999999999998.
     */
    public static double subtract(double a, double b) {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(a));
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(b));
        return bigDecimal.subtract(bigDecimal1).doubleValue();
    }

}
