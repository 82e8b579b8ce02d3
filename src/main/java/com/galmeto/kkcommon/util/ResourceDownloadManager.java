/*
 * Keeps lists of downloadable resources, checks them against files in fixed cache directories, and
 * downloads and unpacks whatever is missing. Request methods put network tasks on a queue, and
 * their callbacks post the parsed list to a main-looper Handler under a message code. The handler
 * stores the list, flags each entry from what exists on disk, deletes directory entries the list
 * does not name, and starts the matching download. The download helpers split entries into those
 * that need a download, which run on a new thread, and those that only need unpacking, which go
 * straight to a callback. Callbacks update entry state through shared position codes and queue
 * unpack jobs on a worker for each kind.
 */
package com.galmeto.kkcommon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.parser.ApngResourceParser;
import com.galmeto.kkcommon.sns.parser.ConfigInfoParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.BundleListRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetSocketUrlReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.HttpRequestTask;
import com.galmeto.kkcommon.sns.socket.parser.StickerListParser;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.struct.ItemGroup;
import com.galmeto.kkcommon.struct.ResourceBase;
import com.galmeto.kkcommon.struct.ResourceItem;
import com.galmeto.kkcommon.struct.ResourcePackage;
import com.galmeto.kkcommon.struct.ResultResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance holds every list and worker below. Callers get it through getInstance,
 * because the constructor is private and loads the saved lists from CommonSetting.
 */
public class ResourceDownloadManager {

    /**
     * Created on first use by getInstance and not replaced afterwards.
     */
    private static ResourceDownloadManager instance;
    /**
     * Gift animation bundle list (position 1). It starts from the saved copy and is replaced each
     * time message 1 is handled.
     */
    private List<AnimationsListDownloadInfo> bundleInfos;
    /**
     * Sticker zip list (position 2). It starts from saved settings, is replaced by message 2, and
     * is written back after downloads and unpacks finish.
     */
    private List<AnimationsListDownloadInfo> zipInfos;
    /**
     * Emoticon list (position 3). It is assigned only in the constructor, and message 3 rescans it
     * without a payload.
     */
    private List<AnimationsListDownloadInfo> preZipInfos;
    /**
     * Follow-gift animation list (position 4). It starts from settings and is replaced by
     * setPkZipInfos or by message 4.
     */
    private List<AnimationsListDownloadInfo> pkZipInfos;
    /**
     * The server-driven lists from here down stay null until their first message arrives, so
     * readers such as getPkVideoPath and updateItemState check for null first. Page images use
     * position 6.
     */
    private List<ResourceItem> pageItems;
    /**
     * Skin resources, position 7. For each entry, progress and status track its unpacked folder.
     */
    private List<ResultResource> skinItems;
    /**
     * Resource packages from message 8. getBundleItems hands out this list directly.
     */
    private List<ResourcePackage> bundleItems;
    /**
     * PK video items: position 8, message 16.
     */
    private List<ResourceItem> pkVideoItems;
    /**
     * PK voice items: position 9, message 17.
     */
    private List<ResourceItem> pkVoiceItems;
    /**
     * Roshambo background music items: position 10, message 18.
     */
    private List<ResourceItem> roshamboItems;

    /**
     * Loads the saved lists so that checkGiftResources, checkEmotionResources and checkPkZipInfos
     * have data to rescan before any server response arrives. If settings return null for a list,
     * its check method posts nothing.
     */
    private ResourceDownloadManager() {
        if (bundleInfos == null) {
            bundleInfos = CommonSetting.getInstance().getAnimationsInfo();
        }

        if (zipInfos == null) {
            zipInfos = CommonSetting.getInstance().getStickerListInfo();
        }

        if (preZipInfos == null) {
            preZipInfos = CommonSetting.getInstance().getEmoticonListInfo();
        }

        if (pkZipInfos == null) {
            pkZipInfos = CommonSetting.getInstance().getFollowGiftAnimationInfo();
        }
    }

