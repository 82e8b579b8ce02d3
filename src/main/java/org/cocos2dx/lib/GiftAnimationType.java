package org.cocos2dx.lib;

/**
 * createGiftAnimate sends SHAPE, PARTICLE and GIF to the gif scene and builds nothing for SVGA or
 * UNKNOWN.
 */
public enum GiftAnimationType {
    /**
     * flash
     */
    SWF,
    /**
     * sequence frame animation
     */
    SEQUENCE,
    /**
     * shape animation
     */
    SHAPE,
    /**
     * particle animation
     */
    PARTICLE,
    /**
     * .gif format
     */
    GIF,
    /**
     * 3d animation
     */
    THREE_DIMENSION,
    /**
     * spine Animation
     */
    SPINE,
    /**
     * SVGA Animation
     */
    SVGA,
    /**
     * unknown: can't be played
     */
    UNKNOWN
}
