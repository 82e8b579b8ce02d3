/*
 * Pops up a ranked user list plus a row for the current user, loading both from a UserInfoRequest
 * when the popup is shown at the bottom of an anchor view. loadData creates the MessageHandler if
 * needed and posts what codes: 2 shows the loading dialog, 3 shows the empty view and hides the
 * self row, 4 hides loading once rows arrive, and 5 rebuilds the self row. Code 6, scheduled by
 * onDataRequested, restores the fade animation. Visitors send the request without their own user
 * id and get no self row. Item taps reach rankListener.onRefresh with the tapped user's id.
 */
package com.galmeto.meshow.room.represent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.poplayout.BasePopWindow;
import com.galmeto.meshow.room.sns.req.UserInfoRequest;
import com.galmeto.meshow.struct.RepresentUser;

import java.lang.ref.WeakReference;
import java.util.List;

public class RepresentPopup  extends BasePopWindow
  implements RoomCallbacks.StateCallback {

  private RepresentListAdapter adapter;
  private ListView listView;
  private TextView emptyView;

  private FrameLayout selfContainer;

  private MessageHandler handler;
  private List<RepresentUser> rankList;
  private RepresentUser selfInfo;

  private Context context;
  private long userId;

  public LoadingProgressDialog loadingDialog;

  private int width;

  private void addSelfView() {
    // With zero fans and zero shares, the y layout shows only the avatar and name; otherwise the x
    // layout adds the rank, watch, fan and share figures.
    if (selfInfo.fansCount == 0 && selfInfo.shareCount == 0) {
        View v =  LayoutInflater.from(context).inflate(R.layout.kk_represent_self_layout_y, null);
        RoundAngleImageView icon = (RoundAngleImageView) v.findViewById(R.id.avatar);
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(selfInfo.nickname);
        int rsrc;
    		if (selfInfo.gender == 1) {
    			rsrc = ResourceUtil.getDrawableResId("kk_head_avatar_men");
    		} else {
    			rsrc = ResourceUtil.getDrawableResId("kk_head_avatar_women");
    		}
    		if (selfInfo.avatarUrl != null) {
    			Glide.with(context.getApplicationContext()).load(selfInfo.avatarUrl).asBitmap().placeholder(rsrc)
    			.into(icon);	
    		} else {
    			Glide.with(context.getApplicationContext()).load(Integer.valueOf(rsrc)).asBitmap().into(icon);
        }
        selfContainer.addView(v);
    }else {
        View v =  LayoutInflater.from(context).inflate(R.layout.kk_represent_self_layout_x, null);
        RoundAngleImageView icon = (RoundAngleImageView) v.findViewById(R.id.avatar);
        TextView name = (TextView) v.findViewById(R.id.name);
        TextView absorbFansView = (TextView) v.findViewById(R.id.absorb_fans_count);
        TextView shareView = (TextView) v.findViewById(R.id.share_count);
        ImageView anchorIdxView = (ImageView) v.findViewById(R.id.anchor_idx);
        TextView watchNumView = (TextView) v.findViewById(R.id.watch_num);
        TextView txtAnchorView = (TextView) v.findViewById(R.id.txt_anchor);   
        int rsrc;
    		if (selfInfo.gender == 1) {
    			rsrc = ResourceUtil.getDrawableResId("kk_head_avatar_men");
    		} else {
    			rsrc = ResourceUtil.getDrawableResId("kk_head_avatar_women");
    		}
    		if (selfInfo.avatarUrl != null) {
    			Glide.with(context.getApplicationContext()).load(selfInfo.avatarUrl).asBitmap().placeholder(rsrc)
    			.into(icon);	
    		} else {
    			Glide.with(context.getApplicationContext()).load(Integer.valueOf(rsrc)).asBitmap().into(icon);
    		}     
        name.setText(selfInfo.nickname);
        // rank is one-based, so rank - 1 gives the zero-based index that the list adapter also
        // passes: rank 1 asks for index 0.
        int rankIcon = RoomUtils.getRoomWebUrl(selfInfo.rank - 1);
        // A watch count of 0 hides the badge and shows the not-listed text, whatever rank holds.
        if (selfInfo.watchNum != 0) {
    			if (rankIcon != -1) {
    				// Ranks 1 and 2 get the image badge; rank 3 and above show the number as text,
    				// so rank 3 shows "3".
    				if (selfInfo.rank < 3) {
    					anchorIdxView.setVisibility(View.VISIBLE);
    					anchorIdxView.setImageResource(rankIcon);
    					txtAnchorView.setText("");
    				} else {
    					anchorIdxView.setVisibility(View.GONE);
    					txtAnchorView.setText(selfInfo.rank  + "");
    				}
    			}
        } else {
          anchorIdxView.setVisibility(View.GONE);
          txtAnchorView.setText(R.string.kk_not_listed );
        }
        watchNumView.setText(String.valueOf(selfInfo.watchNum));
        absorbFansView.setText(context.getResources().getString(R.string.kk_absorb_fans_count)
        		+ selfInfo.fansCount + context.getResources().getString(R.string.kk_person));
        shareView.setText(context.getResources().getString(R.string.kk_share_count)
        		+ selfInfo.shareCount + context.getResources().getString(R.string.kk_time));
        selfContainer.addView(v);
    }     
  }

	/**
	 * Gets the tapped user's id through onRefresh; while it is null, taps do nothing.
	 */
	private RoomCallbacks.OnUserSelectListener rankListener;

	/**
	 * Loading starts as soon as the window is shown, and width records the anchor's width after
	 * that.
	 */
	@Override
	public void showAtBottom(View anchorView) {
		super.showAtBottom(anchorView);
		loadData();
		width = anchorView.getWidth();
		onPopupReady();
	}

	private void onPopupReady() {
	}

  public void loadData() {
    // The handler is created on the thread that first calls loadData and delivers on that thread's
    // Looper; later calls reuse it.
    if (handler == null) {
      handler = new MessageHandler(this);
    }         
    if (CommonUtil.getNetworkType(context) == 0) {
      Message noNetworkMsg = handler.obtainMessage();
      noNetworkMsg.arg1 = R.string.kk_error_no_network;
      if (handler != null)
        handler.sendMessage(noNetworkMsg);
    } else {
    	// Message 2 hides the empty view and shows the loading dialog before the request goes out.
    	handler.sendEmptyMessage(2);
      // Signed-in users pass their own id so that the response can carry selfInfo; visitors use
      // the request without it.
      if (!AppSettings.getInstance().isVisitor()) {
        TaskQueue.getInstance().add(
        		new UserInfoRequest(context, userId, AppSettings.getInstance().getUserId(), response -> {

			rankList = response.getRankList();
			selfInfo = response.selfInfo;
               // Message 5 is posted before the list is checked, so with an empty list message 3
               // follows it and hides the self row that 5 just built.
               if (selfInfo != null) {
               	 handler.sendEmptyMessage(5);
               }
			if (rankList != null && rankList.size() > 0) {
				handler.sendEmptyMessage(4);                  
					// The adapter shows at most eight of these rows; selection 0 scrolls back to
					// the top.
					adapter.setData(rankList);
					listView.setSelection(0);
					adapter.setOnItemClickListener(id -> {
						if (rankListener != null) rankListener.onRefresh(id);
					});
				} else {
				handler.sendEmptyMessage(3);
			}
		}));
		} else {
			TaskQueue.getInstance().add(
		    		new UserInfoRequest(context, userId, response -> {

					rankList = response.getRankList();
				if (rankList != null && rankList.size() > 0) {
					handler.sendEmptyMessage(4);                  
						adapter.setData(rankList);
						listView.setSelection(0);
						adapter.setOnItemClickListener(id -> {
							if (rankListener != null) rankListener.onRefresh(id);
						});
					} else {
					handler.sendEmptyMessage(3);
				}
			}));
		}
	}
}

	/**
	 * Calls within 400ms collapse into one, because each call removes the pending 6 before
	 * scheduling a new one. Before the first loadData the handler is null, and the call does
	 * nothing.
	 */
	@Override
	public void onDataRequested() {
		if(null != handler) {
			handler.removeMessages(6);
			handler.sendEmptyMessageDelayed(6,400);
		}
	}

	@Override
	public void showRankWindow() {
		// Clears the animation style so that update applies without a fade; a later
		// onDataRequested restores AnimationRightFade.
		setAnimationStyle(0);
		update();
	}

	private static class MessageHandler extends Handler {

		private WeakReference<RepresentPopup> owner;

		MessageHandler(RepresentPopup popup) {
			owner = new WeakReference<>(popup);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages for a collected popup are dropped.
			RepresentPopup presenter = owner.get();
			if (presenter == null)
				return;
			switch (msg.what) {
			case 2:
				presenter.emptyView.setVisibility(View.GONE);
				presenter.showLoading(0);
				break;
			case 3:
				presenter.emptyView.setVisibility(View.VISIBLE);
				presenter.selfContainer.setVisibility(View.GONE);
				presenter.dismissLoading();
				break;
			case 4:
				presenter.emptyView.setVisibility(View.GONE);
				presenter.dismissLoading();
				break;
      case 5:
        presenter.selfContainer.setVisibility(View.VISIBLE);
        // Old self views are removed first so that repeated loads do not stack rows.
        presenter.selfContainer.removeAllViews();
        presenter.addSelfView();
        break;
			  case 6:
			  	presenter.setAnimationStyle(R.style.AnimationRightFade);
			  	presenter.update();
			  	break;
			}
		}
	}

	public void showLoading(int id) {
		// One dialog is created lazily and reused; later calls only reset its message and show it
		// again.
		if (loadingDialog == null)
			loadingDialog = new LoadingProgressDialog(context);
		if (id == 0) {
			loadingDialog.setMessage(context.getString(R.string.kk_loading));
		} else {
			loadingDialog.setMessage(context.getString(id));
		}
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	protected RepresentPopup() {
		super(null);
	}
}
