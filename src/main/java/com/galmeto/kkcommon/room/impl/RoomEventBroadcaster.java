/*
 * Forwards every room lifecycle, intent and result callback to each fragment that
 * RoomFragmentManager visits. Fragments whose view is not yet created are skipped. Each method
 * builds a new visitor and runs it through RoomFragmentManager.visit, so the visit order is
 * whatever the manager uses. The page mode passed to each visitor is ignored. The class is
 * abstract, so it has to be subclassed before it can be used.
 */
package com.galmeto.kkcommon.room.impl;

import android.content.Intent;
import android.util.Log;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomFragmentCallbacks;
import com.galmeto.kkcommon.room.RoomFragmentManager;

public abstract class RoomEventBroadcaster implements RoomFragmentCallbacks {
    @Override
    public void onRoomPause() {
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                // A fragment whose view is created after this broadcast does not receive it;
                // nothing here queues or replays events.
                if (!fragment.isViewCreated()) return;
                fragment.onRoomPause();
            }
        });
    }

    @Override
    public void onTypeChanged(final int type) {
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onTypeChanged(type);
            }
        });
    }

    @Override
    public void onIntent(final Intent intent, final boolean isNew) {
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onIntent(intent, isNew);
            }
        });
    }

    @Override
    public void onBeforeLoad() {
        // Every visited fragment with a created view receives the event; no fragment is filtered
        // by page mode.
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onBeforeLoad();
            }
        });
    }

    @Override
    public void onOpen() {
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onOpen();
            }
        });
    }

    @Override
    public void onAfterLoad() {
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onAfterLoad();
            }
        });
    }

    @Override
    public void onRoomChanged(final int orientation, final boolean vSwitch,
                              final long roomId, final int type) {
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onRoomChanged(orientation, vSwitch, roomId, type);
            }
        });
    }

    @Override
    public void onGiftRequest(final long giftMessg) {
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onGiftRequest(giftMessg);
            }
        });
    }


    @Override
    public void onClose() {
        // There is no try block here, unlike onRoomInfoInited below.
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onClose();
            }
        });
    }

    /**
     * The only broadcast that catches exceptions. An exception thrown here, including one from
     * isViewCreated, is logged and skipped for that fragment. In every other broadcast an exception
     * leaves the visitor.
     */
    @Override
    public void onRoomInfoInited() {
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                try {
                    if (!fragment.isViewCreated()) return;
                    fragment.onRoomInfoInited();
                } catch (Exception e) {
                    // The log entry includes the fragment's toString and the stack trace, so the
                    // failing page can be identified.
                    Log.e("RoomEventBroadcaster", "onRoomInfoInited failed for " + fragment, e);
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void onRoomResume() {
        // Like onRoomPause, it goes only to fragments with a created view, so a page created later
        // does not get this resume.
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onRoomResume();
            }
        });
    }


    @Override
    public void onRoomShow() {
        // The same skip rule applies: fragments without a created view are passed over.
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onRoomShow();
            }
        });
    }

    @Override
    public void onRoomHide() {
        // Sent only to visited fragments whose view exists, in the manager's visit order.
        RoomFragmentManager.getInstance().visit(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int pageMode, BaseRoomFragment fragment) {
                if (!fragment.isViewCreated()) return;
                fragment.onRoomHide();
            }
        });
    }
}
