/*
 * Shows a full-screen popup holding a grid of channels. It slides its content panel in and out
 * with a scroll animator and a fade animator, and reports the chosen channel id and position to a
 * listener. The constructor inflates the layout, then init wires the grid, the adapter, the back
 * key and tap-to-close. Channels come from the home config manager at setup and can be replaced
 * later through setChannels. Every close request goes through the overridden dismiss, which only
 * starts the closing animation; the window itself closes in hideNow when that animation ends.
 */
package com.galmeto.kk.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kk.R;
import com.galmeto.kk.main.data.store.ChannelStore;
import com.galmeto.kk.main.homeFrag.HomeConfigManager;
import com.galmeto.kk.main.homeFrag.PopupController;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.struct.StreamInfo;

import java.util.ArrayList;
import java.util.List;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * 更多频道的Pop
 */
public class ChannelMorePopup extends PopupWindow {

	/**
	 * Field initializers run after the PopupWindow constructor returns, so getContentView already
	 * yields the layout inflated in the super call.
	 */
	private View rootView = getContentView() , bottomView;
	
	private GridView channelGrid;
	private Context context;
	private PopupController.OnItemSelectedListener listener;
	private ChannelAdapter channelAdapter;
	private Handler handler;
	private final ChannelStore statsTracker;

	public ChannelMorePopup(Context context, PopupController.OnItemSelectedListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.kk_meshow_channel_more_pop_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.context = context;
		this.listener = listener;
		handler = new Handler();
		statsTracker = new ChannelStore();
		init();
	}

	/**
	 * Called from init, and it must run before any animation, because createAnimators reads the
	 * contentView and bottomView found here.
	 */
	public View setupContent() {
		rootView.setOnClickListener(view -> dismiss());

		contentView = rootView.findViewById(R.id.content_view);
		bottomView = rootView.findViewById(R.id.bottom_view);

		channelGrid = (GridView) rootView.findViewById(R.id.channel_list);
		channelAdapter = new ChannelAdapter(context);
		channelGrid.setAdapter(channelAdapter);
		// getItem returns null outside the list, so such clicks are skipped. A valid click records
		// the id, hands the id and grid position to the listener, then starts the closing
		// animation.
		channelGrid.setOnItemClickListener( (adapterView, view, i, l) -> {
            if (channelAdapter != null) {
                StreamInfo channel = (StreamInfo) channelAdapter.getItem(i);
                if (channel != null && listener != null) {
					statsTracker.recordTab(channel.id + "");
                    listener.onSelected(channel.id, i);
                    dismiss();
                }
            }
        });

		loadChannels();
		return rootView;
	}

	private void init() {


		setupContent();


		setFocusable(true);

		setOnDismissListener( () -> onDismissed() );

		// Style 0 turns off the window's own animation, so only the animators below move the
		// content.
		setAnimationStyle(0);

		// we want to handle touches on our own
		setTouchable(true);
		setOutsideTouchable(false);

		// receding on back key press
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		rootView.setOnKeyListener( (view, i, keyEvent) -> {
		    if (i == KeyEvent.KEYCODE_BACK) {
		        dismiss();
		        return true;
		    }
		    return false;
		});
	}
	
	/**
	 * Rows are the item count divided by four and rounded up, at 64 dp each plus 45 dp. For
	 * example, 10 channels give 3 rows and 3*64+45 = 237 dp, converted to pixels; zero channels
	 * give 45 dp.
	 */
	private void updateScrollRange(){
		if(channelAdapter == null){
			return;
		}
		int row = channelAdapter.getCount() % 4 == 0 ? channelAdapter.getCount() / 4 : channelAdapter.getCount() / 4 + 1;
		scrollRange = CommonUtil.dpToPx((float) (row * 64 + 45));
	}
	
	/**
	 * Set by animateVisibility and read by both listeners. When true, as showAt passes, the
	 * content scrolls from scrollRange to 0, then the bottom view turns translucent black and
	 * fades in. When false, as dismiss passes, the bottom view turns transparent, the content
	 * scrolls from 0 to scrollRange, and the window closes.
	 */
	private boolean dismissing;
	/**
	 * Built on the first animateVisibility call. The update listener reads scrollRange on every
	 * frame, so a later recompute from setChannels still applies.
	 */
	private void createAnimators() {
		updateScrollRange();
		scrollAnimator = ValueAnimator.ofFloat(0, 1);
		scrollAnimator.setDuration(400);
		scrollAnimator.addUpdateListener( animator -> {
			if (dismissing) {
				contentView.setScrollY((int) ((1 - (float) animator.getAnimatedValue()) * scrollRange));
			} else {
				contentView.setScrollY((int) ((float) animator.getAnimatedValue() * scrollRange));
			}
		});
		scrollAnimator.addListener(new Animator.AnimatorListener() {  
            @Override  
            public void onAnimationStart(Animator animation) {  
                if(!dismissing){
                	bottomView.setBackgroundColor(ResourceUtil.getColorRes(R.color.transparent));
                }
            }  
              
            @Override  
            public void onAnimationRepeat(Animator animation) {  
            }  
              
            @Override  
            public void onAnimationEnd(Animator animation) {  
                if(dismissing) { 
                	bottomView.setBackgroundColor(ResourceUtil.getColorRes(R.color.kk_black_30));
                	alphaAnimator.start();
                } else { 
                	hideNow(); 
                }
            }  
              
            @Override  
            public void onAnimationCancel(Animator animation) {  
            }  
        });
		alphaAnimator = ObjectAnimator.ofFloat(bottomView, "alpha", new float[] { 0.0F, 1.0F });
		alphaAnimator.setDuration(200);
	}
	
