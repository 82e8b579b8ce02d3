package com.galmeto.kkcommon.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Turns a position into the city it lies in, with the platform geocoder: the address text and
 * the app's ids of that city and its province. The lookup runs on a worker thread; the callback
 * is called on the main thread.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface LocationCallback {
        void onFailed(String reason);

        void onSuccess(LocationResult result);
    }

    /**
     * Where a position lies: its coordinates, the readable address, and the app's ids of its city
     * and province (0 when the city is not one of the app's). sexType is the gender filter of the
     * local room list, 0 for all.
     */
    public static class LocationResult {
        public double latitude;
        public double longitude;
        public String address;
        public String city;
        public int cityId;
        public int provinceId;
        public int sexType;

        public long getLocationId() {
            return cityId;
        }

        public int getCityId() {
            return cityId;
        }

        public int getLocationCityId() {
            return cityId;
        }

        public int getAreaId() {
            return cityId;
        }

        public int getProvinceId() {
            return provinceId;
        }

        public int getSexType() {
            return sexType;
        }

        @Override
        public String toString() {
            return latitude + "," + longitude;
        }
    }

    public void fetchLocationId(double latitude, double longitude, LocationCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            Context context = KKCommonApplication.getInstance();
            if (!Geocoder.isPresent()) {
                post(callback, null, "no geocoder");
                return;
            }
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
                if (addresses == null || addresses.isEmpty()) {
                    post(callback, null, "no address");
                    return;
                }
                Address address = addresses.get(0);
                LocationResult result = new LocationResult();
                result.latitude = latitude;
                result.longitude = longitude;
                result.city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                String district = address.getSubLocality();
                result.address = TextUtils.isEmpty(district) ? result.city
                        : (result.city != null ? result.city + district : district);
                JSONObject city = findCity(context, result.city);
                if (city != null) {
                    result.cityId = city.optInt("id");
                    result.provinceId = city.optInt("parent_id");
                }
                post(callback, result, null);
            } catch (Exception e) {
                Logger.warn(TAG, "geocode failed: " + e);
                post(callback, null, String.valueOf(e.getMessage()));
            }
        });
    }

    private void post(LocationCallback callback, LocationResult result, String reason) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(reason);
            }
        });
    }

    /**
     * The app's city (see CommonUtil.getCities) whose name starts the geocoded one ("北京"
     * matches "北京市"); provinces are skipped. Null when none.
     */
    private static JSONObject findCity(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        JSONArray all = CommonUtil.getCities(context);
        for (int i = 0; i < all.length(); i++) {
            JSONObject city = all.optJSONObject(i);
            if (city != null && city.optInt("parent_id") != 0) {
                String cityName = city.optString("name");
                if (!TextUtils.isEmpty(cityName) && name.startsWith(cityName)) {
                    return city;
                }
            }
        }
        return null;
    }
}