    /**
     * Returns the folder of the unpacked PK video, ending in "/", or "" when no folder is found.
     * When a server list is held, only its first item counts. The folder name is the item's id, or
     * its hash key when the id is 0 or less; for example, id 42 gives getPkVideoDir() + "42/". An
     * item without a hash key yields "" even when its id is positive.
     */
    public String getPkVideoPath() {
        String path = "";
        if (pkVideoItems != null && pkVideoItems.size() != 0) {
            ResourceItem item = pkVideoItems.get(0);
            if (item != null && !TextUtils.isEmpty(item.getHashKey())) {
                path = getPkVideoDir() + (item.id <= 0 ? item.getHashKey() : item.id) + "/";
            }
        } else {
            // Fallback before the list arrives: the first entry whose name lacks ".zip" is taken
            // as an unpacked folder. File.listFiles guarantees no order, so with several folders
            // any one of them may be returned.
            File dir = new File(getPkVideoDir());
            if (dir != null && dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            String name = file.getName();
                            if (!TextUtils.isEmpty(name) && !name.contains(".zip")) {
                                return getPkVideoDir() + name + "/";
                            }
                        }
                    }
                }
            }
        }
        return path;
    }

    /**
     * Same lookup as getPkVideoPath, over the PK voice list and directory. An item with id 7 gives
     * getPkVoiceDir() + "7/".
     */
    public String getPkVoicePath() {
        String path = "";
        if (pkVoiceItems != null && pkVoiceItems.size() != 0) {
            ResourceItem item = pkVoiceItems.get(0);
            if (item != null && !TextUtils.isEmpty(item.getHashKey())) {
                path = getPkVoiceDir() + (item.id <= 0 ? item.getHashKey() : item.id) + "/";
            }
        } else {
            File dir = new File(getPkVoiceDir());
            if (dir != null && dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            String name = file.getName();
                            // Names containing ".zip" are archives and are skipped.
                            if (!TextUtils.isEmpty(name) && !name.contains(".zip")) {
                                return getPkVoiceDir() + name + "/";
                            }
                        }
                    }
                }
            }
        }
        return path;
    }

    /**
     * Copies the given entries into the held list, creating the list if there is none, so the same
     * list object stays in use. infos must not be null, because addAll rejects null. The new
     * entries are not checked against the disk until checkPkZipInfos runs.
     */
    public void setPkZipInfos(List<AnimationsListDownloadInfo> infos) {
        if (pkZipInfos == null) {
            pkZipInfos = new ArrayList<>();
        }
        pkZipInfos.clear();
        pkZipInfos.addAll(infos);
    }

    /**
     * Returns the live list from the last message 8, or null before one arrives. In this list,
     * minVersion and maxVersion hold the 0/1 archive and unpacked flags set by the handler and by
     * BundleUnzipTask.
     */
    public List<ResourcePackage> getBundleItems() {
        return bundleItems;
    }

    /**
     * Double-checked locking. The check outside the lock skips locking once the instance exists.
     * The second check, inside the lock, stops two threads that both passed the first check from
     * building two instances.
     */
    public static ResourceDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ResourceDownloadManager.class) {
                if (instance == null) {
                    instance = new ResourceDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners passed to unpack jobs. Each job checks for null, so an unset listener only means
     * no notification. itemListener goes only to skin jobs, zipListener to sticker jobs,
     * preZipListener to follow-gift jobs and bundleListener to bundle jobs.
     */
    ItemListener itemListener;
    AnimationListener zipListener;
    BundleListener bundleListener;
    AnimationListener preZipListener;

    /**
     * Returns the largest dtime among non-null entries. It returns 0 for an empty list or when
     * every dtime is 0 or less. For dtimes 5, 9 and 3 the result is 9. Message 3 uses it to record
     * the newest emoticon time.
     */
    private long getMaxDtime(List<AnimationsListDownloadInfo> infos) {
        long dtime = 0;
        for (AnimationsListDownloadInfo info : infos) {
            if (info != null) {
                dtime = info.dtime > dtime ? info.dtime : dtime;
            }
        }
        return dtime;
    }

    /**
     * Updates the download and unzip state of the matching config item in the list chosen by position.
     */
    public void updateItemState(ResourceBase item, int downLoadStatus, int zipStatus, int position) {
        // Every entry equal to the item is updated, so duplicates in a list all change together,
        // and the item passed in may be a different object from the stored one. An unknown
        // position, or a list that is still null, changes nothing.
        if (item != null) {
            // Positions: 6 page images, 7 skins, 8 PK videos, 9 PK voices, 10 roshambo music. They
            // match the values the download callbacks and DownloadTask carry.
            if (position == 6) {
                if (pageItems != null) {
                    for (ResourceItem info : pageItems) {
                        if (info != null && info.equals(item)) {
                            // -1 means leave the field unchanged, so download and unzip results
                            // can be reported separately. state is the archive flag and progress
                            // is the unpacked flag.
                            if (downLoadStatus != -1) {
                                info.state = downLoadStatus;
                            }
                            if (zipStatus != -1) {
                                info.progress = zipStatus;
                            }
                        }
                    }
                }
            } else if (position == 7) {
                if (skinItems != null) {
                    for (ResultResource info : skinItems) {
                        if (info != null && info.equals(item)) {
                            if (downLoadStatus != -1) {
                                info.state = downLoadStatus;
                            }
                            if (zipStatus != -1) {
                                info.progress = zipStatus;
                                // After a successful unpack, the skin's status is set to the
                                // number of files found under its result directory, the same count
                                // message 7 computes for skins already on disk.
                                if (zipStatus == 1) {
                                    info.status = CommonUtil.countFilesInDir(info.getResultDir());
                                }
                            }
                        }
                    }
                }
            } else if (position == 8) {
                if (pkVideoItems != null) {
                    for (ResourceItem info : pkVideoItems) {
                        if (info != null && info.equals(item)) {
                            if (downLoadStatus != -1) {
                                info.state = downLoadStatus;
                            }
                            if (zipStatus != -1) {
                                info.progress = zipStatus;
                            }
                        }
                    }
                }
            } else if (position == 9) {
                if (pkVoiceItems != null) {
                    for (ResourceItem info : pkVoiceItems) {
                        if (info != null && info.equals(item)) {
                            if (downLoadStatus != -1) {
                                info.state = downLoadStatus;
                            }
                            if (zipStatus != -1) {
                                info.progress = zipStatus;
                            }
                        }
                    }
                }
            } else if (position == 10) {
                if (roshamboItems != null) {
                    for (ResourceItem info : roshamboItems) {
                        if (info != null && info.equals(item)) {
                            if (downLoadStatus != -1) {
                                info.state = downLoadStatus;
                            }
                            if (zipStatus != -1) {
                                info.progress = zipStatus;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the download and unzip state of the matching animation in the list chosen by position.
     */
    public void updateAnimationState(AnimationsListDownloadInfo info, int downLoadStatus, int zipStatus, int position) {
        // Entries are matched by equals and every match is updated. Positions 1 to 4 select
        // bundles, stickers, emoticons and follow gifts; other values change nothing.
        if (info != null) {
            if (position == 1) {
                // 1 bundle
                if (bundleInfos != null) {
                    for (AnimationsListDownloadInfo one : bundleInfos) {
                        if (one != null && one.equals(info)) {
                            // Bundles have no unpack stage, so for position 1 zipStatus is ignored
                            // even when it is not -1.
                            if (downLoadStatus != -1) {
                                one.downLoadStatus = downLoadStatus;
                            }
                        }
                    }
                }

            } else if (position == 3) {
                // 3 preZip (emoticon)
                if (preZipInfos != null) {
                    for (AnimationsListDownloadInfo one : preZipInfos) {
                        if (one != null && one.equals(info)) {
                            if (downLoadStatus != -1) {
                                one.downLoadStatus = downLoadStatus;
                            }
                            if (zipStatus != -1) {
                                one.zipStatus = zipStatus;
                            }
                        }
                    }
                }

            } else if (position == 2) {
                // 2 zip (sticker zip)
                if (zipInfos != null) {
                    for (AnimationsListDownloadInfo one : zipInfos) {
                        if (one != null && one.equals(info)) {
                            if (downLoadStatus != -1) {
                                one.downLoadStatus = downLoadStatus;
                            }
                            if (zipStatus != -1) {
                                one.zipStatus = zipStatus;
                            }
                        }
                    }
                }

            } else if (position == 4) {
                // 4 preZip (follow gift)
                if (pkZipInfos != null) {
                    for (AnimationsListDownloadInfo one : pkZipInfos) {
                        if (one != null && one.equals(info)) {
                            if (downLoadStatus != -1) {
                                one.downLoadStatus = downLoadStatus;
                            }
                            if (zipStatus != -1) {
                                one.zipStatus = zipStatus;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Download callback for gift bundles. These files are used as downloaded, with no unpack step,
     * so each result only sets downLoadStatus in bundleInfos: 1 for done, 0 for failed.
     */
    private GiftAnimationDownloader.Listener listDownloadCallback = new GiftAnimationDownloader.Listener() {

        @Override
        public void onItemDone(AnimationsListDownloadInfo info, String animationDir, boolean isLastInfo) {
            updateAnimationState(info, 1, -1, 1);
        }

        @Override
        public void onProgress(int finishedCount, int totalCount) {
            // Saves bundleInfos once the finished count equals the total.
            if (finishedCount == totalCount) {
                CommonSetting.getInstance().saveAnimationsInfo(bundleInfos);
            }
        }

        @Override
        public void onItemFailed(AnimationsListDownloadInfo info) {
            Logger.debug("DownloadManager", "download fail..........");
            updateAnimationState(info, 0, -1, 1);
        }
    };

    /**
     * Unpack worker for stickers. The first finished sticker starts it, and AnimationUnzipTask
     * quits and clears it after the item flagged last. startZipDownload also quits and clears it
     * before a new round.
     */
    AnimationUnzipTask animationUnzipTask = null;
    /**
     * Sticker download callback (position 2). It marks the entry downloaded, then queues an unpack
     * job that expands the archive, inside its own directory, into a folder named by
     * getAnimationPreZipName.
     */
    private GiftAnimationDownloader.Listener zipDownloadCallback = new GiftAnimationDownloader.Listener() {

        @Override
        public void onItemDone(AnimationsListDownloadInfo info, String animationDir, boolean isLastInfo) {
            updateAnimationState(info, 1, -1, 2);

            if (animationUnzipTask == null) {
                animationUnzipTask = new AnimationUnzipTask();
                animationUnzipTask.start();
            }

            // The last-item flag is copied onto the info because the worker receives only the
            // task. The worker reads isLastInfo to decide when to report the batch, quit and save
            // the list.
            if (isLastInfo) {
                info.isLastInfo = true;
            } else {
                info.isLastInfo = false;
            }

            // AnimationDownloadTask takes the archive directory as its name and the unpack target
            // as its url, and AnimationUnzipTask reads them back through getName and getUrl. For a
            // pre-zip name "heart", the target is animationDir + "heart/".
            AnimationDownloadTask zipTask = new AnimationDownloadTask(animationDir, animationDir + info.getAnimationPreZipName() + "/", info);
            zipTask.setListener(zipListener);
            zipTask.setPosition(2);
            animationUnzipTask.dispatch(zipTask);
        }

        @Override
        public void onProgress(int finishedCount, int totalCount) {
            // Saves zipInfos once all downloads are counted. The worker saves the list again after
            // the last item, with the unzip results.
            if (finishedCount == totalCount) {
                CommonSetting.getInstance().saveStickerListInfo(zipInfos);
            }
        }

        @Override
        public void onItemFailed(AnimationsListDownloadInfo info) {
            Logger.debug("DownloadManager", "download fail..........");
            // A failed download is recorded as not downloaded, and the entry gets no unpack job.
            updateAnimationState(info, 0, -1, 2);
        }
    };

    /**
     * Unpack worker for follow-gift animations. Its lifecycle matches animationUnzipTask, except
     * that startPkZipDownload is the method that quits it.
     */
    AnimationUnzipTask preZipUnzipTask = null;
    /**
     * Follow-gift download callback (position 4). Unlike the sticker callback, it always places
     * the unpack target under getPkZipDir(), whatever directory the downloader reports.
     */
    private GiftAnimationDownloader.Listener preZipDownloadCallback = new GiftAnimationDownloader.Listener() {

        @Override
        public void onItemDone(AnimationsListDownloadInfo info, String animationDir, boolean isLastInfo) {
            updateAnimationState(info, 1, -1, 4);

            if (preZipUnzipTask == null) {
                preZipUnzipTask = new AnimationUnzipTask();
                preZipUnzipTask.start();
            }

            if (isLastInfo) {
                info.isLastInfo = true;
            } else {
                info.isLastInfo = false;
            }

            AnimationDownloadTask zipTask = new AnimationDownloadTask(animationDir, getPkZipDir() + info.getAnimationPreZipName() + "/", info);
            zipTask.setListener(preZipListener);
            zipTask.setPosition(4);
            preZipUnzipTask.dispatch(zipTask);
        }

        @Override
        public void onProgress(int finishedCount, int totalCount) {
            if (finishedCount == totalCount) {
                // Saves pkZipInfos once the last download is counted.
                CommonSetting.getInstance().saveFollowGiftAnimationInfo(pkZipInfos);
            }
        }

        @Override
        public void onItemFailed(AnimationsListDownloadInfo info) {
            Logger.debug("DownloadManager", "download fail..........");
            updateAnimationState(info, 0, -1, 4);
        }
    };

    /**
     * Item unpack workers, one per kind. The first finished item of a kind creates its worker, and
     * the start method for that kind quits it before a new round. Only the skin worker also quits
     * itself after its last item.
     */
    ItemUnzipTask skinUnzipTask;
    ItemUnzipTask pkVideoUnzipTask;
    ItemUnzipTask pkVoiceUnzipTask;
    ItemUnzipTask roshamboUnzipTask;
    /**
     * Bundle worker. BundleUnzipTask quits and clears it after each bundle, so it is created again
     * whenever needed.
     */
    BundleUnzipTask bundleUnzipTask;

    /**
     * Bundle download callback. Both the download and the unpack report through the bundle itself:
     * downloaded marks the last bundle of a batch, and the unpack sets maxVersion.
     */
    private BundleDownloadTask.BundleDownloadListener bundleDownloadCallback = new BundleDownloadTask.BundleDownloadListener() {

        @Override
        public void onBundleDone(ResourcePackage bundle, String bundleDir,
                boolean isLastInfo) {
            // unzipBundle is called directly rather than queued, so the unpack runs on the thread
            // that delivers onBundleDone. For a non-null bundle, that call ends by quitting the
            // worker and clearing this field, so the next bundle starts a new worker here.
            if (bundleUnzipTask == null) {
                bundleUnzipTask = new BundleUnzipTask();
                bundleUnzipTask.start();
            }

            // Here downloaded carries the last-of-batch flag, not whether the archive exists.
            if (isLastInfo) {
                bundle.downloaded = true;
            } else {
                bundle.downloaded = false;
            }

            // The target folder is bundleDir + folderName + "/". BundleUnzipTask clears bundleDir
            // + folderName before writing to it.
            BundleUnzipRequest bundleUnzipRequest = new BundleUnzipRequest(bundleDir, bundleDir + bundle.folderName + "/", bundle);
            bundleUnzipRequest.setListener(bundleListener);
            if (bundleUnzipTask != null) {
                bundleUnzipTask.unzipBundle(bundleUnzipRequest);
            }

        }

        // Bundle progress and errors are not tracked. A failed download leaves minVersion as the
        // handler set it.
        @Override
        public void onProgress(int finishedCount, int totalCount) {

        }

        @Override
        public void onBundleError(ResourcePackage bundle) {
        }
    };


    /**
     * PK video callback (position 8). It records the download, then queues an unpack into a folder
     * named by the id, or by the hash key when the id is 0 or less. The worker is used only when
     * itemDir is the PK video directory, which startPkVideoDownload always passes. No listener is
     * set, so results reach only updateItemState.
     */
    private DateConfigDownloader.DownloadCallback pkVideoDownloadCallback = new DateConfigDownloader.DownloadCallback() {
        @Override
        public void onItemDone(ResourceBase info, String itemDir, boolean isLastInfo) {
            updateItemState(info, 1, -1, 8);
            if (getPkVideoDir().equals(itemDir)) {
                if (pkVideoUnzipTask == null) {
                    pkVideoUnzipTask = new ItemUnzipTask();
                    pkVideoUnzipTask.start();
                }
            }

            if (isLastInfo) {
                info.downloaded = true;
            } else {
                info.downloaded = false;
            }

            // For id 42 the target is itemDir + "42/"; for id 0 it is itemDir + the hash key +
            // "/". These match the names message 16 keeps during cleanup.
            DownloadTask downloadTask = new DownloadTask(itemDir, itemDir + (info.id <= 0 ? info.getHashKey() : info.id) + "/", info, 8);
            if (getPkVideoDir().equals(itemDir)) {
                pkVideoUnzipTask.dispatch(downloadTask);
            }
        }

        @Override
        public void onPageChanged(int finishedCount, int totalCount) {
        }

        @Override
        public void onItemFailed(ResourceBase info, String itemDir) {
            // A failure resets the archive flag to 0 and leaves the unpack flag unchanged.
            updateItemState(info, 0, -1, 8);
        }
    };

    /**
     * PK voice callback (position 9). It works like the PK video callback but uses getPkVoiceDir
     * and pkVoiceUnzipTask.
     */
    private DateConfigDownloader.DownloadCallback pkVoiceDownloadCallback = new DateConfigDownloader.DownloadCallback() {
        @Override
        public void onItemDone(ResourceBase info, String itemDir, boolean isLastInfo) {
            updateItemState(info, 1, -1, 9);
            if (getPkVoiceDir().equals(itemDir)) {
                if (pkVoiceUnzipTask == null) {
                    pkVoiceUnzipTask = new ItemUnzipTask();
                    pkVoiceUnzipTask.start();
                }
            }

            if (isLastInfo) {
                info.downloaded = true;
            } else {
                info.downloaded = false;
            }

            DownloadTask downloadTask = new DownloadTask(itemDir, itemDir + (info.id <= 0 ? info.getHashKey() : info.id) + "/", info, 9);
            if (getPkVoiceDir().equals(itemDir)) {
                pkVoiceUnzipTask.dispatch(downloadTask);
            }
        }

        @Override
        public void onPageChanged(int finishedCount, int totalCount) {
        }

        @Override
        public void onItemFailed(ResourceBase info, String itemDir) {
            updateItemState(info, 0, -1, 9);
        }
    };


    /**
     * Roshambo music callback (position 10). It uses getRoshamboBgmDir and roshamboUnzipTask, and
     * names folders by the same id-or-hash-key rule.
     */
    private DateConfigDownloader.DownloadCallback roshamboDownloadCallback = new DateConfigDownloader.DownloadCallback() {
        @Override
        public void onItemDone(ResourceBase info, String itemDir, boolean isLastInfo) {
            updateItemState(info, 1, -1, 10);
            if (getRoshamboBgmDir().equals(itemDir)) {
                if (roshamboUnzipTask == null) {
                    roshamboUnzipTask = new ItemUnzipTask();
                    roshamboUnzipTask.start();
                }
            }

            if (isLastInfo) {
                info.downloaded = true;
            } else {
                info.downloaded = false;
            }

            DownloadTask downloadTask = new DownloadTask(itemDir, itemDir + (info.id <= 0 ? info.getHashKey() : info.id) + "/", info, 10);
            if (getRoshamboBgmDir().equals(itemDir)) {
                roshamboUnzipTask.dispatch(downloadTask);
            }
        }

        @Override
        public void onPageChanged(int finishedCount, int totalCount) {
        }

        @Override
        public void onItemFailed(ResourceBase info, String itemDir) {
            updateItemState(info, 0, -1, 10);
        }
    };


    /**
     * Page image callback (position 6). Pages are stored as plain png files, so a finished
     * download only sets state and no unpack job is queued.
     */
    private DateConfigDownloader.DownloadCallback itemDownloadCallback = new DateConfigDownloader.DownloadCallback() {
        @Override
        public void onItemDone(ResourceBase info, String itemDir, boolean isLastInfo) {
            updateItemState(info, 1, -1, 6);
            if (isLastInfo) {
                info.downloaded = true;
            } else {
                info.downloaded = false;
            }
        }

        @Override
        public void onPageChanged(int finishedCount, int totalCount) {
        }

        @Override
        public void onItemFailed(ResourceBase info, String itemDir) {
            updateItemState(info, 0, -1, 6);
        }
    };

    /**
     * Skin callback (position 7). Skin folders are always named by id, never by hash key, which
     * matches the id names message 7 keeps. Only skin jobs carry itemListener.
     */
    private DateConfigDownloader.DownloadCallback skinDownloadCallback = new DateConfigDownloader.DownloadCallback() {

        @Override
        public void onItemDone(ResourceBase info, String itemDir, boolean isLastInfo) {
            updateItemState(info, 1, -1, 7);
            if (getSkinDir().equals(itemDir)) {
                if (skinUnzipTask == null) {
                    skinUnzipTask = new ItemUnzipTask();
                    skinUnzipTask.start();
                }
            }

            if (isLastInfo) {
                info.downloaded = true;
            } else {
                info.downloaded = false;
            }

            DownloadTask downloadTask = new DownloadTask(itemDir, itemDir + info.id + "/", info, 7);
            if (getSkinDir().equals(itemDir)) {
                downloadTask.setListener(itemListener);
                // The skin worker is the only item worker that quits itself. It does so after the
                // job whose info has downloaded set, and then clears skinUnzipTask.
                skinUnzipTask.dispatch(downloadTask);
            }
        }

        @Override
        public void onPageChanged(int finishedCount, int totalCount) {
        }

        @Override
        public void onItemFailed(ResourceBase info, String itemDir) {
            updateItemState(info, 0, -1, 7);
        }
    };

    private DateConfigDownloader.Marker emptyItemCallback = new DateConfigDownloader.Marker() {
    };

    /**
     * Bound to the main looper, so list replacement, disk scans, cleanup and download starts all
     * run on the main thread, one message at a time, whatever thread the network callbacks use.
     * Message codes: 1 bundles, 2 stickers, 3 emoticons, 4 follow gifts, 6 pages, 7 skins, 8
     * packages, 16 PK videos, 17 PK voices, 18 roshambo music.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            List<String> animationsNameList;
            String animationsBundleDir;
            // a null entry in a list stops handling of the whole message
            handle:
            switch (msg.what) {
                // Gift bundles: each entry is flagged 1 if its bundle file exists under
                // getAnimationBundleDir, and 0 if not. Its name is collected for cleanup.
                case 1:
                    bundleInfos = (List<AnimationsListDownloadInfo>) msg.obj;
                    animationsNameList = new ArrayList<String>();
                    for (AnimationsListDownloadInfo info : bundleInfos) {
                        if (info == null) {
                            break handle;
                        }

                        animationsNameList.add(info.getAnimationBundleName());

                        File bundle = new File(getAnimationBundleDir() + info.getAnimationBundleName());
                        if (!bundle.exists()) {
                            info.downLoadStatus = 0;
                        } else {
                            info.downLoadStatus = 1;
                        }
                    }

                    // An empty list stops here, before cleanup, so an empty server answer never
                    // wipes the directory.
                    if (bundleInfos == null || bundleInfos.isEmpty()) {
                        break;
                    }

                    //delete useless animations
                    animationsBundleDir = getAnimationBundleDir();
                    // Anything in the directory whose name is not in the list is deleted
                    // recursively. With files "old" and "rose" and only "rose" listed, "old" is
                    // removed.
                    File animationsBundleDirFile = new File(animationsBundleDir);
                    File[] animations = animationsBundleDirFile.listFiles();
                    if (animationsBundleDirFile != null && animationsBundleDirFile.isDirectory() && animations != null && animations.length > 0) {
                        for (File animation : animations) {
                            String animationName = animation.getName();
                            if (!animationsNameList.contains(animationName)) {
                                CommonUtil.deleteRecursively(animation);
                            }
                        }
                    }

                    // Statuses are saved before downloading starts, and downloadBundleInfos saves
                    // the same list again after queuing.
                    CommonSetting.getInstance().saveAnimationsInfo(bundleInfos);
                    downloadBundleInfos(bundleInfos, getAnimationBundleDir());
                    break;

                // Resource packages: minVersion and maxVersion serve as 0/1 flags here. minVersion
                // marks an existing archive under getBundleItemDir, and maxVersion marks a
                // non-empty unpacked folder named folderName.
                case 8:
                    bundleItems = (List<ResourcePackage>) msg.obj;
                    if (bundleItems == null) {
                        break;
                    }
                    List<String> bundleNameList = new ArrayList<String>();
                    for (ResourcePackage bundle : bundleItems) {
                        if (bundle == null) {
                            break handle;
                        }

                        bundleNameList.add(bundle.getZipName());
                        File bundleItem = new File(getBundleItemDir() + bundle.getZipName());
                        File bundleUnzip = new File(getBundleItemDir() + bundle.folderName);

                        if (!bundleItem.exists()) {
                            bundle.minVersion = 0;
                        } else {
                            bundle.minVersion = 1;
                        }

                        File[] bundleFiles = bundleUnzip.listFiles();
                        if (!bundleUnzip.exists() || bundleFiles == null || bundleFiles.length == 0) {
                            bundle.maxVersion = 0;
                        } else {
                            bundle.maxVersion = 1;
                        }

                    }

                    if (bundleItems == null || bundleItems.isEmpty()) {
                        break;
                    }

                    //delete useless
                    String bundleItemDirStr = getBundleItemDir();
                    // Entries of the directory whose names are not in bundleNameList are deleted
                    // recursively before downloading.
                    File bundleItemDir = new File(bundleItemDirStr);
                    File[] bundleFiles = bundleItemDir.listFiles();
                    if (bundleItemDir != null && bundleItemDir.isDirectory() && bundleFiles != null && bundleFiles.length > 0) {
                        for (File bundleFile : bundleFiles) {
                            String bundleFileName = bundleFile.getName();
                            if (!bundleNameList.contains(bundleFileName)) {
                                CommonUtil.deleteRecursively(bundleFile);
                            }
                        }
                    }

                    downloadBundleItems(bundleItems, getBundleItemDir());
                    break;

                // Skins: both the archive name and the id folder name are kept, so cleanup leaves
                // both the archive and its unpacked folder. state flags the archive, progress
                // flags a non-empty folder, and status counts the files under the result
                // directory.
                case 7:
                    skinItems = (List<ResultResource>) msg.obj;
                    if (skinItems == null) {
                        break;
                    }

                    List<String> skinItemsNameList = new ArrayList<String>();
                    for (ResultResource info : skinItems) {
                        if (info == null) {
                            break handle;
                        }

                        skinItemsNameList.add(info.getZipName());
                        // The id becomes its decimal string, so id 42 keeps a folder named "42".
                        skinItemsNameList.add(info.id + "");

                        File skin = new File(getSkinDir() + info.getZipName());
                        File skinUnZip = new File(getSkinDir() + info.id);

                        if (!skin.exists()) {
                            info.state = 0;
                        } else {
                            info.state = 1;
                        }

                        File[] skinFiles = skinUnZip.listFiles();
                        if (!skinUnZip.exists() || skinFiles == null || skinFiles.length == 0) {
                            info.progress = 0;
                        } else {
                            info.progress = 1;
                            info.status = CommonUtil.countFilesInDir(info.getResultDir());
                        }
                    }

                    if (skinItems == null || skinItems.isEmpty()) {
                        break;
                    }

                    //delete useless animations
                    String animAtionDir = getSkinDir();
                    File animationsDir = new File(animAtionDir);
                    File[] skinDirFiles = animationsDir.listFiles();
                    if (animationsDir != null && animationsDir.isDirectory() && skinDirFiles != null && skinDirFiles.length > 0) {
                        for (File animation : skinDirFiles) {
                            String animationName = animation.getName();
                            if (!skinItemsNameList.contains(animationName)) {
                                CommonUtil.deleteRecursively(animation);
                            }
                        }
                    }

                    startSkinDownload(skinItems);
                    break;

                // Page images: one png per entry, named by getPngName. state is 1 when the file
                // already exists.
                case 6:
                    pageItems = (List<ResourceItem>) msg.obj;

                    List<String> pageItemsNameList = new ArrayList<String>();
                    for (ResourceItem info : pageItems) {
                        if (info == null) {
                            break handle;
                        }

                        pageItemsNameList.add(info.getPngName());

                        File page = new File(getPageDir() + info.getPngName());
                        if (!page.exists()) {
                            info.state = 0;
                        } else {
                            info.state = 1;
                        }
                    }

                    if (pageItems == null || pageItems.isEmpty()) {
                        break;
                    }

                    //delete useless animations
                    String animPaGeDir = getPageDir();
                    File animationsPageDir = new File(animPaGeDir);
                    File[] pageFiles = animationsPageDir.listFiles();
                    if (animationsPageDir != null && animationsPageDir.isDirectory() && pageFiles != null && pageFiles.length > 0) {
                        for (File animation : pageFiles) {
                            String animationName = animation.getName();
                            if (!pageItemsNameList.contains(animationName)) {
                                CommonUtil.deleteRecursively(animation);
                            }
                        }
                    }

                    startPageDownload(pageItems);
                    break;

                // PK videos: both the archive name and the folder name are kept; the folder name
                // is the id, or the hash key when the id is 0 or less. State flags are set later,
                // in downloadItems, not here.
                case 16:
                    pkVideoItems = (List<ResourceItem>) msg.obj;
                    if (pkVideoItems == null) {
                        break;
                    }

                    List<String> packageItemsNameList = new ArrayList<String>();
                    for (ResourceItem info : pkVideoItems) {
                        if (info == null) {
                            break handle;
                        }

                        packageItemsNameList.add(info.getZipName());
                        packageItemsNameList.add(info.id <= 0 ? info.getHashKey() + "" : info.id + "");
                    }

                    if (pkVideoItems == null || pkVideoItems.isEmpty()) {
                        break;
                    }

                    //delete useless animations
                    String packagesDir = getPkVideoDir();
                    File packageDirFile = new File(packagesDir);
                    File[] packageFiles = packageDirFile.listFiles();
                    if (packageDirFile != null && packageDirFile.isDirectory() && packageFiles != null && packageFiles.length > 0) {
                        for (File packageItem : packageFiles) {
                            String itemName = packageItem.getName();
                            if (!packageItemsNameList.contains(itemName)) {
                                CommonUtil.deleteRecursively(packageItem);
                            }
                        }
                    }

                    startPkVideoDownload(pkVideoItems);
                    break;
                // PK voices, handled like PK videos but under getPkVoiceDir.
                case 17:
                    pkVoiceItems = (List<ResourceItem>) msg.obj;
                    if (pkVoiceItems == null) {
                        break;
                    }

                    List<String> pkVoiceItemsNameList = new ArrayList<String>();
                    for (ResourceItem info : pkVoiceItems) {
                        if (info == null) {
                            break handle;
                        }

                        pkVoiceItemsNameList.add(info.getZipName());
                        pkVoiceItemsNameList.add(info.id <= 0 ? info.getHashKey() + "" : info.id + "");
                    }

                    if (pkVoiceItems == null || pkVoiceItems.isEmpty()) {
                        break;
                    }

                    //delete useless animations
                    String voiceDir = getPkVoiceDir();
                    File voiceDirFile = new File(voiceDir);
                    File[] voiceFiles = voiceDirFile.listFiles();
                    if (voiceDirFile != null && voiceDirFile.isDirectory() && voiceFiles != null && voiceFiles.length > 0) {
                        for (File voiceItem : voiceFiles) {
                            String itemName = voiceItem.getName();
                            if (!pkVoiceItemsNameList.contains(itemName)) {
                                CommonUtil.deleteRecursively(voiceItem);
                            }
                        }
                    }

                    startPkVoiceDownload(pkVoiceItems);
                    break;

                // Roshambo music, handled like PK videos but under getRoshamboBgmDir.
                case 18:
                    roshamboItems = (List<ResourceItem>) msg.obj;
                    if (roshamboItems == null) {
                        break;
                    }

                    List<String> roshamboItemsNameList = new ArrayList<String>();
                    for (ResourceItem info : roshamboItems) {
                        if (info == null) {
                            break handle;
                        }

                        roshamboItemsNameList.add(info.getZipName());
                        roshamboItemsNameList.add(info.id <= 0 ? info.getHashKey() + "" : info.id + "");
                    }

                    if (roshamboItems == null || roshamboItems.isEmpty()) {
                        break;
                    }

                    //delete useless animations
                    String roshamboDir = getRoshamboBgmDir();
                    File roshamboDirFile = new File(roshamboDir);
                    File[] roshamboFiles = roshamboDirFile.listFiles();
                    if (roshamboDirFile != null && roshamboDirFile.isDirectory() && roshamboFiles != null && roshamboFiles.length > 0) {
                        for (File voiceItem : roshamboFiles) {
                            String itemName = voiceItem.getName();
                            if (!roshamboItemsNameList.contains(itemName)) {
                                CommonUtil.deleteRecursively(voiceItem);
                            }
                        }
                    }
                    startRoshamboDownload(roshamboItems);
                    break;
                // Stickers: each entry keeps two names, the archive and the folder it unpacks
                // into. downLoadStatus comes from the archive, and zipStatus from whether the
                // folder is non-empty.
                case 2:
                    zipInfos = (List<AnimationsListDownloadInfo>) msg.obj;
                    animationsNameList = new ArrayList<String>();
                    for (AnimationsListDownloadInfo info : zipInfos) {
                        if (info == null) {
                            break handle;
                        }

                        animationsNameList.add(info.getAnimationZipName());
                        animationsNameList.add(info.getAnimationPreZipName());
                        File animationZip = new File(getAnimationZipDir() + info.getAnimationZipName());
                        File animationPreZip = new File(getAnimationZipDir() + info.getAnimationPreZipName());
                        boolean animationZipExist = animationZip.exists();
                        File[] animationFiles = animationPreZip.listFiles();
                        boolean animationFilesExist = (animationPreZip.exists() && animationFiles != null && animationFiles.length > 0);
                        if (!animationZipExist) {
                            info.downLoadStatus = 0;
                        } else {
                            info.downLoadStatus = 1;
                        }

                        if (!animationFilesExist) {
                            info.zipStatus = 0;
                        } else {
                            info.zipStatus = 1;
                        }
                    }

                    if (zipInfos == null || zipInfos.isEmpty()) {
                        break;
                    }

                    //delete useless zips
                    animationsBundleDir = getAnimationZipDir();
                    animationsBundleDirFile = new File(animationsBundleDir);
                    animations = animationsBundleDirFile.listFiles();
                    if (animationsBundleDirFile != null && animationsBundleDirFile.isDirectory() && animations != null && animations.length > 0) {
                        for (File animation : animations) {
                            String animationName = animation.getName();
                            if (!animationsNameList.contains(animationName)) {
                                CommonUtil.deleteRecursively(animation);
                            }
                        }
                    }

                    // The list is saved with fresh statuses. startZipDownload then fetches missing
                    // archives and unpacks archives that are present but not expanded.
                    CommonSetting.getInstance().saveStickerListInfo(zipInfos);
                    startZipDownload(zipInfos);
                    break;
                // Emoticons: the message carries no list, so the held preZipInfos is rescanned
                // under getAnimationPreZipDir. This case only flags entries, removes unlisted
                // files and saves; it starts no download.
                case 3:
                    animationsNameList = new ArrayList<String>();
                    for (AnimationsListDownloadInfo info : preZipInfos) {
                        if (info == null) {
                            break handle;
                        }

                        animationsNameList.add(info.getAnimationZipName());
                        animationsNameList.add(info.getAnimationPreZipName());
                        File animationZip = new File(getAnimationPreZipDir() + info.getAnimationZipName());
                        File animationPreZip = new File(getAnimationPreZipDir() + info.getAnimationPreZipName());
                        boolean animationZipExist = animationZip.exists();
                        File[] animationFiles = animationPreZip.listFiles();
                        boolean animationFilesExist = (animationPreZip.exists() && animationFiles != null && animationFiles.length > 0);
                        if (!animationZipExist) {
                            info.downLoadStatus = 0;
                        } else {
                            info.downLoadStatus = 1;
                        }

                        if (!animationFilesExist) {
                            info.zipStatus = 0;
                        } else {
                            info.zipStatus = 1;
                        }
                    }

                    if (preZipInfos == null || preZipInfos.isEmpty()) {
                        break;
                    }

                    //delete useless zips
                    animationsBundleDir = getAnimationPreZipDir();
                    animationsBundleDirFile = new File(animationsBundleDir);
                    animations = animationsBundleDirFile.listFiles();
                    if (animationsBundleDirFile != null && animationsBundleDirFile.isDirectory() && animations != null && animations.length > 0) {
                        for (File animation : animations) {
                            String animationName = animation.getName();
                            if (!animationsNameList.contains(animationName)) {
                                CommonUtil.deleteRecursively(animation);
                            }
                        }
                    }

                    // The newest dtime in the list is stored alongside the saved list. An empty
                    // list never reaches this point.
                    long maxDtime = getMaxDtime(preZipInfos);
                    CommonSetting.getInstance().setAnimationsMaxDtime(maxDtime);
                    CommonSetting.getInstance().saveEmoticonListInfo(preZipInfos);
                    break;
                // Follow gifts: the same scan as stickers, under getPkZipDir. It sits inside a
                // try, so any exception, including one from a bad payload, ends this message
                // without affecting others.
                case 4:
                    try {
                        pkZipInfos = (List<AnimationsListDownloadInfo>) msg.obj;
                        animationsNameList = new ArrayList<String>();
                        for (AnimationsListDownloadInfo info : pkZipInfos) {
                            if (info == null) {
                                break handle;
                            }

                            animationsNameList.add(info.getAnimationZipName());
                            // Concatenating with "" turns a null pre-zip name into the string
                            // "null" rather than adding null to the list.
                            animationsNameList.add(info.getAnimationPreZipName() + "");
                            File animationZip = new File(getPkZipDir() + info.getAnimationZipName());
                            File animationPreZip = new File(getPkZipDir() + info.getAnimationPreZipName());
                            boolean animationZipExist = animationZip.exists();
                            File[] animationFiles = animationPreZip.listFiles();
                            boolean animationFilesExist = (animationPreZip.exists() && animationFiles != null && animationFiles.length > 0);
                            if (!animationZipExist) {
                                info.downLoadStatus = 0;
                            } else {
                                info.downLoadStatus = 1;
                            }

                            if (!animationFilesExist) {
                                info.zipStatus = 0;
                            } else {
                                info.zipStatus = 1;
                            }
                        }

                        if (pkZipInfos == null || pkZipInfos.isEmpty()) {
                            break;
                        }

                        //delete useless anims
                        animationsBundleDir = getPkZipDir();
                        animationsBundleDirFile = new File(animationsBundleDir);
                        animations = animationsBundleDirFile.listFiles();
                        if (animationsBundleDirFile != null && animationsBundleDirFile.isDirectory() && animations != null && animations.length > 0) {
                            for (File animation : animations) {
                                String animationName = animation.getName();
                                if (!animationsNameList.contains(animationName)) {
                                    CommonUtil.deleteRecursively(animation);
                                }
                            }
                        }

                        CommonSetting.getInstance().saveFollowGiftAnimationInfo(pkZipInfos);
                        startPkZipDownload(pkZipInfos);
                    } catch (Exception e) {
                        // errors are ignored
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Quits and clears the current sticker worker, so the first finished item of this round starts
     * a new one. Then it saves the statuses that downloadZips sets on the same entry objects.
     */
    private void startZipDownload(List<AnimationsListDownloadInfo> infos) {
        if (animationUnzipTask != null) {
            animationUnzipTask.quit();
            animationUnzipTask = null;
        }

        List<AnimationsListDownloadInfo> newStickerList = downloadZips(infos, getAnimationZipDir(), zipDownloadCallback);
        CommonSetting.getInstance().saveStickerListInfo(newStickerList);
    }

    /**
     * Follow-gift counterpart of startZipDownload. Before downloading, it also deletes the whole
     * directory returned by getTempDir.
     */
    private void startPkZipDownload(List<AnimationsListDownloadInfo> infos) {
        if (preZipUnzipTask != null) {
            preZipUnzipTask.quit();
            preZipUnzipTask = null;
        }

        File tempTxtTed = new File(getTempDir());
        if (tempTxtTed.exists()) {
            CommonUtil.deleteRecursively(tempTxtTed);
        }

        List<AnimationsListDownloadInfo> newFollowGiftInfos = downloadZips(infos, getPkZipDir(), preZipDownloadCallback);
        CommonSetting.getInstance().saveFollowGiftAnimationInfo(newFollowGiftInfos);
    }

    /**
     * Skips null or empty lists; page images have no worker to reset.
     */
    private void startPageDownload(List<ResourceItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        downloadPageItems(items, getPageDir());
    }

    /**
     * The worker is quit even when the new list is empty, so every PK video round ends the old
     * worker. Entries are copied into a List<ResourceBase> because a List<ResourceItem> cannot be
     * passed where a List<ResourceBase> is expected.
     */
    private void startPkVideoDownload(List<ResourceItem> items) {
        if (pkVideoUnzipTask != null) {
            pkVideoUnzipTask.quit();
            pkVideoUnzipTask = null;
        }

        if (items == null || items.size() == 0) {
            return;
        }

        List<ResourceBase> baseList = new ArrayList<>();
        for (ResourceItem info : items) {
            baseList.add(info);
        }
        downloadItems(baseList, getPkVideoDir(), pkVideoDownloadCallback, 8);
    }

    /**
     * Same flow as startPkVideoDownload, for PK voices at position 9.
     */
    private void startPkVoiceDownload(List<ResourceItem> items) {
        if (pkVoiceUnzipTask != null) {
            pkVoiceUnzipTask.quit();
            pkVoiceUnzipTask = null;
        }

        if (items == null || items.size() == 0) {
            return;
        }

        List<ResourceBase> baseList = new ArrayList<>();
        for (ResourceItem info : items) {
            baseList.add(info);
        }
        downloadItems(baseList, getPkVoiceDir(), pkVoiceDownloadCallback, 9);
    }

    /**
     * Same flow, for roshamboo music at position 10.
     */
    private void startRoshamboDownload(List<ResourceItem> items) {
        if (roshamboUnzipTask != null) {
            roshamboUnzipTask.quit();
            roshamboUnzipTask = null;
        }

        if (items == null || items.size() == 0) {
            return;
        }

        List<ResourceBase> baseList = new ArrayList<>();
        for (ResourceItem info : items) {
            baseList.add(info);
        }
        downloadItems(baseList, getRoshamboBgmDir(), roshamboDownloadCallback, 10);
    }

    /**
     * Same flow, for skins at position 7. ResultResource entries are widened to ResourceBase the
     * same way.
     */
    private void startSkinDownload(List<ResultResource> items) {
        if (skinUnzipTask != null) {
            skinUnzipTask.quit();
            skinUnzipTask = null;
        }

        if (items == null || items.size() == 0) {
            return;
        }

        List<ResourceBase> baseList = new ArrayList<>();
        for (ResultResource info : items) {
            baseList.add(info);
        }
        downloadItems(baseList, getSkinDir(), skinDownloadCallback, 7);
    }

    /**
     * Splits packages into two groups. Those whose archive is missing are downloaded; those whose
     * archive exists but whose folder is missing or empty go straight to unpacking. Packages with
     * both are left alone. Example: A has no archive, B has an archive but no folder, C has both;
     * A is downloaded and B is unpacked at once.
     */
    private void downloadBundleItems(List<ResourcePackage> items, String dir) {
        if (items == null || items.size() == 0) {
            return;
        }

        List<ResourcePackage> downloadBundleItemList = new ArrayList<>();
        List<ResourcePackage> unzipBundleList = new ArrayList<>();
        for (ResourcePackage bundle : items) {
            File bundleItem = new File(dir + bundle.getZipName());
            File bundleUnzip = new File(dir + bundle.folderName);

            if (!bundleItem.exists()) {
                downloadBundleItemList.add(bundle);
                continue;
            }

            File[] files = bundleUnzip.listFiles();
            if (!bundleUnzip.exists() || files == null || files.length == 0) {
                unzipBundleList.add(bundle);
            }
        }
        Logger.debug("jdoe", "downloads size:" + downloadBundleItemList.size());
        // With nothing to download, the last unpack-only bundle carries the last flag. Otherwise
        // every unpack-only bundle is marked not last, and the download task ends the batch.
        if (downloadBundleItemList.isEmpty()) {
            if (!unzipBundleList.isEmpty()) {
                for (int i = 0; i < unzipBundleList.size(); i++) {
                    ResourcePackage bundle = unzipBundleList.get(i);
                    if (i == unzipBundleList.size() - 1) {
                        bundleDownloadCallback.onBundleDone(bundle, dir, true);
                    } else {
                        bundleDownloadCallback.onBundleDone(bundle, dir, false);
                    }
                }
            }
        } else {
            if (!unzipBundleList.isEmpty()) {
                for (ResourcePackage bundle : unzipBundleList) {
                    bundleDownloadCallback.onBundleDone(bundle, dir, false);
                }
            }

            BundleDownloadTask bundleTask = new BundleDownloadTask();
            bundleTask.setListener(bundleDownloadCallback);
            bundleTask.setBundles(downloadBundleItemList, dir);
            // Each batch gets its own thread, which runs the whole download task and then returns.
            new BundleDownloadThread().setBundleTask(bundleTask).start();
        }
    }

    /**
     * Same split as downloadBundleItems, for item resources, and it also reports each entry's
     * flags through updateItemState with the given position. A missing archive gives state 0 and a
     * download. A present archive gives state 1, then progress 1 for a non-empty folder, or
     * progress 0 and an unpack. Returns the list it was given.
     */
    private List<ResourceBase> downloadItems(List<ResourceBase> items, String dir, DateConfigDownloader.DownloadCallback downloadCallback, int position) {
        if (items == null || items.size() == 0) {
            return items;
        }

        List<ResourceBase> downloadItemList = new ArrayList<ResourceBase>();
        List<ResourceBase> upzipItemList = new ArrayList<ResourceBase>();
        for (ResourceBase info : items) {

            // Folder names use the id, or the hash key when the id is 0 or less, as in the item
            // callbacks.
            File itemDir = new File(dir + (info.id <= 0 ? info.getHashKey() : info.id));
            File itemFile = new File(dir + info.getZipName());
            if (!itemFile.exists()) {
                downloadItemList.add(info);
                updateItemState(info, 0, -1, position);
                continue;
            } else {
                updateItemState(info, 1, -1, position);
            }

            File[] files = itemDir.listFiles();
            // A folder that exists but is empty still counts as not unpacked.
            if (itemDir.exists() && files != null && files.length != 0) {
                updateItemState(info, -1, 1, position);
            } else {
                upzipItemList.add(info);
                updateItemState(info, -1, 0, position);
            }
        }
        Logger.debug("DownloadManager", "downloads size:" + downloadItemList.size());
        if (downloadItemList.isEmpty()) {
            if (!upzipItemList.isEmpty()) {
                for (int i = 0; i < upzipItemList.size(); i++) {
                    ResourceBase info = upzipItemList.get(i);
                    // A null callback ends the loop, so unpack-only items are then only flagged.
                    if (downloadCallback == null) {
                        break;
                    }
                    if (i == upzipItemList.size() - 1) {
                        downloadCallback.onItemDone(info, dir, true);
                    } else {
                        downloadCallback.onItemDone(info, dir, false);
                    }
                }
            }
        } else {
            if (!upzipItemList.isEmpty()) {
                for (ResourceBase info : upzipItemList) {
                    if (downloadCallback != null) {
                        downloadCallback.onItemDone(info, dir, false);
                    }
                }
            }

            // Missing archives go to a new downloader on its own thread, started with
            // downloadConfig(0). Its callback then queues the unpack for each finished archive.
            DateConfigDownloader itemRetry = new DateConfigDownloader();
            itemRetry.setCallback(downloadCallback);
            itemRetry.setConfigList(downloadItemList, dir);
            new ItemRetryThread().setItemRetryTask(itemRetry).start();
        }
        return items;
    }

    /**
     * Page images only need a download. Existing files get state 1; missing ones get state 0 and
     * are queued through setSecondaryList and downloadSecondary on a new thread. Nothing is
     * unpacked, so no last-item handling is needed.
     */
    private void downloadPageItems(List<ResourceItem> items, String dir) {
        if (items == null || items.size() == 0) {
            return;
        }

        List<ResourceItem> downloadItemList = new ArrayList<ResourceItem>();
        for (ResourceItem info : items) {
            File itemFile = new File(dir + info.getPngName());
            if (!itemFile.exists()) {
                downloadItemList.add(info);
                updateItemState(info, 0, -1, 6);
            } else {
                updateItemState(info, 1, -1, 6);
            }
        }
        Logger.debug("DownloadManager", "downloads size:" + downloadItemList.size());
        if (!downloadItemList.isEmpty()) {

            DateConfigDownloader itemDownload = new DateConfigDownloader();
            itemDownload.setCallback(itemDownloadCallback);
            itemDownload.setSecondaryList(downloadItemList, dir);
            new ItemDownloadThread().setItemTask(itemDownload).start();
        }
    }

    /**
     * Sticker and follow-gift counterpart of downloadItems. It sets downLoadStatus and zipStatus
     * directly on the entries, downloads missing archives on a new thread, and sends archives that
     * are present but not unpacked straight to the callback. Returns the list it was given, which
     * startZipDownload and startPkZipDownload then save.
     */
    private List<AnimationsListDownloadInfo> downloadZips(List<AnimationsListDownloadInfo> infos, String zipDir, GiftAnimationDownloader.Listener downloadCallback) {

        if (infos == null || infos.size() == 0) {
            return infos;
        }

        List<AnimationsListDownloadInfo> downloadInfos = new ArrayList<AnimationsListDownloadInfo>();
        List<AnimationsListDownloadInfo> upzipInfos = new ArrayList<AnimationsListDownloadInfo>();
        for (AnimationsListDownloadInfo info : infos) {

            File unzipDir = new File(zipDir + info.getAnimationPreZipName());
            File zipFile = new File(zipDir + info.getAnimationZipName());
            if (!zipFile.exists()) {
                downloadInfos.add(info);
                info.downLoadStatus = 0;
                continue;
            } else {
                info.downLoadStatus = 1;
            }

            File[] files = unzipDir.listFiles();
            if (unzipDir.exists() && files != null && files.length != 0) {
                info.zipStatus = 1;
            } else {
                upzipInfos.add(info);
                info.zipStatus = 0;
            }
        }

        Logger.debug("DownloadManager", "downloads size:" + downloadInfos.size());
        // Same last-flag rule as for bundles: the final unpack-only entry carries the last flag
        // only when nothing is downloaded.
        if (downloadInfos.isEmpty()) {
            if (!upzipInfos.isEmpty()) {
                for (int i = 0; i < upzipInfos.size(); i++) {
                    AnimationsListDownloadInfo info = upzipInfos.get(i);
                    if (i == upzipInfos.size() - 1) {
                        downloadCallback.onItemDone(info, zipDir, true);
                    } else {
                        downloadCallback.onItemDone(info, zipDir, false);
                    }
                }
            }
        } else {
            if (!upzipInfos.isEmpty()) {
                for (AnimationsListDownloadInfo info : upzipInfos) {
                    downloadCallback.onItemDone(info, zipDir, false);
                }
            }
            // The downloader is built with the context held by CommonSetting.
            GiftAnimationDownloader animationDownload = new GiftAnimationDownloader(CommonSetting.getInstance().getContext());
            animationDownload.setListener(downloadCallback);
            animationDownload.setAnimations(downloadInfos, zipDir, 1);
            new AnimationDownloadThread().setAnimationTask(animationDownload).start();
        }
        return infos;
    }

    /**
     * Gift bundles are only downloaded, never unpacked, so entries whose file is present are just
     * flagged 1. The list is saved whether or not anything needs downloading.
     */
    private void downloadBundleInfos(List<AnimationsListDownloadInfo> infos, String bundleDir) {
        if (infos == null || infos.size() == 0) {
            return;
        }

        List<AnimationsListDownloadInfo> downloadInfos = new ArrayList<AnimationsListDownloadInfo>();
        for (AnimationsListDownloadInfo info : infos) {
            File infoFile = new File(bundleDir + info.getAnimationBundleName());

            if (!infoFile.exists()) {
                downloadInfos.add(info);
                info.downLoadStatus = 0;
            } else {
                info.downLoadStatus = 1;
            }
        }

        Logger.debug("DownloadManager", "downloads size:" + downloadInfos.size());
        if (!downloadInfos.isEmpty()) {
            GiftAnimationDownloader animationDownload = new GiftAnimationDownloader(CommonSetting.getInstance().getContext());
            animationDownload.setListener(listDownloadCallback);
            animationDownload.setAnimations(downloadInfos, bundleDir, 2);
            new AnimationDownloadThread().setAnimationTask(animationDownload).start();
        }
        CommonSetting.getInstance().saveAnimationsInfo(infos);
    }

    /**
     * Posts the held follow-gift list as message 4 so the rescan runs on the main thread; the
     * handler assigns the same list back to pkZipInfos. Nothing happens if the list is null.
     */
    public void checkPkZipInfos() {
        if (pkZipInfos != null) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = pkZipInfos;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Fetches the sticker list. The result callback may run off the main thread, so the list goes
     * to the handler as message 2. A failed response posts nothing and leaves the held list
     * unchanged.
     */
    public void requestStickerList() {

        GetSocketUrlReq stickerTask = new GetSocketUrlReq(new ResultCallback<StickerListParser>() {
            @Override
            public void onResult(StickerListParser stickerListParser) throws Exception {
                if (stickerListParser.isSuccess()) {
                    List<AnimationsListDownloadInfo> stickers = stickerListParser.getStickers();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = stickers;
                    messageHandler.sendMessage(msg);
                }
            }
        });

        TaskQueue.getInstance().add(stickerTask);
    }


    /**
     * Fetches the resource packages and, on success, posts them as message 8.
     */
    public void requestBundleList() {
        BundleListRequest bundleListRequest = new BundleListRequest(CommonSetting.getInstance().getContext(), new ResultCallback<ApngResourceParser>() {
            @Override
            public void onResult(ApngResourceParser apngResourceParser) throws Exception {
                if (apngResourceParser.isSuccess()) {
                    List<ResourcePackage> bundles = apngResourceParser.getResourceList();
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = bundles;
                    messageHandler.sendMessage(msg);
                }
            }
        });

        TaskQueue.getInstance().add(bundleListRequest);
    }

    /**
     * Fetches the config named "happyPKVideo". Items are posted as message 16 only when the parser
     * is a successful ConfigInfoParser with a non-null configInfo.
     */
    public void requestPkVideoList() {
        HttpRequestTask request = new HttpRequestTask("happyPKVideo", new ResultCallback<ResponseParser>() {
            @Override
            public void onResult(ResponseParser parser) throws Exception {
                if (!(parser instanceof ConfigInfoParser)) {
                    return;
                }

                if (parser.isSuccess()) {
                    ItemGroup info = ((ConfigInfoParser) parser).configInfo;
                    if (info != null) {
                        ArrayList<ResourceItem> pkVideos = info.items;
                        Message msg = new Message();
                        msg.what = 16;
                        msg.obj = pkVideos;
                        messageHandler.sendMessage(msg);
                    }
                }
            }
        });
        TaskQueue.getInstance().add(request);
    }

    /**
     * Same pattern for the "pkvoice" config, posted as message 17.
     */
    public void requestPkVoiceList() {
        HttpRequestTask pkVoice = new HttpRequestTask("pkvoice",
                (parser) -> {
                    if (parser instanceof ConfigInfoParser) {
                        if (parser.isSuccess()) {
                            ItemGroup info = ((ConfigInfoParser) parser).configInfo;
                            if (info != null) {
                                ArrayList<ResourceItem> pkVoiceList = info.items;
                                Message msg = new Message();
                                msg.what = 17;
                                msg.obj = pkVoiceList;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    }
                });
        TaskQueue.getInstance().add(pkVoice);
    }

    /**
     * Same pattern for the "roshamboBgm" config, posted as message 18.
     */
    public void requestRoshamboBgmList() {
        HttpRequestTask roshamboBgm = new HttpRequestTask("roshamboBgm",
                (parser) -> {
                    if (parser instanceof ConfigInfoParser) {
                        if (parser.isSuccess()) {
                            ItemGroup info = ((ConfigInfoParser) parser).configInfo;
                            if (info != null) {
                                ArrayList<ResourceItem> pkVoiceList = info.items;
                                Message msg = new Message();
                                msg.what = 18;
                                msg.obj = pkVoiceList;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    }
                });
        TaskQueue.getInstance().add(roshamboBgm);
    }

    /**
     * Rescans the gift animation bundles against the list held (or saved) and downloads what is
     * missing.
     */
    public void checkGiftResources() {
        // Posts the held list itself as message 1, so the handler rescans the same objects.
        if (bundleInfos != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = bundleInfos;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Rescans the emoticon directory against the saved emoticon list.
     */
    public void checkEmotionResources() {
        if (preZipInfos != null) {
            // Sends only the code; the handler reads preZipInfos directly.
            messageHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Asks the server for the resource bundles (level badges, boxes) and fetches what is missing.
     */
    public void checkLevelResources() {
        // Package handling happens in message 8 once the response arrives.
        requestBundleList();
    }

    /**
     * Asks the server for the PK resources (videos, voices, background music).
     */
    public void checkBadgeResources() {
        // The three requests run independently through TaskQueue, and each answer is handled by
        // its own message, in whatever order the answers arrive.
        requestPkVideoList();
        requestPkVoiceList();
        requestRoshamboBgmList();
    }

    /**
     * Asks the server for the sticker list and rescans the follow-gift animations.
     */
    public void checkAnimationResources() {
        // The follow-gift rescan is posted at once and does not wait for the sticker response.
        requestStickerList();
        checkPkZipInfos();
    }

    /**
     * These directory getters return the AppEnvironment paths unchanged. Names are appended
     * without a separator, so each path must end with one for the built file paths to fall inside
     * it.
     */
    public String getAnimationBundleDir() {
        return AppEnvironment.animationsDir;
    }

    public String getAnimationZipDir() {
        return AppEnvironment.stickerDir;
    }

    public String getAnimationPreZipDir() {
        return AppEnvironment.emoticonDir;
    }

    public String getPkZipDir() {
        return AppEnvironment.newFollowDir;
    }

    public String getPageDir() {
        return AppEnvironment.makeFriendCacheDir;
    }

    public String getSkinDir() {
        return AppEnvironment.emojiCacheDir;
    }

    public String getGiftCacheDir() {
        return AppEnvironment.giftCacheDir;
    }

    public String getBundleItemDir() {
        return AppEnvironment.boxCacheDir;
    }

    public String getPkVideoDir() {
        return AppEnvironment.pkDir;
    }

    public String getPkVoiceDir() {
        return AppEnvironment.pkVoiceDir;
    }

    public String getRoshamboBgmDir() {
        return AppEnvironment.matchGameVoiceDir;
    }

    /**
     * Directory that startPkZipDownload deletes before each follow-gift round.
     */
    private String getTempDir() {
        return AppEnvironment.followDir;
    }

    /**
     * Notified by AnimationUnzipTask. onDownloadSuccess or onDownloadFail is called once per
     * unpacked archive; onDownloadsSuccess follows the entry flagged last and receives every entry
     * that worker has handled, failures included.
     */
    public interface AnimationListener {
        void onDownloadSuccess(AnimationsListDownloadInfo info);

        void onDownloadsSuccess(List<AnimationsListDownloadInfo> infos);

        void onDownloadFail(AnimationsListDownloadInfo info);
    }

    /**
     * Notified by ItemUnzipTask in the same way. The batch list holds every item the worker has
     * handled, whether or not unpacking worked.
     */
    public interface ItemListener {
        void onItemSuccess(ResourceBase info);

        void onItemsSuccess(List<ResourceBase> resultResources);

        void onItemFail(ResourceBase info);
    }

    /**
     * Notified by BundleUnzipTask once per bundle, after each unpack attempt.
     */
    public interface BundleListener {
        void onBundleSuccess(ResourcePackage bundle);

        void onBundleFail(ResourcePackage bundle);
    }

    /**
     * Unpack worker for item archives. handleTask casts each queued job to DownloadTask, so only
     * those may be dispatched to it.
     */
    class ItemUnzipTask extends UnzipWorker {
        /**
         * Collects every item this worker has handled. It lives as long as the worker, which is
         * created anew each round.
         */
        private List<ResourceBase> unzippedItems = null;

        @Override
        public void handleTask(Object task) throws Exception {
            unzipItem((DownloadTask) task);
        }

        public void unzipItem(DownloadTask task) {
            if (task != null) {
                ResourceBase item = task.getInfo();
                String zipDir = task.getName();
                String downloadPath = task.getUrl();
                int position = task.getPosition();
                ItemListener listener = task.getListener();
                if (item != null) {
                    // An existing non-empty folder is removed first, so files from an older
                    // archive do not mix with the new contents.
                    File unzipDir = new File(zipDir + (item.id <= 0 ? item.getHashKey() : item.id));
                    File[] files = unzipDir.listFiles();
                    if (unzipDir.exists() && files != null && files.length > 0) {
                        CommonUtil.deleteRecursively(unzipDir);
                    }

                    // Expands the archive named by getZipName inside zipDir into the target folder
                    // from the task; the boolean reports success.
                    boolean result = ZipUtils.unzip(zipDir, downloadPath, item.getZipName());

                    if (unzippedItems == null) {
                        unzippedItems = new ArrayList<>();
                    }

                    if (result) {
                        Logger.debug("DownloadManager", "unzip success");
                        updateItemState(item, -1, 1, position);
                        if (listener != null) {
                            listener.onItemSuccess(item);
                        }
                    } else {
                        // On failure the partial folder is removed, so the next scan sees the item
                        // as not unpacked.
                        if (unzipDir.exists()) {
                            CommonUtil.deleteRecursively(unzipDir);
                        }

                        Logger.debug("DownloadManager", "unzip failed");
                        updateItemState(item, -1, 0, position);
                        if (listener != null) {
                            listener.onItemFail(item);
                        }
                    }

                    unzippedItems.add(item);
                    // downloaded marks the last item of the batch, and the batch list is reported
                    // then. Only the skin worker quits itself; the other item workers are quit by
                    // their start method.
                    if (item.downloaded) {
                        if (listener != null) {
                            listener.onItemsSuccess(unzippedItems);
                        }
                        if (getSkinDir().equals(zipDir)) {
                            quit();
                            skinUnzipTask = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Unpack worker for sticker and follow-gift archives. Jobs must be AnimationDownloadTask
     * instances.
     */
    class AnimationUnzipTask extends UnzipWorker {
        private List<AnimationsListDownloadInfo> unzippedInfos = null;

        @Override
        public void handleTask(Object task) throws Exception {
            unzipAnimation((AnimationDownloadTask) task);
        }

        public void unzipAnimation(AnimationDownloadTask task) {
            if (task != null) {
                AnimationsListDownloadInfo animationInfo = task.getInfo();
                String zipDir = task.getName();
                String downloadPath = task.getUrl();
                AnimationListener listener = task.getListener();
                int position = task.getPosition();
                if (animationInfo != null) {
                    File unzipDir = new File(zipDir + animationInfo.getAnimationPreZipName());
                    File[] files = unzipDir.listFiles();
                    if (unzipDir.exists() && files != null && files.length > 0) {
                        CommonUtil.deleteRecursively(unzipDir);
                    }


                    boolean result = ZipUtils.unzip(zipDir, downloadPath, animationInfo.getAnimationZipName());

                    if (unzippedInfos == null) {
                        unzippedInfos = new ArrayList<AnimationsListDownloadInfo>();
                    }

                    if (result) {
                        Logger.debug("DownloadManager", "unzip success");
                        // zipStatus is set on the task's own info and also through
                        // updateAnimationState. The second call reaches the equal entry held in
                        // the list for that position when it is a different object.
                        animationInfo.zipStatus = 1;
                        updateAnimationState(animationInfo, -1, 1, position);
                        if (listener != null) {
                            listener.onDownloadSuccess(animationInfo);
                        }
                    } else {
                        if (unzipDir.exists()) {
                            CommonUtil.deleteRecursively(unzipDir);
                        }

                        Logger.debug("DownloadManager", "unzip failed");
                        animationInfo.zipStatus = 0;
                        updateAnimationState(animationInfo, -1, 0, position);
                        if (listener != null) {
                            listener.onDownloadFail(animationInfo);
                        }
                    }

                    unzippedInfos.add(animationInfo);
                    if (animationInfo.isLastInfo) {
                        if (listener != null) {
                            listener.onDownloadsSuccess(unzippedInfos);
                        }
                        // After the last entry, the worker quits, clears its field and saves the
                        // list for its position, so the saved statuses include the unpack results.
                        if (position == 2) {
                            quit();
                            animationUnzipTask = null;
                            CommonSetting.getInstance().saveStickerListInfo(zipInfos);
                        } else if (position == 4) {
                            quit();
                            preZipUnzipTask = null;
                            CommonSetting.getInstance().saveFollowGiftAnimationInfo(pkZipInfos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unpack worker for resource packages. Jobs must be BundleUnzipRequest instances.
     */
    class BundleUnzipTask extends UnzipWorker {

        @Override
        public void handleTask(Object task) throws Exception {
            unzipBundle((BundleUnzipRequest) task);
        }

        public void unzipBundle(BundleUnzipRequest bundleUnzipRequest) {
            if (bundleUnzipRequest != null) {
                ResourcePackage bundle = bundleUnzipRequest.getBundle();
                String zipDir = bundleUnzipRequest.getDir();
                String downloadPath = bundleUnzipRequest.getTargetDir();
                BundleListener bundleCallback = bundleUnzipRequest.getListener();
                if (bundle != null) {
                    // Removes an existing non-empty folder before unpacking, as the other workers
                    // do.
                    File bundleUnzipDir = new File(zipDir + bundle.folderName);
                    File[] files = bundleUnzipDir.listFiles();
                    if (bundleUnzipDir.exists() && files != null && files.length > 0) {
                        CommonUtil.deleteRecursively(bundleUnzipDir);
                    }
                    boolean result = ZipUtils.unzip(zipDir, downloadPath, bundle.getZipName());
                    if (result) {
                        Logger.debug("DownloadManager", "unzip success");
                        // maxVersion is the same 0/1 unpacked flag the handler computes for
                        // message 8.
                        bundle.maxVersion = 1;
                        if (bundleCallback != null) {
                            bundleCallback.onBundleSuccess(bundle);
                        }
                    } else {
                        Logger.debug("DownloadManager", "unzip fail");
                        bundle.maxVersion =  0;
                        if (bundleCallback != null) {
                            bundleCallback.onBundleFail(bundle);
                        }
                    }
                    // Quits after every bundle, not only the last, and clears bundleUnzipTask so
                    // the next onBundleDone creates a new worker.
                    quit();
                    bundleUnzipTask = null;
                }
            }
        }
    }

    /**
     * Runs one GiftAnimationDownloader on its own thread; the downloader reports through the
     * listener set on it.
     */
    class AnimationDownloadThread extends Thread {
        private GiftAnimationDownloader animationTask;

        public AnimationDownloadThread setAnimationTask(GiftAnimationDownloader animationTask) {
            this.animationTask = animationTask;
            return this;
        }

        @Override
        public void run() {
            super.run();
            if (animationTask != null) {
                animationTask.downloadAnimation(0);
            }
        }
    }

    /**
     * Runs one BundleDownloadTask on its own thread.
     */
    class BundleDownloadThread extends Thread {
        private BundleDownloadTask bundleTask;

        public BundleDownloadThread setBundleTask(BundleDownloadTask bundleTask) {
            this.bundleTask = bundleTask;
            return this;
        }

        @Override
        public void run() {
            super.run();
            if (bundleTask != null) {
                bundleTask.download();
            }
        }
    }

    /**
     * Runs a DateConfigDownloader's config download on its own thread.
     */
    class ItemRetryThread extends Thread {
        private DateConfigDownloader itemRetryTask;

        public ItemRetryThread setItemRetryTask(DateConfigDownloader itemRetryTask) {
            this.itemRetryTask = itemRetryTask;
            return this;
        }

        @Override
        public void run() {
            super.run();
            if (itemRetryTask != null) {
                itemRetryTask.downloadConfig(0);
            }

        }
    }

    /**
     * Runs a DateConfigDownloader's secondary download, used for page images, on its own thread.
     */
    class ItemDownloadThread extends Thread {
        private DateConfigDownloader itemTask;

        public ItemDownloadThread setItemTask(DateConfigDownloader itemTask) {
            this.itemTask = itemTask;
            return this;
        }

        @Override
        public void run() {
            super.run();
            if (itemTask != null) {
                itemTask.downloadSecondary(0);
            }
        }
    }
}
