/*
 * Lists NewsUserInfo entries in pages of ten. Each row shows a gender-based default avatar, a
 * nickname coloured ahead of its info text, a relative time, an optional note and an inset
 * divider. The source value given to the constructor picks the remark codes used on click and the
 * request code used after removals. removeByRoomId and removeByAnchorId drop every matching row.
 * When the head row was among those removed, they build a MsgSheet from the new head row and send
 * it through RequestDispatcher.
 */
package com.galmeto.kk.news;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.struct.UserDetail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.image.ImageFetcher;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.struct.NewsUserInfo;

import java.util.ArrayList;
import java.util.List;

public class NewsUserAdapter extends LoadMoreAdapter<NewsItem> {
	/**
	 * Compared only against 3. That case selects insertDynamicRemark on click and request code
	 * 2006; any other value selects insertNormalPage and 12006.
	 */
	private int source = -1;

	private ImageFetcher imageLoader;

	/**
	 * The UserDetail exists only to carry the user's roomId into the dynamic remark. Both remark
	 * paths run on every click, before the unread flag is cleared and the list refreshed.
	 */
	private View.OnClickListener itemClickListener = v -> {
        int position = (Integer) v.getTag();
        if (NewsUserAdapter.this.items != null && NewsUserAdapter.this.items.size() > position) {
            NewsItem item = NewsUserAdapter.this.items.get(position);
            if (item != null) {
                if (item.data == null || !(item.data instanceof NewsUserInfo)) {
                    return;
                }
                NewsUserInfo user = (NewsUserInfo) item.data;
                UserDetail userDetail = new UserDetail();
                userDetail.roomId = user.roomId;
                if (source == 3) {
                    RemarkReporter.insertDynamicRemark(context,
                            "80", "14102", userDetail.roomId);
                } else {
                    RemarkReporter.insertNormalPage(context,
                            "80", "14202");
                }

                if (user.unread == 1) {
                    user.unread = 0;
                    NewsUserAdapter.this.notifyDataSetChanged();
                }
            }
        }
    };

	public NewsUserAdapter(Context context, int source) {
		super(context);
		this.source = source;

		// The loader is sized to 44 dp, matching the avatar images it fills.
		imageLoader = new ImageFetcher(context, CommonUtil.dpToPx(
				context, 44.0F));
		imageLoader.setImageFadeIn(false);
	}

	@Override
	public int getItemViewType(int position) {
		int type = super.getItemViewType(position);
		if (type == -1)
			type = items.get(position).type;
		return type;
	}

	@Override
	protected boolean hasMoreItems(List<NewsItem> items, int i) {
		return items.size() >= getPageSize() && items.size() <= i;
	}

