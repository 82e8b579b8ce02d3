/*
 * Base for a room's bottom panel. The constructor inflates two layouts from ViewStubs chosen by
 * the subclass, binds a shared header and three buttons, and then hands off to initViews. Clicks
 * on the share button go to onShareClick, and both close buttons go to onCloseClick, so subclasses
 * supply the behaviour without wiring any listeners. Messages, show and hide are left to
 * subclasses. release clears the context and listener and dismisses an open share popup, after
 * which share does nothing.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.BaseMessage;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

abstract public class RoomBottomPanel implements View.OnClickListener{
    protected Context context;
    public abstract void onMessage(BaseMessage message);
    protected RoomPopup shareHelper;
    protected DismissListener listener;
    protected View shareRoot;
    protected View collapsedLayout;
    protected View expandedLayout;
    protected View headLayout;
    protected CircleImageView headIcon;
    protected TextView labelText;
    protected Button shareButton;
    protected Button closeButton;
    protected Button boxButton;

    /**
     * Every lookup here assumes bottomRoot contains these ids; a missing stub or button makes the
     * inflate or setOnClickListener call throw. initViews runs last so that a subclass can already
     * use collapsedLayout, expandedLayout, the header views and the buttons.
     */
    public RoomBottomPanel(Context context, View bottomRoot, RoomPopup shareHelper, DismissListener listener){
        this.context = context;
        this.shareHelper = shareHelper;
        this.listener = listener;
        shareRoot = bottomRoot.findViewById(R.id.share_root);

        ViewStub collapsedStub = (ViewStub) bottomRoot.findViewById(getFirstStubId());
        ViewStub expandedStub = (ViewStub) bottomRoot.findViewById(getSecondStubId());
        collapsedLayout = collapsedStub.inflate();
        expandedLayout = expandedStub.inflate();

        headLayout = bottomRoot.findViewById(R.id.head_layout);
        headIcon = (CircleImageView) headLayout.findViewById(R.id.head_icon);
        labelText = (TextView) headLayout.findViewById(R.id.head_label);

        shareButton = (Button) bottomRoot.findViewById(R.id.live_share_btn);
        shareButton.setOnClickListener(this);
        closeButton = (Button) bottomRoot.findViewById(R.id.live_close_btn);
        closeButton.setOnClickListener(this);
        boxButton = (Button) bottomRoot.findViewById(R.id.open_box_close_btn);
        boxButton.setOnClickListener(this);

        initViews();
    }

    protected abstract int getFirstStubId();

    protected abstract int getSecondStubId();

    protected abstract void initViews();

    public abstract void show();

    public abstract void hide();

    public void onResume(){

    }

    public void onPause(){

    }

    /**
     * Skips sharing once release has cleared the context.
     */
    protected void share(String title, String pic, String msg, String url) {
        if (context != null) {
            CommonUtil.shareToQQ(context, shareHelper, title, pic, msg, url, 13);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_share_btn) {
            onShareClick();
        } else if ( id == R.id.live_close_btn || id == R.id.open_box_close_btn ) {
            onCloseClick();
        }
    }

    protected abstract void onShareClick();

    protected abstract void onCloseClick();

    /**
     * The popup is dismissed only while it is showing, but the reference is dropped either way;
     * because context is now null, later share calls do nothing.
     */
    public void release() {
        context = null;
        listener = null;
        if (shareHelper != null && shareHelper.isShowing()) {
            shareHelper.dismissPopup();
        }
        shareHelper = null;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
