/*
 * Shows GiftRecord entries as a paged load-more list, using the same row layout, sizing and paging
 * rules as the bulletin list. Rows map the record's fields onto that layout: name is the title,
 * type 1 shows the read flag, roomId is formatted as relative time, link is loaded as the image
 * and avatar is the message text. Each bound row gets its own click listener. That listener reads
 * the row position from the root tag, may open a shop page depending on count, then clears type
 * from 1 to 0 and refreshes the list.
 */
package com.galmeto.kk.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.image.ImageFetcher;
import com.galmeto.kkcommon.util.image.ImageWorker;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.struct.GiftRecord;

import java.util.List;

public class NewsNotifyAdapter extends LoadMoreAdapter<NewsItem> {
    private int imageWidth = 0;
    private int imageHeight = 0;
    private ImageWorker imageLoader;

    public NewsNotifyAdapter(Context context) {
        super(context);

        // Width is the screen's short side minus 20 dp and height is width*230/600; with 1080 and
        // density 3 that gives 1020 by 391.
        imageWidth = (int) (AppEnvironment.screenMinSide
                - 20.0F * AppEnvironment.screenDensity);
        imageHeight = imageWidth * 230 / 600;
        imageLoader = new ImageFetcher(context, imageWidth, imageHeight);
        imageLoader.setLoadingImage(R.drawable.kk_match_default_bg);
        imageLoader.setImageFadeIn(false);
    }

    @Override
    public int getItemViewType(int position) {
        // A -1 from the base class means a regular row whose type is taken from its NewsItem.
        int type = super.getItemViewType(position);
        if (type == -1)
            type = items.get(position).type;
        return type;
    }

    @Override
    protected boolean hasMoreItems(List<NewsItem> items, int i) {
        // True only when at least one page of 10 is loaded and the list size is at most i.
        return items.size() >= getPageSize() && items.size() <= i;
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // A non-null view from the base class is returned unchanged; only otherwise is a type-0
        // row built or reused here.
        View redView = super.getView(i, view, viewgroup);
        if (redView != null) {
            view = redView;
        } else {
            int type = getItemViewType(i);
            NotifyViewHolder holder;
            // Only type-0 views get a holder, so a recycled view must already carry a
            // NotifyViewHolder tag.
            if (view == null) {
                holder = new NotifyViewHolder();

                if (type == 0) {
                    LayoutInflater factory = LayoutInflater.from(context);
                    view = factory.inflate(R.layout.kk_news_notify_item,
                            viewgroup, false);
                    holder.root = view.findViewById(R.id.news_notify_item_root);
                    holder.viewMore = view.findViewById(R.id.news_viewmore);
                    holder.title = (TextView) view.findViewById(R.id.news_title);
                    holder.readFlag = (ImageView) view
                            .findViewById(R.id.news_readflag);
                    holder.time = (TextView) view.findViewById(R.id.news_time);
                    holder.image = (ImageView) view.findViewById(R.id.news_image);
                    holder.message = (TextView) view
                            .findViewById(R.id.news_message);
                    view.setTag(holder);
                }
            } else {
                holder = (NotifyViewHolder) view.getTag();
            }
            NewsItem item = items.get(i);
            if (type == 0) {
                // The payload must be a GiftRecord; any other non-null payload type fails this
                // cast.
                GiftRecord notify = (GiftRecord) item.data;
                if (notify != null) {
                    holder.title.setText(notify.name);
                    // type doubles as the unread marker: 1 shows the flag, any other value hides
                    // it.
                    if (notify.type == 1) {
                        holder.readFlag.setVisibility(View.VISIBLE);
                    } else {
                        holder.readFlag.setVisibility(View.INVISIBLE);
                    }
                    // roomId is what gets passed to the relative-time formatter for the time text.
                    String posttime = RoomUtils.formatRelativeTime(context, notify.roomId);
                    holder.time.setText(posttime);
                    // link is treated as the image URL. The image is shown and resized to the
                    // precomputed dimensions only when link is non-null; otherwise it is removed
                    // from layout.
                    if (notify.link != null) {
                        String image = notify.link;
                        holder.image.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(image, holder.image);
                        LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) holder.image
                                .getLayoutParams();
                        linearLayout.height = imageHeight;
                        linearLayout.width = imageWidth;
                        holder.image.setLayoutParams(linearLayout);
                    } else {
                        holder.image.setVisibility(View.GONE);
                    }
                    if (notify.avatar != null) {
                        holder.message.setText(notify.avatar);
                    } else {
                        holder.message.setText("");
                    }
                    // View-more is always hidden here and never gets a tag or listener, so only
                    // the root row reacts to clicks.
                    holder.viewMore.setVisibility(View.GONE);
                    holder.root.setTag(Integer.valueOf(i));
                    // A new listener is created on every bind. It still reads the position from
                    // the tag rather than capturing it, and checks it against the current size of
                    // items.
                    holder.root.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int i = (Integer) v.getTag();
                            if (items != null && items.size() > i) {
                                NewsItem item = items.get(i);
                                if (item != null) {
                                    if (item.data == null || !(item.data instanceof GiftRecord))
                                        return;
                                    GiftRecord notify = (GiftRecord) item.data;
                                    // count selects the destination: 4 opens the shop page from
                                    // KK_SHOP_VIP_URL with the shop title, 17 opens the nobility
                                    // shop, and other values open nothing.
                                    if (notify.count == 4) { // vip
                                        new JumpBuilder()
                                                .setContext(context)
                                                .setUrl(ServerUrl.KK_SHOP_VIP_URL.getUrl())
                                                .setTitle(context.getString(R.string.kk_kktv_shop_title)).start();
                                    } else if (notify.count == 17) {    // nobility
                                        CommonUtil.openNobilityShop(context);
                                    }
                                    // Setting type to 0 and notifying makes the rebind hide the
                                    // read flag.
                                    if (notify.type == 1) {
                                        notify.type = 0;
                                        NewsNotifyAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    @Override
    public int getBaseOffset() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Rows are read from items directly, so getItem and getItemId carry no data.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    class NotifyViewHolder {
        View root;
        View viewMore;
        TextView title;
        ImageView readFlag;
        TextView time;
        ImageView image;
        TextView message;
    }
}
