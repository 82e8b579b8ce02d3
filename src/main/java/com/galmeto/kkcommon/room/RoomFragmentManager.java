/*
 * Holds room fragments in one lazily built shared instance, filing each fragment and its wrapped
 * socket handler under typeKey, which keeps only bit 2 of the type, so there are just two slots.
 * Adding a fragment to an occupied slot replaces it, and lookups by type return whatever fragment
 * sits in that slot; isFragmentActive also checks the exact type. Ready flags live in a separate
 * map keyed by whatever value the caller passes. release drops the fragment map and the instance,
 * so the next getInstance builds a fresh one.
 */
package com.galmeto.kkcommon.room;

import android.util.SparseArray;

import com.galmeto.kkcommon.exception.MissingTypeException;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage room fragments
 */
public class RoomFragmentManager {
    /**
     * Shared instance, built in getInstance and set back to null by release.
     */
    static RoomFragmentManager instance;
    SparseArray<BaseRoomFragment> fragments;
    /**
     * markReady, isReady and clearReady use the key as given, while clearReadyByType first reduces
     * a type with typeKey.
     */
    SparseArray<Boolean> readyFlags;
    int currentType;

    private SparseArray<MessageListener> socketHandlers = new SparseArray<>(2);

    public void setCurrentType(int type) {
        currentType = type;
    }

    public BaseRoomFragment getCurrentFragment() {
        // Returns null when no fragment has been added to the slot of currentType.
        return getFragment(typeKey(currentType));
    }

    /**
     * Creates the instance and its fragment and ready maps inside a lock on the class, checking
     * for null before and after taking the lock so only one is built.
     */
    public static RoomFragmentManager getInstance() {
        if (instance == null) {
            synchronized (RoomFragmentManager.class) {
                if (instance == null) {
                    instance = new RoomFragmentManager();
                    instance.fragments = new SparseArray<>();
                    instance.readyFlags = new SparseArray<>();
                }
            }
        }
        return instance;
    }

    public boolean hasFragment(int type) {
        return fragments.get(typeKey(type)) != null;
    }

    /**
     * Types sharing a slot, such as 2 and 6, would both find the same fragment, so this also
     * compares the stored fragment's own type with the one asked for.
     */
    public boolean isFragmentActive(int type) {
        BaseRoomFragment f = fragments.get(typeKey(type));
        return f != null ? (f.getType() == type) : false;
    }

    /**
     * Keeps only bit 2: type 1 gives 0, 2 gives 2, 3 gives 2 and 5 gives 0, so every type maps to
     * key 0 or 2.
     */
    public static int typeKey(int type) {
        return type&2;
    }

    /**
     * Removes both the fragment and its socket handler from the slot and returns the fragment, or
     * null if the slot was empty.
     */
    public BaseRoomFragment removeFragment(int type) {
        BaseRoomFragment result = fragments.get(typeKey(type));
        fragments.remove(typeKey(type));
        socketHandlers.remove(typeKey(type));
        return result;
    }

    public RoomFragmentManager addFragment(BaseRoomFragment newFragment) {
        if (newFragment != null) {
            // A fragment must report a positive type; zero or negative fails with
            // MissingTypeException before anything is stored.
            if (newFragment.getType() <= 0) {
                throw new MissingTypeException("getFragmentType()", BaseRoomFragment.class);
            }
            // The socket handler is stored wrapped in ErrorSocketListener under the same slot key,
            // replacing any earlier handler there, just as the put below replaces the earlier
            // fragment.
            socketHandlers.put(typeKey(newFragment.getType()), new BaseKKRoom.ErrorSocketListener(newFragment.getSocketHandler()));
            fragments.put(typeKey(newFragment.getType()), newFragment);
        }
        return this;
    }

    public BaseRoomFragment getFragment(int roomType) {
        return fragments.get(typeKey(roomType));
    }

    /**
     * Walks the slots from last to first; an exception from one visit is logged and the walk goes
     * on with the rest. Does nothing once release has cleared the map.
     */
    public void visit(FragmentVisitor visitor) {
        if (fragments != null) {
            int size = fragments.size();
            for (int i = size - 1; i >= 0; i--) {
                try {
                    final int key = fragments.keyAt(i);
                    final BaseRoomFragment fragment = fragments.get(key);
                    visitor.visit(key, fragment);
                } catch (Exception e) {
                    Logger.error("hsw", e.toString());
                }
            }
        }
    }

    public void release() {
        visit(new FragmentVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment fragment) {
            }
        });
        fragments = null;
        instance = null;
    }

    /**
     * Reports 0 after release has cleared the map.
     */
    public int size() {
        return fragments != null ? fragments.size() : 0;
    }


    public SparseArray<MessageListener> getSocketHandlers() {
        return socketHandlers;
    }

    /**
     * Stores true under the given value as is, without typeKey.
     */
    public void markReady(int typeToMark) {
        instance.readyFlags.append(typeToMark, true);
    }

    /**
     * A missing entry counts as not ready, so this returns false rather than null.
     */
    public Boolean isReady(int typeToMark) {
        Boolean result = readyFlags.get(typeToMark);

        return result != null && result;
    }

    public void clearReady(int typeToMark) {
        readyFlags.remove(typeToMark);
    }

    public void clearReadyByType(int type) {
        clearReady(typeKey(type));
    }

    public interface FragmentVisitor {
        void visit(int index, BaseRoomFragment fragment);
    }

    /**
     * Plain list filled by addFragmentToList, separate from the slot map and not touched by
     * removeFragment or release.
     */
    public List<BaseRoomFragment> fragmentList = new ArrayList<>();

    public void addFragmentToList(BaseRoomFragment fragment){
        fragmentList.add(fragment);
    }
}
