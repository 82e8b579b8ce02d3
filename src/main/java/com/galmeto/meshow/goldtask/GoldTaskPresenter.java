/*
 * Loads the gold-task list, the gold balance and a task count through the shared TaskQueue, and
 * reports the results to a GoldTaskCallback. Check-in requests are queued without a per-request
 * callback; their responses, and some dispatcher states, arrive through onResult because the
 * constructor registers this object with RequestDispatcher. selectedTaskId links a check-in
 * response to the task passed to requestTask. syncedGold mirrors the last balance written to
 * CommonSetting, so onResume can skip the reload when that value has not changed. release
 * unregisters the object and drops pending handler posts.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetConfigReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetDefaultConfigReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetTaskCountReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GoldCheckInReq;
import com.galmeto.kkcommon.sns.parser.CheckInTaskListParser;
import com.galmeto.kkcommon.sns.parser.GoldCheckInParser;
import com.galmeto.kkcommon.sns.parser.GoldCoinParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;
import com.galmeto.kkcommon.struct.RankItem;
import com.galmeto.kkcommon.struct.SeatConfig;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class GoldTaskPresenter implements AdapterFooterListener, ResultCallback<ResponseParser> {

    private GoldTaskCallback listener;
    /**
     * Token returned by RequestDispatcher.register; release needs it to unregister.
     */
    private String registerToken;
    /**
     * Created on the first delayed reload and cleared in release, which also removes its pending
     * posts.
     */
    private Handler handler;
    private Context context;
    /**
     * Task id from the last requestTask call; it is reported with the reward response and then
     * reset to 0.
     */
    private long selectedTaskId = 0;
    /**
     * Last gold value this presenter stored through setActorEndTime; onResume compares it with the
     * stored value.
     */
    private long syncedGold;

    public interface GoldTaskCallback{
        void onTaskListLoaded(List<RankItem> data, SeatConfig car1, SeatConfig car2);
        void onBalanceLoaded(long gold);
        void onTaskRewarded(long taskId, List<RankItem> cars, SeatConfig car1, SeatConfig car2, long currentGold);
        void onTaskCountLoaded(int count);
    }

    public GoldTaskPresenter(Context context){
        this.context = context;
        if (registerToken == null) {
            registerToken = RequestDispatcher.getInstance().register(this);
        }
    }

    public void setCallback(GoldTaskCallback listener){
        this.listener = listener;
    }

    @Override
    public void onResume() {
        // Reloads the balance only when the stored value differs from the one this presenter last
        // wrote. A new presenter has syncedGold 0, so it loads unless the stored value is also 0.
        if (syncedGold != CommonSetting.getInstance().getActorEndTime()) {
            loadBalance();
        }

        // The return flags are checked in a fixed order, and at most one is handled per resume;
        // removeExtra consumes that flag so its reload runs once. A true recharge or phone-binding
        // flag reloads the task list, while the lottery flag only refreshes the count.
        // Lower-priority flags stay stored until a later resume.
        if (KKCommonApplication.getInstance().getExtra("key_from_recharge_page") != null){
            boolean isTrue = (boolean)KKCommonApplication.getInstance().removeExtra("key_from_recharge_page");
            if (isTrue){
                loadTaskList();
            }
        } else if (KKCommonApplication.getInstance().getExtra("key_from_bind_phone") != null){
            boolean isTrue = (boolean)KKCommonApplication.getInstance().removeExtra("key_from_bind_phone");
            if (isTrue){
                loadTaskList();
            }
        } else if (KKCommonApplication.getInstance().getExtra("key_from_lottery") != null
            && (boolean)KKCommonApplication.getInstance().removeExtra("key_from_lottery")){
                loadTaskCount();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {
        if (registerToken != null){
            RequestDispatcher.getInstance().unregister(registerToken);
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResult(ResponseParser resultObject) throws Exception {
        // requestTask queues GoldCheckInReq with only a context and task id, so its result is
        // matched here by state and parser type.
        if (resultObject.getState() == 51010303 && resultObject instanceof GoldCheckInParser){
            if (resultObject.isSuccess()) {
                if (listener != null){
                    // Copies the level of each matching task into the capacity of whichever of the
                    // two check-in SeatConfig objects has a seatId equal to that task's id, the
                    // same step loadTaskList performs.
                    if (((GoldCheckInParser) resultObject).tasks != null && ((GoldCheckInParser) resultObject).tasks.size() > 0){
                        for (RankItem rankItem : ((GoldCheckInParser) resultObject).tasks){
                            if (rankItem != null){
                                if (((GoldCheckInParser) resultObject).checkIn10000027 != null && ((GoldCheckInParser) resultObject).checkIn10000027.seatId == rankItem.id){
                                    ((GoldCheckInParser) resultObject).checkIn10000027.capacity = rankItem.level;
                                }
                                if (((GoldCheckInParser) resultObject).checkIn10000028 != null && ((GoldCheckInParser) resultObject).checkIn10000028.seatId == rankItem.id){
                                    ((GoldCheckInParser) resultObject).checkIn10000028.capacity = rankItem.level;
                                }
                            }

                        }
                    }
                    // Unlike loadTaskList, this passes the unfiltered task list to the callback.
                    listener.onTaskRewarded(selectedTaskId, ((GoldCheckInParser) resultObject).tasks, ((GoldCheckInParser) resultObject).checkIn10000027,((GoldCheckInParser) resultObject).checkIn10000028, ((GoldCheckInParser) resultObject).goldCoin);
                    // The id reset and the balance sync sit inside the listener check, so they
                    // happen only when a callback is set.
                    selectedTaskId = 0;
                    syncedGold = ((GoldCheckInParser) resultObject).goldCoin;
                    CommonSetting.getInstance().setActorEndTime(((GoldCheckInParser) resultObject).goldCoin);
                }
            } else {
                // For this failure code, both the task list and the balance are requested again.
                if (resultObject.getCode() == 5101030304L) {
                     loadTaskList();
                     loadBalance();
                }
            }
        }
        else if (resultObject.getState() == -65501) {
            // The handler is created on the thread that first runs this branch and posts to that
            // thread's looper; the task-list reload runs 200 ms later.
            if (handler == null){
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTaskList();
                }
            },200);
        }
        else if (resultObject.getState() == -65516) {
        }

    }

    /**
     * Requests the list only when a token is stored; with an empty token nothing is sent and no
     * callback fires.
     */
    public void loadTaskList() {
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getToken())){
            final ResultCallback<CheckInTaskListParser> callBack = new ResultCallback<CheckInTaskListParser>() {
                @Override
                public void onResult(CheckInTaskListParser resultObject) throws Exception {
                    if (resultObject.isSuccess()){
                        if (listener != null) {
                            List<RankItem> cars = new ArrayList<>();
                            if (resultObject.tasks != null && resultObject.tasks.size() > 0){
                                // Keeps tasks whose status is not above the app version code and
                                // drops the two check-in ids, which are reported separately as
                                // SeatConfig arguments. For example, with version code 120, a task
                                // with status 121 is hidden.
                                for (RankItem rankItem : resultObject.tasks){
                                    // 只返回需要的类型
                                    if (rankItem != null && rankItem.status <= CommonUtil.getVersionCode()
                                            && rankItem.id != 10000027L && rankItem.id != 10000028L) {
                                        cars.add(rankItem);
                                    }
                                }
                                // Second pass over the full list, including the excluded ids, so
                                // the check-in SeatConfig capacities come from those tasks'
                                // levels.
                                for (RankItem rankItem : resultObject.tasks){
                                    if (rankItem != null){
                                        if (resultObject.checkIn10000027 != null && resultObject.checkIn10000027.seatId == rankItem.id){
                                            resultObject.checkIn10000027.capacity = rankItem.level;
                                        }
                                        if (resultObject.checkIn10000028 != null && resultObject.checkIn10000028.seatId == rankItem.id){
                                            resultObject.checkIn10000028.capacity = rankItem.level;
                                        }
                                    }

                                }
                            }

                            // Still delivered when the server list is null or empty, in which case
                            // cars is an empty list.
                            listener.onTaskListLoaded(cars, resultObject.checkIn10000027, resultObject.checkIn10000028);
                        }
                    }
                }
            };
            TaskQueue.getInstance().add(new GetDefaultConfigReq(context , callBack));
        }
    }

    /**
     * Only one pending id is kept; a second call before the first response arrives overwrites it,
     * so the reward is reported with the later id.
     */
    public void requestTask(long taskId) {
        this.selectedTaskId = taskId;
        TaskQueue.getInstance().add(new GoldCheckInReq(context, taskId));
    }

    /**
     * On success the balance goes to the listener, syncedGold and CommonSetting together, which
     * keeps onResume from refetching an unchanged value; nothing is stored when no listener is
     * set.
     */
    public void loadBalance() {
        //获取余额
        final ResultCallback<GoldCoinParser> callBack = new ResultCallback<GoldCoinParser>() {
            @Override
            public void onResult(GoldCoinParser resultObject) throws Exception {
                if(resultObject.isSuccess()){
                    if (listener != null) {
                        listener.onBalanceLoaded(resultObject.goldCoin);
                        syncedGold = resultObject.goldCoin;
                        CommonSetting.getInstance().setActorEndTime(resultObject.goldCoin);
                    }

                }
            }
        };
        TaskQueue.getInstance().add(new GetConfigReq(context, callBack));

    }

    /**
     * The count is reported only for a successful response with non-null data; the Integer is
     * unboxed when it is passed to the callback.
     */
    public void loadTaskCount() {
        final ResultCallback<SingleObjectParser<Integer>> callBack = new ResultCallback<SingleObjectParser<Integer>>() {
            @Override
            public void onResult(SingleObjectParser<Integer> resultObject) throws Exception {
                if (resultObject.isSuccess()
                    && resultObject.getData() != null) {
                    if (listener != null){
                        listener.onTaskCountLoaded(resultObject.getData());
                    }
                }
            }
        };
        TaskQueue.getInstance().add(new GetTaskCountReq(context, callBack));
    }


}
