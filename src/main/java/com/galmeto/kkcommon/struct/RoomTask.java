/*
 * Holds one room task as a BaseMessage: its type, status, reward, text, time window, counters,
 * ordering values, award items and an open state, each set through its own setter. The finished
 * flag and the progress-based open state are stored apart from status, and no method here derives
 * any of them from another.
 */
package com.galmeto.kkcommon.struct;

import java.util.List;

public class RoomTask extends BaseMessage{

    int type;
    int status;
    long reward;
    String description;

    /**
     * Within this class only setFinished writes this flag, and isFinished returns it unchanged.
     */
    boolean finished;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean isFinished) {
        this.finished = isFinished;
    }

    String title ;
    /**
     * startTime and endTime are stored as given, with no ordering check between them.
     */
    long startTime;
    long endTime;
    int targetCount;
    long createTime;
    long updateTime;
    int sortOrder ;
    int priority;
    /**
     * stepCount has both a getter and a setter, unlike targetCount, which only has a setter.
     */
    int stepCount ;

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    /**
     * setItems stores the caller's list and getItems returns that same reference, so edits made
     * through either side are shared.
     */
    List<AwardInfo> items;

    public List<AwardInfo> getItems()
    {
        return items;
    }

    public void setItems(List<AwardInfo> items)
    {
        this.items = items;
    }

    public void setReward(long reward)
    {
        this.reward = reward;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTargetCount(int targetCount)
    {
        this.targetCount = targetCount;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getType()
    {
        return this.type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * "isHasAward" of a box, or 0/1 for an empty/filled lucky-gift task; read back as the open
     * state (0 nothing to open, 1 ready to open).
     */
    int progress;

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    /**
     * Reads progress directly; neither the finished flag nor status affects the result.
     */
    public int getOpenState() {
        return progress;
    }
}