	private ValueAnimator scrollAnimator; 
	private ObjectAnimator alphaAnimator;
	private View contentView;
	private int scrollRange;
	
	/**
	 * Animate the Popup of its content view.
	 * @param dismiss Wether to show (anim_in) or dismiss(anim_out) it.
	 */
	public void animateVisibility(boolean dismiss) {
		if(scrollAnimator == null){
			createAnimators();
		}
		// Any running animation is cancelled before the direction flag changes and the 400 ms
		// scroll restarts.
		scrollAnimator.cancel();
		alphaAnimator.cancel();
		this.dismissing = dismiss;
		scrollAnimator.start();
	}
	
	/**
	 * Hide the Popup immediately without animation.
	 */
	private void hideNow(){
		// Calls PopupWindow's own dismiss, because the overridden dismiss would only start another
		// closing animation.
		super.dismiss();
		if(scrollAnimator != null){
			scrollAnimator.cancel();
			alphaAnimator.cancel();
		}
	}
	
	/**
	 * Runs from the dismiss listener set in init; the body is empty, so a subclass can override
	 * it.
	 */
	public void onDismissed() {
		
	}
	
	/**
	 * Show the Popup in the parent view's window at the offsets given by getXOffset and getYOffset.
	 */
	public void showAt(View parent){
		if(rootView != null){
			showAtLocation(parent, Gravity.NO_GRAVITY, getXOffset(), getYOffset());
			animateVisibility(true);
			RemarkReporter.insertNormalPage(context, "72", "99");
		}
	}
	
	public int getXOffset(){
		return 0;
	}
	
	public int getYOffset(){
		return 0;
	}
	
	@Override
	public void dismiss() {
		// The window actually closes later, in hideNow; the page event is logged at the request.
		animateVisibility(false);
		RemarkReporter.insertNormalPageLogged("72", "98");
	}
	
	private class ChannelAdapter extends BaseAdapter{

		private List<StreamInfo> channels;
		private Context context;
		
		public ChannelAdapter(Context context){
			this.context = context;
			channels = new ArrayList<StreamInfo>();
		}
		
		public void setChannels(List<StreamInfo> channels){
			// A null or empty list is ignored, and the current channels stay on screen.
			if(channels == null || channels.size() == 0){
				return;
			}
			this.channels.clear();
			this.channels.addAll(channels);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			if(position >= 0 && position< channels.size()){
				return channels.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		
		class ViewHolder{
			ImageView icon;
			TextView title;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows carry their ViewHolder in the view tag, so child lookups happen only
			// on first inflation.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_channel_more_pop_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.channel_icon);
				holder.title = (TextView) convertView.findViewById(R.id.channel_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(position < channels.size()){
				StreamInfo channel = channels.get(position);
				// Icon priority is the URL first (label), then a positive resource id (delay), then
				// the default drawable.
				if(!TextUtils.isEmpty(channel.label)) {
					Glide.with(context.getApplicationContext()).load(channel.label).into(holder.icon);
				}
				else if(channel.delay > 0) {
					holder.icon.setImageResource(channel.delay);
				}
				else {
					holder.icon.setImageResource(R.drawable.kk_bind_mobile_phone);
				}
				holder.title.setText(channel.address);
			}
			return convertView;
		}
	}
	
	/**
	 * Posted to the handler made in the constructor, so the update runs on the looper of the
	 * thread that built the popup, and the scroll range is then recomputed. A null list does
	 * nothing.
	 */
	public void setChannels(List<StreamInfo> channels){
		if(channels == null || channelAdapter == null){
			return;
		}
		handler.post( () -> {
            channelAdapter.setChannels(channels);
            updateScrollRange();
        });
	}
	
	/**
	 * Fills the grid at setup with the home config manager's items.
	 */
	private void loadChannels(){
	    if (channelAdapter != null) {
            CloseUtil.ifNotNull(HomeConfigManager.getInstance(), (list) -> {
                channelAdapter.setChannels(list.getItems());
            });
        }
	}
}
