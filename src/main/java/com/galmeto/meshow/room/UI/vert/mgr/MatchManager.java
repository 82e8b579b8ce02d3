package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.compservice.meshowfragment.callback.MeshowFragmentCallback;
import com.galmeto.kkcommon.sns.socket.parser.LoginBlackParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;

/**
 * The room's error handler as the fragment holds it: the socket's error codes (the pair of function
 * id and error code), request exceptions, the blocked-login message and the level message go on to
 * RoomErrorHandler. A level message marks a match; an error or a blocked login ends it.
 */
public class MatchManager extends RoomErrorHandler {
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
        super(fragment, callback);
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
        onSocketEvent(user, family, text, type);
    }

    public void onPairDone(int songId, int singerId) {
        this.songId = songId;
        this.singerId = singerId;
        matching = false;
        onError(songId, singerId);
    }

    public void onError(Exception e) {
        matching = false;
        onRequestException(e);
    }

    public void onLoginBlack(LoginBlackParser parser) {
        matching = false;
        handleForceUpdate(parser);
    }
}
