/*
 * Shows a room's menu items or games as swipeable pages of eight grid cells, with a row of page
 * dots below them. Mode 1 shows the menu pager and mode 2 the game pager; 0 means neither has been
 * chosen since construction or release(), and each mode keeps its own remembered page. setMenuList
 * and setGameList store data and refresh a pager only while their mode is showing, while showMenu
 * and showGame switch mode and call updatePager, which creates that mode's MenusPagerAdapter on
 * first use and rebuilds the dots. Each page is a GridView whose adapter takes its eight items
 * from the shared list with subList.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks.MenuListener;
import com.galmeto.meshow.room.UI.vert.mgr.RoomMenuManager.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class VertMorePopScroller extends RelativeLayout {
	private final String tag = VertMorePopScroller.class.getSimpleName(); 
	
	private Context context;
	/**
	 * 1 means menus, 2 means games and 0 means neither; it is set by showMenuPage, showGamePage
	 * and release().
	 */
	private int mode;
	
	/**
	 * Holds only the visible items, built by filterMenuList; the grid adapters hold subList views
	 * of this list.
	 */
	private List<MenuItem> menuList;
	/**
	 * Holds the caller's list as given, without copying it.
	 */
	private List<RoomGameInfo> gameList;
	private MenusPagerAdapter menuAdapter;
	private MenusPagerAdapter gameAdapter;
	private RoomCallbacks.MenuListener listener;
	/**
	 * menuPage and gamePage are kept apart, so switching modes returns to the page each mode last
	 * showed.
	 */
	private int menuPage;
	private int gamePage;
	
	private ViewPager menuScroller;
	private ViewPager gameScroller;
	private LinearLayout idxLayout;
	private TextView emptyView;
	
	/**
	 * Moves the selected dot from the stored page to desIdx and records desIdx for the current
	 * mode. For example, with 3 dots and the stored page at 0, selecting page 2 turns dot 0 normal
	 * and dot 2 selected, and stores 2.
	 */
	private void updateIdxSelection(int desIdx) {
		int curIdx = getCurPagePosition();
		if(desIdx != curIdx) {
			int idxLayoutSize = idxLayout.getChildCount();
			// When either index is past the last dot, nothing is redrawn and the sizes are only
			// logged; the new position is still stored below.
			if(desIdx < idxLayoutSize && curIdx < idxLayoutSize) {
				ImageView curIdxView = 
						(ImageView) idxLayout.getChildAt(curIdx);
				ImageView desIdxView = 
						(ImageView) idxLayout.getChildAt(desIdx);
				curIdxView.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
				desIdxView.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
			} else {
				Logger.error(tag, "idxLayoutSize:" + idxLayoutSize);
				Logger.error(tag, "desIdx:" + desIdx);
				Logger.error(tag, "curIdx:" + curIdx);
			}
			setCurPagePosition(desIdx);
		}
	}
	
	public VertMorePopScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Logger.debug(tag, "VertMorePopScroller3");
		this.context = context;
		
	}
	
	public VertMorePopScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.debug(tag, "VertMorePopScroller2");
		this.context = context;
	}
	
	public VertMorePopScroller(Context context) {
		super(context);
		Logger.debug(tag, "VertMorePopScroller1");
	}
	
	/**
	 * Mode 1 reads menuPage; any other mode, including 0, reads gamePage. setCurPagePosition
	 * writes to the same field.
	 */
	private int getCurPagePosition() {
		return mode == 1 ? menuPage : gamePage;
	}
	
	private void setCurPagePosition(int pos) {
		if(mode == 1) {
			menuPage = pos;
		} else {
			gamePage = pos;
		}
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.debug(tag, "onFinishInflate");
		
		// The views are found here, so this must have run before showMenu, showGame, setMenuList
		// or setGameList update the empty view or the dots.
		idxLayout = (LinearLayout) findViewById(R.id.idx_layout);
		menuScroller = (ViewPager) findViewById(R.id.menu_scroller);
		gameScroller = (ViewPager) findViewById(R.id.game_scroller);
		emptyView = (TextView) findViewById(R.id.empty);
		
		menuScroller.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int idx, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int idx) {
				// Both pagers drive the same dot row; updateIdxSelection uses the current mode's
				// page, which matches because only one pager is visible at a time.
				updateIdxSelection(idx);
			}
			
		});
		
		gameScroller.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int idx, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int idx) {
				updateIdxSelection(idx);
			}
			
		});
	}
	
	/**
	 * Adapters created later in updatePager take this listener. An existing game pager adapter is
	 * updated too, and uses it for pages it inflates afterwards.
	 */
	public void setListener(RoomCallbacks.MenuListener l) {
		this.listener = l;
		if(this.gameAdapter != null) {
			this.gameAdapter.setListener(l);
		}
	}
	
	private void showMenuPage() {
		mode = 1;
		// Before inflation the pagers are null, so only the mode changes.
		if(menuScroller != null) {
			menuScroller.setVisibility(VISIBLE);
			gameScroller.setVisibility(GONE);
			emptyView.setVisibility(menuList == null || menuList.isEmpty() ? VISIBLE : GONE);
		}
	}
	
	private void showGamePage(List<RoomGameInfo> gameInfos) {
		mode = 2;
		if(menuScroller != null) {
			gameScroller.setVisibility(VISIBLE);
			menuScroller.setVisibility(GONE);
			emptyView.setVisibility(gameInfos == null || gameInfos.isEmpty() ? VISIBLE : GONE);
		}
	}
	
	/**
	 * This acts only on a mode change, and passes reset false so the remembered menu page is kept
	 * while it still fits the page count.
	 */
	public void showMenu() {
		if(mode != 1) {
			showMenuPage();
			updatePager(menuList == null ? 0 : menuList.size() , false);
		}
	}
	
	public void showGame() {
		if(mode != 2) {
			showGamePage(gameList);
			updatePager(gameList == null ? 0 : gameList.size(), false);
		}
	}
	
	/**
	 * The list is filtered first. The pager and empty view refresh only in menu mode; otherwise
	 * the new data waits until showMenu.
	 */
	public void setMenuList(List<MenuItem> list, boolean reset) {
		filterMenuList(list);
		if(mode == 1) {
			emptyView.setVisibility(menuList == null || menuList.isEmpty() ? VISIBLE : GONE);
			updatePager(menuList == null ? 0 : menuList.size() , reset);
		}
		// Re-slicing is needed because filterMenuList clears and refills the same ArrayList, and
		// subList views taken before that change cannot be used afterwards.
		if(menuAdapter != null) {
			menuAdapter.setMenus(menuList);
		}
	}
	
	public void setGameList(List<RoomGameInfo> gameInfos, boolean reset) {
		gameList = gameInfos;
		if(mode == 2) {
			if (emptyView != null) {
				// 0 is View.VISIBLE, so an empty or null game list shows the empty view.
				emptyView.setVisibility(gameInfos == null || gameInfos.isEmpty() ? 0 : GONE);
			}
			updatePager(gameList == null ? 0 : gameList.size(), reset);
		}
		if(gameAdapter != null) {
			gameAdapter.setGames(gameList);
		}
	}
	
	/**
	 * A null or empty input sets menuList to null. Otherwise the existing list is reused, and only
	 * items with visible set are kept. When every item is hidden, menuList ends up empty rather
	 * than null, and the isEmpty checks still show the empty view.
	 */
	private void filterMenuList(List<MenuItem> menuList) {
		if(menuList == null || menuList.isEmpty()) {
			this.menuList = null;
			return;
		}
		if(this.menuList == null) {
			this.menuList = new ArrayList<MenuItem>();
		} else {
			this.menuList.clear();
		}
		for(MenuItem item : menuList) {
			if(item.visible) {
				this.menuList.add(item);
			}
		}
	}
	
	/**
	 * The pager of the current mode gets its adapter on first use (and again after release). The
	 * page count rounds up, for example 17 items give 3 pages and 16 give 2.
	 */
	private void updatePager(int size, boolean reset) {
		PagerAdapter pa = null;
		if(mode == 1) {
			// The pager is null only before inflation; then no adapter is made, pa stays null and
			// the whole update is skipped.
			if(menuAdapter == null && menuScroller != null) {
				menuAdapter = new MenusPagerAdapter(context, mode, listener, menuList, null);
				menuScroller.setAdapter(menuAdapter);
			}
			pa = menuAdapter;
		} else {
			if(gameAdapter == null && gameScroller != null) {
				gameAdapter = new MenusPagerAdapter(context, mode, listener, null, gameList);
				gameScroller.setAdapter(gameAdapter);
			}
			pa = gameAdapter;
		}
		if(pa != null) {
			Logger.debug(tag, "menuSize=" + size);
			int viewSize = 0;
			// A size of 0 gives 0 pages; resetIdxLayout(0) then removes every dot.
			if(size%8 == 0) {
				viewSize = size/8;
			} else {
				viewSize = size/8 + 1;
			}
			Logger.debug(tag, "pageCount=" + viewSize); 
			
			if (mode == 1) {
				menuAdapter.setPageCount(viewSize);
			}else {
				gameAdapter.setPageCount(viewSize);
			}
			
			// The count is published before setCurrentItem, so the pager checks the position
			// against the new page count.
			pa.notifyDataSetChanged();
			// Without reset, the stored page is kept unless it no longer exists. For example, if
			// the stored page is 2 and the list shrinks to 2 pages, 2 >= 2, so it goes back to 0.
			if(reset) {
				setCurPagePosition(0);
			} else {
				if(getCurPagePosition() >= viewSize) {
					setCurPagePosition(0);
				}
			}
			
			// Each refresh moves the gift animation switch state from 1 to 2 while gift animation
			// is enabled; any other state is left as it is.
			if(AppConfig.getInstance().getGiftAnimSwitchState() == 1 && AppConfig.getInstance().isGiftAnimEnabled()){
				AppConfig.getInstance().setGiftAnimSwitchState(2);
			}
			
			if (mode == 1) {
				menuScroller.setCurrentItem(getCurPagePosition());
			}else {
				gameScroller.setCurrentItem(getCurPagePosition());
			}
			// The dots are rebuilt after the position is settled, so the highlighted dot matches
			// the page shown.
			resetIdxLayout(viewSize);
		}
	}
	
	/**
	 * Adapters are detached before they are released, so the pagers stop asking them for pages.
	 * Mode is reset to 0, so a later showMenu() or showGame() shows its pager again.
	 */
	public void release() {
		
		if (menuScroller != null) {
			menuScroller.setAdapter(null);
			if(menuAdapter != null) {
				menuAdapter.release();
				menuAdapter = null;
			}
			menuScroller.removeAllViews();
		}
		
		if (gameScroller != null) {
			gameScroller.setAdapter(null);
			if(gameAdapter != null) {
				gameAdapter.release();
				gameAdapter = null;
			}
			gameScroller.removeAllViews();
		}
		
		// The filtered list object is kept for filterMenuList to reuse; the caller's game list is
		// only dropped, not cleared.
		if(menuList != null) {
			menuList.clear();
		}
		
		if(gameList != null){
			gameList = null;
		}
		
		// With mode back at 0, neither mode counts as showing, so the next showMenu or showGame
		// runs in full.
		menuPage = 0;
		gamePage = 0;
		mode = 0;
	}
	
	/**
	 * Makes the dot row match desPageCount and highlights the current mode's page.
	 */
	private void resetIdxLayout(int desPageCount) {
		int size = idxLayout.getChildCount();
		Logger.debug(tag, "reSetIdxLayout:" + size + "->" + desPageCount);
		// With one page the dots are hidden; INVISIBLE keeps their space, so the grid does not
		// shift.
		if(desPageCount == 1) {
			idxLayout.setVisibility(View.INVISIBLE);
		} else {
			idxLayout.setVisibility(View.VISIBLE);
			// This branch grows the row and also recolors it when the counts match. For example,
			// going from 2 dots to 4 pages reuses dots 0 and 1 and adds dots 2 and 3.
			if (desPageCount >= size) {
				for(int i=0; i<desPageCount; i++) {
					ImageView v;
					if(i >= size) {
						v = getIdxLayoutDot();
						idxLayout.addView(v);
					} else {
						v = (ImageView) idxLayout.getChildAt(i);
					}
					if(i == getCurPagePosition()) {
						v.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
					} else {
						v.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
					}
				}
			} else {
				// Surplus dots are removed from the end. For example, going from 5 dots to 3 pages
				// removes the last 2 and then recolors the 3 that remain.
				int deltaCount = size - desPageCount;
				for(int i=deltaCount; i>0; i--) {
					idxLayout.removeViewAt(idxLayout.getChildCount() - 1);
				}
				int pageCount = idxLayout.getChildCount();
				Logger.debug(tag, "now pageCount = " + pageCount);
				for(int j=0; j<pageCount; j++) {
					ImageView v = (ImageView) idxLayout.getChildAt(j);
					if(j == getCurPagePosition()) {
						v.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
					} else {
						v.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
					}
				}
			}
		}
	}
	
	/**
	 * The dot has a 5dp margin on each side, scaled by screen density; the caller sets its image.
	 */
	private ImageView getIdxLayoutDot() {
		ImageView v = new ImageView(context);
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		vParams.setMargins((int) (5 * AppEnvironment.screenDensity), 0, (int) (5 * AppEnvironment.screenDensity), 0);
		v.setLayoutParams(vParams);
		return v;
	}
	
	/**
	 * PagerAdapter
	 */
	private static class MenusPagerAdapter extends PagerAdapter {
		
		private Context context;
		private int pageCount;
		/**
		 * Caches inflated pages by position. instantiateItem reuses them and destroyItem leaves
		 * them in place, so each position is inflated once per adapter.
		 */
		private HashMap<Integer, View> pageViews;
		
		private List<MenuItem> menus;
		private List<RoomGameInfo> games;
		private int mode;
		private MenuListener listener;

		MenusPagerAdapter(Context context, int mode, MenuListener l, List<MenuItem> menus, List<RoomGameInfo> games) {
			this.context = context;
			this.mode = mode;
			this.listener = l;
			this.menus = menus;
			this.games = games;
			pageViews = new HashMap<Integer, View>();
		}
		
		public void setListener(MenuListener l) {
			this.listener = l;
		}
		
		/**
		 * Every cached page's grid adapter is released before the cache is cleared. After this the
		 * adapter has no context and a count of 0, so it is not reused; updatePager creates a new
		 * one.
		 */
		public void release() {
			if(pageViews != null) {
				Set<Entry<Integer, View>> entrys = pageViews.entrySet();
				for(Entry<Integer, View> entry : entrys) {
					GridView gv = (GridView) entry.getValue().findViewById(R.id.pop_more_grid_root);
					if(gv.getAdapter() != null) {
						// Any adapter that is not a MenuGridAdapter is cast to GameGridAdapter;
						// instantiateItem installs only these two types.
						if(gv.getAdapter() instanceof MenuGridAdapter) {
							((MenuGridAdapter) gv.getAdapter()).release();
						} else {
							((GameGridAdapter) gv.getAdapter()).release();
						}
						
					}
				}
				pageViews.clear();
			}
			pageCount = 0;
			context = null;
			if(menus != null) {
				menus = null;
			}
			if(games != null) {
				games = null;
			}
		}
		
		/**
		 * The new list is stored for pages not yet inflated. Each cached menu grid re-slices its
		 * own eight items from it.
		 */
		public void setMenus(List<MenuItem> menus) {
			this.menus = menus;
			if(pageViews != null) {
				Set<Entry<Integer, View>> entrys = pageViews.entrySet();
				for(Entry<Integer, View> entry : entrys) {
					GridView gv = (GridView) entry.getValue().findViewById(R.id.pop_more_grid_root);
					if(gv.getAdapter() != null) {
						if(gv.getAdapter() instanceof MenuGridAdapter) {
							((MenuGridAdapter) gv.getAdapter()).setMenus(menus);
						}
					}
				}
			}
		}
		
		public void setGames(List<RoomGameInfo> list) {
			this.games = list;
			if(pageViews != null) {
				Set<Entry<Integer, View>> entrys = pageViews.entrySet();
				for(Entry<Integer, View> entry : entrys) {
					GridView gv = (GridView) entry.getValue().findViewById(R.id.pop_more_grid_root);
					if(gv.getAdapter() != null) {
						if(gv.getAdapter() instanceof GameGridAdapter) {
							((GameGridAdapter) gv.getAdapter()).setGames(games);
						}
					}
				}
			}
		}
		
		/**
		 * The page count is set from outside by updatePager; it is not worked out from the lists.
		 */
		public void setPageCount(int count) {
			this.pageCount = count;
		}
		
		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Logger.debug("MenusPagerAdapter", "instantiateItem:" + position);
			// A cached page is returned without addView because it never leaves the container.
			// Adding it again would fail, since it already has a parent.
			if(pageViews != null && pageViews.get(position) != null) {
				return pageViews.get(position);
			} else {
				// The page is inflated without a parent and then added by hand, because the
				// pager's container expects the adapter to attach its pages.
				View root = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_more_grid, null);
				GridView gv = (GridView) root.findViewById(R.id.pop_more_grid_root);
				gv.setAdapter(mode == 1 ? 
						new MenuGridAdapter(context, listener, menus, position) : 
						new GameGridAdapter(context, listener, games, position));
				container.addView(root);
				pageViews.put(position, root);
				return root;
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This only logs: the page stays in the container and in pageViews for instantiateItem
			// to reuse.
			Logger.debug("MenusPagerAdapter", "destroyItem:" + position);
		}
		
		
	}
	
	/**
	 * MenuAdapter Item
	 */
	static class GridItemHolder {
		/**
		 * Game cells fill only pic and text, so canReceive and redIcon stay null in their holders.
		 */
		public ImageView pic;
		public ImageView redIcon;
		public TextView text;
		public TextView canReceive;
	}
	
	/**
	 * GridView MenuItem
	 */
	static class MenuGridAdapter extends BaseAdapter {
		private Context context;
		private List<MenuItem> menus;
		/**
		 * Selects which eight-item slice of the shared list this grid shows.
		 */
		private int pageIndex;
		private MenuListener listener;
		
		@Override
		public Object getItem(int position) {
			return getMenu(position);
		}
		
		public MenuGridAdapter(Context context, MenuListener l ,List<MenuItem> menus, int pageIndex) {
			this.context = context;
			this.listener = l;
			this.pageIndex = pageIndex;
			setMenus(menus);
		}
		
		/**
		 * After release, getView cannot inflate or load images, because the context is null.
		 */
		public void release() {
			if(menus != null) {
				menus = null;
			}
			this.context = null;
		}
		
		/**
		 * Takes items [pageIndex*8, min(size, (pageIndex+1)*8)). For example, page 1 of 13 items
		 * gets indices 8 to 12. subList is a view backed by the given list, not a copy.
		 * A page that starts at or past the end of the list gets no items.
		 */
		public void setMenus(List<MenuItem> menus) {
			int startIdx = pageIndex*8;
			int size = menus == null ? 0 : menus.size();
			int endIdx = Math.min(size, (pageIndex + 1)*8);
			Logger.debug("MenuAdapter", "subList = " + startIdx + "->" + endIdx);
			if(endIdx > startIdx) {
				this.menus = menus.subList(startIdx, endIdx);
			} else {
				this.menus = null;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return menus == null ? 0 : menus.size();
		}

		public MenuItem getMenu(int position) {
			// The position must lie within this page's slice; when the page has no slice, this
			// returns null.
			return menus == null ? null : menus.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its holder in the tag, so the views are looked up only when a
			// new cell is inflated.
			if(convertView == null) {
				GridItemHolder holder = new GridItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pop_more_item, null);
				holder.pic = (ImageView) convertView.findViewById(R.id.menu_pic);
				holder.redIcon = (ImageView) convertView.findViewById(R.id.red_icon);
				holder.canReceive = (TextView) convertView.findViewById(R.id.kk_more_can_receive);
				holder.text = (TextView) convertView.findViewById(R.id.menu_txt);
				convertView.setTag(holder);
			}
			final GridItemHolder holder = (GridItemHolder) convertView.getTag();
			final MenuItem item = getMenu(position);
			if(item.useRemoteImage) {
				Glide.with(context.getApplicationContext()).load(item.imageUrl).into(holder.pic);
			} else {
				// Clearing cancels any remote load still pending on a recycled ImageView, so it
				// cannot later overwrite the local icon.
				Glide.clear(holder.pic);
				holder.pic.setImageResource(item.iconRes);
			}
			// The red dot flag controls the canReceive label.
			holder.canReceive.setVisibility(item.showRedDot ? View.VISIBLE : View.GONE);
			
			holder.text.setText(item.title);
			if(menus.get(position).type == 13) {
				// toggles the gift animation switch
				convertView.setOnClickListener(v -> {
					// A null listener allows the toggle; only an explicit refusal shows the toast
					// and leaves the setting unchanged.
					if(listener != null && !listener.isInGameGiftAllowed()) {
						CommonUtil.showToast(R.string.kk_in_game_no_gift_anim);
					} else {
						if (AppConfig.getInstance().isGiftAnimEnabled()) {
							RemarkReporter.insertNormalPage(context, "163", "16309");
							// Request 10101 is sent with 1 when animation is turned off and with 0
							// when it is turned on.
							RequestDispatcher.getInstance().sendRequest(10101, new Integer[]{1});
							AppConfig.getInstance().setGiftAnimEnabled(false);
							// Title and icon are changed on the shared MenuItem, so later rebinds
							// show the new state; the two lines after the branch refresh the
							// visible cell right away.
							item.title = ResourceUtil.getStringRes(R.string.kk_room_gift_anim_off);
							item.iconRes = R.drawable.kk_room_menu_switch_gift_close_anim;
							CommonUtil.showToast(R.string.kk_room_gift_off_tip);
						} else {
							RemarkReporter.insertNormalPage(context, "163", "16308");
							RequestDispatcher.getInstance().sendRequest(10101, new Integer[]{0});
							AppConfig.getInstance().setGiftAnimEnabled(true);
							item.title = ResourceUtil.getStringRes(R.string.kk_room_gift_anim_on);
							item.iconRes = R.drawable.kk_room_menu_switch_gift_anim;
							CommonUtil.showToast(R.string.kk_room_gift_on_tip);
						}
						holder.text.setText(item.title);
						holder.pic.setImageResource(item.iconRes);
					}
				});
			} else if(menus.get(position).type == 14) {
				// toggles the gift group send switch
				convertView.setOnClickListener(v -> {

					// The same in-place update as the animation toggle, but with no listener
					// check, report or request.
					if (AppConfig.getInstance().isGiftGroupSendEnabled()) {
						AppConfig.getInstance().setGiftGroupSendEnabled(false);
						item.title = ResourceUtil.getStringRes(R.string.kk_room_gift_group_send_off);
						item.iconRes = R.drawable.kk_room_menu_gift_group_send_close;
						CommonUtil.showToast(R.string.kk_room_gift_group_send_off_toast);
					} else {
						AppConfig.getInstance().setGiftGroupSendEnabled(true);
						item.title = ResourceUtil.getStringRes(R.string.kk_room_gift_group_send_on);
						item.iconRes = R.drawable.kk_room_menu_gift_group_send;
						CommonUtil.showToast(R.string.kk_room_gift_group_send_on_toast);
					}

					holder.text.setText(item.title);
					holder.pic.setImageResource(item.iconRes);
				});
			} else {
				// Every other item uses its own listener, which replaces any toggle listener left
				// on a recycled cell.
				convertView.setOnClickListener(item.listener);
			}
			return convertView;
		}
	}
	
	/**
	 * Game version of MenuGridAdapter, with the same eight-per-page slicing and one click
	 * behaviour for every cell.
	 */
	static class GameGridAdapter extends BaseAdapter {

		private Context context;
		private List<RoomGameInfo> games;
		private int pageIndex;
		public MenuListener listener;

		@Override
		public Object getItem(int position) {
			return getGame(position);
		}

		public GameGridAdapter(Context context, MenuListener l, List<RoomGameInfo> games, int pageIndex) {
			this.context = context;
			this.listener = l;
			this.pageIndex = pageIndex;
			setGames(games);
		}

		/**
		 * Slices the same way as MenuGridAdapter.setMenus. For example, page 0 of 5 games shows
		 * indices 0 to 4, and page 1 of 5 games shows none.
		 */
		public void setGames(List<RoomGameInfo> games) {
			int startIdx = pageIndex*8;
			int size = games == null ? 0 : games.size();
			int endIdx = Math.min(size, (pageIndex + 1)*8);
			Logger.debug("MenuAdapter", "subList = " + startIdx + "->" + endIdx);
			if(endIdx > startIdx) {
				this.games = games.subList(startIdx, endIdx);
			} else {
				this.games = null;
			}
			notifyDataSetChanged();
		}

		public void release() {
			if(games != null) {
				games = null;
			}
			this.context = null;
		}

		@Override
		public int getCount() {
			return games == null ? 0 : games.size();
		}

		public RoomGameInfo getGame(int position) {
			return games == null ? null : games.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				GridItemHolder holder = new GridItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pop_more_item, null);
				holder.pic = (ImageView) convertView.findViewById(R.id.menu_pic);
				holder.text = (TextView) convertView.findViewById(R.id.menu_txt);
				convertView.setTag(holder);
			}
			final GridItemHolder holder = (GridItemHolder) convertView.getTag();
			final RoomGameInfo game = getGame(position);

			Glide.with(context.getApplicationContext()).load(game.gameIcon).into(holder.pic);
			final ImageView icon = holder.pic;
			// Also decodes the icon as a bitmap about 32dp square and sets it on the same
			// ImageView when it is ready.
			Glide.with(context.getApplicationContext())
					.load(game.gameIcon)
					.asBitmap()
					.override((int)(32 * AppEnvironment.screenDensity), (int)(32 * AppEnvironment.screenDensity))
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							icon.setImageBitmap(resource);
						}
					});
			holder.text.setText(game.gameName);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The report id is "3101" plus the 1-based position within this page. For
					// example, the third cell gives "31013", on any page.
					RemarkReporter.insertNormalPage(context, "310", "3101" + (position + 1));
					if(game != null) {
						// The selected game id is stored before onGameSelected runs, so code
						// reacting to that call can read it from AppConfig; game id 48 also
						// records an enter-from value.
						AppConfig.getInstance().setSelectedGameId(game.gameId);
						if(game.gameId ==48){
							AppConfig.getInstance().setEnterFrom("335");
						}
					}
					listener.onGameSelected(game);
				}
			});
			return convertView;
		}
	}
	
}
