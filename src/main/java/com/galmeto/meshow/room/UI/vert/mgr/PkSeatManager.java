/*
 * Maps PK participants to seat regions of a mic layout template and turns screen touches into a
 * selected participant. setPkTemplate resets state and obtains the mode's template from
 * MicTemplateManager, either at once or through a queued pending action. addPkPos binds a uid to
 * the region whose pos matches. getPkPos and getRegionFromUid read those bindings back, and
 * onTouch converts a touch to layout percentages and reports the first bound uid under it to
 * PkSeatCallback.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.ArrayList;
import java.util.HashMap;

public class PkSeatManager extends BaseManager  {
    private static final String TAG = PkSeatManager.class.getSimpleName();
    /**
     * Values are regions of the current template, so reset clears them whenever the template is
     * dropped.
     */
    protected HashMap<Long, MicTemplateManager.Region> regionsByUid = new HashMap<>();
    private MicTemplateManager.Template currentTemplate;
    /**
     * Modes 1 to 3 enable touch handling; mode 3 selects template 60403, and any other mode
     * selects 50403.
     */
    private int pkMode = 0;
    private boolean useWideLayout;
    private PkSeatCallback callback;

    public PkSeatManager(PkSeatCallback callback) {
        super();
        this.useWideLayout = AppEnvironment.isScreenWiderThanBase();
        this.callback = callback;
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        reset();

    }

    public void setPkTemplate(int pkMode) {
        Logger.info(TAG, "setPKTemplate ");
        // Returns early when a template is already held for this mode, which keeps the existing
        // seat bindings.
        if (currentTemplate == null || this.pkMode != pkMode) {
	        reset();
            this.pkMode = pkMode;
            // The action reads pkMode when it runs, not when it is queued, so a later mode change
            // alters which template a queued action fetches.
            PendingAction pendingAction = () -> {
                currentTemplate = MicTemplateManager.getInstance().getTemplate(PkSeatManager.this.pkMode == 3 ? 60403 : 50403);
                Logger.info(TAG, "initPKTemplate after execute  mCurTemplate = " + currentTemplate);
            };
            // While a request is running the action is queued; once loading is done it runs now;
            // with no request yet it is queued before the request starts.
            if (MicTemplateManager.getInstance().getLoadState() == MicTemplateManager.LoadState.requesting) {
                MicTemplateManager.getInstance().addPendingAction(pendingAction);
            } else if (MicTemplateManager.getInstance().getLoadState() == MicTemplateManager.LoadState.done) {
                pendingAction.execute();
            } else if (MicTemplateManager.getInstance().getLoadState() == MicTemplateManager.LoadState.none) {
                MicTemplateManager.getInstance().addPendingAction(pendingAction);
                MicTemplateManager.getInstance().requestTemplates();
            }
        }
    }

    /**
     * True only if a template is held afterwards, either from the cache or after a synchronous
     * load of the mode's template.
     */
    private boolean ensureTemplate() {
        Logger.info(TAG, "checkTemplate mCurTemplate = " + currentTemplate);
        boolean ensured = true;
        if(currentTemplate == null) {
            currentTemplate = MicTemplateManager.getInstance().getTemplate(pkMode == 3 ? 60403 : 50403);
            if(currentTemplate == null) {
                if (pkMode == 3) {
                    MicTemplateManager.getInstance().loadTemplate60403();
                } else {
                    MicTemplateManager.getInstance().loadTemplate50403();
                }
                currentTemplate = MicTemplateManager.getInstance().getTemplate(pkMode == 3 ? 60403 : 50403);
                if (currentTemplate == null) {
                    ensured = false;
                }
            }
        }
        return ensured;
    }

    public synchronized void addPkPos(long uid, int pos) {
        Logger.info(TAG, "addPKPos userId = " + uid + "  pos = " + pos);
        // Non-positive ids, negative positions, a missing template or a pos that matches no region
        // all store nothing; a matching region replaces any earlier binding for the uid.
        if (uid <= 0 || pos < 0)
            return;
        if (ensureTemplate()) {
            for (MicTemplateManager.Region region : currentTemplate.regions) {
                if (pos == region.pos) {
                    regionsByUid.put(uid, region);
                    break;
                }
            }
        }
    }

    public synchronized void clearPkPos() {
        Logger.info(TAG, "clearPKPos");
        if (regionsByUid != null && regionsByUid.size() != 0) {
            regionsByUid.clear();
        }
    }

    public synchronized Region getPkPos(long uid) {
        Logger.info(TAG, "getPKPos userId = " + uid);
        if (uid <= 0)
            return null;

        MicTemplateManager.Region innerRegion = regionsByUid.get(uid);
        if (innerRegion == null) {
            return null;
        }

        // Template values are percentages, so x 25 and w 50 become x 0.25 and width 0.5. The uid
        // is narrowed to int.
        Region pkPos = new Region();
        pkPos.uid = (int) uid;
        pkPos.x = (innerRegion.x * 1.0f) / 100;
        pkPos.y = (innerRegion.y * 1.0f) / 100;
        pkPos.width = (innerRegion.w * 1.0f) / 100;
        pkPos.height = (innerRegion.h * 1.0f) / 100;
        pkPos.index = innerRegion.z;
        return pkPos;
    }

    public MicTemplateManager.Region getRegionFromUid(long uid) {
        Logger.info(TAG, "getRegionFromUid userId = " + uid);

        if (uid <= 0) {
            return null;
        }

        return regionsByUid.get(uid);
    }

    private boolean isCallbackLocked(){
        return callback != null && callback.isBusy();
    }

    private int toPercentX(float x) {
        // Percent of the shorter screen side, truncated toward zero: x 540 on a 1080 side gives
        // 50.
        return (int) (x / AppEnvironment.screenMinSide * 100);
    }

    private int toPercentY(float y) {
        // The layout starts 83 dp down and is three quarters of the shorter side tall: with a 1080
        // side and a 249 px offset, y 654 gives (405 / 810) * 100 = 50.
        return (int) ((y - CommonUtil.dpToPx(83.0f)) / (AppEnvironment.screenMinSide * 3 / 4) * 100);
    }

    /**
     * Null without a template; otherwise every region containing the point, which may be an empty
     * list.
     */
    public ArrayList<MicTemplateManager.Region> getRegionsAt(int xInPercent, int yInPercent) {
        if (currentTemplate == null) {
            return null;
        }

        ArrayList<MicTemplateManager.Region> regions = new ArrayList<>();
        for (MicTemplateManager.Region region : currentTemplate.regions) {
            if (region.contains(xInPercent, yInPercent)) {
                regions.add(region);
            }
        }
        return regions;
    }

    public void onTouch(float x, float y) {
        if (isCallbackLocked())
            return;

        if (pkMode != 1 && pkMode != 2 && pkMode != 3) {
            //if not pk mode, do nothing, return.
            return;
        }

        float yWithoutStatusBar = y - AppEnvironment.statusBarHeight;
        // For special templates half the status bar height, or in the wide layout half of the
        // status plus navigation bar heights, is added back before conversion.
        if (MicTemplateManager.getInstance().isCurrentTemplateSpecial()) {
            if (useWideLayout) {
                yWithoutStatusBar += (AppEnvironment.statusBarHeight + AppEnvironment.navigationBarHeight) / 2;
            } else {
                yWithoutStatusBar += AppEnvironment.statusBarHeight / 2;
            }
        }

        int percentX = toPercentX(x);
        int percentY = toPercentY(yWithoutStatusBar);
        // y 不在 pk 布局范围内，表示触摸到的不是 pk 布局
        if (percentY > 100 || percentY < 0) {
            return;
        }

        ArrayList<MicTemplateManager.Region> regions = getRegionsAt(percentX, percentY);
        if (regions == null || regionsByUid == null) {
            return;
        }

        // Regions may overlap; only the first containing region that is bound to a uid is
        // reported.
        for (int i = 0; i < regions.size(); i++) {
            MicTemplateManager.Region region = regions.get(i);
            if (regionsByUid.containsValue(region)) {
                Long uid = findUidForRegion(region);
                if (uid != null) {
                    notifyPosClicked(uid);
                    break;
                }
            }
        }
    }

    /**
     * If several uids share the region, the last one iterated wins; returns null when none
     * matches.
     */
    private synchronized Long findUidForRegion(MicTemplateManager.Region region) {
        Long uid = null;
        if (region != null && regionsByUid != null) {
            for (Long key : regionsByUid.keySet()) {
                if (region.equals((regionsByUid.get(key)))) {
                    uid = key;
                }
            }
        }
        return uid;
    }

    protected void notifyPosClicked(Long uid) {
        if (callback != null)
            callback.onPosSelected(uid);
    }

    /**
     * Clearing the template makes the next setPkTemplate reload instead of returning early.
     */
    public synchronized void reset() {
        clearPkPos();
        currentTemplate = null;
    }

    /**
     * isBusy blocks touch handling entirely; onPosSelected receives the uid of the touched seat.
     */
    public interface PkSeatCallback {
        void onPosSelected(long uid);
        boolean isBusy();
    }
}
