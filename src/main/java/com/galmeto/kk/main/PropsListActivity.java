/*
 * Lists a user's props in a grid and lets the owner act on them. onCreate compares the "userid"
 * extra with the logged-in id to decide whether the list is the viewer's own. For the viewer, it
 * seeds the adapter with a rank prop and cached medals from AppSettings; for another user, it
 * waits for showUserInfo to supply that state. loadProps then asks the presenter for the prop list
 * and the virtual ids, and for the ticket count when the list is the viewer's own. Each PropView
 * callback appends to or replaces entries in the shared adapter, and updateEmptyState then picks
 * between the grid and the empty layout. Cell clicks go back to the presenter, and LuckIdDialog
 * collects the months and payment mode for renewing a lucky id.
 */
package com.galmeto.kk.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.mvp.PresenterBinding;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.ExpireMoneyParser;
import com.galmeto.meshow.room.sns.httpparser.MedalListResponse;
import com.galmeto.meshow.room.struct.IdTicketCount;
import com.galmeto.meshow.room.struct.Prop;
import com.galmeto.meshow.room.struct.UserVirtualIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的道具
 */
@PresenterBinding
public class PropsListActivity extends BaseMvpActivity<PropView, PropPresenter> implements PropView {

    private final String logTag = PropsListActivity.class.getSimpleName();
    private GridView propsGrid;
    private PropListAdapter adapter;
    private ProgressBar progressBar;
    private TextView errorInfo;
    private long userId;
    private CloneableRoomState userInfo;
    /**
     * Counts hideLoading calls since the last loadProps; showLoadFailure compares it with a fixed
     * threshold.
     */
    private int responseCount = 0;
    int resultCount = 0;
    /**
     * Set once in onCreate. It gates both click listeners, the ticket-count request, the ticket
     * append and the cancel handling in showLuckProp, so another user's list is read-only.
     */
    private boolean isSelf = false;//是否是自己的道具

    /**
     * Filled by showTicketCount from the entry whose idTicketId is 1 and passed to LuckIdDialog as
     * the balance. It drops by four per month after a ticket renewal (payType 0).
     */
    private int idTicketCount = 0;// 幸运券的数量

    /**
     * Bound to each cell's wear button. The cell's Prop comes from the view tag, and its type
     * picks the presenter call; types not listed here do nothing.
     */
    private View.OnClickListener actionClickListener = v -> {
        Prop prop = (Prop) v.getTag();
        if (prop == null || !isSelf) {//不是自己的道具,无任何操作项
            return;
        }

        switch (prop.type) {
            // Type 2 is the rank entry that addBaseProp builds; pressing it flips stealth, and
            // showStealthChanged reports the new state.
            case 2:
                presenter.toggleStealth();
                break;
            case 3:
                toggleProp(prop);
                break;
            case 4:
                // Medals of medalType 2 have no action. Other medals fetch the medal list, which
                // showHistory uses to replace the medal cells and to toast the clicked medal's
                // light state.
                if (prop.medalType != 2) {
                    presenter.loadPropHistory(prop.medalId);
                }
                break;
            case 5:
                // Type 5 acts only while leftTime is non-zero. propState 2 sends the prop's ucId,
                // and propState 1 sends -1, the status that showUserId reports as a cancel.
                if (prop.leftTime != 0) {
                    if (prop.propState == 2) {
                        presenter.requestPropAction(prop.ucId);
                    } else if (prop.propState == 1) {
                        presenter.requestPropAction(-1);
                    }
                }
                break;
            case 8:
            case 9:
                // The last argument inverts luckIsLight: a lit id (1) sends 0, and any other value
                // sends 1.
                if (prop.luckIsLight == 1) {
                    presenter.loadUserPropPage(prop.luckId, prop.type, 0);
                } else {
                    presenter.loadUserPropPage(prop.luckId, prop.type, 1);
                }
                break;
        }
    };

    /**
     * Bound to each cell's renew button. Types 1 and 5 open a shop page with launch(1), and
     * onActivityResult reloads the whole list for request code 1. Type 3 opens the lucky-id
     * renewal popup instead.
     */
    private View.OnClickListener buyClickListener = v -> {
        Prop prop = (Prop) v.getTag();
        if (prop == null || !isSelf) {
            return;
        }
        switch (prop.type) {
            case 1:
                new JumpBuilder().setContext(this).setUrl(ServerUrl.KK_SHOP_BUY_VIP.getUrl() + prop.propId)
                        .setTitle(getString(R.string.kk_kktv_shop_title))
                        .launch(1);
                break;
            case 5:
                // A type 5 prop can be renewed only when isRenew is 1; otherwise the click does
                // nothing.
                if (prop.isRenew == 1) {
                    new JumpBuilder().setContext(this).setUrl(ServerUrl.KK_SHOP_BUY_CAR.getUrl() + prop.carId)
                            .setTitle(getString(R.string.kk_kktv_shop_title))
                            .launch(1);
                }
                break;
            case 3:
                showLuckIdDialog(prop);
                break;
        }
    };


