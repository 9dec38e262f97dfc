/*
 * RecyclerView adapter for the buttons at the top right of the main page, built from toolbar
 * forms. Holder creates each row's views in code, and onBindViewHolder shows either the form's
 * icon (loaded by Glide) or its name, tints both with the optional iconColor and shows the unread
 * badge on the message button. Each setter that changes the list, count or color redraws every row
 * via notifyDataSetChanged.
 */
package com.dorsanix.client.component.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.utils.DensityUtils;
import com.dorsanix.portal.R;

import java.util.List;

/**
 * 主页面右上角的按钮 (bottombar align 为 "3" 的 form): 有图标显示图标, 否则显示名称;
 * "消息" 按钮上显示 IM 未读数。
 */
public class MainTopRightAdapter extends RecyclerView.Adapter<MainTopRightAdapter.Holder> {
    private final Context context;
    private List<ToolBarBean.ServiceResultBean.FormsBean> list;
    private OnListener listener;
    private int unReadCount;
    private String iconColor;
    /**
     * Set during binding to the last bound row whose name contains the switch-organization text;
     * it stays null until that row has been bound.
     */
    private View switchOrgView;

    public MainTopRightAdapter(Context context, List<ToolBarBean.ServiceResultBean.FormsBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnMusicLibraryListener(OnListener listener) {
        this.listener = listener;
    }

    public void dataNotify(List<ToolBarBean.ServiceResultBean.FormsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /** count 是要显示的总数 (调用方已累加), 0 时不显示 */
    public void notifyMsg(int count, boolean isAdd) {
        unReadCount = count;
        notifyDataSetChanged();
    }

    /** 图标和文字的颜色, 如 "#333333" */
    public void setIconColor(String color) {
        iconColor = color;
        notifyDataSetChanged();
    }

    /** "切换机构" 按钮, 机构选择弹窗挂在它下面 */
    public View getSwitchOrgView() {
        return switchOrgView;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty FrameLayout that Holder fills with the icon, name and badge.
        return new Holder(new FrameLayout(context));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombar = list.get(position).getBottombar();
        // A null or empty icon URL falls back to the text name, so exactly one of the two is
        // visible.
        boolean hasIcon = !TextUtils.isEmpty(bottombar.getIcon());
        holder.icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        holder.name.setVisibility(hasIcon ? View.GONE : View.VISIBLE);
        if (hasIcon) {
            Glide.with(context).load(bottombar.getIcon()).into(holder.icon);
        }
        holder.name.setText(bottombar.getName());
        // Color is applied only when one has been set; parseColor takes forms like "#333333" and
        // throws IllegalArgumentException on anything it cannot read.
        if (!TextUtils.isEmpty(iconColor)) {
            holder.icon.setColorFilter(Color.parseColor(iconColor));
            holder.name.setTextColor(Color.parseColor(iconColor));
        }
        holder.badge.setText(String.valueOf(unReadCount));
        // The badge text is always set but only shown for a positive count on a row whose name
        // contains 消息: with a count of 3 that row shows "3", and with 0 it is hidden.
        holder.badge.setVisibility(unReadCount > 0 && bottombar.getName().contains("消息") ? View.VISIBLE : View.GONE);
        // Rows are recycled, so the reference is refreshed each time that row binds; a host
        // anchoring the organization popup needs the list to have been drawn first.
        if (bottombar.getName().contains(context.getString(R.string.txt_switch_org))) {
            switchOrgView = holder.itemView;
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time rather than at bind, so items inserted or
                // moved since binding still map the click to the current form.
                listener.onTopRightSelected(list.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView badge;

        Holder(FrameLayout item) {
            super(item);
            Context context = item.getContext();
            // A 24 dp icon square and 6 dp padding, converted for the screen density.
            int size = DensityUtils.dp2px(context, 24);
            int padding = DensityUtils.dp2px(context, 6);
            item.setPadding(padding, padding, padding, padding);
            icon = new ImageView(context);
            item.addView(icon, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            name = new TextView(context);
            item.addView(name, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            badge = new TextView(context);
            badge.setTextSize(9);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            // Added last so it is drawn above the icon and name, pinned to the top-end corner.
            item.addView(badge, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
    }

    public interface OnListener {
        void onTopRightSelected(ToolBarBean.ServiceResultBean.FormsBean formBean);
    }
}
