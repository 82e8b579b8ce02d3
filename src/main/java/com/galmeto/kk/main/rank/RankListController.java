/*
 * Drives a ranking screen: it binds a three-slot podium header, a title bar and a list, requests
 * ranking data for the current rank and time type, and splits each result between the podium and a
 * list adapter. setTypeAndRefresh resets the header for a new type, and reload picks the request:
 * rankType 2 pages through a weekly list in pagerAdapter, type 12 fills topAdapter and every other
 * type fills listAdapter. Scrolling the list's first row fades the title bar in. bindViews must
 * run first because every other method uses the views it looks up, and release nulls context so
 * callbacks arriving later return without touching views.
 */
package com.galmeto.kk.main.rank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.sns.httpparser.WeekGiftRankingParser;
import com.galmeto.meshow.room.sns.req.RankRequest;
import com.galmeto.meshow.room.sns.req.TripleIntRequest;
import com.galmeto.meshow.struct.RoomDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜控制器
 */
public class RankListController implements View.OnClickListener {


    /**
     * Both offsets are converted once to pixels for the device. Below the start offset the header
     * is still mostly visible; at or past the end offset the title bar is fully opaque.
     */
    private static final int scrollStartOffset = CommonUtil.dpToPx(30.0F);  //开始滑动的偏移
    private static final int scrollEndOffset = CommonUtil.dpToPx(60.0F);  //完全显示的偏移

    private Context context;
    private WeekStarRankAdapter pagerAdapter;  //Viewpage中的Adapter
    private HourRankAdapter topAdapter; //时时榜的ListAdapter
    private RankAdapter listAdapter; //其他榜单的ListAdapter

    private int rankType; //排行榜类型
    private int timeType; //时间类型
    private AnimProgressBar progressBar;

    private View topThreeLayout; //榜单前三名布局
    private ListView listView; //viewpager中的ListView
    private List<ImageView> rankAvatarViews; //头像
    private List<TextView> rankNameViews; //昵称
    private List<TextView> rankScoreViews; //时时榜分数
    private List<View> levelLayouts;  //等级ImageView布局
    private List<ImageView> levelIcons; //等级icon
    private List<ImageView> playIcons; //正在直播动画

    /**
     * Pixel distance the list's first row has scrolled up. It is updated only while that row is
     * the first visible item and is reset to 0 when the type changes.
     */
    private int scrollOffset;
    private View titleBar;
    private ImageView backButton;
    private TextView titleText;

    RankListController(Context context) {
        this.context = context;
    }

    /**
     * topList may be null, in which case no podium exists: the podium lists stay null and
     * updateHeaderStyle gives the title bar an opaque, dark style. Each of the three slots is
     * addressed by the same index 0 to 2 across the avatar, name, score, level layout and level
     * icon lists.
     */
    void bindViews(View parent, View topList, WeekStarRankAdapter pagerAdapter, HourRankAdapter topAdapter, RankAdapter listAdapter) {
        if (topList != null) {
            topThreeLayout = topList.findViewById(R.id.top_three_ly);
            topList.findViewById(R.id.rank_1).setOnClickListener(this);
            topList.findViewById(R.id.rank_2).setOnClickListener(this);
            topList.findViewById(R.id.rank_3).setOnClickListener(this);

            rankAvatarViews = new ArrayList<>();
            rankAvatarViews.add((ImageView) topList.findViewById(R.id.rank_1_avatar));
            rankAvatarViews.add((ImageView) topList.findViewById(R.id.rank_2_avatar));
            rankAvatarViews.add((ImageView) topList.findViewById(R.id.rank_3_avatar));

            rankNameViews = new ArrayList<>();
            rankNameViews.add((TextView) topList.findViewById(R.id.rank_1_name));
            rankNameViews.add((TextView) topList.findViewById(R.id.rank_2_name));
            rankNameViews.add((TextView) topList.findViewById(R.id.rank_3_name));

            rankScoreViews = new ArrayList<>();
            rankScoreViews.add((TextView) topList.findViewById(R.id.rank_1_score));
            rankScoreViews.add((TextView) topList.findViewById(R.id.rank_2_score));
            rankScoreViews.add((TextView) topList.findViewById(R.id.rank_3_score));

            levelLayouts = new ArrayList<>();
            levelLayouts.add(topList.findViewById(R.id.kk_lv_ly1));
            levelLayouts.add(topList.findViewById(R.id.kk_lv_ly2));
            levelLayouts.add(topList.findViewById(R.id.kk_lv_ly3));

            levelIcons = new ArrayList<>();
            levelIcons.add((ImageView) topList.findViewById(R.id.kk_lv_icon1));
            levelIcons.add((ImageView) topList.findViewById(R.id.kk_lv_icon2));
            levelIcons.add((ImageView) topList.findViewById(R.id.kk_lv_icon3));

            // playIcons holds six views. Indices 0 to 2 are used by rankType 0 and indices 3 to 5
            // by the hourly type 12 (position + 3 in updateRankItemExtras).
            playIcons = new ArrayList<>();
            playIcons.add((ImageView) topList.findViewById(R.id.kk_play_icon1));
            playIcons.add((ImageView) topList.findViewById(R.id.kk_play_icon2));
            playIcons.add((ImageView) topList.findViewById(R.id.kk_play_icon3));
            playIcons.add((ImageView) topList.findViewById(R.id.kk_play_icon_h1));
            playIcons.add((ImageView) topList.findViewById(R.id.kk_play_icon_h2));
            playIcons.add((ImageView) topList.findViewById(R.id.kk_play_icon_h3));
            // getDrawable is called once per view, so each icon gets its own AnimationDrawable.
            // Each one is started here even though updateHeaderStyle hides all of them until data
            // arrives.
            for (View v : playIcons) {
                AnimationDrawable anim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.kk_rank_play_img);
                v.setBackground(anim);
                anim.start();
            }
        }

