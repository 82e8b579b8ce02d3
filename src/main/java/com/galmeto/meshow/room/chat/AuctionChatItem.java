/*
 * Adapts an auction result to a chat row. bindView writes the bidder's nickname, cut by
 * CommonUtil.truncateText to 6, and the price formatted as yuan after a ¥ sign. getSummary returns
 * null and clear does nothing.
 */
package com.galmeto.meshow.room.chat;

import com.galmeto.kkcommon.room.chat.AuctionItemViewHolder;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.sns.bean.AuctionResult;

public class AuctionChatItem implements ChatItem<AuctionItemViewHolder>, ChatItem.UserSource {

    private AuctionResult auctionResult;

    public AuctionChatItem(AuctionResult auctionResult) {
        this.auctionResult = auctionResult;
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public void bindView(AuctionItemViewHolder holder) {
        holder.nameView.setText(CommonUtil.truncateText(auctionResult.nickname, 6));

        holder.infoView.setText("¥" + CommonUtil.formatPriceYuan(auctionResult.price, false));
    }


    @Override
    public UserBean getUser() {
        // A new UserBean is built on each call, and it gets only auctionResult.userId, which is
        // passed to setBalance.
        UserBean roomMember = new UserBean();
        roomMember.setBalance(auctionResult.userId);
        return roomMember;
    }

    @Override
    public void clear() {

    }
}
