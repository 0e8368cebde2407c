package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.ui.view.recycler.RecyclerAdapter;
import com.beldano.sdk.util.ResourceUtil;

/**
 * Shared part of the login type rows: each item is a login type key (LOGIN_VISITOR, LOGIN_USER,
 * LOGIN_PHONE, LOGIN_WEIXIN, LOGIN_MORE) shown as an icon and its name; a tap reports the key with
 * tag 0.
 */
public abstract class LoginTypeListAdapter<H extends LoginTypeListAdapter.TypeHolder> extends RecyclerAdapter<String, H> {

    public LoginTypeListAdapter(Context context) {
        super(context);
    }

    /**
     * Name part of the string (aw_ui_login_...) and icon (aw_icon_login_...) of a type key, or
     * null for a key this list does not know.
     */
    public static String typeName(String type) {
        if (type == null) return null;
        switch (type) {
            case "LOGIN_VISITOR":
                return "visitor";
            case "LOGIN_USER":
                return "account";
            case "LOGIN_PHONE":
                return "phone";
            case "LOGIN_WEIXIN":
                return "wechat";
            case "LOGIN_MORE":
                return "more";
            default:
                return null;
        }
    }

    /**
     * Text shown under the icon; an unknown key is shown as it is.
     */
    public String typeLabel(String type) {
        String name = typeName(type);
        if (name == null) return type;
        int id = ResourceUtil.getStringId(context, "aw_ui_login_" + name);
        return id == 0 ? type : context.getString(id);
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        String type = getItem(position);
        if (holder.tvName != null) {
            holder.tvName.setText(typeLabel(type));
        }
        if (holder.ivIcon != null) {
            String name = typeName(type);
            int icon = name == null ? 0 : ResourceUtil.getDrawableId(context, "aw_icon_login_" + name);
            if (icon == 0) {
                holder.ivIcon.setVisibility(View.GONE);
            } else {
                holder.ivIcon.setImageResource(icon);
                holder.ivIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Icon and name of one login type.
     */
    public static class TypeHolder extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;

        public TypeHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_login_type"));
            tvName = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_login_type"));
        }
    }
}