    private TextView noDataText;
    private View noDataLayout;
    private View goToShopButton;

    /**
     * A missing "userid" extra gives -1, which matches the logged-in id only if AppSettings holds
     * -1, so such a list is normally treated as someone else's.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_props);

        userId = getIntent().getLongExtra("userid", -1);
        if (userId == AppSettings.getInstance().getUserId()) {
            isSelf = true;
            // The viewer's own cached state lets loadProps show the rank and medal props before
            // any request returns.
            userInfo = AppSettings.getInstance().getUserInfo();
            title(R.string.kk_my_props);
        } else {
            isSelf = false;
            // showUserInfo() later fills this from the loaded state and builds the local props from
            // it.
            userInfo = null;//其他人的道具，需要从网络加载
            title(R.string.kk_its_pros);
        }

        initViews();
    }

    /**
     * Binds the views, wires both click listeners into the adapter, shows the loading text and
     * starts loadProps, so it must run after userId, isSelf and userInfo are set.
     */
    private void initViews() {
        noDataLayout = findViewById(R.id.no_data_layout);
        noDataText = (TextView) findViewById(R.id.no_data_txt);
        goToShopButton = findViewById(R.id.go_to_shop);
        // Opens the shop with start() rather than launch(1), the call the renew buttons use before
        // onActivityResult reloads on request code 1.
        goToShopButton.setOnClickListener(v ->
                new JumpBuilder().setContext(PropsListActivity.this).setUrl(ServerUrl.KK_SHOP_VIP_URL.getUrl())
                        .setTitle(getString(R.string.kk_kktv_shop_title))
                        .start()
        );

        propsGrid = (GridView) findViewById(R.id.props_list);
        adapter = new PropListAdapter(this, userId);
        adapter.setWearClickListener(actionClickListener);
        adapter.setRenewClickListener(buyClickListener);

        propsGrid.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        errorInfo = (TextView) findViewById(R.id.error_info);
        errorInfo.setText(R.string.kk_loading);//显示正在加载
        progressBar.setVisibility(View.VISIBLE);
        errorInfo.setVisibility(View.VISIBLE);
        loadProps();

    }

    /**
     * 幸运ID弹窗
     */
    private void showLuckIdDialog(Prop prop) {
        // Opens only for a positive luckId whose luckNewIdType is 1, 3 or 4, the same types whose
        // background buildDialogView styles. The ticket balance passed in is the one last read by
        // showTicketCount.
        if (prop != null && prop.luckId > 0
                && (prop.luckNewIdType == 1 || prop.luckNewIdType == 3 || prop.luckNewIdType == 4)) {
            LuckIdDialog luckIdDialog = new LuckIdDialog(PropsListActivity.this, prop, idTicketCount);
            // prop.luckId equals the id the dialog reports, since onContinue passes its own prop's
            // id. The boolean becomes 1 for money and 0 for tickets, the payType that
            // showRoomAction branches on.
            luckIdDialog.setContinueListener((luckId, payMonths, payWithXiubi) -> presenter.sendRoomAction(prop.luckId, payMonths, payWithXiubi ? 1 : 0));
            if (!luckIdDialog.isShowing()) {
                luckIdDialog.showAtLocation(findViewById(R.id.root));
            }
        }

    }

    // 使用、取消道具
    private void toggleProp(Prop prop) {
        // propState 2 goes to sendLuckProp and 1 goes to sendPropDetail; any other state does
        // nothing.
        if (prop.propState == 2) {
            presenter.sendLuckProp(prop);
        } else if (prop.propState == 1) {
            presenter.sendPropDetail(prop);
        }
    }

