/*
 * Drives the single PK panel of a room from socket messages and keeps the current PK state in one
 * shared SinglePkInfo. socketListener is registered in the constructor and removed in onDestroy;
 * it holds back every PK message until the pk info message arrives, then passes them to
 * pkMessageHandler. That handler updates pkInfo in place, redraws the lazily inflated
 * SinglePkView, and reports text, result and reset events to PkListener. The prop readme list and
 * the ladder result are shown in one shared RoomPopup, and fans-rank updates wait as pendingAction
 * until a user list from onNamedListUpdated is available.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.PopupWindow;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.socket.MessageFilter;
import com.galmeto.kkcommon.sns.socket.SocketManager;
import com.galmeto.kkcommon.sns.socket.parser.GenericParser;
import com.galmeto.kkcommon.sns.socket.parser.PropListMessage;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.pop.PkPropReadmePop;
import com.galmeto.meshow.room.UI.vert.mgr.pop.PkResultPop;
import com.galmeto.meshow.room.UI.vert.mgr.view.SinglePkView;
import com.galmeto.meshow.room.UI.vert.mgr.view.SinglePkViewImpl;
import com.galmeto.meshow.struct.SinglePkInfo;
import com.galmeto.meshow.struct.SinglePkResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class SinglePkPresenter extends BaseManager implements VertRoomCallback.RoomInfoCallback {

    /**
     * Set by each pk info message and then changed in place by the later messages; runOnPkView
     * does nothing while it is null.
     */
    SinglePkInfo pkInfo;
    /**
     * Set by the final result code message and reset to 0 by each pk info message; the final
     * result details toast is shown only when it is 3.
     */
    int resultCode = 0;
    PkResultPop ladderResultView;
    PkPropReadmePop userListView;
    private ArrayList<RoomItem> userList;
    SinglePkView pkView;
    /**
     * Receives getWinningStreakTotal each time refreshPkView runs with a non-null pkInfo.
     */
    private final ValueConsumer<Integer> winningStreakListener;
    private RoomPopup popup;
    View rootView;
    /**
     * Fans-rank update built by showFansRank while no user list was known; onNamedListUpdated runs
     * it once and clears it.
     */
    ActionCallback pendingAction;
    private PkListener pkListener;
    private String roomId;


    /**
     * Applies one PK message to pkInfo and the view, returning true for the tags it knows and
     * false for any other; it is reached only through socketListener.
     */
    MessageFilter pkMessageHandler = (tag, jsonObject) -> {
        boolean needUpdateUI = true;
        switch (tag) {
            // pk info
            case 10022002: {
                GenericParser<SinglePkInfo> parser = new GenericParser<SinglePkInfo>(jsonObject) {
                };
                parser.parse();
                pkInfo = parser.value;
                // Zeroing the result code keeps a result from an earlier PK from affecting the
                // toast check of the new one.
                resultCode = 0;
                refreshPkView();
                break;
            }
            // random task started
            case 10022003: {
                GenericParser<SinglePkInfo.RandomTaskDTOBean> parser = new GenericParser<SinglePkInfo.RandomTaskDTOBean>(jsonObject) {
                };
                parser.parse();


                // The state changes before the parsed value is checked, so it moves to 2 even when
                // the task body is missing.
                pkInfo.setPkState(2);
                SinglePkInfo.RandomTaskDTOBean randomTaskInfo = parser.value;
                if (randomTaskInfo != null) {
                    pkInfo.setRandomTaskDTO(randomTaskInfo);
                    runOnPkView(pv -> pv.showRandomTask(pkInfo.getRandomTaskDTO()));
                    String info = ResourceUtil.getFormattedString(R.string.kk_single_pk_random_start_msg, randomTaskInfo.getAddition());
                    // The start time is used as the postDelayed delay in milliseconds, so the
                    // toast appears when the task starts.
                    showToastDelayed(info, randomTaskInfo.getRandomTaskStartTime());
                }
                break;
            }
            // random task progress
            case 10022004: {
                int current = jsonObject.optInt("current");
                // Relies on a random task DTO already stored by the pk info or the random task
                // started message.
                pkInfo.getRandomTaskDTO().setCurrent(current);
                runOnPkView(pv -> pv.updateRandomTask(pkInfo.getRandomTaskDTO()));
                break;
            }
            // random task finished
            case 10022005: {
                // Only a value of 1 counts as finished; a missing key reads as 0 through optInt
                // and counts as not finished.
                boolean finishRandom = jsonObject.optInt("randomTaskResult") == 1;
                runOnPkView(pv -> pv.setPkRunning(finishRandom));
                pkInfo.setPkState(2);

                if (finishRandom && pkInfo.getRandomTaskDTO() != null) {
                    String info = ResourceUtil.getFormattedString(R.string.kk_single_pk_random_finish_msg, pkInfo.getRandomTaskDTO().getAddition());
                    showToastDelayed(info, 0);
                }
                // Whatever the outcome, the view goes back to the plain pk info display
                // PK_TIME_OUT milliseconds later.
                postToPkView(PK_TIME_OUT, pv -> pv.showPkInfo(pkInfo));
                break;
            }

            // score update
            case 10022006: {
                // Missing keys read as 0 through optInt, so a partial message resets that side's
                // total to 0.
                int total = jsonObject.optInt("total");
                int rivalTotal = jsonObject.optInt("rivalTotal");
                pkInfo.setTotal(total);
                pkInfo.setRivalTotal(rivalTotal);

                runOnPkView(pv -> pv.onPkEnd(pkInfo));
                break;
            }

            // sprint task started
            case 10022007: {
                GenericParser<SinglePkInfo.SprintTaskDTOBean> parser = new GenericParser<SinglePkInfo.SprintTaskDTOBean>(jsonObject) {
                };
                parser.parse();

                // Like the random task, the state changes even if the sprint body failed to parse.
                pkInfo.setPkState(4);
                SinglePkInfo.SprintTaskDTOBean pkTimeDTO = parser.value;
                if (pkTimeDTO != null) {
                    pkInfo.setSprintTaskDTO(pkTimeDTO);
                    runOnPkView(pv -> pv.showSprintTask(pkTimeDTO));
                    String info = ResourceUtil.getStringRes(R.string.kk_single_pk_sprint_start_msg);
                    showToastDelayed(info, pkTimeDTO.getSprintTaskStartTime());
                }
                break;
            }
            // sprint task progress
            case 10022008: {
                long myTotal = jsonObject.optLong("myTotal");
                long rivalTotal = jsonObject.optLong("rivalTotal");

                // Relies on the sprint DTO stored by the sprint task started message.
                pkInfo.getSprintTaskDTO().setMyTotal(myTotal);
                pkInfo.getSprintTaskDTO().setRivalTotal(rivalTotal);

                runOnPkView(pv -> pv.updateSprintTask(pkInfo.getSprintTaskDTO()));
                break;
            }

            // sprint task finished
            case 10022009: {
                GenericParser<SinglePkInfo.SprintResultInfo> parser = new GenericParser<SinglePkInfo.SprintResultInfo>(jsonObject) {
                };
                parser.parse();
                SinglePkInfo.SprintResultInfo sprintResultInfo = parser.value;
                if (sprintResultInfo != null) {
                    // When the sprint result belongs to the current user, the listener is told to
                    // reset before the result is drawn.
                    if (sprintResultInfo.getUserId() == CommonSetting.getInstance().getSelfId()) {
                        if (pkListener != null)
                            pkListener.onPkReset();
                    }

                    runOnPkView(pv -> pv.showSprintResult(sprintResultInfo));
                    // The sprint result is drawn now and replaced by the pk info display after
                    // PK_TIME_OUT.
                    postToPkView(PK_TIME_OUT, pv -> pv.showPkInfo(pkInfo));

                    if (sprintResultInfo.finishTask()) {
                        String info = ResourceUtil.getFormattedString(R.string.kk_single_pk_sprint_finish_msg
                                , sprintResultInfo.getNickname()
                                , sprintResultInfo.getPropName());
                        showToastDelayed(info, 0);
                    }

                }
                break;
            }

            // final time started
            case 10022010: {

                GenericParser<SinglePkInfo.FinalTimeDTOBean> parser = new GenericParser<SinglePkInfo.FinalTimeDTOBean>(jsonObject) {
                };
                parser.parse();


                // State and final-time DTO are stored even when parsing gave null; unlike the
                // delayed toasts, this one is shown at once.
                pkInfo.setPkState(6);
                pkInfo.setFinalTimeDTO(parser.value);
                runOnPkView(pv ->
                        pv.showFinalTime(pkInfo.getFinalTimeDTO()));

                String info = ResourceUtil.getStringRes(R.string.kk_single_pk_final_start_msg);
                showToast(info);
                break;
            }

            // final time state update
            case 10022011: {
                // Missing keys fall back to state 1 and 0 time left; the DTO must already be set
                // by the final time started message.
                int finalTimeState = jsonObject.optInt("finalTimeState", 1);
                int finalTimeStateLeftTime = jsonObject.optInt("finalTimeStateLeftTime", 0);
                SinglePkInfo.FinalTimeDTOBean finalInfo = pkInfo.getFinalTimeDTO();
                finalInfo.setFinalTimeState(finalTimeState);
                finalInfo.setFinalTimeStateLeftTime(finalTimeStateLeftTime);

                runOnPkView(pv -> pv.updateFinalTime(finalInfo));
                break;
            }


            // final result code
            case 10022012: {

                // Kept in the field so the final result details message, which normally comes
                // later, can test it.
                resultCode =jsonObject.optInt("result");
                runOnPkView(pv -> pv.setPkState(resultCode));
                break;
            }

            // final result details
            case 10022013: {

                GenericParser<SinglePkResult> parser = new GenericParser<SinglePkResult>(jsonObject) {

                    @Override
                    public void onParsed(SinglePkResult value) {
                        // Relative portraits get the path prefix put in front: with prefix "P",
                        // portrait "a.jpg" becomes "Pa.jpg"; portraits starting with "http" and
                        // null portraits stay as they are.
                        CloseUtil.of(value.getFansList())
                                .filter(fansListBeans -> fansListBeans.size() > 0)
                                .ifPresent(fansListBeans -> {
                                    for (int i = 0; i < fansListBeans.size(); i++) {
                                        SinglePkResult.FansListBean fans = fansListBeans.get(i);
                                        if (fans.getPortrait() != null && !fans.getPortrait().startsWith("http")) {
                                            fans.setPortrait(value.getPathPrefix() + fans.getPortrait());
                                        }
                                    }
                                });
                    }
                };
                parser.parse();


                // The listener hears about the result even when parsing returned null.
                if (pkListener != null)
                    pkListener.onPkResultShown();

                SinglePkResult pkResult = parser.value;
                if (pkResult != null) {

                    postToPkView(PK_TIME_OUT, pv -> pv.showPkResult(pkResult));


                    // The toast names only the first fan, and only when the list is non-empty and
                    // the stored result code is 3.
                    if (pkResult.getFansList() != null && pkResult.getFansList().size() > 0 &&
                            resultCode == 3) {
                        String info = ResourceUtil.getFormattedString(R.string.kk_single_pk_final_finish_msg, pkResult.getFansList().get(0).getNickname());
                        showToast(info);
                    }
                }
                break;
            }
            // props received
            case 10022016: {
                // The props go to showFansRank between parseFields and finish, so the parsed list
                // is read before the parser finishes.
                PropListMessage messageParser = new PropListMessage(jsonObject);
                messageParser.parseFields();
                showFansRank(messageParser.props);
                messageParser.finish();
                break;
            }
            default:
                needUpdateUI = false;
        }
        return needUpdateUI;
    };


    /**
     * Queue of PK messages that came before the pk info message, keyed by tag: a second message
     * with the same tag overwrites the first, and replay follows ascending tag order, not arrival
     * order.
     */
    SparseArray<JSONObject> pendingMessages = new SparseArray<>();
    /**
     * False until the first pk info message; onRoomInfo sets it back to false unless the app is
     * keep-alive.
     */
    boolean initialized = false;


    // pk messages are queued until the pk info message has arrived
    MessageFilter socketListener = (tag, jsonObject) -> {
        boolean consumed = true;
        switch (tag) {
            case 10022002: {
                // The pk info is applied first so pkInfo is set before any queued message that
                // uses it is replayed.
                pkMessageHandler.handleMessage(tag, jsonObject);
                initialized = true;
                for (int i = 0, size = pendingMessages.size(); i < size; i++) {
                    int msgTag = pendingMessages.keyAt(i);
                    JSONObject msg = pendingMessages.get(msgTag);
                    pkMessageHandler.handleMessage(msgTag, msg);
                }
                // Clearing after replay stops these messages from being applied again on the next
                // pk info message.
                pendingMessages.clear();
                break;
            }
            case 10022003:
            case 10022004:
            case 10022005:
            case 10022006:
            case 10022007:
            case 10022008:
            case 10022009:
            case 10022010:
            case 10022011:
            case 10022012:
            case 10022013:
            case 10022016:
                if (initialized) {
                    pkMessageHandler.handleMessage(tag, jsonObject);
                } else {
                    pendingMessages.put(tag, jsonObject);
                }
                break;
            default:
                // Tags outside the PK set go to the handleMessage hook, and its result decides
                // whether they count as consumed.
                consumed = handleMessage(tag, jsonObject);
        }
        return consumed;
    };

    /**
     * Hook for other socket tags; returning false here leaves them unconsumed.
     */
    protected boolean handleMessage(int tag, JSONObject jsonObject) {
        return false;
    }

    protected GiftListInfo roomInfo;

    public SinglePkPresenter(View rootView,
                             RoomPopup popup,
                             ValueConsumer<Integer> winningStreakListener,
                             PkListener pkListener) {
        this.rootView = rootView;
        this.winningStreakListener = winningStreakListener;
        this.popup = popup;
        // Registration happens once SocketManager is available, so messages may start arriving
        // after the constructor returns.
        SocketManager.getInstanceAsync(socketManager -> socketManager.addListener(socketListener));
        this.pkListener = pkListener;
    }

    /**
     * The delay is in milliseconds; 0 only posts the text without waiting.
     */
    private void showToastDelayed(String info, int duration) {
        mainHandler.postDelayed(() -> CloseUtil.ifNotNull(pkListener, ph -> ph.onPkTextShown(info))
                , duration);
    }

    private void showToast(String info) {
        runOnMainThread(() -> CloseUtil.ifNotNull(pkListener, ph -> ph.onPkTextShown(info)));
    }

    /**
     * Unlike runOnPkView, it checks neither pkInfo nor the view, so the consumer gets whatever
     * getPkView returns, null included.
     */
    private void postToPkView(int duration, ValueConsumer<SinglePkView> pvMethod) {
        mainHandler.postDelayed(() -> {
            SinglePkView pv = getPkView();
            pvMethod.accept(pv);
        }, duration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the panel only if it has been inflated; getPkView is not called here.
        CloseUtil.ifNotNull(pkView, SinglePkView::onPkReset);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        CloseUtil.ifNotNull(pkView, SinglePkView::onPkReset);
        // Unregisters the same socketListener that the constructor added.
        SocketManager.getInstanceAsync(socketManager -> socketManager.removeListener(socketListener));
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        // Unless the app is keep-alive, a new room clears initialized so PK messages queue again
        // until the next pk info message; queued messages are not cleared.
        if (!KKCommonApplication.getInstance().isKeepAlive()) {
            this.initialized = false;
        }
        this.roomInfo = roomInfo;
    }

    public void runOnPkView(ValueConsumer<SinglePkView> pvMethod) {
        // Runs the view method through runOnMainThread, and does nothing while pkInfo is null or
        // the view cannot be inflated.
        CloseUtil.ifNotNull(pkInfo, pk -> runOnMainThread(() -> CloseUtil.ifNotNull(getPkView(), pvMethod)));
    }

    public void refreshPkView() {
        if (pkListener != null) {
            // The listener is called on the caller's thread before the view update is posted.
            pkListener.onPkInfoUpdated(pkInfo);
        }
        runOnMainThread(() -> CloseUtil.ifNotNull(pkInfo, pk -> {
            CloseUtil.ifNotNull(winningStreakListener, wl -> wl.accept(pkInfo.getWinningStreakTotal()));
            // States 1, 3 and 5 show pk info, 2 updates it, 4 starts the PK and 6 shows progress;
            // any other state draws nothing.
            switch (pk.getPkState()) {
                case 1:
                case 3:
                case 5:
                    getPkView().showPkInfo(pk);
                    break;
                case 2:
                    getPkView().updatePkInfo(pk);
                    break;

                case 4:
                    getPkView().onPkStart(pk);
                    break;
                case 6:
                    getPkView().onPkProgress(pk);

                    break;
            }
        }));

    }

    /**
     * Delay in milliseconds before a finished task or result display is replaced on the panel.
     */
    final static int PK_TIME_OUT = 3000;


    /**
     * The ViewStub is inflated on first use only; any exception leaves pkView null, so null is
     * returned and the next call tries again.
     */
    public SinglePkView getPkView() {
        if (pkView == null) {
            try {
                ViewStub vs = rootView.findViewById(R.id.single_pk_layout);

                View inflatedView = vs.inflate();

                pkView = new SinglePkViewImpl(inflatedView,
                        showPkPanelAction,
                        this::showLadderResult,
                        () -> {
                            // A user info request needs both a listener and room info; without
                            // either the click does nothing.
                            if (pkListener != null && roomInfo != null)
                                pkListener.onRequestUserInfo(roomInfo.getUserId());
                        });

            } catch (Exception e) {
            }

        }
        return pkView;
    }

    /**
     * Creates the shared popup and the readme view on first use, then attaches the readme view
     * each time because the same popup also hosts the ladder result.
     */
    ActionCallback showPkPanelAction = () -> {
        if (popup == null) {
            popup = new RoomPopup(rootView);
        }
        if (userListView == null) {
            userListView = new PkPropReadmePop(rootView.getContext());
        }

        popup.attachHost(userListView);
        popup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                userListView.reportShow();
            }
        });

        // Uses the last room id and user list from onNamedListUpdated, which are null before the
        // first update.
        userListView.setProps(roomId, userList);
        popup.showAtDefault();
    };


    private void showLadderResult(SinglePkResult result) {
        if (result == null) {
            return;
        }

        // Reported for every non-null result, whether the popup or the no-result toast follows.
        RemarkReporter.insertNormalPageLogged("300", "30060");

        // A ladder state of 0 gives a toast instead of the popup.
        if (result.getLadderState() == 0) {
            CommonUtil.showToast(R.string.kk_single_pk_no_result);
        } else {

            if (popup == null) {
                popup = new RoomPopup(rootView);
            }

            if (ladderResultView == null) {
                ladderResultView = new PkResultPop(rootView.getContext(), () -> {
                    // Closes the popup only while it still hosts the ladder result, so the readme
                    // list in the same popup is left alone.
                    if (popup != null && popup.getHost() instanceof PkResultPop) {
                        popup.dismissPopup();
                    }
                });
            }

            popup.attachHost(ladderResultView);
            popup.setDismissListener(() -> ladderResultView.reportShow());

            ladderResultView.setResult(result);
            // If the popup is already showing, setResult has updated the content in place and it
            // is not shown again.
            if (popup.getHost() instanceof PkResultPop && !popup.isShowing()) {
                popup.showAtDefault();
            }
        }
    }


    @Override
    public void onListRefresh() {

    }

    @Override
    public void onListUpdated(ArrayList<RoomItem> arrayList) {

    }

    @Override
    public void onListAppended(ArrayList<RoomItem> arrayList) {

    }

    @Override
    public void onItemUpdated(long roomId, String msg, long srcID, long skin) {

    }

    @Override
    public void onPairUpdated(PagedItems sender, PagedItems receiver) {

    }

    @Override
    public void onUserListAppended(ArrayList<PagedItems> receiverList) {

    }

    @Override
    public void onNamedListUpdated(String id, ArrayList<RoomItem> users) {
        // A null list is ignored entirely, so the stored list stays and any pending action keeps
        // waiting.
        if (users != null) {
            this.roomId = id;
            this.userList = users;
            runOnMainThread(() -> {
                // The open readme list is refreshed only when the popup is showing and hosts it.
                if (popup != null && userListView != null
                        && popup.getHost() instanceof PkPropReadmePop
                        && popup.isShowing()) {

                    userListView.setProps(id, users);
                }
            });

            // The pending fans-rank action runs after userList is stored, so findUserById searches
            // the new list.
            if (pendingAction != null) {
                pendingAction.perform();
                pendingAction = null;
            }
        }
    }

    @Override
    public void onIndexedItemUpdated(int tag, long srcId, String msgContent, long skin, long roomId) {
        // Only the first user whose giftId equals skin is drawn; the flag is true when the room's
        // user id equals the roomId argument.
        CloseUtil.ifNotNull(userList, ul -> {
            for (int i = 0; i < ul.size(); i++) {
                RoomItem user = ul.get(i);
                if (user.giftId == skin) {
                    runOnMainThread(() -> {
                        SinglePkView pv = getPkView();
                        if (pv != null)
                            pv.showPkUser(user, roomInfo != null && roomInfo.getUserId() == roomId);
                    });
                    break;
                }
            }
        });
    }


    /**
     * Builds an action that swaps each entry's current item for a clone of the matching list user
     * while keeping the entry's updatedAt; it runs now if a non-empty user list is known,
     * otherwise it waits, and a later call replaces any waiting action.
     */
    public void showFansRank(ArrayList<PagedItems> receiverList) {


        pendingAction = () -> {
            if (receiverList != null) {
                for (int i = 0; i < receiverList.size(); i++) {
                    PagedItems gift = receiverList.get(i);

                    long updatedAt = gift.current.updatedAt;
                    RoomItem user = findUserById(gift.current.giftId);
                    if (user != null) {
                        user.updatedAt = updatedAt;
                        gift.current = user;
                    }
                }
            }


            runOnMainThread(() -> {
                // Without room info the ranking is shown only when keep-alive, using the self id
                // as the owner; otherwise the room's user id is used.
                if (roomInfo == null) {
                    if(KKCommonApplication.getInstance().isKeepAlive())
                        getPkView().showPkRanking(receiverList, Long.valueOf(CommonSetting.getInstance().getSelfId()));
                }else{
                    getPkView().showPkRanking(receiverList, roomInfo.getUserId());
                }
            });
        };
        // run now if the user list is already known, otherwise when it arrives
        if (userList != null && userList.size() > 0) {
            pendingAction.perform();
            pendingAction = null;
        }
    }

    /**
     * Returns a clone so that setting updatedAt leaves the shared list untouched; the result is
     * null when nothing matches or cloning throws.
     */
    private RoomItem findUserById(long giftId) {
        RoomItem user = null;
        try {
            for (int i = 0; userList != null && i < userList.size(); i++) {
                if (giftId == userList.get(i).giftId) {
                    user = (RoomItem) userList.get(i).clone();
                    break;
                }
            }
        } catch (Exception e) {
        }
        return user;
    }

    /**
     * Callbacks to the host: text to show, result shown, pk info updated, a user info request with
     * the room's user id, and a reset when the sprint result belongs to the current user.
     */
    public interface PkListener {
        void onPkTextShown(String info);

        void onPkResultShown();

        void onPkInfoUpdated(SinglePkInfo pkInfo);
        void onRequestUserInfo(long selfId);

        void onPkReset();
    }
}
