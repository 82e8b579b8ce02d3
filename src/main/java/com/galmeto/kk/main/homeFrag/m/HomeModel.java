/*
 * Builds the home screen's channel tab list and drives the location lookup behind the city tab.
 * loadChannels first shows a default list of a recommend entry and a city entry, then requests the
 * channel list. On success, saveWeights stores per-room weights once in the background, and
 * refreshChannels rebuilds the list: it pins a configured room, places the city entry near the
 * limit and sorts the overflow by priority. The finished list goes to HomeConfigManager and then
 * to the view. requestLocation fills the application's coordinates, and reverseGeocode stores the
 * locationInfo that buildCityEntry reads for the city title.
 */
package com.galmeto.kk.main.homeFrag.m;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kk.R;
import com.galmeto.kk.main.data.store.ChannelStore;
import com.galmeto.kk.main.homeFrag.HomeConfigManager;
import com.galmeto.kk.main.homeFrag.i.HomeInterface;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.LocationHelper;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.ChannelListRequest;
import com.galmeto.meshow.struct.StreamInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeModel extends HomeInterface.IModel<HomeInterface.HomeView> {
    private final ChannelStore channelStore = new ChannelStore();
    /**
     * Read once at construction; refreshChannels takes every room's priority from this map.
     */
    private final Map<String, Integer> savedWeights = channelStore.getSavedWeights();
    /**
     * Null until the first successful channel response; once built it is never rebuilt, so
     * saveWeights does its work only once per instance.
     */
    Map<String, Integer> weights;

    /**
     * Does nothing when HomeConfigManager has no instance, or when it already holds more than
     * three items, so a cached list of four or more is kept without a network request.
     */
    public void loadChannels() {
        if (HomeConfigManager.getInstance() != null) {
            List<StreamInfo> homeList = HomeConfigManager.getInstance().getItems();
            if (homeList != null && homeList.size() > 3) {
                return;
            }
            // Shows the default two-entry list at once, so the view has tabs before the request
            // returns.
            refreshChannels(null);
            TaskQueue.getInstance().add(new ChannelListRequest(result -> {
                // Only a zero code updates anything; any other code leaves the default list in
                // place.
                if (result.getCode() == 0L) {
                    saveWeights(result.getRooms());
                    refreshChannels(result.getRooms());
                }
            }));
        }
    }

    /**
     * Each weight is 100 minus the room's port, keyed by the room id as a string; for example,
     * port 7 gives 90. Null rooms give an empty map, which is not saved but still blocks later
     * calls because weights is no longer null.
     */
    private void saveWeights(List<StreamInfo> rooms) {
        if (weights == null) {
            weights = new HashMap<>();
            if (rooms != null) {
                for (int i = 0; i < rooms.size(); i++) {
                    weights.put(String.valueOf(rooms.get(i).id), 100 - rooms.get(i).port);
                }
            }

            if (weights.size() > 0) {
                // The store write runs on TaskExecutor rather than inside the request callback.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        channelStore.saveWeights(weights);
                    }
                });
            }
        }
    }

    /**
     * Null or empty rooms give just [recommend, city]; otherwise the server rooms follow the
     * recommend entry, and the city entry is placed by size against the limit.
     */
    private void refreshChannels(List<StreamInfo> rooms) {
        List<StreamInfo> newList = buildRecommendEntry();
        StreamInfo cityInfo = buildCityEntry();
        if (rooms == null || rooms.size() == 0) {
            newList.add(cityInfo);
        } else {
            StreamInfo pinInfo = null;
            String pinId = ConfigMap.getInstance().getValue("new_user_guide_page");
            // An empty config value means no pin (0); a non-numeric value makes parseInt throw.
            int pinRoomId = TextUtils.isEmpty(pinId) ? 0 : Integer.parseInt(ConfigMap.getInstance().getValue("new_user_guide_page"));
            // from is 1, the index right after the recommend entry, where a pinned room is moved.
            int from = newList.size();
            for (int i = 0; i < rooms.size(); i++) {
                StreamInfo newInfo = rooms.get(i);
                // Rooms without a saved weight get priority 0, so they sort after any room with a
                // positive weight.
                Integer weight = savedWeights.get("" + newInfo.id);
                if (weight == null) {
                    newInfo.priority = 0;
                } else {
                    newInfo.priority = weight;
                }
                // Duplicates, as judged by StreamInfo.equals, are skipped, so only the first
                // occurrence can become the pin.
                if (!newList.contains(newInfo)) {
                    newList.add(newInfo);
                    if (pinRoomId != 0 && newInfo.id == pinRoomId) {
                        pinInfo = newInfo;
                    }
                }
            }

            if (pinInfo != null) {
                newList.remove(pinInfo);
                newList.add(from, pinInfo);
            }

            // With limit 5 and list [recommend, a, b, c, d, e], size 6 is not below 5. The city
            // entry therefore goes to index 4, giving [recommend, a, b, c, city, d, e], and the
            // sublist from index 5, [d, e], is sorted by descending priority. Lists shorter than
            // the limit just get the city entry appended.
            if (newList.size() < HomeConfigManager.getInstance().getLimit()) {
                newList.add(cityInfo);
            } else {
                newList.add(HomeConfigManager.getInstance().getLimit() - 1, cityInfo);
                List<StreamInfo> subList = newList.subList(HomeConfigManager.getInstance().getLimit(), newList.size());
                // subList is a view of newList, so sorting it reorders newList itself; entries
                // before the limit keep server order.
                Collections.sort(subList, (o1, o2) -> o2.priority - o1.priority);
            }
        }
        // The manager is updated before the view, so a later loadChannels sees this list.
        HomeConfigManager.getInstance().setItems(newList);
        getView().showHomeList(newList);
    }

    /**
     * The list is returned mutable because refreshChannels appends to it; the entry's delay field
     * carries a drawable resource id.
     */
    @NonNull
    private List<StreamInfo> buildRecommendEntry() {
        List<StreamInfo> newList = new ArrayList<>();
        StreamInfo info = new StreamInfo(16, ResourceUtil.getStringRes(R.string.kk_meshow_channel_recommend_title));
        info.delay = R.drawable.kk_meshow_channel_recommond;
        newList.add(info);
        return newList;
    }

    /**
     * Title precedence: the selected area name if an area is selected, else a non-empty located
     * address, else the default resource string.
     */
    @NonNull
    private StreamInfo buildCityEntry() {
        String cityTitle = ResourceUtil.getStringRes(R.string.kk_meshow_channel_city_title);
        AppLog.logDebug("hsw", "cityInfo = is area selected=" + AppSettings.getInstance().getAreaSelected());
        if (AppSettings.getInstance().getAreaSelected()) {
            cityTitle = AppSettings.getInstance().getAreaName();
        } else {
            LocationHelper.LocationResult result = KKCommonApplication.getInstance().locationInfo;
            if (result != null && !TextUtils.isEmpty(result.address)) {
                cityTitle = result.address;
            }
        }
        AppLog.logDebug("hsw", "cityInfo =" + cityTitle);
        StreamInfo cityInfo = new StreamInfo(42, cityTitle);
        cityInfo.delay = R.drawable.kk_meshow_channel_city;
        return cityInfo;
    }

    /**
     * Returns false on every path; with GPS off it marks the GPS prompt as shown, and isGpsEnabled
     * is false there.
     */
    public boolean requestLocation() {
        boolean isGpsEnabled = CommonUtil.isGpsEnabled();
        if (!isGpsEnabled) {
            boolean hasShowGps = AppSettings.getInstance().getHasShowGps();
            if (!hasShowGps) {
                AppSettings.getInstance().setHasShowGps(true);
            }
            return isGpsEnabled;
        }

        // A longitude of zero or less counts as no stored fix, so a fresh location is requested
        // and its callback stores, geocodes and reports it. Otherwise the application object is
        // passed as the callback, and the stored coordinates are geocoded right away.
        if (KKCommonApplication.getInstance().longitude <= 0) {
            CommonUtil.getLocation(new CommonUtil.LocationCallback() {
                @Override
                public void onLocation(double latitude, double longitude) {
                    KKCommonApplication.getInstance().latitude = latitude;
                    KKCommonApplication.getInstance().longitude = longitude;
                    reverseGeocode(latitude, longitude);
                    // 统计gps信息
                    RemarkReporter.insertGpsRemark("41", "4109", latitude, longitude);
                }
            });
        } else {
            CommonUtil.getLocation((CommonUtil.LocationCallback) KKCommonApplication.getInstance());
            reverseGeocode(KKCommonApplication.getInstance().latitude, KKCommonApplication.getInstance().longitude);
        }
        return false;
    }

    /**
     * On success, stores the result where buildCityEntry reads the address, then tells the view
     * loading ended; on failure nothing changes.
     */
    private void reverseGeocode(double latitude, double longitude) {
        new LocationHelper().fetchLocationId(latitude, longitude, new LocationHelper.LocationCallback() {
            @Override
            public void onFailed(String errorMessage) {

            }

            @Override
            public void onSuccess(LocationHelper.LocationResult result) {
                KKCommonApplication.getInstance().locationInfo = result;
                getView().onLoadEnd();
            }
        });
    }

    /**
     * Passes the channel number to the channel store as a string.
     */
    public void recordTab(int channel) {
        if (channelStore != null) {
            channelStore.recordTab("" + channel);
        }
    }
}
