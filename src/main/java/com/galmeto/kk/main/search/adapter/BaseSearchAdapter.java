/*
 * Base list adapter that binds SearchInterestBean rows into views. Subclasses choose the row
 * layout through getItemLayout(), where 0 means the shared base layout, and turn on a comments
 * flow layout through showComments. getView recycles rows through a ViewHolder and fills name,
 * level icon, live status, fan count, avatar, comments and divider from each bean. loadAvatar
 * picks the image URL and size from the same layout choice. The AdapterFooterListener lifecycle
 * callbacks empty the bitmap cache, and onDestroy releases the items and the context.
 */
package com.galmeto.kk.main.search.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.widget.SearchInterestFlowLayout;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class BaseSearchAdapter extends BaseAdapter implements AdapterFooterListener {

    /**
     * Read in getView only when a row is first inflated, so it must be set before the first row is
     * built, as HotSearchAdapter does in its constructor.
     */
    protected boolean showComments = false;
    protected Context context;
    /**
     * The adapter must not be used after onDestroy, which nulls this list and the context.
     */
    protected List<SearchInterestBean> items;
    private boolean paused;
    /**
     * Emptied on pause and destroy, with each bitmap it still holds recycled first.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache;
    private MvpPresenter listener;
    /**
     * Prepended to relative portrait paths in loadAvatar; it stays empty until setPortraitPrefix
     * is called.
     */
    private String portraitPrefix = "";

    public BaseSearchAdapter(Context context) {
        super();
        this.context = context;
        items = new ArrayList<SearchInterestBean>();
        bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    }

    public void setListener(MvpPresenter listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list. Null or empty input is ignored, so the previous rows stay.
     * DefaultSearchAdapter overrides this to append instead.
     */
    public void setItems(ArrayList<SearchInterestBean> beans) {
        if (beans == null || beans.size() == 0)
            return;

        items.clear();
        items.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row is inflated only when the ListView has none to recycle. The holder is stored
        // as the view's tag so recycled rows skip the lookups.
        if (convertView == null) {
            View itemView = null;
            if (getItemLayout() == 0) { // 若未指定layout，则加载通用layout
                itemView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_search_item_base, parent, false);
            } else {
                itemView = LayoutInflater.from(context).inflate(getItemLayout(), parent, false);
            }
            holder = new ViewHolder();
            holder.avatar = (ImageView) itemView.findViewById(R.id.avatar);
            holder.levelIcon = (ImageView) itemView.findViewById(R.id.rich_or_actor_lv);
            holder.nickName = (TextView) itemView.findViewById(R.id.nick_name);
            holder.arrow = (ImageView) itemView.findViewById(R.id.item_arrow);
            holder.onlineCount = (TextView) itemView.findViewById(R.id.online_count);
            holder.fansCount = (TextView) itemView.findViewById(R.id.fans_count);
            holder.lastPlayTime = (TextView) itemView.findViewById(R.id.last_play_time);
            holder.divider = (ImageView) itemView.findViewById(R.id.search_history_line);
            // The flow layout is looked up only when showComments is on; otherwise the holder's
            // field stays null.
            if (showComments) {
                holder.flowLayout = (SearchInterestFlowLayout) itemView.findViewById(R.id.search_interest_flow_layout);
            }
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchInterestBean bean = (SearchInterestBean) getItem(position);
        if (bean != null) {
            holder.nickName.setText(bean.nickname);

            // For actors, a liveType above 0 shows the online count and a play animation on the
            // arrow. A liveType of 0 shows the last play time when formatting yields text.
            // Non-actors hide all three views. Because rows are recycled, each branch sets the
            // visibility of every view it covers.
            if (bean.actorTag == 1) {
                if (bean.liveType > 0) {
                    holder.lastPlayTime.setVisibility(View.GONE);
                    holder.onlineCount.setVisibility(View.VISIBLE);
                    holder.arrow.setVisibility(View.VISIBLE);
                    AnimationDrawable mMoneyAnim = (AnimationDrawable) context.getResources()
                            .getDrawable(R.drawable.kk_rank_play_img);
                    // setBackground exists only from API 16, so API 15 and below use the older
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT <= 15) {
                        holder.arrow.setBackgroundDrawable(mMoneyAnim);
                    } else {
                        holder.arrow.setBackground(mMoneyAnim);
                    }

                    mMoneyAnim.start();
                } else if (bean.liveType == 0) {
                    String lastTime = RoomUtils.formatPlayTime(context, bean.lastTime);
                    if (!TextUtils.isEmpty(lastTime)) {
                        holder.lastPlayTime.setVisibility(View.VISIBLE);
                        holder.lastPlayTime.setText(String.format(Locale.US, context.getString(R.string.last_play_time), lastTime));
                    } else {
                        holder.lastPlayTime.setVisibility(View.GONE);
                    }

                    holder.onlineCount.setVisibility(View.GONE);
                    holder.arrow.setVisibility(View.GONE);
                }
            } else {
                holder.lastPlayTime.setVisibility(View.GONE);
                holder.onlineCount.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.GONE);
            }

            if (bean.actorTag == 1) {
                // Actors get an actor-level resource icon; everyone else gets the rich-level icon
                // that ResourceUtil loads for that user.
                int colorResId = ResourceUtil.getActorLevelIconResId(bean.actorLevel);
                holder.levelIcon.setVisibility(View.VISIBLE);
                holder.levelIcon.setImageResource(colorResId);
            } else {
                ResourceUtil.loadRichLevelIcon(bean.richLevel, bean.userId, holder.levelIcon);
            }

            // The text is set for every row, but it is visible only where the live branch above
            // shows it.
            holder.onlineCount.setText(String.format(Locale.US, context.getString(R.string.online_count_num), bean.onlineCount + ""));

            // The fan count shows only when it is nonzero and the user is live (liveType above 0).
            if (bean.fansCount == 0) {
                holder.fansCount.setVisibility(View.GONE);
            } else {
                if (bean.liveType > 0) {
                    holder.fansCount.setVisibility(View.VISIBLE);
                    holder.fansCount.setText(String.format(Locale.US, context.getString(R.string.fans_count_num), bean.fansCount + ""));
                } else {
                    holder.fansCount.setVisibility(View.GONE);
                }
            }

            loadAvatar(holder.avatar, bean);

            if (showComments) {
                // Collects just the comment strings into a fresh list for the flow layout; rows
                // with no comments hide the flow layout.
                if (bean.comments != null && bean.comments.size() > 0) {
                    List<String> commentList = new ArrayList<>();
                    commentList.clear();
                    for (int i = 0; i < bean.comments.size(); i++) {
                        commentList.add(bean.comments.get(i).comment);
                    }
                    holder.flowLayout.setVisibility(View.VISIBLE);
                    holder.flowLayout.setInterestComments(commentList, null);
                } else {
                    holder.flowLayout.setVisibility(View.GONE);
                }
            }

            // Dividers exist only in subclass layouts. Every row shows one except the last, unless
            // that last row is also the first. For example, with 3 rows position 2 hides it, while
            // a single row at position 0 keeps it.
            if (getItemLayout() != 0) { // 指定layout时有分割线
                if (position == 0 || position != getCount() - 1) { // 最后一项（非首项）隐藏分割线
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * The placeholder and error image follow gender: 1 gets the male default, 0 the female one,
     * and any other value the neutral one.
     */
    protected void loadAvatar(ImageView view, SearchInterestBean bean) {

        int defaultVal = R.drawable.kk_head_avatar_nosex;
        switch (bean.gender) {
            case 1:
                defaultVal = R.drawable.kk_head_avatar_men;
                break;
            case 0:
                defaultVal = R.drawable.kk_head_avatar_women;
                break;
        }

        String portraitUrl;
        // Custom layouts prefer the small room thumbnail. Otherwise the 48 portrait path is used
        // as-is when it starts with "http", and is prefixed with portraitPrefix when it does not.
        // A null path gives an empty URL.
        if (getItemLayout() != 0 && !TextUtils.isEmpty(bean.roomThumb_small)) {
            portraitUrl = bean.roomThumb_small;
        } else {
            if (bean.portrait_path_48 == null) {
                portraitUrl = "";
            } else {
                portraitUrl = bean.portrait_path_48.startsWith("http") ? bean.portrait_path_48 : portraitPrefix + bean.portrait_path_48;
            }
        }

        int avatarSize;
        // The requested size is 90 dp for custom layouts and 45 dp for the base layout, converted
        // with the screen density. At density 2.0 that is 180 or 90 pixels.
        if (getItemLayout() != 0) {
            avatarSize = (int) (90.0F * AppEnvironment.screenDensity);
        } else {
            avatarSize = (int) (45.0F * AppEnvironment.screenDensity);
        }

        // Decodes the image as a bitmap resized to the square size above, showing the gender
        // default while loading and on failure.
        Glide.with(context)
                .load(portraitUrl)
                .asBitmap()
                .placeholder(defaultVal)
                .override(avatarSize, avatarSize)
                .error(defaultVal).into(view);
    }

    @Override
    public void onResume() {
        paused = false;
    }

    @Override
    public void onPause() {
        // Redraws after recycling so that no row keeps showing a bitmap that was just recycled.
        paused = true;
        recycleBitmaps();
        notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Releases the rows, context, cache and listener; the adapter must not be used after this.
        paused = true;
        recycleBitmaps();
        if (items != null)
            items.clear();

        items = null;
        context = null;
        bitmapCache = null;
        listener = null;
    }

    public void setPortraitPrefix(String portraitPrefix) {
        this.portraitPrefix = portraitPrefix;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Recycles each bitmap that its soft reference still holds and that is not yet recycled, then
     * empties the map so no recycled bitmap is handed out again.
     */
    private void recycleBitmaps() {
        for (SoftReference<Bitmap> bitmap : bitmapCache.values()) {
            if (bitmap != null) {
                Bitmap b = bitmap.get();
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
        }
        bitmapCache.clear();
    }

    /**
     * A single value that decides three things: 0 selects the base layout, skips dividers and uses
     * the smaller avatar with portrait-only URLs.
     */
    abstract int getItemLayout();

    /**
     * Caches a row's child views. A view absent from the inflated layout leaves its field null, as
     * flowLayout is whenever showComments is off.
     */
    class ViewHolder {
        ImageView avatar;
        TextView nickName;
        ImageView levelIcon;
        ImageView arrow;
        TextView onlineCount;
        TextView fansCount;
        TextView lastPlayTime;
        ImageView divider;
        SearchInterestFlowLayout flowLayout;
    }

}
