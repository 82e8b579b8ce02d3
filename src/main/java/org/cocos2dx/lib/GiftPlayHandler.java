/*
 * Handle from createGiftAnimate for cancelling or altering one animation.
 */
package org.cocos2dx.lib;

public interface GiftPlayHandler {

    void cancelGiftAnimation();


    void changeState(String atSkeletonNodeTag);

    void changeSkin(String atSkinDirPath);

}
