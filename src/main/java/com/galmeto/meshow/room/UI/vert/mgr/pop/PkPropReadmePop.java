/*
 * Builds a popup that explains PK props: a header row with the props' source, followed by one row
 * per prop with its icon, name and description. Props may be set before or after the view exists.
 * setProps pushes them to the adapter only once the adapter exists, and getBarView re-applies any
 * stored non-empty list on each call. The TitleBar getters return pixel sizes derived from the
 * screen sides and dp values, plus an animation style and a transparent drawable.
 */
package com.galmeto.meshow.room.UI.vert.mgr.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoader;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class PkPropReadmePop implements TitleBar {
    private final Context context;
    private ImageView topBgView;
    private RecyclerView propList;
    private ArrayList<RoomItem> props;
    private PropListAdapter adapter;
    private String source;
    private View rootView;
    private int popWidth;

    public PkPropReadmePop(Context context) {
        this.context = context;
        // Status bar height times screen density; getRightIconRes reads this only when a smart bar
        // is present.
        popWidth = (int) (CommonUtil.getStatusBarHeight((Activity) context) * AppEnvironment.screenDensity);
    }

    /**
     * Also stores the source text shown in the header row.
     */
    public void setProps(String s, ArrayList<RoomItem> props) {
        this.props = props;
        this.source = s;
        if (adapter != null) {
            adapter.setData(source, this.props);
        }
    }

    @Override
    public View getBarView() {
        // Inflation, sizing, the decoration and adapter setup happen only on the first call, so
        // the item decoration is added just once.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_single_pk_prop_readme_pop, null);
            topBgView = rootView.findViewById(R.id.top_bg);
            // The top image spans the short side minus 10 dp at a fixed ratio; for example, 1050
            // px wide gives 679 px tall after truncation.
            int w = AppEnvironment.screenMinSide - CommonUtil.dpToPx(10);
            int h = (int) (w * 0.6472222f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBgView.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            topBgView.setLayoutParams(layoutParams);
            com.galmeto.kkcommon.util.ImageLoader.loadResourceImage(
                    topBgView, R.drawable.kk_single_pk_prop_readme_top_bg, (b) -> ImageLoader.scaleRequest(b, w, h));
            propList = rootView.findViewById(R.id.prop_rv);
            adapter = new PropListAdapter(context);
            propList.setLayoutManager(new LinearLayoutManager(context));
            propList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Adds 10 dp below every row, the header included.
                    outRect.bottom = CommonUtil.dpToPx(10);
                }
            });
            propList.setAdapter(adapter);
        }
        if (props != null && props.size() > 0) {
            adapter.setData(source, props);
        }
        return rootView;
    }

    @Override
    public void recycle() {
    }

    @Override
    public int getLeftIconRes() {
        // Returns 5 dp converted to pixels.
        return CommonUtil.dpToPx(5);
    }

    @Override
    public int getRightIconRes() {
        // Long side minus 530 dp, less popWidth when a smart bar exists; for example, 2340 - 1590
        // = 750 px at density 3 without a smart bar.
        int smartBar = CommonUtil.hasSmartBar() ? popWidth : 0;
        return AppEnvironment.screenMaxSide - CommonUtil.dpToPx(530) - smartBar;
    }

    @Override
    public int getTitleColor() {
        // Returns the same width used for the top image: the short side minus 10 dp.
        return AppEnvironment.screenMinSide - CommonUtil.dpToPx(10);
    }

    @Override
    public int getRightTextColor() {
        // Returns 530 dp in pixels, the same amount subtracted in getRightIconRes.
        return CommonUtil.dpToPx(530);
    }

    @Override
    public int getBackgroundColor() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    /**
     * Logs a page view with fixed codes through RemarkReporter.
     */
    public void reportShow() {
        RemarkReporter.insertNormalPageLogged("689", "68901");
    }

    class PropListAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<RoomItem> items;
        private String source;

        public PropListAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null or empty list is ignored, so the previous rows and source stay. Otherwise the
         * list is copied into the adapter's own list before the refresh.
         */
        public void setData(String s, ArrayList<RoomItem> props) {
            if (props == null || props.size() == 0) {
                return;
            }
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.addAll(props);
            source = s;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                View inflate = LayoutInflater.from(context).inflate(R.layout.kk_single_pk_prop_readme_head, parent, false);
                holder = new HeadViewHolder(inflate);
            } else {
                View inflate = LayoutInflater.from(context).inflate(R.layout.kk_single_pk_prop_readme_item, parent, false);
                holder = new ItemViewHolder(inflate);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Item rows read items at position minus one; for example, position 3 shows
            // items.get(2).
            if (holder instanceof ItemViewHolder) {
                // position 0 is the header row
                RoomItem item = items.get(position - 1);
                // A null entry leaves the recycled row's previous content in place.
                if (item != null) {
                    ImageLoader.loadImage(context, CommonUtil.dpToPx(70), CommonUtil.dpToPx(70),
                            item.unit, ((ItemViewHolder)holder).iconView);
                    // Empty names and descriptions are written as blanks so a recycled row does
                    // not keep another prop's text.
                    if (!TextUtils.isEmpty(item.giftName)) {
                        ((ItemViewHolder)holder).nameText.setText(item.giftName);
                    } else {
                        ((ItemViewHolder)holder).nameText.setText("");
                    }
                    if (!TextUtils.isEmpty(item.description)) {
                        ((ItemViewHolder)holder).introText.setText(item.description);
                    } else {
                        ((ItemViewHolder)holder).introText.setText("");
                    }
                }
            } else if (holder instanceof HeadViewHolder) {
                // An empty source leaves the header's existing text unchanged.
                if (!TextUtils.isEmpty(source)) {
                    ((HeadViewHolder)holder).sourceText.setText(source);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, which appears even when there are no items.
            return items == null ? 1 : items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the header at position 0 and type 2 marks every prop row;
            // onCreateViewHolder inflates a layout based on these values.
            return position == 0 ? 1 : 2;
        }

        class HeadViewHolder extends RecyclerView.ViewHolder {
            TextView sourceText;

            public HeadViewHolder(View itemView) {
                super(itemView);
                sourceText = itemView.findViewById(R.id.prop_source);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView nameText;
            TextView introText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.prop_img);
                nameText = itemView.findViewById(R.id.prop_name_tv);
                introText = itemView.findViewById(R.id.prop_introduce_tv);
            }
        }
    }
}
