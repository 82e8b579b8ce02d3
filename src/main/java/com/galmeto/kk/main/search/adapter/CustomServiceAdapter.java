/*
 * Search-result adapter for rows that carry an add button. It is built on DefaultSearchAdapter, so
 * setItems appends and loadAvatar is shared. getView inflates its own layout into its own
 * ViewHolder, shows the name, rich-level icon and avatar, and forwards an add-button tap to the
 * OnAddListener given at construction, passing the row's user id.
 */
package com.galmeto.kk.main.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

public class CustomServiceAdapter extends DefaultSearchAdapter {

    private OnAddListener onAddListener;

    public CustomServiceAdapter(Context context, OnAddListener listener) {
        super(context);
        this.onAddListener = listener;
    }

    /**
     * Receives the user id of the row whose add button was tapped.
     */
    public interface OnAddListener{
        void onAddCustomerService(long id);
    }

    /**
     * Afterwards taps are ignored, since the click handler checks for null at tap time.
     */
    public void clearListener(){
        onAddListener = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_search_item_custom_service,
                    parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.rich_or_actor_lv);
            holder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
            holder.divider = (ImageView) convertView.findViewById(R.id.search_history_line);
            holder.addButton = (TextView) convertView.findViewById(R.id.add_customer_service_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchInterestBean bean = (SearchInterestBean) getItem(position);
        if (bean != null) {
            holder.nickName.setText(bean.nickname);
            ResourceUtil.loadRichLevelIcon(bean.richLevel, bean.userId, holder.levelIcon);
            loadAvatar(holder.avatar, bean);
            // A new handler is set on every bind, so a recycled row reports the bean it now shows,
            // not the one it was first built for.
            holder.addButton.setOnClickListener(v -> {
                if(onAddListener != null){
                    onAddListener.onAddCustomerService(bean.userId);
                }
            });
            if (getItemLayout() != 0) {
                if (position != 0 && position == getCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Shadows the base class's ViewHolder; only this getView creates and reads these tags.
     */
    class ViewHolder{
        ImageView avatar;
        TextView nickName;
        ImageView levelIcon;
        TextView addButton;
        ImageView divider;
    }
}
