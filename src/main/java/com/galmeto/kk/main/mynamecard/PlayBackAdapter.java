/*
 * Builds each row in code as a vertical layout, a 120dp center-cropped cover above a 30dp
 * single-line title that ends in an ellipsis. Rows are bound from the inherited items list: the
 * title shows the nickname, and the cover is loaded with Glide from avatarUrl, falling back to a
 * default drawable.
 */
package com.galmeto.kk.main.mynamecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.struct.UserDetail;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * 直播回放列表的适配器：每项一张封面和标题，两列显示
 */
public class PlayBackAdapter extends NameCardAdapter {

    public PlayBackAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemView.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(120.0F)));
        TextView title = new TextView(context);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER_VERTICAL);
        itemView.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(30.0F)));
        return new PlayBackHolder(itemView, cover, title);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binding runs first; the title and cover set below are applied after it.
        super.onBindViewHolder(holder, position);
        UserDetail item = items.get(position);
        // The cast holds because this adapter creates only PlayBackHolder rows, whatever the view
        // type.
        PlayBackHolder playBackHolder = (PlayBackHolder) holder;
        playBackHolder.title.setText(item == null ? null : item.nickname);
        if (item != null && !TextUtils.isEmpty(item.avatarUrl)) {
            // The application context ties the image load to the app's lifetime rather than to the
            // activity.
            Glide.with(context.getApplicationContext()).load(item.avatarUrl).placeholder(R.drawable.kk_dynamic_img_default).into(playBackHolder.cover);
        } else {
            // A reused row would otherwise keep the previous item's cover when the item is null or
            // has no URL.
            playBackHolder.cover.setImageResource(R.drawable.kk_dynamic_img_default);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    static class PlayBackHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        PlayBackHolder(LinearLayout itemView, ImageView cover, TextView title) {
            super(itemView);
            this.cover = cover;
            this.title = title;
        }
    }
}
