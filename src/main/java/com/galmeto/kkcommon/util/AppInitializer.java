package com.galmeto.kkcommon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-application setup done when the application object is created, and the memory of how
 * each room was last opened (its source and screen type), so that a room opened by id alone
 * starts in the right mode.
 */
public class AppInitializer {
    private static final String TAG = "AppInitializer";
    private static AppInitializer instance;

    private final Context context;
    private SharedPreferences roomTypes;

    public interface RoomTypeCallback {
        void onRoomType(Integer roomSource, Integer screenType);
    }

    private AppInitializer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer(context);
        }
        return instance;
    }

    /**
     * The instance created by the application; null before getInstance(Context) ran.
     */
    public static AppInitializer getInstance() {
        return instance;
    }

    /**
     * Opens the stores of the app named appName.
     */
    public void init(String appName) {
        roomTypes = context.getSharedPreferences(appName + "_room_types", Context.MODE_PRIVATE);
        Logger.debug(TAG, "init " + appName);
    }

    /**
     * Remembers how roomId was opened.
     */
    public void saveRoomType(long roomId, int roomSource, int screenType) {
        if (roomTypes == null || roomId <= 0) {
            return;
        }
        roomTypes.edit().putInt(roomId + ".source", roomSource).putInt(roomId + ".screen", screenType).apply();
    }

    /**
     * Reports the source and screen type roomId was last opened with; nothing when it is unknown.
     * The screen type falls back to streamType when only the source is known.
     */
    public void queryRoomType(long roomId, int streamType, RoomTypeCallback callback) {
        if (roomTypes == null || callback == null || !roomTypes.contains(roomId + ".source")) {
            return;
        }
        int source = roomTypes.getInt(roomId + ".source", 0);
        int screen = roomTypes.getInt(roomId + ".screen", streamType);
        callback.onRoomType(source, screen);
    }
}
