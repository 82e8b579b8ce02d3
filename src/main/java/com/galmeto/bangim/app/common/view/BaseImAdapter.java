/*
 * Backs a chat list: it keeps an ordered list of ChatMessage objects, maps each one to one of 18
 * row types, and inflates and binds a matching view holder for each row. Callers add messages
 * through prependMessages or appendMessage, which work out which messages show a time header, and
 * notifyDataSetChanged then makes the list call getView. getView reuses a recycled row only when
 * the holder in its tag reports the same view type, then calls bind, which fills text, avatar,
 * images and click listeners from the message. progressHandler tracks image uploads that are still
 * sending by re-reading the upload percentage into the row whose tag matches the message id.
 * Clicks go to listeners set by the host, and avatar taps act only after setClickEnabled(true).
 */
package com.galmeto.bangim.app.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.dialog.CopyMenuDialog;
import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.common.parser.GiftMessageParser;
import com.galmeto.bangim.LevelUtils;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.CustomMessage;
import com.galmeto.bangim.frame.model.ImageMessage;
import com.galmeto.bangim.frame.model.TextMessage;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessageStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply getDefaultAvatar and may override the layout getters. A replacement layout
 * must carry the view ids the holders look up, and the image layer's parent must match the
 * LayoutParams type each holder casts to.
 */
public abstract class BaseImAdapter extends ArrayAdapter {
    private final String logTag = BaseImAdapter.class.getSimpleName();

    /**
     * Used for inflation, string lookups and dp conversion, and as the host for preview and auth
     * navigation. Previews and the finishing check only take effect when it is an Activity.
     */
    private Context context;
    private LayoutInflater inflater;
    private final int pinkColor = Color.parseColor("#ff8582");

    /**
     * Host callbacks that may each be null; every call site checks for null before calling.
     */
    private AvatarClickListener avatarClickListener;
    private FamilyClickListener familyClickListener;
    private OrderClickListener orderClickListener;

    /**
     * The only data source for getCount, getItem and getView; ArrayAdapter's own list is never
     * filled with rows. The synchronized methods guard it with this adapter's lock.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * The latest message that became a time reference, which is either the first message or one
     * for which checkExpired returned true. appendMessage compares a new message against it. It is
     * null after clear and before the first message.
     */
    private ChatMessage timeFlagMessage;

    /**
     * Returns the same ChatMessage that getView binds at this position, so ArrayAdapter callers
     * and the rows see the same data.
     */
    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * Pairs a row's progress TextView with the image element whose getUploadingProgress is polled,
     * and rides as Message.obj through each tick of progressHandler.
     */
    private static class UploadProgressState{
        public TextView progressView;
        public TIMImageElem imageElem;
    }