        progressBar = (AnimProgressBar) parent.findViewById(R.id.progress);

        titleBar = parent.findViewById(R.id.title_bar);
        backButton = (ImageView) parent.findViewById(R.id.left_bt);
        titleText = (TextView) parent.findViewById(R.id.kk_title_text);

        listView = (ListView) parent.findViewById(R.id.viewpage_list);
        this.pagerAdapter = pagerAdapter;
        this.topAdapter = topAdapter;
        this.listAdapter = listAdapter;

        if (this.pagerAdapter != null) {
            // Paging for the weekly list asks for the range offset to offset + count and appends
            // the result instead of replacing the list.
            this.pagerAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore(int offset, int count) {
                    loadStarList(offset, offset + count, true);
                }
            });
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the first row's position is tracked. Once it scrolls off (firstVisibleItem
                // > 0), the last computed alpha stays. Without a podium the title bar keeps the
                // opaque style set by updateHeaderStyle.
                if (topThreeLayout == null || firstVisibleItem > 0 || context == null) {
                    return;
                }
                View itemView = view.getChildAt(0);
                if (itemView != null) {
                    // getTop of the first child is 0 or negative while it scrolls up, so negating
                    // it gives the distance scrolled.
                    scrollOffset = - itemView.getTop();
                    updateTitleAlpha();
                }
            }
        });
        updateHeaderStyle();
    }

    /**
     * Products are computed in long before dividing. Example at density 1 (start 30 px, end 60
     * px): offset 15 gives back-button alpha 255 - 100*15/30 = 205, bar alpha 255*15/60 = 63 and
     * white text. Offset 45 takes the middle branch: alpha 100 + 155*15/30 = 177, bar alpha 191
     * and dark text. At 60 or more both alphas are 255.
     */
    private void updateTitleAlpha() {
        int leftAlpha, titleAlpha;
        if (this.scrollOffset < scrollStartOffset) {
            leftAlpha = (int) (255 - (100L * scrollOffset / scrollStartOffset));
            titleAlpha = (int) (255 * ((long) scrollOffset) / scrollEndOffset);
            backButton.setImageResource(R.drawable.title_left_nevigation_white_selector);
            titleText.setTextColor(Color.argb(leftAlpha, 255, 255, 255));
        } else if (scrollOffset >= scrollEndOffset) {
            leftAlpha = 255;
            titleAlpha = 255;
            backButton.setImageResource(R.drawable.title_left_nevigation_selector);
            titleText.setTextColor(Color.argb(leftAlpha, 0x33, 0x33, 0x33));
        } else {
            leftAlpha = (int) (100 + (155L * (scrollOffset - scrollStartOffset) / scrollStartOffset));
            titleAlpha = (int) (255 * ((long) scrollOffset) / scrollEndOffset);
            backButton.setImageResource(R.drawable.title_left_nevigation_selector);
            titleText.setTextColor(Color.argb(leftAlpha, 0x33, 0x33, 0x33));
        }

        backButton.setAlpha(leftAlpha);
        // mutate is called so the alpha change affects only this title bar's background and not
        // other users of the same drawable.
        titleBar.getBackground().mutate().setAlpha(titleAlpha);
    }

    /**
     * Resets the scroll offset and podium for a new type. It sends no request itself; data loads
     * through reload.
     */
    void setTypeAndRefresh(int rankType, int timeType) {
        this.rankType = rankType;
        this.timeType = timeType;
        this.scrollOffset = 0;
        updateHeaderStyle();
    }

    /**
     * With a podium, the title bar starts transparent with white icon and text. This matches what
     * updateTitleAlpha produces at offset 0 (alpha 255 for the button, 0 for the bar).
     */
    private void updateHeaderStyle() {
        if (titleBar != null) {
            if (topThreeLayout == null) {
                titleBar.getBackground().mutate().setAlpha(255);
                titleText.setTextColor(context.getResources().getColor(R.color.kk_333333));
                backButton.setImageResource(R.drawable.title_left_nevigation_selector);
                backButton.setAlpha(255);
            } else {
                titleBar.getBackground().mutate().setAlpha(0);
                backButton.setImageResource(R.drawable.title_left_nevigation_white_selector);
                titleText.setTextColor(context.getResources().getColor(R.color.kk_ffffff));
            }
        }

        if (topThreeLayout != null) {
            // rankType 2 hides the podium entirely, and all its entries go to pagerAdapter. Type
            // 12 shows the score texts instead of the level layouts.
            topThreeLayout.setVisibility(rankType == 2 ? View.GONE : View.VISIBLE);
            boolean hourRank = rankType == 12;
            for (View v: rankScoreViews) {
                v.setVisibility(hourRank ? View.VISIBLE : View.GONE);
            }
            for (View v: levelLayouts) {
                v.setVisibility(hourRank ? View.GONE : View.VISIBLE);
            }
            for (View v: playIcons) {
                v.setVisibility(View.GONE);
            }
            // All three slots are reset to placeholders and their tags are cleared, so the
            // previous type's nodes cannot be clicked until new data fills them.
            fillWaitingSlots(0, 3);
        }
    }

    /**
     * Clearing context is what the network callbacks and the scroll listener check to tell that
     * the screen has been released.
     */
    void release() {
        context = null;
        progressBar = null;
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
        if (topAdapter != null) {
            topAdapter.release();
            topAdapter = null;
        }
        if (listAdapter != null) {
            listAdapter.release();
            listAdapter = null;
        }
    }

    /**
     * Network type 0 only shows a toast and sends no request. For the weekly list, the first page
     * covers 1 to the adapter's page size and replaces its contents.
     */
    void reload() {
        if (CommonUtil.getNetworkType(context) == 0) {
            CommonUtil.showToast(R.string.kk_error_no_network);
        } else if (rankType == 2) {
            loadStarList(1, pagerAdapter.getPageSize() , false);
        } else {
            requestRank(rankType, timeType);
        }
    }

    private void requestRank(final int type, final int time) {
        showLoading();
        // Up to 20 entries are requested. The first three go to the podium and the rest go to the
        // list adapter for the type.
        TaskQueue.getInstance().add(new RankRequest(context, type, time, 20, type != 12, new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser result) throws Exception {
                if (context != null) {
                    hideLoading();
                    if (result.isSuccess()) {
                        ArrayList<RoomNode> roomList = result.getRooms();
                        // For the hourly type, each entry after the first is turned into its gap
                        // to the entry above. preNode then goes back to that entry's original
                        // amount. Example: 500, 300, 250 becomes 500, 200, 50. A tie such as 300,
                        // 300 gives a gap of 0, which is shown as 1. The first amount is kept, but
                        // slot 0 shows a fixed label instead of a score.
                        if (type == 12 && roomList.size() > 1) { //重新设置时时榜的分数
                            long preNode = -1;
                            for (RoomNode node: roomList) {
                                if (preNode < 0) {
                                    preNode = node.amount;
                                } else {
                                    node.amount = preNode - node.amount; //与前一个元素相减
                                    preNode = preNode - node.amount;
                                    if (node.amount <= 0) {
                                        node.amount = 1; //最少金额的修改为1
                                    }
                                }
                            }
                        }
                        fillTopThree(roomList);
                        // With at least 4 entries, the first three are removed so the list starts
                        // at fourth place. With 3 or fewer, all of them are on the podium and the
                        // list adapter is given null.
                        if (roomList != null && roomList.size() >= 4) {
                            for (int i = 0; i < 3; i++) {
                                roomList.remove(0);
                            }
                            if (type == 12) {
                                topAdapter.setRooms(roomList);
                            } else {
                                listAdapter.updateData(roomList, type, time);
                            }
                        } else {
                            if (type == 12) {
                                topAdapter.setRooms(null);
                            } else {
                                listAdapter.updateData(null, type, time);
                            }
                        }
                    } else if (type == 12 ? topAdapter.getCount() == 0 : listAdapter.getCount() == 0) {
                        showRetry(result.getCode());
                    }
                }
            }
        }));
    }

    /**
     * Fills up to three slots in order from the given list, then resets the remaining slots to
     * placeholders. Each name view's tag holds the node that onClick opens.
     */
    private void fillTopThree(List<RoomNode> roomList) {
        if (rankScoreViews != null) {
            int size = roomList == null ? 0 : roomList.size();
            if (size > 3) {
                size = 3;
            }
            int i = 0;
            for (; i < size; i++) {
                RoomNode node = roomList.get(i);
                int defaultPic = node.sex == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
                // Avatars are loaded at 60 dp square, with a placeholder chosen by sex 1 versus
                // any other value.
                Glide.with(context).load(node.avatar).asBitmap().override(CommonUtil.dpToPx(context, 60.0F), CommonUtil.dpToPx(context, 60.0F)).placeholder(defaultPic).into(rankAvatarViews.get(i));
                rankNameViews.get(i).setText("" + node.roomName);
                rankNameViews.get(i).setTag(node);
                updateRankItemExtras(i, node);
            }
            fillWaitingSlots(i, 3);
        }
    }

    /**
     * Fills slots i through size-1 with the neutral avatar and the waiting text. Passing a null
     * node makes updateRankItemExtras clear or hide that slot's extras.
     */
    private void fillWaitingSlots(int i, int size) {
        for (; i < size; i++) {
            Glide.with(context).load(Integer.valueOf(R.drawable.kk_head_avatar_nosex)).asBitmap().override(CommonUtil.dpToPx(context, 60.0F), CommonUtil.dpToPx(context, 60.0F)).into(rankAvatarViews.get(i));
            rankNameViews.get(i).setText(R.string.rank_wait);
            rankNameViews.get(i).setTag(null);
            updateRankItemExtras(i, null);
        }
    }

    /**
     * Only types 1, 0 and 12 get extras. Other types, such as the weekly type 2 whose podium is
     * hidden, leave these views unchanged.
     */
    private void updateRankItemExtras(int position, RoomNode node) {
        switch (rankType) {
            case 1:
                // For an empty slot, the rich-level icon is still loaded with level 0 and user 0,
                // then hidden with INVISIBLE so the layout keeps its space.
                int level = node == null ? 0 : node.richLevel;
                long userId = node == null ? 0 : node.userId;
                ResourceUtil.loadRichLevelIcon(level, userId, levelIcons.get(position));
                if (node == null) {
                    levelIcons.get(position).setVisibility(View.INVISIBLE);
                } else {
                    levelIcons.get(position).setVisibility(View.VISIBLE);
                }
                break;
            case 0:
                // -1 marks an empty slot. The same value, if returned for a level, also hides the
                // icon.
                int levelPic = node == null ? -1 : ResourceUtil.getActorLevelIconResId(node.actorLevel);
                if (levelPic != -1) {
                    levelIcons.get(position).setVisibility(View.VISIBLE);
                    levelIcons.get(position).setImageResource(levelPic);
                } else {
                    levelIcons.get(position).setVisibility(View.INVISIBLE);
                }
                playIcons.get(position).setVisibility(node == null || node.playState <= 0 ? View.GONE : View.VISIBLE);
                break;
            case 12:
                if (node == null) {
                    rankScoreViews.get(position).setText("");
                } else {
                    if (position == 0) {
                        rankScoreViews.get(position).setText(R.string.rank_hour_top1);
                    } else {
                        // formatWanYi may end the score with a one-character unit. unitLen drops
                        // that unit from the highlighted span. Example: for "1.2万" (len 4, unitLen
                        // 1), the value style covers indices 2 to 5 and the normal style covers 6
                        // to 8 of the formatted resource string. These indices depend on that
                        // resource's fixed text around the score.
                        String score = CommonUtil.formatWanYi(node.amount);
                        int len = score.length();
                        int unitLen = 0; //分数的单位长度
                        if (score.endsWith("万") || score.endsWith("亿")) {
                            unitLen = 1;
                        }
                        SpannableString span = new SpannableString(context.getResources().getString(R.string.rank_hour_score, score));
                        span.setSpan(new TextAppearanceSpan(context, R.style.KKRankTopScoreN), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        span.setSpan(new TextAppearanceSpan(context, R.style.KKRankTopScoreH), 2, 2 + len - unitLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //值
                        span.setSpan(new TextAppearanceSpan(context, R.style.KKRankTopScoreN), 3 + len - unitLen, 4 + len, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //分
                        rankScoreViews.get(position).setText(span);
                    }
                }
                // The hourly type uses the second set of play icons, so position 0 maps to index
                // 3.
                playIcons.get(position + 3).setVisibility(node == null || node.playState <= 0 ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * start and end are passed as the range of the request. The first argument is 1 when timeType
     * is 0 and 2 otherwise, and the same value picks the this-week or last-week channel tag for
     * each room's members. Appended pages never show the loading view or the retry view.
     */
    private void loadStarList(final int start, final int end, final boolean append) {
        if (!append) {
            showLoading();
        }
        TaskQueue.getInstance().add(new TripleIntRequest(context, timeType == 0 ? 1 : 2 , start, end, new ResultCallback<WeekGiftRankingParser>() {
            @Override
            public void onResult(WeekGiftRankingParser result) {
                if (context == null) {
                    return;
                }
                hideLoading();
                if (result.isSuccess()) {
                    ArrayList<RoomDetailBean> rankedRooms = result.getGiftRankList();
                    ArrayList<RankItem> rankItems = new ArrayList<>();
                    for(RoomDetailBean room : rankedRooms) {
                        if (room != null) {
                            RoomDetailBean beanWithFrom = applyEnterFromForList(room, timeType == 0 ? 1 : 2);
                            rankItems.add(new RankItem(beanWithFrom, 0));
                        }
                    }
                    if (append) {
                        pagerAdapter.appendItems(rankItems);
                    } else {
                        // A first page replaces the items and passes the total count, which the
                        // adapter can use for paging. Appended pages only add items.
                        pagerAdapter.setItems(rankItems, result.getTotalCount());
                    }
                    // The parser's list is cleared after its non-null rooms are wrapped in
                    // RankItems. Null entries are skipped.
                    rankedRooms.clear();
                } else if (!append && rankType == 2 && pagerAdapter.getCount() == 0) {
                    showRetry(result.getCode());
                }
            }
        }));
    }

    /**
     * Every member of the room gets an enterFrom channel URL: timeType 1 tags this week and 2 tags
     * last week. Any other value leaves the members unchanged. The same bean is returned after
     * being changed in place.
     */
    private RoomDetailBean applyEnterFromForList(RoomDetailBean bean, int timeType){
        if(bean != null && bean.members != null) {
            int size = bean.members.size();
            for(int i = 0 ; i < size ; i++){
                if(timeType == 1){
                    bean.members.get(i).enterFrom = CommonUtil.buildChannelUrl("Rec",
                            "star.More.Gift.ThisWeek");
                } else if(timeType == 2){
                    bean.members.get(i).enterFrom = CommonUtil.buildChannelUrl("Rec",
                            "star.More.Gift.LastWeek");
                }
            }
        }
        return bean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_1:
            case R.id.rank_2:
            case R.id.rank_3:
                // The slot index comes from the clicked id and is used to read the node tagged by
                // fillTopThree. A null tag, meaning a waiting slot, does nothing.
                int index = 0;
                if (v.getId() == R.id.rank_2) {
                    index = 1;
                } else if (v.getId() == R.id.rank_3) {
                    index = 2;
                }
                RoomNode node = (RoomNode) rankNameViews.get(index).getTag();
                if (node != null) {
                    // rankType 1 opens the user's profile. Every other type opens the room, after
                    // setting enterFrom and the static AppEnvironment.versionCode value that
                    // openRoom runs after.
                    if (rankType == 1) { //进入个人详情页
                        long userId = node.userId;
                        CommonUtil.handleAuthEvent(context, userId, false, false, node.avatar, node.isActor());
                        if (rankType == 1) {
                            RemarkReporter.insertProfileRemark(context, "51", "5131", node.userId);
                        } else if (rankType == 12) {
                            //区分本周和上周
                            RemarkReporter.insertProfileRemark(context, "51", timeType == 0 ? "5125" : "5126", node.userId);
                        } else {
                            RemarkReporter.insertProfileRemark(context, "51", "5130", node.userId);
                        }
                    } else { //进入相应直播间
                        //排行榜进入直播间
                        AppEnvironment.versionCode  = 10; //设置来源排行榜的值
                        setEnterFrom(node, rankType, timeType); //设置相应的enterFrom
                        CommonUtil.openRoom(context, node);
                        // 进入房间统计
                        if (rankType == 1) {
                            // The slot index 0 to 2 is reported as a string along with the room
                            // id.
                            RemarkReporter.insert2RoomRemark(context, "51", "5139", node.roomId, null, "" + index);
                        } else if (rankType == 12) { //区分本周和上周
                            RemarkReporter.insert2RoomRemark(context, "51", timeType == 0 ? "5132" : "5133", node.roomId, null, "" + index);
                        } else {
                            RemarkReporter.insert2RoomRemark(context, "51", "5138", node.roomId, null, "" + index);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * For types 1 and 0, timeType 0, 1 and 2 map to day, week and month channels, and any other
     * value maps to the super channel. Type 12 splits only 0 from everything else. Other rank
     * types leave enterFrom unchanged.
     */
    private void setEnterFrom(RoomNode node, int rankType, int timeType) {
        if (rankType == 1) {
            if (timeType == 0) {
                node.enterFrom = CommonUtil.buildChannelUrl("Rec", "star.More.Rich.Day");
            } else if (timeType == 1) {
                node.enterFrom = CommonUtil.buildChannelUrl("Rec", "star.More.Rich.Week");
            } else if (timeType == 2) {
                node.enterFrom = CommonUtil.buildChannelUrl("Rec", "star.More.Rich.Month");
            } else {
                node.enterFrom = CommonUtil.buildChannelUrl("Rec", "star.More.Rich.Super");
            }
        } else if (rankType == 0) {
            if (timeType == 0) {
                node.enterFrom = CommonUtil.buildChannelUrl("Rec", "star.More.Mingxing.Day");
            } else if (timeType == 1) {
                node.enterFrom = CommonUtil.buildChannelUrl("Rec", "star.More.Mingxing.Week");
            } else if (timeType == 2) {
                node.enterFrom = CommonUtil.buildChannelUrl("Rec", "star.More.Mingxing.Month");
            } else {
                node.enterFrom = CommonUtil.buildChannelUrl("Rec", "star.More.Mingxing.Super");
            }
        } else if (rankType == 12) {
            if (timeType == 0) {
                node.enterFrom = CommonUtil.buildChannelUrl("Rec", "star.More.Hour.ThisWeek");
            } else {
                node.enterFrom = CommonUtil.buildChannelUrl("Rec", "star.More.Hour.LastWeek");
            }
        }
    }

    /**
     * The error code is turned into a message on the retry view. Tapping it runs reload again,
     * which rechecks the network first.
     */
    private void showRetry(long errorCode) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setRetryView(com.galmeto.kkcommon.sns.ErrorMessages.getErrorMessage(errorCode));
            progressBar.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
    }

    /**
     * Both loading helpers do nothing once release has nulled progressBar.
     */
    private void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.showLoading();
        }
    }

    /**
     * Hides every state of the progress view, including a retry view, before removing it from the
     * layout.
     */
    private void hideLoading() {
        if (progressBar != null) {
            progressBar.hideAll();
            progressBar.setVisibility(View.GONE);
        }
    }
}
