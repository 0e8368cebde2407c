/*
 * Lists usable coupons, each row showing the amount off, name, minimum spend and end date, with a
 * check icon for the chosen one. The choice lives in the beans' isSelect field, not in the views,
 * so it survives scrolling and rebinding; the click handler writes it and onBindViewHolder only
 * draws it.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.ui.view.recycler.RecyclerAdapter;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;

/**
 * Usable coupons. Single choice: a tap marks the tapped coupon selected (isSelect 1) and every
 * other one not, then reports it with tag 0.
 */
public class CouponAdapter extends RecyclerAdapter<CouponBean.DataBean, CouponAdapter.ViewHolder> {

    public CouponAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(inflate(parent, "aw_item_coupon"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position can be NO_POSITION while the list is changing, or past the end if
                // data shrank since layout; both taps are ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position >= data.size()) {
                    return;
                }
                // With three coupons and a tap on index 1, isSelect becomes 0, 1, 0; tapping the
                // chosen coupon again keeps it chosen.
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).isSelect = i == position ? 1 : 0;
                }
                // reported before the rebind: after notifyDataSetChanged the holder has no adapter position
                dispatchItemClick(holder, 0);
                // A full rebind is used because the coupon losing its mark could be any row.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CouponBean.DataBean bean = getItem(position);
        // reduce is shown as sent, behind the yuan sign.
        holder.tvReduce.setText("￥" + bean.reduce);
        holder.tvName.setText(Kits.Empty.check(bean.name) ? "代金券" : bean.name);
        // An empty min_amount shows the no-threshold text; otherwise, for example, 100 gives
        // 满100元可用.
        holder.tvCondition.setText(Kits.Empty.check(bean.min_amount) ? "无门槛" : "满" + bean.min_amount + "元可用");
        // Set both ways because recycled rows may carry the other state.
        if (Kits.Empty.check(bean.end_time)) {
            holder.tvTime.setVisibility(View.GONE);
        } else {
            holder.tvTime.setText("有效期至：" + bean.end_time);
            holder.tvTime.setVisibility(View.VISIBLE);
        }
        // Only isSelect 1 counts as chosen; any other value draws the unchecked icon.
        holder.ivSelect.setImageResource(ResourceUtil.getDrawableId(context, bean.isSelect == 1 ? "aw_icon_check" : "aw_icon_uncheck"));
        holder.ivSelect.setSelected(bean.isSelect == 1);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvReduce;
        public TextView tvName;
        public TextView tvCondition;
        public TextView tvTime;
        public ImageView ivSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            Context c = itemView.getContext();
            tvReduce = itemView.findViewById(ResourceUtil.getId(c, "tv_coupon_reduce"));
            tvName = itemView.findViewById(ResourceUtil.getId(c, "tv_coupon_name"));
            tvCondition = itemView.findViewById(ResourceUtil.getId(c, "tv_coupon_condition"));
            tvTime = itemView.findViewById(ResourceUtil.getId(c, "tv_coupon_time"));
            ivSelect = itemView.findViewById(ResourceUtil.getId(c, "iv_coupon_select"));
        }
    }
}