    /**
     * 加载数据
     */
    private void loadProps() {
        // Resets the counters and empties the adapter so a reload from onActivityResult starts
        // from an empty grid; adapter is null only after onDestroy.
        responseCount = 0;
        resultCount = 0;

        if (adapter != null) {
            adapter.clear();
        }

        //加载缓存的勋章和VIP到件等
        if (userInfo == null) {//如果是其他人的道具,直接从网络请求
            // Another user's cached medals arrive through showUserInfo() once this request is
            // answered.
            presenter.loadUserInfo(userId);
        } else {//如果是自己的道具，需要加载网络和本地数据
            // Local entries go in first, so the rank prop and cached medals lead the grid and
            // network results append after them.
            List<Prop> propList = new ArrayList<>();
            addBaseProp(propList);
            addMedalProps(propList);

            //本地有数据，先显示
            if (!propList.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                errorInfo.setVisibility(View.GONE);
                propsGrid.setVisibility(View.VISIBLE);
                adapter.appendProps(propList);
            }

            //判断列表是否为空，空的话，显示无数据的layout
            updateEmptyState();
        }

        // 道具列表
        presenter.loadUserPropList(userId);

        // Only the viewer's own list asks for the ticket count, and showTicketCount also drops the
        // result for anyone else.
        if (isSelf) {
            presenter.loadIdTicketCount(userId);
        }
        // 靓号
        presenter.loadUserVirtualIds(userId);
    }

    /**
     * Merges regular and honor medals from userInfo into type 4 props, skipping null entries and
     * medalType 1. It does nothing until userInfo is set.
     */
    private void addMedalProps(List<Prop> propList) {
        if (userInfo == null) return;

        ArrayList<UserMedal> userMedals = new ArrayList<>();
        if (userInfo.getMedals() != null && userInfo.getMedals().size() > 0) {
            userMedals.addAll(userInfo.getMedals());
        }

        if (userInfo.getHonorMedals() != null && userInfo.getHonorMedals().size() > 0) {
            userMedals.addAll(userInfo.getHonorMedals());
        }

        if (userMedals == null || userMedals.isEmpty()) {
            return;
        }

        for (UserMedal medal : userMedals) {
            if (medal == null || medal.getMedalType() == 1) {
                continue;
            }

            // Type 4 is the medal type that actionClickListener maps to the history request.
            Prop prop = new Prop(4);
            prop.name = medal.getName();
            prop.thumbUrl = medal.getThumbUrl();
            prop.leftTime = medal.getLeftTime();
            prop.medalType = medal.getMedalType();
            prop.medalId = medal.getMedalId();
            prop.lightState = medal.getLightState();
            propList.add(prop);
        }
    }

    //从网络接口返回的勋章列表
    private void addMedalPropsFromResponse(List<Prop> propList, MedalListResponse response, long medalId) {
        // Same conversion as addMedalProps, but from a fresh medal list; the medal whose id
        // matches the clicked one also raises a toast for its light state, 1 meaning worn.
        if (response == null) {
            return;
        }

        ArrayList<UserMedal> userMedals = new ArrayList<>();
        if (response.medals != null && response.medals.size() > 0) {
            userMedals.addAll(response.medals);
        }

        if (response.honorMedals != null && response.honorMedals.size() > 0) {
            userMedals.addAll(response.honorMedals);
        }

        if (userMedals == null || userMedals.isEmpty()) {
            return;
        }

        for (UserMedal medal : userMedals) {

            // The toast runs before the medalType 1 filter, so a matching medal toasts even when
            // it gets no cell.
            if (medal.getMedalId() == medalId) {//显示勋章点亮提示
                if (medal.getLightState() == 1) {
                    CommonUtil.showToast(this, getString(R.string.kk_areadly_weared));
                } else {
                    CommonUtil.showToast(this, getString(R.string.kk_areadly_unweared));
                }
            }

            if (medal == null || medal.getMedalType() == 1) {
                continue;
            }

            Prop prop = new Prop(4);
            prop.name = medal.getName();
            prop.thumbUrl = medal.getThumbUrl();
            prop.leftTime = medal.getLeftTime();
            prop.medalType = medal.getMedalType();
            prop.medalId = medal.getMedalId();
            prop.lightState = medal.getLightState();
            propList.add(prop);
        }
    }

    /**
     * Adds the rank prop (type 2) only for the viewer and only when rank is non-zero; its leftTime
     * is taken from the state's update time.
     */
    private void addBaseProp(List<Prop> propList) {
        if (userInfo == null || !isSelf) {
            return;
        }
        //只有自己才有排名道具
        if (userInfo.getRank() != 0) {
            Prop prop = new Prop(2);
            prop.leftTime = userInfo.getUpdateTime();
            propList.add(prop);
        }
    }

