/*
 * Builds a sign-in grid view. The constructor registers with RequestDispatcher and then calls
 * setupViews, which finds the body layout and RecyclerView, lets subclasses bind them, and
 * installs a four-column GridLayoutManager, a spacing decoration and the adapter the subclass
 * creates. Callers then push data in through showSignInfo and updateTakeStatus, which hand it on
 * to the adapter. Footer taps in the adapter go out either to the page OnDayTakeListener or to a
 * recharge prompt dialog. Because setupViews runs inside the constructor, the abstract bind and
 * create methods run before subclass field initializers have run.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RankItem;
import com.galmeto.kkcommon.struct.SeatConfig;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

import java.util.List;

/**
 * Description: 签到视图
 */
public abstract class PayGoldView extends TaskViewBase implements ResultCallback {

    /**
     * Held so the adapter gets it whichever of setTakeListener or setupViews runs second.
     */
    private OnDayTakeListener takeListener;
    private LinearLayout bodyLayout;
    private RecyclerView recyclerView;
    private SignInRecyclerAdapter adapter;
    private String requestTag;
    private GridLayoutManager layoutManager;
    protected Context pageContext;

    public void setTakeListener(OnDayTakeListener takeListener) {
        this.takeListener = takeListener;
        if (adapter != null) {
            adapter.setPageListener(takeListener);
        }
    }

    protected abstract void bindRecyclerView(RecyclerView views);
    protected abstract void bindBodyLayout(LinearLayout views);
    protected abstract int getBackgroundColor();
    protected abstract SignInRecyclerAdapter createAdapter();

    public PayGoldView(Context context, View view) {
        super(context, view);
        this.pageContext = context;
        // The returned tag is kept so onInit can unregister this callback once and then forget it.
        requestTag = RequestDispatcher.getInstance().register(this);
        setupViews();
    }

    protected void setupViews() {
        bodyLayout = (LinearLayout) findView(R.id.body_ll);
        bindBodyLayout(bodyLayout);

        recyclerView = (RecyclerView) findView(R.id.pay_recycler_view);
        bindRecyclerView(recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spanCount = 4;
        layoutManager = new GridLayoutManager(pageContext, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // The header at position 0 fills the whole row of four, the footer (the last position)
        // takes two columns, and each day cell takes one; the adapter null check covers layout
        // passes before createAdapter has run.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 1;
                if (position == 0) {
                    span = spanCount;
                } else if (adapter != null && position == adapter.getItemCount() - 1) {
                    span = 2;
                }
                return span;
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                // One gap size for four 76dp cells and five gaps across the screen's short side;
                // for example, with screenMinSide 1080 and 76dp as 228px, space = (1080 - 912) / 5
                // = 33 after integer division.
                int space = (AppEnvironment.screenMinSide - CommonUtil.dpToPx(76.0F) * 4) / 5;
                if (itemPosition == 0) {
                    // 头部占一个item,代表第一个item
                    outRect.left = space;
                    outRect.right = space;
                } else {
                    // Shifts past the header so day cells count from 0; cells at index 0, 4, 8
                    // start a row and get space on both sides, the rest only on the right, giving
                    // five gaps per row of four.
                    itemPosition = itemPosition - 1;
                    if (itemPosition % 4 == 0) {
                        outRect.left = space;
                        outRect.right = space;
                    } else {
                        outRect.left = 0;
                        outRect.right = space;
                    }
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Fills the whole canvas under the children with the subclass colour each time the
                // decoration draws.
                c.drawColor(getBackgroundColor());
            }
        });

        adapter = createAdapter();
        // The sign callback ignores its id and day and only prompts the user to recharge.
        adapter.setSignListener((take, day) -> showTakeGoldHint(pageContext));
        if (takeListener != null) {
            adapter.setPageListener(takeListener);
        }
        recyclerView.setAdapter(adapter);
    }

    public static void showTakeGoldHint(Context context) {
        // Cancel just closes the dialog; the confirm action sets a tag, opens the payment methods
        // and leaves a flag in the application extras.
        CommonDialog dialog = new CommonDialog.Builder(context).setMessage(context.getString(R.string.kk_pay_one_can_take_gold))
                .setNegativeButtonText(context.getString(R.string.kk_cancel))
                .setPositiveButton(context.getString(R.string.kk_charge_immediately), commonDialog -> {
                    CommonSetting.getInstance().setTagP("632");
                    CommonUtil.openPaymentMethods(context);
                    KKCommonApplication.getInstance().putExtra("key_from_recharge_page", Boolean.valueOf(true));
                })
                .build();
        dialog.show();
    }

    public void showSignInfo(SeatConfig info) {
        if (info == null) {
            return;
        }
        if (adapter != null) {
            adapter.setSignInfo(info);
        }
        if (recyclerView != null) {
            // columns is the 1-based today index, and scrolling happens only when it falls within
            // the gold list; since the header holds position 0, today's cell is at position
            // columns, so columns - 1 puts the cell before it (the header on day 1) at the top.
            if (info.columns - 1 >= 0 && info.columns - 1 < info.allowedTypes.size()) {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(info.columns - 1, 0);
                }
            }
        }
    }

    public void updateTakeStatus(List<RankItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (adapter != null) {
            adapter.updateTakeStatus(list);
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Nulling the tag keeps a second call from unregistering again.
        if (requestTag != null) {
            RequestDispatcher.getInstance().unregister(requestTag);
            requestTag = null;
        }
    }

    @Override
    public void onResult(ResponseParser parser) {
    }

    /**
     * Receives the activity id and the 1-based today index when the footer is tapped in the
     * claimable state.
     */
    public interface OnDayTakeListener {
        void onDayTake(long take, int day);
    }
}
