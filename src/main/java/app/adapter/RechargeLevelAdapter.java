package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beldano.sdk.bean.RechargeLevelBean;
import com.beldano.sdk.ui.view.recycler.RecyclerAdapter;
import com.beldano.sdk.util.KeyBoardUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;

import java.math.BigDecimal;

/**
 * Coin recharge levels shown as a grid. A preset cell shows its coin count and price (coins / 10
 * yuan); a tap selects it and reports tag 0. The cell with isEditext 1 is a free-input field: a
 * touch on the field or a tap on the cell selects it and reports tag 1, and every text change is
 * stored in its level and handed to the AmountInputListener (a rebind that changes the text counts
 * as a change).
 */
public abstract class RechargeLevelAdapter extends RecyclerAdapter<RechargeLevelBean, RechargeLevelAdapter.LevelViewHolder> {
    public AmountInputListener amountInputListener;

    public interface AmountInputListener {
        void onAmountChanged(String amount);
    }

    public RechargeLevelAdapter(Context context) {
        super(context);
    }

    public void setAmountInputListener(AmountInputListener amountInputListener) {
        this.amountInputListener = amountInputListener;
    }

    /**
     * Name of the item layout (ids rl_level, tv_level, tv_price, et_level).
     */
    public abstract String itemLayout();

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LevelViewHolder holder = new LevelViewHolder(inflate(parent, itemLayout()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.bean == null) return;
                if (holder.bean.isEditext == 1) {
                    holder.etLevel.requestFocus();
                    onEditSelected(holder);
                } else {
                    onPresetSelected(holder);
                }
            }
        });
        // Only a touch by the user selects the input cell; focus that the list moves on its own
        // while it lays out does not.
        holder.etLevel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) onEditSelected(holder);
                return false;
            }
        });
        holder.etLevel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (holder.bean == null || holder.bean.isEditext != 1) return;
                holder.bean.level = s.toString();
                if (amountInputListener != null) {
                    amountInputListener.onAmountChanged(s.toString());
                }
            }
        });
        return holder;
    }

    public final void onPresetSelected(LevelViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        for (RechargeLevelBean bean : data) {
            bean.isSelect = 0;
        }
        holder.bean.isSelect = 1;
        // The input cell gives up focus, so the rebind below does not hand it back to the field.
        if (holder.itemView.getParent() instanceof View) {
            View focused = ((View) holder.itemView.getParent()).findFocus();
            if (focused != null) {
                KeyBoardUtil.closeKeyboard(focused);
                focused.clearFocus();
            }
        }
        // reported before the rebind: after notifyDataSetChanged the holder has no adapter position
        dispatchItemClick(holder, 0);
        notifyDataSetChanged();
    }

    /**
     * The input cell is marked here without a full rebind, so the field keeps its focus; only the
     * cells that lose the mark are redrawn.
     */
    public final void onEditSelected(LevelViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        for (int i = 0; i < data.size(); i++) {
            RechargeLevelBean bean = data.get(i);
            if (i != position && bean.isSelect == 1) {
                bean.isSelect = 0;
                notifyItemChanged(i);
            }
        }
        holder.bean.isSelect = 1;
        showSelected(holder, true);
        dispatchItemClick(holder, 1);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        RechargeLevelBean bean = getItem(position);
        holder.bean = bean;
        boolean edit = bean.isEditext == 1;
        holder.tvLevel.setVisibility(edit ? View.GONE : View.VISIBLE);
        holder.tvPrice.setVisibility(edit ? View.GONE : View.VISIBLE);
        holder.etLevel.setVisibility(edit ? View.VISIBLE : View.GONE);
        if (edit) {
            String level = bean.level == null ? "" : bean.level;
            if (!level.equals(holder.etLevel.getText().toString())) {
                holder.etLevel.setText(level);
                holder.etLevel.setSelection(level.length());
            }
        } else {
            holder.tvLevel.setText(bean.level + "个");
            holder.tvPrice.setText(price(bean.level));
        }
        showSelected(holder, bean.isSelect == 1);
    }

    public final void showSelected(LevelViewHolder holder, boolean selected) {
        holder.itemView.setSelected(selected);
        View bg = holder.rlLevel != null ? holder.rlLevel : holder.itemView;
        bg.setBackgroundResource(ResourceUtil.getDrawableId(context, selected ? "aw_pay_dialog_item_button" : "aw_pay_dialog_item_button2"));
    }

    /**
     * Price label of a coin count, e.g. "60" gives "￥6" and "15" gives "￥1.5"; not a number gives
     * "".
     */
    public static String price(String level) {
        if (Kits.Empty.check(level)) return "";
        try {
            BigDecimal yuan = new BigDecimal(level.trim()).divide(BigDecimal.TEN);
            return "￥" + yuan.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static class LevelViewHolder extends RecyclerView.ViewHolder {
        public View rlLevel;
        public TextView tvLevel;
        public TextView tvPrice;
        public EditText etLevel;
        /**
         * The item bound last.
         */
        public RechargeLevelBean bean;

        public LevelViewHolder(View itemView) {
            super(itemView);
            Context c = itemView.getContext();
            rlLevel = itemView.findViewById(ResourceUtil.getId(c, "rl_level"));
            tvLevel = itemView.findViewById(ResourceUtil.getId(c, "tv_level"));
            tvPrice = itemView.findViewById(ResourceUtil.getId(c, "tv_price"));
            etLevel = itemView.findViewById(ResourceUtil.getId(c, "et_level"));
        }
    }
}
