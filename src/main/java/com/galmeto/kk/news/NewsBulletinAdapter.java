/*
 * Shows bulletin items as a paged load-more list of ten per page. getView first lets
 * LoadMoreAdapter supply a row; only when it returns null is a type-0 bulletin row inflated or
 * recycled and bound. Each bound row stores its position as a tag on its root and view-more views.
 * One shared click listener reads that tag back, opens the bulletin URL with share extras, records
 * a remark and clears the unread flag. Image dimensions are computed once in the constructor and
 * applied to each bound image.
 */
package com.galmeto.kk.news;

import android.content.Context;
import android.text.TextUtils;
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
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.image.ImageFetcher;
import com.galmeto.kkcommon.util.image.ImageWorker;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.struct.BulletinInfo;

import java.util.List;

public class NewsBulletinAdapter extends LoadMoreAdapter<NewsItem> {
	private int imageWidth = 0;
	private int imageHeight = 0;

	/**
	 * Position comes from the tag set during binding; a position past the end of items is ignored.
	 * The unread flag is cleared even when the bulletin has no URL.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = ((Integer) v.getTag()).intValue();
			if (items != null && items.size() > position) {
				NewsItem item = items.get(position);
				if (item != null) {
					if (item.data == null || !(item.data instanceof BulletinInfo))
						return;
					final BulletinInfo bulletin = (BulletinInfo) item.data;
					if (!TextUtils.isEmpty(bulletin.url)) {
						new JumpBuilder()
								.setContext(context)
								.setUrl(bulletin.url)
								.setTitle(context.getString(R.string.kk_news_bulletin))
								.setEnterFrom(CommonUtil.buildChannelUrl(null, "Message.Bulletin"))
								.setIntentBuilder(intent -> {
                                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareTitle", bulletin.title);
                                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", bulletin.content);
                                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", bulletin.imageUrl);
                                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", bulletin.url);
                                    intent.putExtra("enterFrom", CommonUtil.buildChannelUrl(null, "Message.Bulletin"));

                                    return null;
                                })
								.start();
						// The remark is recorded only after a jump was started, so clicks on
						// bulletins without a URL leave no report.
						RemarkReporter.insertActivityRemark(context,
								"143",
								"14302",
								(int) bulletin.id, bulletin.url);
					}
					// Changing the flag and then notifying causes the row to rebind with its read
					// flag hidden.
					if (bulletin.unread == 1) {
						bulletin.unread = 0;
						NewsBulletinAdapter.this.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private ImageWorker imageLoader;

	public NewsBulletinAdapter(Context context) {
		super(context);

        // Width is the screen's short side minus 20 dp in pixels, and height keeps a 600:230
        // ratio. For example, with a short side of 1080 and density 3, width is 1020 and height is
        // 1020*230/600 = 391 after integer division.
        imageWidth = (int) (AppEnvironment.screenMinSide
                - 20.0F * AppEnvironment.screenDensity);
        imageHeight = imageWidth * 230 / 600;
		imageLoader = new ImageFetcher(context, imageWidth, imageHeight);
		imageLoader.setLoadingImage(R.drawable.kk_match_default_bg);
		imageLoader.setImageFadeIn(false);
	}

	@Override
	public int getItemViewType(int position) {
		// Items supply their own type only when the base class answers -1 for the position.
		int type = super.getItemViewType(position);
		if (type == -1)
			type = items.get(position).type;
		return type;
	}

	@Override
	protected boolean hasMoreItems(List<NewsItem> items, int i) {
		// True only when at least a full page is loaded and the list size is no more than i; with
		// 10 items, i = 10 gives true and i = 9 gives false.
		return items.size() >= getPageSize() && items.size() <= i;
	}

	@Override
	public int getLoadMoreViewType() {
		// Together with getViewTypeCount returning 2, this fixes the types to 0 for bulletins and
		// 1 for the load-more row.
		return 1;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		View redView = super.getView(i, view, viewgroup);
		if (redView != null) {
			view = redView;
		} else {
			int type = getItemViewType(i);
			BulletinViewHolder holder;
			// A holder is filled only for type 0; a recycled view is assumed to carry such a
			// holder as its tag.
			if (view == null) {
				holder = new BulletinViewHolder();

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
				holder = (BulletinViewHolder) view.getTag();
			}
			NewsItem item = items.get(i);
			if (type == 0) {
				BulletinInfo bulletin = (BulletinInfo) item.data;
				if (bulletin != null) {
					holder.title.setText(bulletin.title);
					if (bulletin.unread == 1) {
						holder.readFlag.setVisibility(View.VISIBLE);
					} else {
						holder.readFlag.setVisibility(View.INVISIBLE);
					}
					String posttime = RoomUtils.formatRelativeTime(context, bulletin.time);
					holder.time.setText(posttime);
					// The image is shown only when a URL exists, and its LayoutParams are reset to
					// the computed size on every bind; the cast requires the image's parent to be
					// a LinearLayout.
					if (bulletin.imageUrl != null) {
						String image = bulletin.imageUrl;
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
					if (bulletin.content != null) {
						holder.message.setText(bulletin.content);
					} else {
						holder.message.setText("");
					}
					if (TextUtils.isEmpty(bulletin.url)) {
						holder.viewMore.setVisibility(View.GONE);
					} else {
						holder.viewMore.setVisibility(View.VISIBLE);
					}
					// These tags are what itemClickListener reads to find the bulletin.
					holder.root.setTag(Integer.valueOf(i));
					holder.viewMore.setTag(Integer.valueOf(i));
					holder.root.setOnClickListener(itemClickListener);
					holder.viewMore.setOnClickListener(itemClickListener);
				} else {
					// Listeners are removed for a null payload so that a recycled row does not act
					// on a stale position.
					holder.root.setOnClickListener(null);
					holder.viewMore.setOnClickListener(null);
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

	/**
	 * Rows are read straight from items, so getItem and getItemId carry no data.
	 */
	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	class BulletinViewHolder {
		View root;
		View viewMore;
		TextView title;
		ImageView readFlag;
		TextView time;
		ImageView image;
		TextView message;
    }
}
