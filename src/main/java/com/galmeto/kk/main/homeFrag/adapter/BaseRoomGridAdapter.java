/*
 * Lays out rooms two per row in a grid list and binds both cells of each row. The subclass
 * supplies the room view types, the left and right node of each row, and the node list. getView
 * inflates and sizes a row for those types and fills each cell through bindRoom; for any other
 * type it returns null. Each row bound further down than before records the userId of its last
 * node. collectUserIds uses that id to list the users shown so far, toUserIdsJson serializes them,
 * and notifyDataSetChanged resets the position when that user is gone. Async Glide results are
 * checked against view tags, so a recycled cell never shows an older node's image.
 */
package com.galmeto.kk.main.homeFrag.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galmeto.kk.R;
import com.galmeto.kk.util.widget.CornerImageView;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 列表双列布局adapter基类,包含基本的公用布局和逻辑
 */
public abstract class BaseRoomGridAdapter<T extends RoomNode> extends LoadMoreAdapter {

    /**
     * Width of one cell, from screen width minus a 6dp gap, split in two; fixed once in the
     * constructor through initSizes.
     */
    protected int itemWidth;
    protected int itemHeight;
    // 列表类型，决定人数栏显示城市还是人数
    private  int listType =-1 ;
    protected Context context;
    protected LayoutInflater inflater;
    protected OnRoomClickListener itemClickListener;
    /**
     * Read once in the constructor. getViewTypes runs from the base constructor, before the
     * subclass's own field initializers, so it must not depend on subclass instance fields.
     */
    private int[] viewTypes; // 支持的viewType的集合
    /**
     * 0 means nothing has been recorded yet; collectUserIds then returns null, and toUserIdsJson
     * returns null too.
     */
    private long lastUserId; // 上一次的用户最后一个item的位置的userId
    /**
     * Starts at -1 so that binding row 0 already counts as a new furthest row.
     */
    private int lastRawPosition = -1;// 上一次最后一个的位置