	@Override
	public int getLoadMoreViewType() {
		return 1;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		View redView = super.getView(i, view, viewgroup);
		if (redView != null) {
			view = redView;
		} else {
			int type = getItemViewType(i);
			UserViewHolder holder;
			if (view == null) {
				holder = new UserViewHolder();

				if (type == 0) {
					// Uses the inherited inflater, unlike the other news adapters, which create
					// one from context.
					view = inflater.inflate(R.layout.kk_news_user_item, viewgroup, false);
					holder.root = (RelativeLayout) view.findViewById(R.id.news_user_item_root);
					holder.avatar = (CircleImageView) view.findViewById(R.id.news_head);
					holder.vipBadge = (ImageView) view.findViewById(R.id.news_readflag);
					holder.nickname = (TextView) view.findViewById(R.id.news_name);
					holder.location = (TextView) view.findViewById(R.id.news_msgtime);
					holder.note = (TextView) view.findViewById(R.id.news_message);
					holder.divider = (ImageView) view.findViewById(R.id.div);
					view.setTag(holder);
                }
			} else {
				holder = (UserViewHolder) view.getTag();
			}
			NewsItem item = items.get(i);
			if (type == 0) {
				NewsUserInfo user = (NewsUserInfo) item.data;
				// A null payload returns the row as it is, without binding the remaining fields.
				if (user != null) {
					holder.root.setTag(Integer.valueOf(i));
					holder.root.setOnClickListener(itemClickListener);
				} else {
					return view;
				}
				// Gender 1 picks the male default and 0 the female default; any other value keeps
				// the neutral one.
				int headImgRcId= R.drawable.kk_head_avatar_nosex;
				if (user.gender == 1) {
					headImgRcId= R.drawable.kk_head_avatar_men;
				} else if (user.gender == 0) {
					headImgRcId= R.drawable.kk_head_avatar_women;
				}
				//处理默认头像
				imageLoader.setLoadingImage(headImgRcId);
				if (user.avatarUrl != null) {
					imageLoader.loadImageWithPlaceholder(user.avatarUrl, headImgRcId, holder.avatar);
				} else {
					holder.avatar.setImageResource(headImgRcId);
				}
				if (user.unread == 1) {
					holder.vipBadge.setVisibility(View.VISIBLE);
				} else {
					holder.vipBadge.setVisibility(View.INVISIBLE);
				}
				String nickname = user.nickname;
				String info = user.info;
				// If either part is empty the text is blanked. Otherwise only the nickname is
				// coloured: "Ann" plus "joined" becomes "Ann joined" with characters 0 to 3 in
				// kk_ffb300.
				if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(info)) {
					holder.nickname
							.setText("");
				} else {

					SpannableStringBuilder style = new SpannableStringBuilder(
							nickname + " " + info);
					style.setSpan(new ForegroundColorSpan(context.getResources()
							.getColor(R.color.kk_ffb300)), 0, nickname.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.nickname.setText(style);
				}
				// The view held as location receives the formatted time, not a place.
				String location = RoomUtils.formatRelativeTime(context, user.time);
				holder.location.setText(location);
				String note = user.note;
				// INVISIBLE keeps the note's space in the layout when it is empty.
				if (!TextUtils.isEmpty(note)) {
					holder.note.setVisibility(View.VISIBLE);
					holder.note.setText(note);
				} else {
					holder.note.setVisibility(View.INVISIBLE);
				}
				// The divider is inset 74 dp except on the last row, where it spans the full
				// width. It is reassigned on every bind because rows are recycled.
				RelativeLayout.LayoutParams linearLayout = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
				linearLayout.leftMargin = CommonUtil.dpToPx(context, 74.0F);
				if (i == items.size() - 1) {
					try {
						linearLayout.leftMargin = 0;
					} catch (Exception e) {
					}
				}
				holder.divider.setLayoutParams(linearLayout);
			}
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * A roomId of 0 is ignored. Matches are collected first and removed in one removeAll after the
	 * loop, so the list is not changed while it is indexed. For example, with rooms [5, 7, 5] and
	 * roomId 5, both 5s go, the head was hit, and the row for room 7 becomes the source of the
	 * MsgSheet. If nothing remains, no request is sent.
	 */
	public void removeByRoomId(long roomId) {
		if (roomId == 0) {
			return;
		}
		boolean hitRemove = false;
		boolean hitFirst = false;
		List<NewsItem> itemHoldList = new ArrayList<>();
        if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i ++) {
				if (items.get(i).data != null && items.get(i).data instanceof NewsUserInfo) {
					NewsUserInfo user = (NewsUserInfo) items.get(i).data;
					if (user != null && user.roomId == roomId) {
						itemHoldList.add(items.get(i));
						if (i == 0) {
							hitFirst = true;
							hitRemove = true;
						} else {
							hitRemove = true;
						}
					}
				}
			}
			if (hitRemove) {
				items.removeAll(itemHoldList);
				notifyDataSetChanged();
			}
		}
		if (hitFirst) {
			if (items != null && items.size() > 0) {
				if (items.get(0).data != null && items.get(0).data instanceof NewsUserInfo) {
					NewsUserInfo user = (NewsUserInfo) items.get(0).data;
					// The content joins nickname and info with no space, unlike the displayed
					// text, and status carries the unread flag.
					MsgSheet msgSheet = new MsgSheet();
					msgSheet.seqNo = user.id;
					msgSheet.timestamp = user.time;
					msgSheet.type = source;
					// msgId holds the current user's own id from CommonSetting, not a message id.
					msgSheet.msgId = CommonSetting.getInstance().getSelfId();
					msgSheet.startTime = user.startTime;
					msgSheet.content = user.nickname + user.info;
					msgSheet.status = user.unread;
					msgSheet.title = user.title;
					int access = 2006;
					if (source == 3) {
						access = 2006;
					} else {
						access = 12006;
					}
					// The request's arguments are the constant 16 followed by the built sheet.
					RequestDispatcher.getInstance().sendRequest(access, new Object[]{16, msgSheet});
				}
			}
		}
	}

	/**
	 * Same flow as removeByRoomId, but rows match on anchorId, and an anchorId of 0 is ignored.
	 */
	public void removeByAnchorId(long anchorId) {
		if (anchorId == 0) {
			return;
		}
		boolean hitRemove = false;
		boolean hitFirst = false;
		List<NewsItem> itemHoldList = new ArrayList<>();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i ++) {
				if (items.get(i).data != null && items.get(i).data instanceof NewsUserInfo) {
					NewsUserInfo user = (NewsUserInfo) items.get(i).data;
					if (user != null && user.anchorId == anchorId) {
						itemHoldList.add(items.get(i));
						if (i == 0) {
							hitFirst = true;
							hitRemove = true;
						} else {
							hitRemove = true;
						}
					}
				}
			}
			if (hitRemove) {
				items.removeAll(itemHoldList);
				notifyDataSetChanged();
			}
		}
		if (hitFirst) {
			if (items != null && items.size() > 0) {
				if (items.get(0).data != null && items.get(0).data instanceof NewsUserInfo) {
					NewsUserInfo user = (NewsUserInfo) items.get(0).data;
					MsgSheet msgSheet = new MsgSheet();
					msgSheet.seqNo = user.id;
					msgSheet.timestamp = user.time;
					msgSheet.type = source;
					msgSheet.msgId = CommonSetting.getInstance().getSelfId();
					msgSheet.startTime = user.startTime;
					msgSheet.content = user.nickname + user.info;
					msgSheet.status = user.unread;
					msgSheet.title = user.title;
					int access = 2006;
					if (source == 3) {
						access = 2006;
					} else {
						access = 12006;
					}
					RequestDispatcher.getInstance().sendRequest(access, new Object[]{16, msgSheet});
				}
			}
		}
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
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	class UserViewHolder {
	 	RelativeLayout root;
        CircleImageView avatar;
        ImageView vipBadge;
        TextView nickname;
        TextView location;
        TextView note;
        ImageView divider;
	}
}