    /**
     * Runs on each hideLoading. The error text replaces the grid only when the count equals
     * exactly 3 for the viewer or 4 for another user, so calls before or after that point leave
     * the screen alone.
     */
    private void showLoadFailure() {
        if (responseCount == (isSelf ? 3 : 4)) {
            errorInfo.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            propsGrid.setVisibility(View.GONE);
            errorInfo.setText(R.string.kk_get_prop_failed);
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume runs, so the base class's resume handling already sees this
        // page's name.
        BaseActivityCallback.pageName = "134";
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the shop jumps in buyClickListener; coming back reloads every
        // list so a purchase shows up.
        switch (requestCode) {
            case 1:
                loadProps();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Later callbacks that check adapter for null return quietly once it is cleared here.
        if (adapter != null) {
            adapter.reset();
            adapter = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void showUserId(long status) {
        // Shows the cancel toast for -1 and the set toast for any other status; the status goes to
        // the adapter unchanged.
        adapter.updateCarState(status, 0);

        CommonUtil.showToast(this, status == -1 ? R.string.kk_car_cancel_success : R.string.kk_car_set_success);
    }

    @Override
    public void showProp(Prop prop) {
        int luckyId = prop.luckId;
        CommonUtil.showToast(this, getString(R.string.kk_luck_set, String.valueOf(luckyId)));
        // Stores the new lucky id with its id type and icon type so AppSettings matches the id now
        // marked in the adapter.
        AppSettings.getInstance().setLuckyId(prop.luckId);//设置靓号
        AppSettings.getInstance().setLuckyNewIdType(prop.luckNewIdType);
        AppSettings.getInstance().setLuckyIconType(prop.iconType);
        adapter.updateLuckIdState(luckyId, 0);
    }

    @Override
    public void showLuckProp(Prop prop) {
        // Zero in all three settings and in the adapter marks that no lucky id is in use.
        if (isSelf) {
            CommonUtil.showToast(this, getString(R.string.kk_luck_cancel, String.valueOf(prop.luckId)));
            AppSettings.getInstance().setLuckyId(0);//取消靓号显示
            AppSettings.getInstance().setLuckyNewIdType(0);
            AppSettings.getInstance().setLuckyIconType(0);
            adapter.updateLuckIdState(0, 0);
        }
    }

    @Override
    public void showUserInfo(CloneableRoomState info) {
        // Called once another user's state arrives and repeats the local half of loadProps.
        // Because addBaseProp returns early for lists that are not the viewer's own, only medals
        // are added.
        userInfo = info;
        List<Prop> propList = new ArrayList<>();
        addBaseProp(propList);
        addMedalProps(propList);

        //本地有数据，先显示
        if (!propList.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            errorInfo.setVisibility(View.GONE);
            propsGrid.setVisibility(View.VISIBLE);
            adapter.appendProps(propList);
        }

        //判断列表是否为空，空的话，显示无数据的layout
        updateEmptyState();
    }

    /**
     * Chooses between the grid and the empty layout from the adapter count, so it must run after
     * each append. The shop button shows only on the viewer's own empty list.
     */
    private void updateEmptyState() {
        if (adapter.getCount() == 0) {
            errorInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            noDataLayout.setVisibility(View.VISIBLE);
            propsGrid.setVisibility(View.GONE);
            if (isSelf) {
                noDataText.setText(R.string.kk_no_pros_self);
                goToShopButton.setVisibility(View.VISIBLE);
            } else {
                noDataText.setText(R.string.kk_no_pros_him);
                goToShopButton.setVisibility(View.GONE);
            }
        } else {
            propsGrid.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPropList(ArrayList<Prop> object) {
        // A null list counts as a failed request: the error text changes, but the loading views
        // stay as they are and updateEmptyState is skipped.
        if (object == null) {
            Logger.error(logTag, "get my props failed->on error data");
            CommonUtil.showToast(this, R.string.kk_get_prop_failed);
            errorInfo.setText(R.string.kk_get_prop_failed);
        } else {
            if (object != null && object.size() > 0) {
                errorInfo.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                propsGrid.setVisibility(View.VISIBLE);

                // Type 7 props are left out of another user's list; the viewer sees all of them.
                if (isSelf) {
                    adapter.appendProps(object);
                } else {
                    List<Prop> propList = new ArrayList<Prop>();
                    for (Prop prop : object) {
                        if (prop == null || prop.type == 7) {
                            continue;
                        }
                        propList.add(prop);
                    }
                    adapter.appendProps(propList);
                }
            }

            updateEmptyState();
        }
    }

    @Override
    public void showRoomAction(int luckId, int payMonths, int payType, ExpireMoneyParser expireAction) {
        // Any exception is printed and also skips the success toast.
        try {
            if (payType == 0) {
                long endTime = expireAction.endTime;
                if (adapter != null) {
                    adapter.updateLuckIdAndTickets(luckId, endTime, payMonths, 0);
                }

                // Tickets cost four per month, so a 6-month renewal takes 24 from the balance
                // shown in the next popup.
                idTicketCount -= (payMonths * 4);
                expireAction.clear();

            } else if (payType == 1) {
                long endTime = expireAction.endTime;
                long balance = expireAction.showMoney;//余额
                AppSettings.getInstance().setMoney(balance);
                if (adapter != null) {
                    adapter.updateLuckIdAndTickets(luckId, endTime, payMonths, 1);
                }

                expireAction.clear();
            }

            // Shown for any payType, including values other than 0 and 1.
            CommonUtil.showToast(this, R.string.coutinues_xiubi_success_tips);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showStealthChanged() {
        // Reads the new state from AppSettings rather than from the callback, then redraws the
        // grid.
        if (AppSettings.getInstance().isInvisible()) {
            CommonUtil.showToast(this, R.string.kk_make_invisible_text);
        } else {
            CommonUtil.showToast(this, R.string.kk_make_visible_text);
        }

        adapter.refresh();
    }

    @Override
    public void showHistory(MedalListResponse parser, long clickMedadId) {

        // Only code 0 updates the grid, and an empty converted list keeps the current medal cells.
        if (parser.getCode() == 0L) {
            if (adapter == null) {
                return;
            }

            List<Prop> propList = new ArrayList<>();
            addMedalPropsFromResponse(propList, parser, clickMedadId);
            if (!propList.isEmpty()) {
                adapter.replaceMedals(propList);
            }
        }
    }

    @Override
    public void showPropList(ArrayList<Prop> parser, int useStatus, int propType, String propName) {
        // A null or empty list leaves the grid as it is and shows no toast.
        if (parser == null || parser.size() <= 0) {
            return;
        }

        if (adapter != null) {
            // propType 0 toasts that the prop is off and any other value that it is on;
            // replaceProps receives useStatus unchanged.
            if (propType == 0) {
                CommonUtil.showToast(ResourceUtil.getFormattedString(R.string.kk_bubble_off, propName));
            } else {
                CommonUtil.showToast(ResourceUtil.getFormattedString(R.string.kk_bubble_on, propName));
            }
            adapter.replaceProps(parser, useStatus);
        }
    }

    @Override
    public void showVirtualIds(GenericParser<UserVirtualIds> parser) {
        // A null payload changes nothing, not even the empty state.
        UserVirtualIds res = parser.getData();
        if (res == null) {
            return;
        }

        List<Prop> vids = res.idList;
        if (vids != null && vids.size() > 0) {
            propsGrid.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorInfo.setVisibility(View.GONE);
            adapter.appendProps(vids);
        } else {
            // For the viewer, an empty id list while AppSettings still counts virtual ids clears
            // the stored lucky id.
            if (isSelf) {
                int virtualCount = AppSettings.getInstance().getVirtualIdCount();

                if (virtualCount > 0) {
                    AppSettings.getInstance().setLuckyId(0);//取消激活的靓号
                }
            }
        }

        updateEmptyState();
    }

    @Override
    public void showTicketCount(GenericParser<IdTicketCount> parser) {
        IdTicketCount res = parser.getData();
        if (res == null) {
            return;
        }

        List<Prop> idTickets = res.propList;

        // The loading views are hidden for any user, but the tickets and the count are taken only
        // for the viewer.
        propsGrid.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorInfo.setVisibility(View.GONE);

        if (isSelf) {
            for (Prop prop : idTickets) {
                // Only the entry with idTicketId 1 sets the balance. The loop stops at the first
                // match and leaves the old value if nothing matches.
                if (prop.idTicketId == 1) {//幸运券
                    // 幸运券数量
                    idTicketCount = prop.idTicketCount;
                    break;
                }
            }

            adapter.appendProps(idTickets);

            updateEmptyState();
        }
    }

    @Override
    public void hideLoading() {
        // Each call counts as one finished request, and showLoadFailure decides from the running
        // total.
        responseCount++;
        showLoadFailure();
    }

    /**
     * Bottom popup for renewing a lucky id. The user picks 1, 3, 6 or 12 months and money or
     * tickets, and updatePayOptions keeps the labels, icons and confirm action in step after each
     * change. Confirm reports through ContinueListener and closes the popup.
     */
    static class LuckIdDialog {

        private Context context;
        private Prop prop;//道具bean
        private View dialogView;

        PopupWindow popupWindow;

        private int payMonths;//付费月数
        private boolean payWithXiubi;//是否用money付费；false:用幸运券付费
        ContinueListener continueListener;

        /**
         * Snapshot taken at construction; it does not follow later changes to the activity's
         * count.
         */
        private int ticketCount = 0;

        public LuckIdDialog(Context context, Prop prop, int ticketCount) {
            this.context = context;
            this.prop = prop;
            this.ticketCount = ticketCount;

            buildDialogView();
            // The popup is focusable and closes on outside touches. buildDialogView must run first
            // because it creates dialogView.
            popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
        }

        public void setOptionSelected(TextView textView, boolean isSelected) {
            if (isSelected) {
                textView.setSelected(true);
                textView.setTextColor(0xFFFFFFFF);
                textView.setBackground(ResourceUtil.getDrawableRes(R.drawable.basic_solid_ffb300_radius_2_btn));
            } else {
                textView.setSelected(false);
                int textColor = ResourceUtil.getColorRes(R.color.kk_aaaaaa);
                textView.setTextColor(textColor);
                textView.setBackground(ResourceUtil.getDrawableRes(R.drawable.kk_bg_with_corner_aaaaaa));
            }
        }

        private void buildDialogView() {
            dialogView = LayoutInflater.from(context).inflate(R.layout.kk_props_luckid_continue_dialog, null);

            View closeBtn = dialogView.findViewById(R.id.close_btn);
            closeBtn.setOnClickListener(view -> {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            });

            dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //靓号
            TextView lucky_id = (TextView) dialogView.findViewById(R.id.lucky_id);
            //维持时间
            TextView one_mouth = (TextView) dialogView.findViewById(R.id.one_mouth);
            // One month and money payment are the defaults until the user picks otherwise.
            setOptionSelected(one_mouth, true);
            payMonths = 1;
            TextView three_mouth = (TextView) dialogView.findViewById(R.id.three_mouth);
            // Here the other month options only have the selected flag cleared; their colors come
            // from the layout until a click runs setOptionSelected on them.
            three_mouth.setSelected(false);
            TextView six_mouth = (TextView) dialogView.findViewById(R.id.six_mouth);
            six_mouth.setSelected(false);
            TextView twelve_mouth = (TextView) dialogView.findViewById(R.id.twelve_mouth);
            twelve_mouth.setSelected(false);
            //消费标准
            TextView xiubi_pay = (TextView) dialogView.findViewById(R.id.xiubi_pay);
            TextView over_xiubi = (TextView) dialogView.findViewById(R.id.over_xiubi);

            ImageView xiubi_icon = (ImageView) dialogView.findViewById(R.id.xiubi_icon);
            payWithXiubi = true;
            setPayIconSelected(xiubi_icon, true);
            TextView luck_pay = (TextView) dialogView.findViewById(R.id.luck_pay);
            TextView over_luck = (TextView) dialogView.findViewById(R.id.over_luck);
            ImageView luck_icon = (ImageView) dialogView.findViewById(R.id.luck_icon);
            setPayIconSelected(luck_icon, false);
            //继续按钮
            Button confirmBtn = (Button) dialogView.findViewById(R.id.sure_btn);

            // Picks the background from iconType, with orange for 0 or any unknown value. An id
            // that is not lit has its drawable passed through toGrayscale and gets dark gray text.
            if (prop.luckNewIdType == 1 || prop.luckNewIdType == 3 || prop.luckNewIdType == 4) {// 靓号道具
                Drawable luckIdBg = ResourceUtil.getDrawableRes(R.drawable.kk_lucky_id_orange_bg);
                int luchBgRes = R.drawable.kk_lucky_id_orange_bg;
                if (prop.iconType == 1) {
                    luckIdBg = ResourceUtil.getDrawableRes(R.drawable.kk_lucky_id_black_bg);
                    luchBgRes = R.drawable.kk_lucky_id_black_bg;
                } else if (prop.iconType == 2) {
                    luckIdBg = ResourceUtil.getDrawableRes(R.drawable.kk_lucky_id_purple_bg);
                    luchBgRes = R.drawable.kk_lucky_id_purple_bg;
                } else if (prop.iconType == 3) {
                    luckIdBg = ResourceUtil.getDrawableRes(R.drawable.kk_lucky_id_red_bg);
                    luchBgRes = R.drawable.kk_lucky_id_red_bg;
                } else if (prop.iconType == 4) {
                    luckIdBg = ResourceUtil.getDrawableRes(R.drawable.kk_lucky_id_orange_bg);
                    luchBgRes = R.drawable.kk_lucky_id_orange_bg;
                }

                if (luckIdBg != null) {
                    if (prop.luckIsLight != 1) {
                        CommonUtil.toGrayscale(luckIdBg);
                        lucky_id.setTextColor(ResourceUtil.getColorRes(R.color.kk_luckid_darkgraw));//熄灭的时候，字体用黑灰色

                        // setBackground needs API 16, so older versions use setBackgroundDrawable.
                        if (android.os.Build.VERSION.SDK_INT < 16) {
                            lucky_id.setBackgroundDrawable(luckIdBg);
                        } else {
                            lucky_id.setBackground(luckIdBg);
                        }
                    } else {
                        lucky_id.setTextColor(ResourceUtil.getColorRes(R.color.kk_fffcf0));
                        // A lit id uses the resource id directly, so it is not affected by the
                        // grayscale drawable.
                        lucky_id.setBackgroundResource(luchBgRes);
                    }
                }
            }

            lucky_id.setText(String.valueOf(prop.luckId));

            // Each month option selects itself, clears the other three and recomputes the payment
            // view, since both costs scale with payMonths.
            one_mouth.setOnClickListener(view -> {
                setOptionSelected(one_mouth, true);
                setOptionSelected(three_mouth, false);
                setOptionSelected(six_mouth, false);
                setOptionSelected(twelve_mouth, false);
                payMonths = 1;//设置为1个月
                updatePayOptions(xiubi_pay, luck_pay, confirmBtn, xiubi_icon, luck_icon);//更新支付状态

            });
            three_mouth.setOnClickListener(view -> {
                setOptionSelected(one_mouth, false);
                setOptionSelected(three_mouth, true);
                setOptionSelected(six_mouth, false);
                setOptionSelected(twelve_mouth, false);
                payMonths = 3;//设置为3个月
                updatePayOptions(xiubi_pay, luck_pay, confirmBtn, xiubi_icon, luck_icon);//更新支付状态
            });
            six_mouth.setOnClickListener(view -> {
                setOptionSelected(one_mouth, false);
                setOptionSelected(three_mouth, false);
                setOptionSelected(six_mouth, true);
                setOptionSelected(twelve_mouth, false);
                payMonths = 6;//设置为6个月
                updatePayOptions(xiubi_pay, luck_pay, confirmBtn, xiubi_icon, luck_icon);//更新支付状态
            });
            twelve_mouth.setOnClickListener(view -> {
                setOptionSelected(one_mouth, false);
                setOptionSelected(three_mouth, false);
                setOptionSelected(six_mouth, false);
                setOptionSelected(twelve_mouth, true);
                payMonths = 12;//设置为12个月
                updatePayOptions(xiubi_pay, luck_pay, confirmBtn, xiubi_icon, luck_icon);//更新支付状态
            });

            // Both balances are read once when the popup is built: money from AppSettings and
            // tickets from the count passed in.
            over_xiubi.setText(ResourceUtil.getFormattedString(R.string.kk_prop_over_xiubi, AppSettings.getInstance().getMoney()));
            over_luck.setText(ResourceUtil.getFormattedString(R.string.kk_prop_over_luck, ticketCount));

            //设置支付方式
            xiubi_icon.setOnClickListener(view -> {
                Logger.debug("jdoe", "payType money=true");
                // The choice can still be overridden, because updatePayOptions switches back to
                // money whenever tickets are short.
                payWithXiubi = true;
                updatePayOptions(xiubi_pay, luck_pay, confirmBtn, xiubi_icon, luck_icon);
            });
            luck_icon.setOnClickListener(view -> {
                Logger.debug("jdoe", "payType money=false");
                payWithXiubi = false;
                updatePayOptions(xiubi_pay, luck_pay, confirmBtn, xiubi_icon, luck_icon);
            });

            //初始化
            updatePayOptions(xiubi_pay, luck_pay, confirmBtn, xiubi_icon, luck_icon);
        }

        /**
         * With money chosen, confirm proceeds only when the balance covers luckReletPrice times
         * payMonths; for example, a price of 100 over 3 months needs 300. Otherwise the button
         * leads to login or payment and the popup stays open. Ticket payment is not checked here
         * because updatePayOptions has already forced money when tickets are short.
         */
        private void updateSureButton(Button confirmBtn) {
            if (payWithXiubi) {//如果用平台货币,则判断平台货币消费是否超过背包金额
                if (AppSettings.getInstance().getMoney() >= prop.luckReletPrice * payMonths) {
                    confirmBtn.setText(ResourceUtil.getStringRes(R.string.kk_prop_continue));
                    confirmBtn.setOnClickListener(view -> {
                        if (continueListener != null) {
                            continueListener.onContinue(prop.luckId, payMonths, payWithXiubi);
                        }
                        popupWindow.dismiss();
                    });
                } else {/**转到充值*/
                    confirmBtn.setText(ResourceUtil.getStringRes(R.string.kk_prop_un_continue));
                    confirmBtn.setOnClickListener(view -> {
                        if (AppSettings.getInstance().isLoggedIn()) {
                            CommonUtil.openLogin(context);
                        } else {
                            CommonSetting.getInstance().setTagP("100");
                            CommonUtil.openPaymentMethods(context);
                        }
                    });
                }
            } else {
                confirmBtn.setText(ResourceUtil.getStringRes(R.string.kk_prop_continue));
                confirmBtn.setOnClickListener(view -> {
                    if (continueListener != null) {
                        continueListener.onContinue(prop.luckId, payMonths, payWithXiubi);
                    }
                    popupWindow.dismiss();
                });
            }
        }

        private void updatePayOptions(TextView xiubi_pay, TextView luck_pay, Button confirmBtn, ImageView xiubi_icon, ImageView luck_icon) {
            // If the tickets cannot cover luckReletTecket times payMonths, money is forced and the
            // ticket line is grayed out. For example, 2 per month over 6 months needs 12, so a
            // balance of 10 forces money. Otherwise the stored choice decides which line shows as
            // selected, and the confirm button is rebuilt at the end because it depends on both
            // months and method.
            if (ticketCount < prop.luckReletTecket * payMonths) {
                //只能用背包
                payWithXiubi = true;
                xiubi_pay.setText(Html.fromHtml(ResourceUtil.getFormattedString(R.string.kk_prop_xiubi_pay_selected, String.valueOf(prop.luckReletPrice * payMonths))));
                luck_pay.setText(ResourceUtil.getFormattedString(R.string.kk_prop_luck_pay_nomal, String.valueOf(prop.luckReletTecket * payMonths)));//显示使用的幸运券
                luck_pay.setTextColor(context.getResources().getColor(R.color.kk_cccccc));

                setPayIconSelected(xiubi_icon, true);
                setPayIconSelected(luck_icon, false);
            } else if (payWithXiubi) {
                xiubi_pay.setText(Html.fromHtml(ResourceUtil.getFormattedString(R.string.kk_prop_xiubi_pay_selected, String.valueOf(prop.luckReletPrice * payMonths))));
                luck_pay.setText(ResourceUtil.getFormattedString(R.string.kk_prop_luck_pay_nomal, String.valueOf(prop.luckReletTecket * payMonths)));//显示使用的幸运券
                luck_pay.setTextColor(context.getResources().getColor(R.color.kk_474747));

                setPayIconSelected(xiubi_icon, true);
                setPayIconSelected(luck_icon, false);
            } else {
                xiubi_pay.setText(ResourceUtil.getFormattedString(R.string.kk_prop_xiubi_pay_nomal, String.valueOf(prop.luckReletPrice * payMonths)));//显示xiubi消耗
                luck_pay.setText(Html.fromHtml(ResourceUtil.getFormattedString(R.string.kk_prop_luck_pay_selected, String.valueOf(prop.luckReletTecket * payMonths))));

                setPayIconSelected(xiubi_icon, false);
                setPayIconSelected(luck_icon, true);
            }

            //更新确定按钮
            updateSureButton(confirmBtn);
        }

        private void setPayIconSelected(ImageView view, boolean isSelected) {
            if (isSelected) {
                view.setSelected(true);
                view.setImageResource(R.drawable.kk_luckid_paytype_select);
            } else {
                view.setSelected(false);
                view.setImageResource(R.drawable.kk_luckid_paytype_unselect);
            }
        }

        public void setContinueListener(ContinueListener listener) {
            continueListener = listener;
        }

        public void showAtLocation(View root) {
            // Anchored at the bottom of root, with a y offset equal to the negated height of the
            // content view.
            popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, -popupWindow.getContentView().getHeight());
        }


        public boolean isShowing() {
            return popupWindow != null ? popupWindow.isShowing() : false;
        }

        /**
         * 幸运ID弹窗点击续费
         */
        public interface ContinueListener {
            /**
             * payWithXiubi is true for money and false for tickets; showLuckIdDialog maps it to 1
             * or 0.
             */
            void onContinue(long luckId, int payMonths, boolean payWithXiubi);
        }
    }
}