    /**
     * context and inflater are assigned before initSizes, which needs context for the dp
     * conversion.
     */
    public BaseRoomGridAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        viewTypes = getViewTypes();
        initSizes();
    }

    public void setItemClickListener(OnRoomClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected void initSizes(){
        // Example: screenMinSide 1080 and a 6dp gap of 18px at density 3 give (1080 - 18) / 2 =
        // 531.
        itemWidth = (AppEnvironment.screenMinSide - CommonUtil.dpToPx(context,6.0F)) / 2;
        // Height keeps a 10:9 width-to-height ratio: 531 / 1.111... = 477.9, truncated to 477.
        itemHeight = (int) (itemWidth / 1.1111111111111112);
    }

    /**
     * 将已展示的用户id转换成json字符串
     */
    public String toUserIdsJson() {
        // Null stays null, so callers get null rather than "[]" when no user is recorded. Ids 5,
        // 8, 9 give "[5,8,9]".
        List<Long> userIds = collectUserIds();
        String userIdsJson = null;
        if (userIds != null) {
            JSONArray userIdsArray = new JSONArray();
            for (Long userId : userIds) {
                userIdsArray.put(userId);
            }
            userIdsJson = userIdsArray.toString();
        }
        return userIdsJson;
    }

    /**
     * Walks getRoomNodes in list order and adds each userId up to and including the first node
     * that matches lastUserId. Example: ids 5, 8, 9, 12 with lastUserId 9 give [5, 8, 9]. If no
     * node matches, every id in the list is added. Duplicate ids are kept.
     */
    protected List<Long> collectUserIds(){
        List<Long> ret = null;
        if(lastUserId>0){
            List<RoomNode> list = getRoomNodes();
            if (list != null) {
                ret = new ArrayList<>();
                int index = 0;
                for (RoomNode room : list) {
                    ++index;
                    if (room.userId == lastUserId) {
                        ret.add(room.userId);
                        break;
                    }
                    ret.add(room.userId);
                }
            }
        }
        return ret;
    }

    /**
     * Only lastRawPosition is reset; lastUserId is kept. Because the position is back at -1, the
     * next room row bound at any position overwrites lastUserId.
     */
    @Override
    public void notifyDataSetChanged() {
        // 列表中不再包含上次记录的最后一个用户时，重置最后位置
        if(lastUserId>0){
            List<RoomNode> list = getRoomNodes();
            boolean inFragment = false;
            if (list != null) {
                for (RoomNode room : list) {
                    if (room.userId == lastUserId) {
                        inFragment = true;
                        break;
                    }
                }
            }
            if (!inFragment) {
                this.lastRawPosition= -1;// 重置
                Logger.info("xlg","reset mLastRawPosition");
            }
        }
        super.notifyDataSetChanged();

    }

    /**
     * Types 42 and 1156 make the count label show the room's city name instead.
     */
    public void setListType(int type){
        this.listType =type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The super call runs for its effect only; its return value is not used.
        super.getView(position, convertView, parent);
        int itemType = getItemViewType(position);
         // 房间类型的才处理，其余交给子类处理
        if(isRoomViewType(itemType)){
            RoomViewHolder holder;
            // Sizes are applied only when a row is inflated. A recycled row keeps them, which
            // works because itemWidth and itemHeight never change after construction.
            if(convertView==null){
                holder = new RoomViewHolder();
                convertView = inflater.inflate(R.layout.kk_room_list_item_2,parent,false);
                holder.leftItem = convertView.findViewById(R.id.roomitem2_1);
                holder.leftName = holder.leftItem.findViewById(R.id.room_name);
                holder.leftMemCount = holder.leftItem.findViewById(R.id.room_mem_count);
                holder.leftThumb = holder.leftItem.findViewById(R.id.room_thumb);
                holder.leftMask = holder.leftItem.findViewById(R.id.room_mask);
                holder.leftCover = holder.leftItem.findViewById(R.id.room_cover);
                holder.leftStatus = holder.leftItem.findViewById(R.id.room_onlive_connect_status);
                holder.leftTab = holder.leftItem.findViewById(R.id.left_tab);
                holder.leftCenterTab = holder.leftItem.findViewById(R.id.left_center_tab);
                holder.leftSignature = holder.leftItem.findViewById(R.id.room_signature);
                holder.leftPlayIcon = holder.leftItem.findViewById(R.id.room_play_icon);
                // Thumbnail, mask and cover are each forced to itemWidth x itemHeight, so the
                // layers line up exactly in both cells.
                ViewGroup.LayoutParams leftParams = holder.leftThumb.getLayoutParams();
                leftParams.width = itemWidth;leftParams.height = itemHeight;holder.leftThumb.setLayoutParams(leftParams);
                holder.leftThumb.setShadeBackground(R.drawable.kk_corner_shade);

                leftParams = holder.leftMask.getLayoutParams();
                leftParams.width = itemWidth;
                leftParams.height = itemHeight;
                holder.leftMask.setLayoutParams(leftParams);

                leftParams = holder.leftCover.getLayoutParams();
                leftParams.width = itemWidth;
                leftParams.height = itemHeight;
                holder.leftCover.setLayoutParams(leftParams);

                holder.rightItem = convertView.findViewById(R.id.roomitem2_2);
                holder.rightName = holder.rightItem.findViewById(R.id.room_name);
                holder.rightMemCount = holder.rightItem.findViewById(R.id.room_mem_count);
                holder.rightPlayIcon = holder.rightItem.findViewById(R.id.room_play_icon);
                holder.rightThumb = holder.rightItem.findViewById(R.id.room_thumb);
                holder.rightMask = holder.rightItem.findViewById(R.id.room_mask);
                holder.rightCover = holder.rightItem.findViewById(R.id.room_cover);
                holder.rightStatus = holder.rightItem.findViewById(R.id.room_onlive_connect_status);
                holder.rightTab = holder.rightItem.findViewById(R.id.right_tab);
                holder.rightCenterTab = holder.rightItem.findViewById(R.id.right_center_tab);
                holder.rightSignature = holder.rightItem.findViewById(R.id.room_signature);
                leftParams = holder.rightThumb.getLayoutParams();
                leftParams.width = itemWidth;leftParams.height = itemHeight;holder.rightThumb.setLayoutParams(leftParams);
                holder.rightThumb.setShadeBackground(R.drawable.kk_corner_shade);

                leftParams = holder.rightMask.getLayoutParams();
                leftParams.width = itemWidth;
                leftParams.height = itemHeight;
                holder.rightMask.setLayoutParams(leftParams);

                leftParams = holder.rightCover.getLayoutParams();
                leftParams.width = itemWidth;
                leftParams.height = itemHeight;
                holder.rightCover.setLayoutParams(leftParams);

                convertView.setTag(holder);
            }else{
                // A recycled view with a different holder is not reused for room binding; the
                // method returns null for it.
                if(convertView.getTag() instanceof RoomViewHolder){
                    holder = (RoomViewHolder) convertView.getTag();
                }else{
                    convertView = null;
                    return convertView;
                }
            }

            // A null left node leaves the left cell with whatever was bound before. A null right
            // node hides the right cell with INVISIBLE, which keeps its space so the left cell
            // stays the same width.
            T roomNode = getNodeAt(position), rightNode = getRightNodeAt(position);
            if (roomNode != null) {
                bindRoom(holder, roomNode, true, position);
            }
            if (rightNode != null) {
                bindRoom(holder, rightNode, false, position);
                holder.rightItem.setVisibility(View.VISIBLE);
            } else {
                holder.rightItem.setVisibility(View.INVISIBLE);
            }
            // 记住当前列表中显示的最后一个子项的索引
            if (position > lastRawPosition) {
                if (rightNode != null) {
                    lastUserId = rightNode.userId;
                } else if (roomNode != null) {// 要么左边有要么右边有
                    lastUserId = roomNode.userId;
                }
                lastRawPosition = position;
            }
            // 让子类处理
            onRowBound(position,convertView,holder.leftItem,holder.rightItem);
        }else{
            // Non-room view types get null, so an overriding getView can detect that and build its
            // own view.
            convertView = null;
        }
        
        return convertView;
    }

    /**
     * Linear scan over the types from the constructor; if getViewTypes returned null, no type
     * counts as a room type.
     */
    private boolean isRoomViewType(int itemType) {
        if(viewTypes!=null) {
            for (int viewType : viewTypes) {
                if (itemType == viewType) return true;
            }
        }
        return false;
    }

    /**
     * Picks the left or right cell's views from isLeft, then fills in the label, status icon,
     * thumbnail, play/count state, signature and name, and sets the click handler.
     */
    private void bindRoom(RoomViewHolder holder, final T roomNode, boolean isLeft, final int position) {
        int rt = roomNode.roomIcon;
        String name;
        View item;
        TextView tab;
        ImageView centerTab;
        CornerImageView thumb;
        ImageView status;
        TextView memPic;
        TextView playIcon;
        TextView signature;
        TextView room_name;

        item = isLeft ? holder.leftItem : holder.rightItem;
        tab = isLeft ? holder.leftTab : holder.rightTab;
        centerTab = isLeft ? holder.leftCenterTab : holder.rightCenterTab;
        thumb = isLeft ? holder.leftThumb : holder.rightThumb;
        status= isLeft ? holder.leftStatus : holder.rightStatus;
        memPic= isLeft ? holder.leftMemCount : holder.rightMemCount;
        playIcon = isLeft ? holder.leftPlayIcon : holder.rightPlayIcon;
        signature = isLeft ? holder.leftSignature : holder.rightSignature;
        room_name = isLeft ?holder.leftName : holder.rightName;

        //设置标签
        tab.setVisibility(View.GONE);
        // Label precedence: a privilege image path shows only the centre image. Otherwise the
        // first match wins: red side label when sideLabelColor is 2 and it has text, then red
        // week-star text when roomIcon is 6, then orange side label when it has text. With none of
        // these, the tab stays GONE from the line above.
        if(TextUtils.isEmpty(roomNode.privilegeLabelPath)){
            centerTab.setVisibility(View.GONE);
            if(roomNode.sideLabelColor == 2
                    && !TextUtils.isEmpty(roomNode.sideLabelContent)){
                tab.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                tab.setVisibility(View.VISIBLE);
                tab.setText(roomNode.sideLabelContent);
            } else if (rt == 6) {
                tab.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                tab.setVisibility(View.VISIBLE);
                tab.setText(R.string.kk_week_star);
            } else if (!TextUtils.isEmpty(roomNode.sideLabelContent)){
                // 没有特权标签时使用橙色标签
                tab.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                tab.setVisibility(View.VISIBLE);
                tab.setText(roomNode.sideLabelContent);
            }
        } else {
            centerTab.setVisibility(View.VISIBLE);
            // 使用Application加载特权标签
            Glide.with(KKCommonApplication.getInstance()).load(roomNode.privilegeLabelPath).asBitmap().into(centerTab);
        }

        // 加载状态图标
        status.setTag(R.id.room_onlive_connect_status, roomNode);
        // Room mode 113 hides the status icon even when it has a path.
        if(!TextUtils.isEmpty(roomNode.modeLabelPath) &&
                roomNode.roomMode != 113){
            status.setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext())
                    .load(roomNode.modeLabelPath)
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            if (status.getTag(R.id.room_onlive_connect_status) != roomNode) return;
                            // The bitmap is scaled by density / 3. Example: a 60px-wide bitmap is
                            // 40px at density 2 and stays 60px at density 3.
                            int realWidth = (int) (bitmap.getWidth() * AppEnvironment.screenDensity/3.0F);
                            int realHeight = (int) (bitmap.getHeight() * AppEnvironment.screenDensity/3.0F);

                            ViewGroup.LayoutParams layoutParams = status.getLayoutParams();
                            layoutParams.width = realWidth;
                            layoutParams.height = realHeight;

                            status.setImageBitmap(bitmap);
                        }
                    });
        } else {
            status.setVisibility(View.GONE);
        }

        // Same identity tag as the status icon, so the static-image callback below ignores results
        // for a recycled cell.
        thumb.setTag(R.id.room_thumb, roomNode);
        // Animated rooms load in two stages. A static bitmap is loaded first: room_gif_static, or
        // roomThumb_small if that is empty. Only in its onResourceReady does the gif request
        // start, with that bitmap as placeholder and error image.
        if(!TextUtils.isEmpty(roomNode.room_gif)){
            RequestManager load = Glide.with(context.getApplicationContext());
            // 如果有静态图，先加载静态图
            String thumbUrl = TextUtils.isEmpty(roomNode.room_gif_static) ? roomNode.roomThumb_small : roomNode.room_gif_static;
            load.load(thumbUrl).asBitmap()
                    .placeholder(R.drawable.kk_live_room_bg_4)
                    .error(R.drawable.kk_live_room_bg_4)
                    .override(272,272).dontAnimate().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    if (thumb.getTag(R.id.room_thumb) != roomNode) return;
                    // gif加载占位 静态图
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), resource);
                    Glide.with(context.getApplicationContext())
                            .load(roomNode.room_gif)
                            .asGif()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                            .placeholder(bitmapDrawable)
                            .error(bitmapDrawable)
                            .override(272,272)
                            .dontAnimate()
                            .into(thumb.getPictureView());

                }
            });


        } else {
            // Rooms without a gif get a single centre-cropped thumbnail at the same 272x272 size.
            Glide.with(context.getApplicationContext()).load(roomNode.roomThumb_small)
                    .centerCrop()
                    .placeholder(R.drawable.kk_live_room_bg_4)
                    .error(R.drawable.kk_live_room_bg_4)
                    .override(272,272)
                    .dontAnimate()
                    .into(thumb.getPictureView());
        }

        //房间类型（状态）
        int playState = roomNode.playState;
        // playState 0 shows the play icon and hides the count label; any other value does the
        // reverse. An episode then hides the play icon as well, so an episode with playState 0
        // shows neither.
        if(playState==0){
            playIcon.setVisibility(View.VISIBLE);
            memPic.setVisibility(View.GONE);
        }else{
            playIcon.setVisibility(View.GONE);
            memPic.setVisibility(View.VISIBLE);
        }
        if (roomNode.isEpisode) {
            playIcon.setVisibility(View.GONE);
        }
        // 线上人数
        switch (listType){
            case 42:
            case 1156:
                if (!TextUtils.isEmpty(roomNode.cityName)){
                    memPic.setText(roomNode.cityName);
                } else {
                    memPic.setText(context.getResources().getString(R.string.kk_room_cityname_default));
                }
                break;
            default:
                if (playState != 0) {
                    String mem = CommonUtil.formatWanShort((long) roomNode.curMembers);
                    // A trailing 万 or 亿 unit is drawn smaller than the number. Example: "1.2万" has
                    // length 4, so characters 0 to 3 get 14dp and character 3 to 4 gets 10dp.
                    if (mem.endsWith("万") || mem.endsWith("亿")) {
                        int len = mem.length();
                        SpannableStringBuilder ssb = new SpannableStringBuilder(mem);
                        ssb.setSpan(new AbsoluteSizeSpan(CommonUtil.dpToPx(14.0F)), 0, len - 1,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new AbsoluteSizeSpan(CommonUtil.dpToPx(10.0F)), len - 1, len,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        memPic.setText(ssb);
                    } else {
                        memPic.setText(mem);
                    }
                }
        }

        // 设置签名
        signature.setText(roomNode.roomTheme);

        // 名称过长时截断
        name = roomNode.roomName;
        // Null or empty names are set as they are. A display width over 16 sends the name through
        // ChatItem.TextTruncator.truncate with 7.
        if(!TextUtils.isEmpty(roomNode.roomName)) {
            int length = CommonUtil.getStringDisplayWidth(roomNode.roomName);
            name = length > 16 ? ChatItem.TextTruncator.truncate(roomNode.roomName, 7) : roomNode.roomName;
        }
        room_name.setText(name);
            // Each bind replaces the cell's previous listener, so a click always reports the node
            // that was bound last.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The reported position comes from getNodeIndex, not from the row position.
                        // The listener is read at click time, so it can be set after binding.
                        int roomPosition = getNodeIndex(roomNode);
                        itemClickListener.onItemClick(roomNode, roomPosition);
                    }
                }
            });

    }

    // 点击时回调给监听者的位置
    protected abstract int getNodeIndex(T node);


    // 该行左侧的节点
    protected abstract T getNodeAt(int position);

    /**
     * Gets the whole row and both cell roots after each room row is bound.
     */
    protected abstract void onRowBound(int position, View convertView, View leftItem, View rightItem);

    // 无右则返回null
    protected abstract T getRightNodeAt(int position);

    // 必须实现返回本adapter支持的viewType的集合
    protected abstract int[] getViewTypes();

    // 返回当前列表的房间，用于收集上报的用户id
    protected abstract List<RoomNode> getRoomNodes();

    /**
     * 点击监听
     */
    public interface OnRoomClickListener<T> {
        /**
         * Receives the clicked node and the index that getNodeIndex gives for it.
         */
        void onItemClick(T t, int position);
    }

    /**
     * One holder per inflated row, with a separate set of view references for each of the two
     * cells; bindRoom chooses a set by isLeft.
     */
    static class RoomViewHolder{
        public ImageView leftStatus;
        public ImageView leftMask;
        public TextView leftSignature;
        public ImageView leftCenterTab;
        public TextView leftTab;
        public TextView leftPlayIcon;
        public CornerImageView leftThumb;
        public TextView leftMemCount;
        public View leftItem;
        public TextView leftName;
        public ImageView leftCover;

        public View rightItem;
        public TextView rightName;
        public ImageView rightCenterTab;
        public ImageView rightCover;
        public TextView rightTab;
        public TextView rightPlayIcon;
        public ImageView rightMask;
        public TextView rightSignature;
        public CornerImageView rightThumb;
        public ImageView rightStatus;
        public TextView rightMemCount;
    }
}