    // Re-posts itself every 100 ms to refresh the upload progress until its messages are removed,
    // the upload reaches 100 or the Activity finishes.
    Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // The loop for one upload is keyed by msg.what, which is the message's unique id cast
            // to int. bindMediaMessage replaces any pending message under that key when it starts
            // a loop. It is stopped by removeMessages on SendSucc or SendFail, and stops itself at
            // 100 or when the Activity finishes. Once progress reaches 100 the text is no longer
            // updated, so the last shown percentage stays until the row is rebound.
            UploadProgressState state = (UploadProgressState)msg.obj;
            // The tag check leaves the text alone when the view has been rebound to another
            // message, because bindMediaMessage retags progressView with the new message's id. The
            // loop itself keeps running.
            if (state != null && state.progressView != null
                    && Integer.valueOf(msg.what).equals(state.progressView.getTag())){
                if (state.imageElem.getUploadingProgress() < 100){
                    state.progressView.setText(state.imageElem.getUploadingProgress()+"%");
                }
            }
            Logger.error(logTag,"-- msg.what "+msg.what +"; getUploadingProgress() "+state.imageElem.getUploadingProgress());
            if (state.imageElem.getUploadingProgress() >= 100
                    || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
            // A new Message is built because the Looper recycles the message being handled once
            // handleMessage returns. Copying what and obj gives the next tick the same key, so
            // removeMessages with the message id can still cancel it.
            Message message = new Message();
            message.what = msg.what;
            message.obj = msg.obj;
            progressHandler.sendMessageDelayed(message,100);
        }
    };

    /**
     * The -1 resource id is never used for inflation, because the overridden getView inflates the
     * holder layouts itself.
     */
    public BaseImAdapter(Context context) {
        super(context, -1);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The send and receive item layouts also serve the self and plain text types and image
     * messages. A send layout override must keep the ids content, time, head, state, sending,
     * rlImageLayer, ivImage, rlLoadingMask and tvProgress.
     */
    public int getSendItemLayout() {
        return R.layout.kk_base_im_detail_send_item;
    }

    public int getReceiveItemLayout() {
        return R.layout.kk_base_im_detail_rec_item;
    }

    public int getTimeItemLayout() {
        return R.layout.kk_base_im_detail_time_item;
    }

    /**
     * Also used for the video start types, because getView routes start and end rows to the same
     * holders.
     */
    public int getVideoEndSendLayout() {
        return R.layout.kk_base_im_video_end_send;
    }

    public int getVideoEndReceiveLayout() {
        return R.layout.kk_base_im_video_end_rec;
    }

    public int getFamilyMgrItemLayout(){
        return R.layout.kk_base_im_family_mgr_item;
    }

    public int getTextImageSendLayout(){
        return R.layout.kk_base_im_text_image_send;
    }

    public int getTextImageReceiveLayout(){
        return R.layout.kk_base_im_text_image_rec;
    }

    public int getOrderSendLayout(){
        return R.layout.kk_base_im_order_send;
    }

    public int getOrderReceiveLayout(){
        return R.layout.kk_base_im_order_receive;
    }

    /**
     * Gives the resource used as the avatar placeholder while the portrait loads. Gift rows also
     * show it when no user info comes back.
     */
    public abstract int getDefaultAvatar(int userGender);

    /**
     * Called from a sent row's state icon, and only while the message status is SendFail at tap
     * time.
     */
    private SendFailListener sendFailListener;

    public void setSendFailListener(SendFailListener listener){
        this.sendFailListener = listener;
    }

    public void setAvatarClickListener(AvatarClickListener listener){
        this.avatarClickListener = listener;
    }

    public void setFamilyClickListener(FamilyClickListener listener){
        this.familyClickListener = listener;
    }

    public void setOrderClickListener(OrderClickListener listener){
        this.orderClickListener = listener;
    }

    /**
     * Clears ArrayAdapter's internal list and messages together, and drops the time reference so
     * the next append works out the time flags from scratch.
     */
    @Override
    synchronized public void clear() {
        super.clear();
        messages.clear();
        timeFlagMessage = null;
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list and for a list made only of systemTip rows; a single ordinary
     * message makes it false.
     */
    public boolean isAllTimeItems() {
        if (messages.size() == 0) {
            return true;
        }
        for (ChatMessage m : messages) {
            if (!m.systemTip) {
                return false;
            }
        }
        return true;
    }

    /**
     * The new messages go in front in their given order. This changes the reference chain for
     * every later message, so all time flags are worked out again rather than only those of the
     * new messages.
     */
    synchronized public void prependMessages(List<ChatMessage> messages) {
        this.messages.addAll(0, messages);
        updateTimeFlags();
        notifyDataSetChanged();
    }

    /**
     * Only the new message is checked against the current reference, so an append costs one check.
     * With no reference yet, the whole list is scanned, which makes the first appended message its
     * own reference.
     */
    synchronized public void appendMessage(ChatMessage message) {
        messages.add(message);
        if (null == timeFlagMessage) {
            updateTimeFlags();
        } else if (message.checkExpired(timeFlagMessage.getTimMessage())) {
            timeFlagMessage = message;
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts ascending by TIMMessage timestamp, comparing the difference cast to int. The time
     * flags are not worked out again here, so they still follow the order from the last prepend or
     * append.
     */
    synchronized public void sortMessagesByTime() {
        Collections.sort(messages, (o1, o2) -> (int) (o1.timMessage.timestamp() - o2.timMessage.timestamp()));
        notifyDataSetChanged();
    }

    /**
     * Walks messages in list order. The first message is checked with null and becomes the
     * reference, and each later one is checked against the reference's TIMMessage. Take A, B, C
     * where B returns false against A and C returns true: B and C are both compared with A, and C
     * becomes the reference for whatever follows.
     */
    private void updateTimeFlags() {
        Logger.debug(logTag, "setTimeFlag");
        timeFlagMessage = null;
        for (ChatMessage message : messages) {
            if (timeFlagMessage == null) {
                message.checkExpired(null);
                timeFlagMessage = message;
            } else if (message.checkExpired(timeFlagMessage.getTimMessage())) {
                timeFlagMessage = message;
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy. Changes made through it bypass the adapter's
     * lock, the time flags and notifyDataSetChanged.
     */
    public List<ChatMessage> getMessages() {
        return messages;
    }

    @Override
    synchronized public int getCount() {
        return messages.size();
    }

    /**
     * Row view types run from 0 to 17 with no gaps, matching getViewTypeCount's 18. Every holder's
     * getViewType returns one of them, though no holder returns either video start type.
     */
    final static int TYPE_SEND_TEXT = 0;
    final static int TYPE_RECEIVE_TEXT = 1;
    final static int TYPE_SYSTEM_TIP = 2;
    final static int TYPE_SEND_GIFT = 3;
    final static int TYPE_RECEIVE_GIFT = 4;
    final static int TYPE_SEND_VIDEO_END = 5;
    final static int TYPE_RECEIVE_VIDEO_END = 6;
    final static int TYPE_SEND_VIDEO_START = 7;
    final static int TYPE_RECEIVE_VIDEO_START = 8;
    final static int TYPE_FAMILY_MANAGER = 9;
    final static int TYPE_SEND_TEXT_IMAGE = 10;
    final static int TYPE_RECEIVE_TEXT_IMAGE = 11;
    final static int TYPE_SEND_ORDER = 12;
    final static int TYPE_RECEIVE_ORDER = 13;
    final static int TYPE_SEND_TEXT_SELF = 14;
    final static int TYPE_RECEIVE_TEXT_SELF = 15;
    final static int TYPE_SEND_TEXT_PLAIN = 16;
    final static int TYPE_RECEIVE_TEXT_PLAIN = 17;

    @Override
    synchronized public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        if (message.systemTip) {
            return TYPE_SYSTEM_TIP;
        } else if (message instanceof CustomMessage){
            switch (((CustomMessage)message).getMessageType()){
                case 2:{
                    return message.isSelf() ? TYPE_SEND_GIFT : TYPE_RECEIVE_GIFT;
                }
                case 3:{
                    return message.isSelf() ? TYPE_SEND_VIDEO_END : TYPE_RECEIVE_VIDEO_END;
                }
                case 4:{
                    return message.isSelf() ? TYPE_SEND_VIDEO_START : TYPE_RECEIVE_VIDEO_START;
                }
                case 5:{
                    return TYPE_FAMILY_MANAGER;
                }
                case 6:{
                    return message.isSelf() ? TYPE_SEND_TEXT_IMAGE : TYPE_RECEIVE_TEXT_IMAGE;
                }
                case 7:{
                    return message.isSelf() ? TYPE_SEND_ORDER : TYPE_RECEIVE_ORDER;
                }
                case 8:{
                    return message.isSelf() ? TYPE_SEND_TEXT_SELF : TYPE_RECEIVE_TEXT_SELF;
                }
                case 9:{
                    return message.isSelf() ? TYPE_SEND_TEXT_PLAIN : TYPE_RECEIVE_TEXT_PLAIN;
                }
            }
        }
        return message.isSelf() ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT;
    }

    @Override
    public int getViewTypeCount() {
        return 18;
    }

    synchronized public ChatMessage getMessage(int position) {
        return messages.get(position);
    }

    /**
     * Removes from messages only. It does not notify the list, does not work out the time flags
     * again, and leaves the ArrayAdapter list alone.
     */
    @Override
    synchronized public void remove(Object object) {
        messages.remove(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_SEND_TEXT: {
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), TYPE_SEND_TEXT)) {
                    convertView = inflater.inflate(getSendItemLayout(), null);
                    SentMediaHolder holder = new SentMediaHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_RECEIVE_TEXT: {
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), TYPE_RECEIVE_TEXT)) {
                    convertView = inflater.inflate(getReceiveItemLayout(), null);
                    ReceivedTextHolder holder = new ReceivedTextHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            // isViewHolderOfType has no case for TYPE_SYSTEM_TIP and returns false for it, so this
            // branch inflates a new time row on each getView call instead of reusing one.
            case TYPE_SYSTEM_TIP: {
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), TYPE_SYSTEM_TIP)) {
                    convertView = inflater.inflate(getTimeItemLayout(), null);
                    TimeItemHolder holder = new TimeItemHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_SEND_GIFT:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), TYPE_SEND_GIFT)) {
                    convertView = inflater.inflate(R.layout.kk_base_im_detail_send_gift, null);
                    SentGiftHolder holder = new SentGiftHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_RECEIVE_GIFT:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), TYPE_RECEIVE_GIFT)) {
                    convertView = inflater.inflate(R.layout.kk_base_im_detail_rec_gift, null);
                    ReceivedGiftHolder holder = new ReceivedGiftHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            // Start and end rows share one holder and compare against the END type, because
            // SentVideoEndHolder reports TYPE_SEND_VIDEO_END. Comparing against START would never
            // match.
            case TYPE_SEND_VIDEO_START:
            case TYPE_SEND_VIDEO_END: {
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), TYPE_SEND_VIDEO_END)) {
                    convertView = inflater.inflate(getVideoEndSendLayout(), null);
                    SentVideoEndHolder holder = new SentVideoEndHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_RECEIVE_VIDEO_START:
            case TYPE_RECEIVE_VIDEO_END: {
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), TYPE_RECEIVE_VIDEO_END)) {
                    convertView = inflater.inflate(getVideoEndReceiveLayout(), null);
                    ReceivedVideoEndHolder holder = new ReceivedVideoEndHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_FAMILY_MANAGER:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), TYPE_FAMILY_MANAGER)){
                    convertView = inflater.inflate(getFamilyMgrItemLayout(), null);
                    FamilyManagerHolder holder = new FamilyManagerHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_SEND_TEXT_IMAGE:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), TYPE_SEND_TEXT_IMAGE)){
                    convertView = inflater.inflate(getTextImageSendLayout(), null);
                    SentTextImageHolder holder = new SentTextImageHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_RECEIVE_TEXT_IMAGE:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), TYPE_RECEIVE_TEXT_IMAGE)){
                    convertView = inflater.inflate(getTextImageReceiveLayout(), null);
                    ReceivedTextImageHolder holder = new ReceivedTextImageHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            // These cases pass type directly, which is the same comparison, since each of these
            // holders reports exactly the type it is built for.
            case TYPE_SEND_ORDER:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), type)){
                    convertView = inflater.inflate(getOrderSendLayout(), null);
                    SentProductHolder holder = new SentProductHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_RECEIVE_ORDER:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), type)){
                    convertView = inflater.inflate(getOrderReceiveLayout(), null);
                    ReceivedProductHolder holder = new ReceivedProductHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            // Self and plain text rows reuse the send or receive text layout but have their own
            // holder subclass and type. A recycled row is therefore only reused for the same kind
            // of text row.
            case TYPE_SEND_TEXT_SELF:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), type)){
                    convertView = inflater.inflate(getSendItemLayout(), null);
                    SentTextSelfHolder holder = new SentTextSelfHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_RECEIVE_TEXT_SELF:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), type)){
                    convertView = inflater.inflate(getReceiveItemLayout(), null);
                    ReceivedTextMaskHolder holder = new ReceivedTextMaskHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_SEND_TEXT_PLAIN:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), type)){
                    convertView = inflater.inflate(getSendItemLayout(), null);
                    SentTextPlainHolder holder = new SentTextPlainHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
            case TYPE_RECEIVE_TEXT_PLAIN:{
                if (convertView == null || !isViewHolderOfType(convertView.getTag(), type)){
                    convertView = inflater.inflate(getReceiveItemLayout(), null);
                    ReceivedTextLinkHolder holder = new ReceivedTextLinkHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
            }
        }

        // The message is fetched again by position under the adapter's lock and handed to the
        // holder, which fills the whole row from it.
        if (convertView.getTag() instanceof MessageViewHolder) {
            final MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
            final ChatMessage chatMessage = getMessage(position);
            holder.bind(chatMessage);
        }
        return convertView;
    }

    /**
     * Matches only a MessageViewHolder whose getViewType equals the requested type. A null tag,
     * any other tag object and TYPE_SYSTEM_TIP, which falls to the default branch, all give false.
     */
    private boolean isViewHolderOfType(Object holder, int type) {
        boolean isOfType = false;
        if (holder == null) {
            return false;
        }
        switch (type) {
            case TYPE_SEND_TEXT_PLAIN:
            case TYPE_RECEIVE_TEXT_PLAIN:
            case TYPE_SEND_TEXT_SELF:
            case TYPE_RECEIVE_TEXT_SELF:
            case TYPE_SEND_TEXT:
            case TYPE_RECEIVE_TEXT:
            case TYPE_SEND_GIFT:
            case TYPE_RECEIVE_GIFT:
            case TYPE_SEND_VIDEO_START:
            case TYPE_SEND_VIDEO_END:
            case TYPE_RECEIVE_VIDEO_START:
            case TYPE_RECEIVE_VIDEO_END:
            case TYPE_FAMILY_MANAGER:
            case TYPE_SEND_TEXT_IMAGE:
            case TYPE_RECEIVE_TEXT_IMAGE:
            case TYPE_SEND_ORDER:
            case TYPE_RECEIVE_ORDER:
                isOfType = (holder instanceof MessageViewHolder) && (((MessageViewHolder) holder).getViewType() == type);
                break;
            default:
                break;
        }
        return isOfType;
    }

    /**
     * Off by default; while it is false, avatar taps do nothing on every row type.
     */
    private boolean clickEnabled = false;

    public void setClickEnabled(boolean clickable){
        clickEnabled = clickable;
    }

    /**
     * The contract between getView and the holders. getViewType tells getView whether a recycled
     * row can be reused, and bind fills a row for one message and may be called many times on the
     * same holder.
     */
    interface MessageViewHolder {
        int getViewType();

        void bind(ChatMessage message);
    }

    /**
     * Row for incoming text and image messages. Its subclasses reuse this binding and change only
     * the text or the view type.
     */
    private class ReceivedTextHolder implements MessageViewHolder {
        protected TextView contentView;
        private TextView timeView;
        private CircleImageView avatarView;
        private ImageView imageView;
        private RelativeLayout imageLayerView;

        public ReceivedTextHolder(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.time);
            avatarView = (CircleImageView) itemView.findViewById(R.id.head);
            avatarView.setDrawBackground(false);
            contentView = (TextView) itemView.findViewById(R.id.content);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            imageLayerView = (RelativeLayout) itemView.findViewById(R.id.rlImageLayer);
        }

        @Override
        public int getViewType() {
            return TYPE_RECEIVE_TEXT;
        }

        @Override
        public void bind(ChatMessage message) {
            // Text, content visibility and image layer are reset at the start of each bind, so a
            // row recycled from an image message shows text again, and the other way round.
            contentView.setText(message.buildSummary());
            timeView.setText(BangImUtils.formatTime(message.getTimMessage().timestamp()));
            timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);
            contentView.setVisibility(View.VISIBLE);
            imageLayerView.setVisibility(View.GONE);

            if (message instanceof ImageMessage) {
                bindImageMessage(message);
            } else if(message instanceof TextMessage){
                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showCopyMenu(contentView, message);
                        return true;
                    }
                });
            } else {
                contentView.setText(context.getString(R.string.kk_im_not_support));
            }

            // The portrait is loaded inside the UserInfoCache callback. When that callback gets
            // null user info, the avatar keeps whatever it showed before.
            UserInfoCache.getInstance().getUserInfo(message.getSender(), userInfo -> {
                if (userInfo != null) {
                    Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                            .load(userInfo.getPortraitUrl()).asBitmap()
                            .placeholder(getDefaultAvatar(userInfo.getGender()))
                            .into(avatarView);
                }
            });
            // A tap acts only when clickEnabled is set, the message has a conversation, and
            // LevelUtils.isValidLevel returns false for the parsed peer id. When it acts,
            // avatarClickListener is told first, then handleAuthEvent runs, and a page stat is
            // reported if statMode is 1.
            avatarView.setOnClickListener((v)->{
                if (clickEnabled) {
                    if (message.timMessage != null && message.timMessage.getConversation() != null) {
                        long peerId = BangImUtils.parseImId(message.timMessage.getConversation().getPeer());
                        if (!LevelUtils.isValidLevel(peerId)) {
                            if (avatarClickListener!=null) {
                                avatarClickListener.onAvatarClick();
                            }
                            CommonUtil.handleAuthEvent(context, peerId, false, false, "",false);
                            if(RuntimeConfig.statMode ==1){
                                RemarkReporter.insertNormalPage(context, "190", "19004");
                            }

                        }
                    }
                }

            });
        }

        /**
         * Expects the first element of the TIMMessage to be a TIMImageElem. The Thumb entry sets
         * the frame size and the shown bitmap, and the Original entry supplies the preview URL,
         * which stays an empty string if the list has no Original.
         */
        private void bindImageMessage(ChatMessage message) {
            contentView.setVisibility(View.GONE);
            imageLayerView.setVisibility(View.VISIBLE);
            String imageUrl = "";
            TIMImageElem elem = (TIMImageElem) message.getTimMessage().getElement(0);

            for (TIMImage timImage : elem.getImageList()) {
                if (timImage.getType() == TIMImageType.Thumb) {
                    // Portrait thumbnails get a 104 x 140 dp frame and all others, square ones
                    // included, get 137 x 105 dp; a thumbnail 300 wide and 400 high takes the
                    // portrait frame. The cast needs the receive layout's rlImageLayer to sit
                    // inside a RelativeLayout.
                    if (timImage.getHeight() > timImage.getWidth()) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayerView.getLayoutParams();
                        params.height = CommonUtil.dpToPx(context, 140.0F);
                        params.width = CommonUtil.dpToPx(context, 104.0F);
                        imageLayerView.setLayoutParams(params);
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayerView.getLayoutParams();
                        params.height = CommonUtil.dpToPx(context, 105.0F);
                        params.width = CommonUtil.dpToPx(context, 137.0F);
                        imageLayerView.setLayoutParams(params);
                    }
                    Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                            .load(timImage.getUrl())
                            .asBitmap()
                            .placeholder(R.drawable.kk_base_im_default_image)
                            .into(imageView);
                }
                if (timImage.getType() == TIMImageType.Original) {
                    imageUrl = timImage.getUrl();
                }
            }
            String finalImageUrl = imageUrl;
            // The listener captures the URL found in this bind, so a recycled row previews the
            // message it currently shows.
            imageView.setOnClickListener(view -> {
                if (context instanceof Activity) {
                    BaseIMImagePreviewActivity.start((Activity) context, finalImageUrl);
                }
            });

        }
    }

    /**
     * Binds and lays out exactly like SentMediaHolder; the separate type only keeps plain text
     * rows from being recycled into other kinds of send text row.
     */
    private class SentTextPlainHolder extends SentMediaHolder{
        public SentTextPlainHolder(View itemView) {
            super(itemView);
        }

        @Override
        public int getViewType(){
            return TYPE_SEND_TEXT_PLAIN;
        }
    }

    private class ReceivedTextLinkHolder extends ReceivedTextHolder{

        public ReceivedTextLinkHolder(View itemView) {
            super(itemView);
        }

        @Override
        public int getViewType(){
            return TYPE_RECEIVE_TEXT_PLAIN;
        }

        /**
         * For a message that is neither a TextMessage nor an ImageMessage, the base bind shows a
         * not-supported string. Setting the summary again here makes this row show buildSummary
         * instead.
         */
        @Override
        public void bind(ChatMessage message) {
            super.bind(message);
            contentView.setText(message.buildSummary());
        }
    }


    /**
     * Row for outgoing text and image messages. Text rows show a failure icon or a sending
     * spinner, and image rows show the picture with an upload mask and a percentage.
     */
    private class SentMediaHolder implements MessageViewHolder {
        private TextView contentView;
        private TextView timeView;
        private CircleImageView avatarView;
        private ImageView stateView;
        private ProgressBar sendingProgress;
        private RelativeLayout imageLayerView;
        private ImageView imageView;
        private RelativeLayout loadingMaskView;
        private TextView progressView;

        public SentMediaHolder(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.time);
            avatarView = (CircleImageView) itemView.findViewById(R.id.head);
            avatarView.setDrawBackground(false);
            contentView = (TextView) itemView.findViewById(R.id.content);
            stateView = (ImageView) itemView.findViewById(R.id.state);
            sendingProgress = (ProgressBar) itemView.findViewById(R.id.sending);
            imageLayerView = (RelativeLayout) itemView.findViewById(R.id.rlImageLayer);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            loadingMaskView = (RelativeLayout) itemView.findViewById(R.id.rlLoadingMask);
            progressView = (TextView) itemView.findViewById(R.id.tvProgress);
        }

        @Override
        public int getViewType() {
            return TYPE_SEND_TEXT;
        }

        @Override
        public void bind(ChatMessage message) {
            // The time string is formatted and set only when the header is visible.
            timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);

            if(timeView.getVisibility() == View.VISIBLE){
                String timeStr = BangImUtils.formatTime(message.getTimMessage().timestamp());
                Logger.debug(logTag, "llll time str = "+ timeStr+"time stamp = "+message.getTimMessage().timestamp());
                timeView.setText(BangImUtils.formatTime(message.getTimMessage().timestamp()));
            }

            if (message instanceof ImageMessage) {
                bindMediaMessage(message);
            } else {
                contentView.setVisibility(View.VISIBLE);
                imageLayerView.setVisibility(View.GONE);
                contentView.setText(message.buildSummary());
                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showCopyMenu(contentView, message);
                        return true;
                    }
                });
                // The status chooses between the failure icon, the spinner or neither. A status
                // not listed here keeps the visibilities left by the previous bind.
                switch (message.getTimMessage().status()) {
                    case Invalid:
                    case HasDeleted:
                    case SendFail:
                        stateView.setVisibility(View.VISIBLE);
                        sendingProgress.setVisibility(View.GONE);
                        break;
                    case Sending:
                        stateView.setVisibility(View.GONE);
                        sendingProgress.setVisibility(View.VISIBLE);
                        break;
                    case SendSucc:
                        stateView.setVisibility(View.GONE);
                        sendingProgress.setVisibility(View.GONE);
                        break;
                }
            }

            UserInfoCache.getInstance().getUserInfo(message.getSender(), userInfo -> {
                if (userInfo != null) {
                    Glide.with(KKCommonApplication.getInstance().getApplicationContext()).load(userInfo.getPortraitUrl())
                            .asBitmap()
                            .placeholder(getDefaultAvatar(userInfo.getGender())).into(avatarView);
                }
            });
            // Sent rows parse the peer id from the conversation identifier; the rest of the gating
            // is the same as on the receive row.
            avatarView.setOnClickListener((v)->{
                if (clickEnabled) {
                    if (message.timMessage != null && message.timMessage.getConversation() != null) {
                        long peerId = BangImUtils.parseImId(message.timMessage.getConversation().getIdentifer());
                        if (!LevelUtils.isValidLevel(peerId)) {
                            if (avatarClickListener!=null) {
                                avatarClickListener.onAvatarClick();
                            }
                            CommonUtil.handleAuthEvent(context, peerId, false, false, "",false);
                            if(RuntimeConfig.statMode ==1){
                                RemarkReporter.insertNormalPage(context, "190", "19004");
                            }

                        }
                    }
                }
            });
            // The status is read when the icon is tapped, not at bind time, so a message that
            // failed after this bind still reaches the listener.
            stateView.setOnClickListener(v -> {
                if (message.getTimMessage().status() == TIMMessageStatus.SendFail) {
                    if (sendFailListener != null) {
                        sendFailListener.onSendFail(message);
                    }
                }
            });
        }

        /**
         * Resets every image-row view before the status decides what to show. progressView is
         * tagged with the message's unique id cast to int, and progressHandler compares against
         * that tag to check the view still belongs to the message.
         */
        private void bindMediaMessage(ChatMessage message) {
            contentView.setVisibility(View.GONE);
            imageLayerView.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.GONE);
            sendingProgress.setVisibility(View.GONE);
            loadingMaskView.setVisibility(View.GONE);
            progressView.setTag((int) message.getTimMessage().getMsgUniqueId());

            String originalImageUrl = "";
            TIMImageElem elem = (TIMImageElem) message.getTimMessage().getElement(0);
            // A non-empty local path means the picture is on this device. Only its bounds are
            // decoded, because inJustDecodeBounds fills outWidth and outHeight without allocating
            // a bitmap, and the same portrait or landscape frames as the receive row are chosen.
            // If decoding fails, both sizes are -1, which takes the landscape frame. The cast
            // needs the send layout to place rlImageLayer inside a FrameLayout.
            if (elem.getPath() != null && !elem.getPath().isEmpty()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(elem.getPath(), options);
                if (options.outHeight > options.outWidth) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayerView.getLayoutParams();
                    params.height = CommonUtil.dpToPx(context, 140.0F);
                    params.width = CommonUtil.dpToPx(context, 104.0F);
                    imageLayerView.setLayoutParams(params);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayerView.getLayoutParams();
                    params.height = CommonUtil.dpToPx(context, 105.0F);
                    params.width = CommonUtil.dpToPx(context, 137.0F);
                    imageLayerView.setLayoutParams(params);
                }
                Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                        .load(elem.getPath())
                        .asBitmap()
                        .placeholder(R.drawable.kk_base_im_default_image)
                        .into(imageView);
                // The local file becomes the preview source only if it still exists; otherwise
                // SendSucc may supply the server's Original URL instead.
                if (new File(elem.getPath()).exists()) {
                    originalImageUrl = elem.getPath();
                }
            }

            switch (message.getTimMessage().status()) {
                case Sending:
                    loadingMaskView.setVisibility(View.VISIBLE);
                    // The loop starts even at exactly 100%. A loop already pending for this
                    // message id is replaced, so the ticks reach this row's view.
                    progressHandler.removeMessages((int) message.getTimMessage().getMsgUniqueId());
                    if(elem.getUploadingProgress() <= 100){
                        UploadProgressState state = new UploadProgressState();
                        state.progressView = progressView;
                        state.imageElem = elem;
                        Message msg = new Message();
                        msg.what = (int) message.getTimMessage().getMsgUniqueId();
                        msg.obj = state;
                        progressHandler.sendMessage(msg);
                    }
                    // The percentage is written at once, so the row shows the current value before
                    // the first handler tick runs.
                    if (elem.getUploadingProgress() < 100){
                        progressView.setText(elem.getUploadingProgress()+"%");
                    }
                    break;
                // Stopping the loop means a failed upload is no longer polled, and the visible
                // failure icon lets a tap reach sendFailListener.
                case SendFail:
                    progressHandler.removeMessages((int) message.getTimMessage().getMsgUniqueId());
                    stateView.setVisibility(View.VISIBLE);
                    break;
                case SendSucc:
                    progressHandler.removeMessages((int) message.getTimMessage().getMsgUniqueId());
                    // With a local path, the picture and frame were already set above, so the
                    // server thumbnails are skipped.
                    if (elem.getPath()!=null && !elem.getPath().isEmpty()){
                        break;
                    }
                    for (TIMImage timImage : elem.getImageList()) {
                        if (timImage.getType() == TIMImageType.Thumb) {
                            if (timImage.getHeight() > timImage.getWidth()) {
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayerView.getLayoutParams();
                                params.height = CommonUtil.dpToPx(context, 140.0F);
                                params.width = CommonUtil.dpToPx(context, 104.0F);
                                imageLayerView.setLayoutParams(params);
                            } else {
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayerView.getLayoutParams();
                                params.height = CommonUtil.dpToPx(context, 105.0F);
                                params.width = CommonUtil.dpToPx(context, 137.0F);
                                imageLayerView.setLayoutParams(params);
                            }
                            Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                                    .load(timImage.getUrl())
                                    .asBitmap()
                                    .placeholder(R.drawable.kk_base_im_default_image)
                                    .into(imageView);
                        }
                        // The server's Original URL fills the preview only when no existing local
                        // file was found.
                        if (timImage.getType() == TIMImageType.Original
                                && originalImageUrl.isEmpty()) {
                            originalImageUrl = timImage.getUrl();
                        }
                    }
                    break;
            }
            String finalImageUrl = originalImageUrl;
            imageView.setOnClickListener(view -> {
                if (context instanceof Activity) {
                    BaseIMImagePreviewActivity.start((Activity) context, finalImageUrl);
                }
            });
            stateView.setOnClickListener(v -> {
                if (message.getTimMessage().status() == TIMMessageStatus.SendFail) {
                    if (sendFailListener != null) {
                        sendFailListener.onSendFail(message);
                    }
                }
            });
        }
    }

    /**
     * Renders a systemTip message as its summary alone, with no avatar and no separate time
     * header.
     */
    private class TimeItemHolder implements MessageViewHolder {
        private TextView timeView;

        public TimeItemHolder(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.time);
        }

        @Override
        public int getViewType() {
            return TYPE_SYSTEM_TIP;
        }

        @Override
        public void bind(ChatMessage message) {
            timeView.setText(message.buildSummary());
            // LinkMovementMethod makes clickable spans in the summary respond to taps.
            timeView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Copies buildSummary as a plain string, so styling spans are dropped. The success toast is
     * shown before the copy runs, and the dialog is dismissed after it.
     */
    private void showCopyMenu(View view, ChatMessage message){
        CopyMenuDialog dialog = new CopyMenuDialog(context);
        dialog.showAt(view, v -> {
            CommonUtil.showToast(R.string.kk_im_copy_success);
            BangImUtils.copyToClipboard(context, message.buildSummary().toString());
            dialog.dismiss();
        }, null);
    }

    /**
     * Outgoing gift row. The gift image, name and price come from GiftMessageParser reading the
     * TIMMessage.
     */
    private class SentGiftHolder implements MessageViewHolder {

        private TextView timeView;
        private ImageView stateView;
        private CircleImageView avatarView;
        private ImageView giftImageView;
        private TextView giftNameView;
        private TextView giftMoneyView;

        public SentGiftHolder(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.time);
            avatarView = (CircleImageView) itemView.findViewById(R.id.head);
            avatarView.setDrawBackground(false);
            stateView = (ImageView) itemView.findViewById(R.id.state);
            giftImageView = (ImageView) itemView.findViewById(R.id.ivGift);
            giftNameView = (TextView) itemView.findViewById(R.id.tvGiftName);
            giftMoneyView = (TextView) itemView.findViewById(R.id.tvGiftMoney);
        }

        @Override
        public int getViewType() {
            return TYPE_SEND_GIFT;
        }

        @Override
        public void bind(ChatMessage message) {
            timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);
            timeView.setText(BangImUtils.formatTime(message.getTimMessage().timestamp()));
            UserInfoCache.getInstance().getUserInfo(message.getSender(), userInfo -> {
                if (userInfo != null) {
                    Glide.with(KKCommonApplication.getInstance().getApplicationContext()).load(userInfo.getPortraitUrl()).asBitmap()
                            .placeholder(getDefaultAvatar(userInfo.getGender())).into(avatarView);
                } else {
                    // With no user info, the avatar falls back to the default for the gender
                    // stored in the message. The cast holds because getItemViewType gives gift
                    // types only to CustomMessage.
                    avatarView.setImageResource(getDefaultAvatar(((CustomMessage) message).getGender()));
                }
            });

            avatarView.setOnClickListener((v)->{
                if (clickEnabled) {
                    if (message.timMessage != null && message.timMessage.getConversation() != null) {

                        long peerId = BangImUtils.parseImId(message.timMessage.getConversation().getIdentifer());
                        if (!LevelUtils.isValidLevel(peerId)) {
                            if (avatarClickListener!=null) {
                                avatarClickListener.onAvatarClick();
                            }
                            CommonUtil.handleAuthEvent(context, peerId, false, false, "",false);
                            if(RuntimeConfig.statMode ==1){
                                RemarkReporter.insertNormalPage(context, "190", "19004");
                            }

                        }
                    }
                }

            });

            // The gift name is prefixed with the send label, and the price is joined to the money
            // unit string by a single space.
            GiftMessageParser giftMessage = new GiftMessageParser(message.getTimMessage());
            Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                    .load(giftMessage.getGiftUrl()).asBitmap()
                    .into(giftImageView);
            giftNameView.setText(context.getString(R.string.kk_im_gift_send) + giftMessage.getGiftName());
            giftMoneyView.setText(giftMessage.getGiftPrice() + " " + ResourceUtil.getStringByName("kk_money"));
            // This holder never sets the visibility of stateView; a tap still reaches
            // sendFailListener only when the status is SendFail at tap time.
            stateView.setOnClickListener(v -> {
                if (message.getTimMessage().status() == TIMMessageStatus.SendFail) {
                    if (sendFailListener != null) {
                        sendFailListener.onSendFail(message);
                    }
                }
            });
        }
    }

    /**
     * Incoming gift row. It differs from SentGiftHolder in its receive label, its use of the
     * conversation peer for avatar taps, and having no state icon.
     */
    private class ReceivedGiftHolder implements MessageViewHolder {

        private TextView timeView;
        private CircleImageView avatarView;
        private ImageView giftImageView;
        private TextView giftNameView;
        private TextView giftMoneyView;

        public ReceivedGiftHolder(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.time);
            avatarView = (CircleImageView) itemView.findViewById(R.id.head);
            avatarView.setDrawBackground(false);
            giftImageView = (ImageView) itemView.findViewById(R.id.ivGift);
            giftNameView = (TextView) itemView.findViewById(R.id.tvGiftName);
            giftMoneyView = (TextView) itemView.findViewById(R.id.tvGiftMoney);
        }

        @Override
        public int getViewType() {
            return TYPE_RECEIVE_GIFT;
        }

        @Override
        public void bind(ChatMessage message) {
            timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);
            timeView.setText(BangImUtils.formatTime(message.getTimMessage().timestamp()));
            UserInfoCache.getInstance().getUserInfo(message.getSender(), userInfo -> {
                if (userInfo != null) {
                    Glide.with(KKCommonApplication.getInstance().getApplicationContext()).load(userInfo.getPortraitUrl()).asBitmap()
                            .placeholder(getDefaultAvatar(userInfo.getGender())).into(avatarView);
                } else {
                    avatarView.setImageResource(getDefaultAvatar(((CustomMessage) message).getGender()));
                }
            });
            avatarView.setOnClickListener((v)->{
                if (clickEnabled) {
                    if (message.timMessage != null && message.timMessage.getConversation() != null) {

                        long peerId = BangImUtils.parseImId(message.timMessage.getConversation().getPeer());
                        if (!LevelUtils.isValidLevel(peerId)) {
                            if (avatarClickListener!=null) {
                                avatarClickListener.onAvatarClick();
                            }
                            CommonUtil.handleAuthEvent(context, peerId, false, false, "",false);
                            if(RuntimeConfig.statMode ==1){
                                RemarkReporter.insertNormalPage(context, "190", "19004");
                            }

                        }
                    }
                }

            });

            GiftMessageParser giftMessage = new GiftMessageParser(message.getTimMessage());
            Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                    .load(giftMessage.getGiftUrl()).asBitmap()
                    .into(giftImageView);
            giftNameView.setText(context.getString(R.string.kk_im_gift_receive) + giftMessage.getGiftName());
            giftMoneyView.setText(giftMessage.getGiftPrice() + " " + ResourceUtil.getStringByName("kk_money"));
        }
    }

    /**
     * Serves both video start and video end rows sent from this side and shows the summary as
     * text. Unlike the text and gift rows, an avatar tap here does not notify avatarClickListener.
     */
    private class SentVideoEndHolder implements MessageViewHolder {

        private TextView timeView;
        private CircleImageView avatarView;
        private TextView contentView;

        public SentVideoEndHolder(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.time);
            avatarView = (CircleImageView) itemView.findViewById(R.id.head);
            avatarView.setDrawBackground(false);
            contentView = (TextView) itemView.findViewById(R.id.content);
        }

        @Override
        public int getViewType() {
            return TYPE_SEND_VIDEO_END;
        }

        @Override
        public void bind(ChatMessage message) {
            timeView.setText(BangImUtils.formatTime(message.getTimMessage().timestamp()));
            timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);
            contentView.setText(message.buildSummary());
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(message.buildSummary());
            UserInfoCache.getInstance().getUserInfo(message.getSender(), userInfo -> {
                if (userInfo != null) {
                    Glide.with(KKCommonApplication.getInstance().getApplicationContext()).load(userInfo.getPortraitUrl()).asBitmap()
                            .placeholder(getDefaultAvatar(userInfo.getGender())).into(avatarView);
                }
            });

            avatarView.setOnClickListener((v)->{
                if (clickEnabled) {
                    if (message.timMessage != null && message.timMessage.getConversation() != null) {

                        long peerId = BangImUtils.parseImId(message.timMessage.getConversation().getPeer());
                        if (!LevelUtils.isValidLevel(peerId)) {
                            CommonUtil.handleAuthEvent(context, peerId, false, false, "",false);
                            if(RuntimeConfig.statMode ==1){
                                RemarkReporter.insertNormalPage(context, "190", "19004");
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Binds exactly like SentVideoEndHolder. It only reports the receive type and is built on the
     * receive layout, which must carry the same ids.
     */
    private class ReceivedVideoEndHolder extends SentVideoEndHolder {
        public ReceivedVideoEndHolder(View itemView) {
            super(itemView);
        }

        @Override
        public int getViewType() {
            return TYPE_RECEIVE_VIDEO_END;
        }
    }

    /**
     * Family-manager card. The whole layout is the tap target and reports the family id from the
     * CustomMessage.
     */
    private class FamilyManagerHolder implements MessageViewHolder {
        private LinearLayout layoutView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;

        public FamilyManagerHolder(View itemView) {
            layoutView = (LinearLayout) itemView.findViewById(R.id.kk_family_mgr_layout);
            avatarView = (ImageView) itemView.findViewById(R.id.kk_family_mgr_item_avatar);
            nameView = (TextView) itemView.findViewById(R.id.kk_family_mgr_item_name);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }

        @Override
        public int getViewType() {
            return TYPE_FAMILY_MANAGER;
        }

        @Override
        public void bind(ChatMessage message) {
            if (message != null) {
                timeView.setText(BangImUtils.formatTime(message.getTimMessage().timestamp()));
                nameView.setText(message.buildSummary());
                // The avatar is loaded at 44 dp through ImageLoader from the message's own gender
                // and portrait, not through UserInfoCache.
                ImageLoader.loadAvatar(KKCommonApplication.getInstance().getApplicationContext(), ((CustomMessage) message).getGender(),
                        CommonUtil.dpToPx(44.0F), ((CustomMessage)message).getPortrait(), avatarView);
                layoutView.setOnClickListener(l -> {
                    if (familyClickListener!=null) {
                        familyClickListener.onFamilyClick(((CustomMessage) message).getFamilyId());
                    }
                });
            }
        }


    }

    /**
     * Binds exactly like SentMediaHolder; its own type keeps these rows from being recycled into
     * other kinds of send text row.
     */
    private class SentTextSelfHolder extends SentMediaHolder{
        public SentTextSelfHolder(View itemView) {
            super(itemView);
        }

        @Override
        public int getViewType(){
            return TYPE_SEND_TEXT_SELF;
        }
    }

    private class ReceivedTextMaskHolder extends ReceivedTextHolder{
        public ReceivedTextMaskHolder(View itemView) {
            super(itemView);
        }

        @Override
        public int getViewType(){
            return TYPE_RECEIVE_TEXT_SELF;
        }

        /**
         * For a message that is neither a TextMessage nor an ImageMessage, the base bind shows a
         * not-supported string. Setting the summary again here makes this row show buildSummary
         * instead.
         */
        @Override
        public void bind(ChatMessage message) {
            super.bind(message);
            contentView.setText(message.buildSummary());
        }
    }

    /**
     * Text-with-image card used for custom messages in both directions. A message that is not a
     * CustomMessage leaves the row as it was.
     */
    private class SentTextImageHolder implements MessageViewHolder{
        private TextView timeView;
        private CircleImageView avatarView;
        private TextView contentView;
        private ImageView imageView;
        /**
         * The target of the last thumbnail request, kept so that the next bind on this recycled
         * row can clear it before loading another image.
         */
        private com.bumptech.glide.request.target.SimpleTarget<Bitmap> thumbTarget;

        public SentTextImageHolder(View itemView) {
            timeView = (TextView)itemView.findViewById(R.id.time);
            avatarView = (CircleImageView)itemView.findViewById(R.id.head);
            avatarView.setDrawBackground(false);
            contentView = (TextView)itemView.findViewById(R.id.content);
            imageView = (ImageView)itemView.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public int getViewType() {
            return TYPE_SEND_TEXT_IMAGE;
        }

        @Override
        public void bind(ChatMessage message) {
            if (message instanceof CustomMessage){
                CustomMessage customMessage = (CustomMessage)message;
                timeView.setText(BangImUtils.formatTime(message.getTimMessage().timestamp()));
                timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);
                UserInfoCache.getInstance().getUserInfo(message.getSender(), userInfo -> {
                    if (userInfo != null) {
                        Glide.with(KKCommonApplication.getInstance().getApplicationContext()).load(userInfo.getPortraitUrl()).asBitmap()
                                .placeholder(getDefaultAvatar(userInfo.getGender())).into(avatarView);
                    }
                });
                avatarView.setOnClickListener(view -> {
                    if (clickEnabled) {
                        if (message.timMessage != null && message.timMessage.getConversation() != null) {
                            long peerId = BangImUtils.parseImId(message.timMessage.getConversation().getPeer());
                            if (!LevelUtils.isValidLevel(peerId)) {
                                CommonUtil.handleAuthEvent(context, peerId, false, false, "",false);
                                if(RuntimeConfig.statMode ==1){
                                    RemarkReporter.insertNormalPage(context, "190", "19004");
                                }

                            }
                        }
                    }
                });

                // An empty text hides the text view. The image part is handled on its own, so a
                // card may show text, image, both or neither.
                String content = customMessage.getText();
                if(TextUtils.isEmpty(content)){
                    contentView.setVisibility(View.GONE);
                }else{
                    contentView.setText(content);
                    contentView.setVisibility(View.VISIBLE);
                }

                String thumbImage = customMessage.getThumbnail();
                String originImage = customMessage.getImage();
                // Clearing the previous target cancels the earlier load, so its late
                // onResourceReady cannot put the previous message's bitmap into this row.
                if (thumbTarget != null) {
                    Glide.clear(thumbTarget);
                }
                if(TextUtils.isEmpty(thumbImage)){
                    imageView.setVisibility(View.GONE);
                }else{
                    // A SimpleTarget is used instead of loading straight into the ImageView, so
                    // the view can be sized from the decoded bitmap before it is shown. This load
                    // uses the adapter's getContext, while the avatar loads use the application
                    // context.
                    Glide.with(getContext()).load(thumbImage).asBitmap().into(thumbTarget = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(){
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition){
                            if (resource != null && resource != null){
                                int width = resource.getWidth();
                                int height = resource.getHeight();
                                // Landscape bitmaps get a 140 dp width with wrapped height, and
                                // all others a 140 dp height with wrapped width; a bitmap 400 wide
                                // and 300 high is fixed at 140 dp wide. A bitmap with a zero side
                                // is not shown.
                                if (width != 0 && height != 0) {
                                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                    if(width>height) {
                                        params.width = CommonUtil.dpToPx(context, 140.0F);
                                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        imageView.setLayoutParams(params);
                                    }else{
                                        params.height = CommonUtil.dpToPx(context, 140.0F);
                                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        imageView.setLayoutParams(params);
                                    }
                                    imageView.setImageBitmap(resource);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            imageView.setImageResource(R.drawable.kk_base_im_default_image);
                        }
                    });
                    imageView.setVisibility(View.VISIBLE);
                    // Preview opens only when the context is an Activity and the original image
                    // URL is not empty.
                    imageView.setOnClickListener(view -> {
                        if (context instanceof Activity && !TextUtils.isEmpty(originImage)) {
                            BaseIMImagePreviewActivity.start((Activity) context, originImage);
                        }
                    });
                }
            }
        }
    }

    /**
     * Binds like the send card, taking the avatar peer from the conversation peer as well; only
     * the view type and the inflated layout differ.
     */
    private class ReceivedTextImageHolder extends SentTextImageHolder{

        public ReceivedTextImageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public int getViewType() {
            return TYPE_RECEIVE_TEXT_IMAGE;
        }
    }

    /**
     * Outgoing order card. Avatar taps parse the conversation identifier, and a tap on the content
     * root reports the order with send set to true. The null check lets a layout without that root
     * still bind.
     */
    private class SentProductHolder extends ProductHolder{
        private View contentRootView;
        public SentProductHolder(View itemView) {
            super(itemView);
            contentRootView = itemView.findViewById(R.id.kk_base_im_send_content_root);
        }

        @Override
        long getPeerId(ChatMessage message) {
            return BangImUtils.parseImId(message.timMessage.getConversation().getIdentifer());
        }

        @Override
        public int getViewType() {
            return TYPE_SEND_ORDER;
        }

        @Override
        public void bind(ChatMessage message) {
            super.bind(message);
            if (contentRootView != null){
                contentRootView.setOnClickListener(view -> {
                    if (orderClickListener != null){
                        orderClickListener.onOrderClick(true,(CustomMessage) message);
                    }
                });
            }
        }
    }

    /**
     * Incoming order card. The avatar peer comes from the conversation peer, a tap on the content
     * root reports send as false, and the layout must contain the receive root id.
     */
    private class ReceivedProductHolder extends ProductHolder{
        private final View contentRootView;
        public ReceivedProductHolder(View itemView) {
            super(itemView);
            contentRootView = itemView.findViewById(R.id.kk_base_im_receive_content_root);
        }
        @Override
        long getPeerId(ChatMessage message) {
            return BangImUtils.parseImId(message.timMessage.getConversation().getPeer());
        }
        @Override
        public int getViewType() {
            return TYPE_RECEIVE_ORDER;
        }
        @Override
        public void bind(ChatMessage message) {
            super.bind(message);
            contentRootView.setOnClickListener(view -> {
                if (orderClickListener != null){
                    orderClickListener.onOrderClick(false,(CustomMessage)message);
                }
            });
        }
    }

    /**
     * Shared order card binding. Subclasses supply the view type and the way the avatar's peer id
     * is read from the conversation.
     */
    abstract class ProductHolder implements MessageViewHolder{
        private CircleImageView avatarView;
        private final ImageView productImageView;
        private final TextView productNameView;
        private final TextView infoLine1View;
        private final TextView infoLine2View;
        private final TextView timeView;

        public ProductHolder(View itemView) {
            timeView = itemView.findViewById(R.id.time);
            avatarView = itemView.findViewById(R.id.head);
            productImageView = itemView.findViewById(R.id.product_pic);
            productNameView = itemView.findViewById(R.id.product_name);
            infoLine1View = itemView.findViewById(R.id.info_line1);
            infoLine2View = itemView.findViewById(R.id.info_line2);
        }

        abstract long getPeerId(ChatMessage message);

        /**
         * Any exception is swallowed, including a message that is not a CustomMessage or an
         * incomplete orderInfo. The product image and lines are reset first, so what the failure
         * leaves unset shows empty rather than the previous order's.
         */
        @Override
        public void bind(ChatMessage message) {
            Glide.clear(productImageView);
            productImageView.setImageResource(R.drawable.kk_product_default);
            productNameView.setText("");
            infoLine1View.setText("");
            infoLine2View.setText("");
            try {
                CustomMessage customMessage = (CustomMessage) message;
                timeView.setText(BangImUtils.formatTime(message.getTimMessage().timestamp()));
                timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);
                UserInfoCache.getInstance().getUserInfo(message.getSender(), userInfo -> {
                    if (userInfo != null) {
                        Glide.with(KKCommonApplication.getInstance().getApplicationContext()).load(userInfo.getPortraitUrl()).asBitmap()
                                .placeholder(getDefaultAvatar(userInfo.getGender())).into(avatarView);
                    }
                });
                avatarView.setOnClickListener(v -> {
                    if (clickEnabled) {
                        if (message.timMessage != null && message.timMessage.getConversation() != null) {
                            // getPeerId runs only after the conversation null check, so subclasses
                            // can read the conversation without a check of their own.
                            long peerId = getPeerId(message);
                            if (!LevelUtils.isValidLevel(peerId)) {
                                CommonUtil.handleAuthEvent(context, peerId, false, false, "",false);
                                if(RuntimeConfig.statMode ==1){
                                    RemarkReporter.insertNormalPage(context, "190", "19004");
                                }

                            }
                        }
                    }
                });
                Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                        .load(customMessage.bill.productUrl)
                        .asBitmap()
                        .placeholder(R.drawable.kk_product_default)
                        .into(productImageView);
                productNameView.setText(customMessage.bill.getProductName());
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(ResourceUtil.getStringRes(R.string.im_real_pay));
                // Amounts in the bill are divided by 100 and shown with two decimals: a total of
                // 1999 becomes ¥19.99, and a postage of 500 becomes 5.00.
                SpannableString priceStr = new SpannableString("¥" + String.format("%.2f", customMessage.bill.getTotal() / 100.0f));
                // The price and the phone number each get a colour span over their whole
                // substring, while the labels before them keep the default colour.
                ForegroundColorSpan fce = new ForegroundColorSpan(Color.parseColor("#fe2275"));
                priceStr.setSpan(fce, 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(priceStr).append(",").append(ResourceUtil.getStringRes(R.string.bill_contains_postage) + String.format("%.2f", customMessage.bill.getPostage() / 100.0f));
                infoLine1View.setText(builder);
                SpannableStringBuilder contextBuilder = new SpannableStringBuilder();
                contextBuilder.append(ResourceUtil.getStringRes(R.string.im_merchant_phone));
                SpannableString phoneStr = new SpannableString(customMessage.bill.getMerchantPhone());
                ForegroundColorSpan phoneSpan = new ForegroundColorSpan(Color.parseColor("#4A90E2"));
                phoneStr.setSpan(phoneSpan, 0, phoneStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contextBuilder.append(phoneStr);
                infoLine2View.setText(contextBuilder);
            }catch (Exception e){}
        }
    }

    /**
     * Implemented by the host to handle a sent message whose status is SendFail when its state
     * icon is tapped.
     */
    public interface SendFailListener {
        void onSendFail(ChatMessage message);
    }

    /**
     * Notified before auth navigation when an avatar tap on a text, image or gift row is acted on.
     */
    public interface AvatarClickListener{
        void onAvatarClick();
    }

    /**
     * Receives the family id of a tapped family-manager card.
     */
    public interface FamilyClickListener{
        void onFamilyClick(long familyId);
    }

    /**
     * send is true for a card bound by SentProductHolder and false for one bound by
     * ReceivedProductHolder; msg is the bound message cast to CustomMessage.
     */
    public interface OrderClickListener{
        void onOrderClick(boolean send,CustomMessage msg);
    }
}
