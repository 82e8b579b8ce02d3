package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.compservice.meshowfragment.callback.MeshowFragmentCallback;
import com.galmeto.kkcommon.sns.socket.parser.LoginBlackParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;

/**
 * The match game of the room. A level message starts a match; a pair, an error or a blocked login
 * ends it.
 */
public class MatchManager extends BaseManager {
    private final BaseMeshowFragment fragment;
    private final MeshowFragmentCallback callback;
    private boolean matching;
    private int songId;
    private int singerId;
    private RoomMember user;
    private RoomMember family;
    private String text;
    private int type;

    public MatchManager(BaseMeshowFragment fragment, MeshowFragmentCallback callback) {
        super();
        this.fragment = fragment;
        this.callback = callback;
    }

    public boolean isMatching() {
        return matching;
    }

    public void onLevelInfo(RoomMember user, RoomMember family, String text, int type) {
        this.user = user;
        this.family = family;
        this.text = text;
        this.type = type;
        matching = true;
    }

    public void onPairDone(int songId, int singerId) {
        this.songId = songId;
        this.singerId = singerId;
        matching = false;
    }

    public void onError(Exception e) {
        matching = false;
    }

    public void onLoginBlack(LoginBlackParser parser) {
        matching = false;
    }
}
