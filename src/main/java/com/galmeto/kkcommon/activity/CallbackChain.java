/*
 * Collects up to three ActivityCallbacks in slots and builds a CompositeCallback that forwards
 * lifecycle events to them in a fixed order. build passes the tertiary slot first, then primary,
 * then secondary, and that becomes the dispatch order. build reads the slots when called and
 * returns a new composite each time, so later add calls do not change a composite already built.
 */
package com.galmeto.kkcommon.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Holds up to three callbacks. withCallback sets the primary one; add fills the primary, secondary
 * and tertiary slots in that order. Slots left null are skipped on dispatch.
 */
public class CallbackChain {
    private ActivityCallback primaryCallback;
    private ActivityCallback secondaryCallback;
    private ActivityCallback tertiaryCallback;


    /**
     * Overwrites the primary slot even when it is filled, so withCallback after add replaces the
     * first added callback. Passing null empties the slot, and the next add fills it again.
     */
    public CallbackChain withCallback(ActivityCallback callback){
        primaryCallback = callback;
        return this;
    }

    /**
     * Puts the callback into the first empty slot; a fourth callback is dropped. Returns this for
     * chaining.
     */
    public CallbackChain add(ActivityCallback callback){
        if (primaryCallback == null) {
            primaryCallback = callback;
        } else if (secondaryCallback == null) {
            secondaryCallback = callback;
        } else if (tertiaryCallback == null) {
            tertiaryCallback = callback;
        }
        return this;
    }

    public ActivityCallback build(){
        // Example: add(a).add(b).add(c).build() dispatches c, then a, then b.
        // add(a).add(b).build() leaves the tertiary slot null, so dispatch is a, then b.
        return new CompositeCallback(tertiaryCallback,primaryCallback,secondaryCallback);
    }




    /**
     * An inner, non-static class, so each instance holds a reference to the chain that created it.
     * The three fields are set once in the constructor, and each forwarding method skips the null
     * ones.
     */
    public class CompositeCallback implements ActivityCallback {
        private ActivityCallback secondCallback;
        private ActivityCallback thirdCallback;
        private ActivityCallback firstCallback;

        /**
         * Argument order sets dispatch order: firstCallback runs first, then secondCallback, then
         * thirdCallback.
         */
        public CompositeCallback(ActivityCallback firstCallback, ActivityCallback secondCallback,ActivityCallback thirdCallback){
            this.secondCallback = secondCallback;
            this.thirdCallback = thirdCallback;
            this.firstCallback = firstCallback;
        }


        @Override
        public void onResume() {
            // Callbacks are called one after another with no exception handling, so an exception
            // from one stops the rest for that event.
            if (firstCallback != null) {
                firstCallback.onResume();
            }
            if (secondCallback != null) {
                secondCallback.onResume();
            }
            if (thirdCallback != null) {
                thirdCallback.onResume();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            if (firstCallback != null) {
                firstCallback.onCreate(savedInstanceState);
            }
            if (secondCallback != null) {
                secondCallback.onCreate(savedInstanceState);
            }
            if (thirdCallback != null) {
                thirdCallback.onCreate(savedInstanceState);
            }
        }

        @Override
        public void onPause() {
            if (firstCallback != null) {
                firstCallback.onPause();
            }
            if (secondCallback != null) {
                secondCallback.onPause();
            }
            if (thirdCallback!= null) {
                thirdCallback.onPause();
            }
        }

        @Override
        public void onDestroy() {
            if (firstCallback != null) {
                firstCallback.onDestroy();
            }
            if (secondCallback != null) {
                secondCallback.onDestroy();
            }
            if (thirdCallback != null) {
                thirdCallback.onDestroy();
            }
        }

        @Override
        public void onBackPressed() {
            if (firstCallback != null) {
                firstCallback.onBackPressed();
            }
            if (secondCallback != null) {
                secondCallback.onBackPressed();
            }
            if (thirdCallback != null) {
                thirdCallback.onBackPressed();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Each callback receives the same three arguments unchanged.
            if (firstCallback != null) {
                firstCallback.onActivityResult(requestCode, resultCode, data);
            }
            if (secondCallback != null) {
                secondCallback.onActivityResult(requestCode, resultCode, data);
            }
            if (thirdCallback != null) {
                thirdCallback.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onNewIntent(Intent intent) {
            if (firstCallback != null) {
                firstCallback.onNewIntent(intent);
            }
            if (secondCallback != null) {
                secondCallback.onNewIntent(intent);
            }
            if (thirdCallback != null) {
                thirdCallback.onNewIntent(intent);
            }
        }









    }
}
