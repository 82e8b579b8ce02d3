/*
 * Holds a mutable pixel size, top offset and inset for each video layout mode, plus static state
 * for the chosen mode and the last stream parameters. pickType stores ratioCode, orientation and
 * displayMode, sizes every constant from a fixed aspect ratio through layoutSizes, and lets
 * selectType pick one. computeLayout instead sizes every constant from the real surface size,
 * skips the work when nothing has changed, and records its choice through setCurrentType. Because
 * the sizes live on the shared constants, each call overwrites values that every reader sees.
 */
package com.galmeto.kkcommon.screen;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ListenerDispatcher;
import com.galmeto.kkcommon.util.Logger;

public enum ScreenLayout {

      /**
    * 全屏
    */
   TYPE_VERT_FULL(false, 1),

   /**
    * 上下分屏
    */
   TYPE_VERT_TOP_DOWN(false,0),

   /**
    * 左右分屏
    */
   TYPE_VERT_LEFT_RIGHT(false, 1),

   /**
    * VR
    */
   TYPE_VERT_VR(false, 1),

   /**
    * 横屏
    */
   TYPE_HORI(true,0),

   /**
    * 点播
    */
   TYPE_PROGRAM(false, 1),

   /**
    * 上下分屏 游戏
    */
   TYPE_VERT_GAME(false,1),

   /**
    * selectType chooses this whenever displayMode is 1; layoutSizes makes its height three
    * quarters of screenMinSide.
    */
   TYPE_VERT_PK(false,1),

   /**
    * K歌房中下麦位按钮
    */
   TYPE_K_GAME_SMALL(false,0);

   /**
    * 宽所占的权重
    */
   public int weight;

   /**
    * 自适应比例后的屏幕宽度
    */
   public int width = 0;

   /**
    * 自适应比例后的屏幕高度
    */
   public int height = 0;

   /**
    * 屏幕顶部的padding
    */
   public int topOffset;

   /**
    * 左右内边距
    */
   public  int inset = 0;

   /**
    * 是否修改
    */
    public static boolean dirty = true;

   /**
    * 当前的类型
    */
   public static ScreenLayout currentType;
   /**
    * Holds the previous currentType, kept by setCurrentType when the type changes and cleared by
    * reset.
    */
   public static ScreenLayout savedType;

   private boolean horizontal;


   /**
    * Written by pickType; computeLayout also overwrites orientation, and selectType reads these
    * static values rather than its parameters.
    */
   public static int ratioCode;
   public static int orientation;
   public static int displayMode;

   ScreenLayout(boolean horizontal, int weight) {
      this.horizontal = horizontal;
      this.weight = weight;
   }

   public static void setCurrentType(ScreenLayout currentType) {
      // The first call only sets the type. Later calls with a different type move the old one into
      // savedType, and repeating the same type changes nothing, so savedType holds the type from
      // before the last change.
      if (ScreenLayout.currentType == null) {
         ScreenLayout.currentType = currentType;
      } else if (ScreenLayout.currentType != currentType) {
         savedType = ScreenLayout.currentType;
         Logger.debug("hsw", "savedSurface type w=" + savedType.width + ",h=" + savedType.height + ",top=" + savedType.topOffset);
         ScreenLayout.currentType = currentType;
      }
   }

   public boolean isHorizontal() {
      // TYPE_HORI is the only constant built with true, so this returns true for TYPE_HORI alone.
      return horizontal == TYPE_HORI.horizontal;
   }

   public boolean isProgram(){
      return this.equals(TYPE_PROGRAM);
   }

   public boolean isKGameSmall() {
      return this.equals(TYPE_K_GAME_SMALL);
   }

   /**
    * 按比例调整尺寸
    *
    * @param ratioW
    *            比例宽
    * @param ratioH
    *            比例高
    */
   protected static void layoutSizes(int ratioW, int ratioH) {
      // Worked example at 16:9 with screenMinSide 1080 and screenMaxSide 1920: TYPE_HORI becomes
      // 1920 by 1080, TYPE_VERT_LEFT_RIGHT 1080 by 607 (607.5 truncated), and TYPE_VERT_VR 2160 by
      // 1215.
      TYPE_HORI.height = AppEnvironment.screenMinSide;
      TYPE_HORI.width = (int) (AppEnvironment.screenMinSide * ratioW * 1f / ratioH);
      TYPE_HORI.topOffset = 0;

      TYPE_VERT_TOP_DOWN.height = AppEnvironment.screenMaxSide;
      TYPE_VERT_TOP_DOWN.width = (int) (AppEnvironment.screenMaxSide * ratioW * 1f / ratioH);
      TYPE_VERT_TOP_DOWN.topOffset = 0;

      TYPE_VERT_LEFT_RIGHT.width = AppEnvironment.screenMinSide;
      TYPE_VERT_LEFT_RIGHT.height = (int) (AppEnvironment.screenMinSide * ratioH * 1f / ratioW);
      TYPE_VERT_LEFT_RIGHT.topOffset = CommonUtil.dpToPx(83f);

      TYPE_VERT_VR.width = AppEnvironment.screenMinSide*2;
      TYPE_VERT_VR.height = (int) (AppEnvironment.screenMinSide * ratioH * 2f / ratioW);
      TYPE_VERT_VR.topOffset = CommonUtil.dpToPx(95f);

      TYPE_VERT_FULL.width = AppEnvironment.screenMinSide;
      TYPE_VERT_FULL.height = AppEnvironment.screenMaxSide;
      TYPE_VERT_FULL.topOffset = 0;

      TYPE_PROGRAM.width = AppEnvironment.screenMinSide;
      TYPE_PROGRAM.height = (int) (AppEnvironment.screenMinSide * ratioH * 1f / ratioW);
      TYPE_PROGRAM.topOffset = CommonUtil.dpToPx(83f);

      // The height left after the status bar, 75 dp and a 495/750 share of screenMinSide. With
      // 1080 and 1920, a 72 px status bar and 225 px for 75 dp, this gives 1920 - 72 - 225 - 712 =
      // 911.
      TYPE_VERT_GAME.height = AppEnvironment.screenMaxSide - CommonUtil.getStatusBarHeightPx(CommonUtil.getAppContext())
              - CommonUtil.dpToPx(75f) - AppEnvironment.screenMinSide*495 / 750;
      TYPE_VERT_GAME.width = (int) (TYPE_VERT_GAME.height * ratioW * 1f / ratioH);
      // The width from the ratio is clamped to screenMinSide. When it is narrower, inset holds the
      // spare width less 2 px; for example, 9:16 gives width 512 and inset 566.
      if (TYPE_VERT_GAME.width < AppEnvironment.screenMinSide){
         TYPE_VERT_GAME.inset = AppEnvironment.screenMinSide - TYPE_VERT_GAME.width - 2;
      } else {
         TYPE_VERT_GAME.inset = 0;
         TYPE_VERT_GAME.width = AppEnvironment.screenMinSide;
      }
      TYPE_VERT_GAME.topOffset = CommonUtil.dpToPx(75f);

      TYPE_VERT_PK.height = AppEnvironment.screenMinSide * 3 / 4;
      TYPE_VERT_PK.width = AppEnvironment.screenMinSide;
      TYPE_VERT_PK.topOffset = CommonUtil.dpToPx(83f);

      TYPE_K_GAME_SMALL.width = CommonUtil.dpToPx(122f);
      TYPE_K_GAME_SMALL.height = CommonUtil.dpToPx(91f);
      TYPE_K_GAME_SMALL.topOffset = AppEnvironment.screenMinSide + CommonUtil.dpToPx(60f);
      TYPE_K_GAME_SMALL.inset = (AppEnvironment.screenMinSide - TYPE_K_GAME_SMALL.width)/2;

      // Marks the sizes as changed, so the next computeLayout recomputes even when the surface
      // size is the same.
      dirty = true;
   }

   public static ScreenLayout pickType(boolean horizontal, int ratioCode, int orientation, int displayMode){
      ScreenLayout.displayMode = displayMode;
      ScreenLayout.ratioCode = ratioCode;
      ScreenLayout.orientation = orientation;
      // displayMode 1 forces 4:3 whatever ratioCode says. Otherwise, codes 1 and 14 give 4:3, 2
      // and 8 give 16:9, 12 gives 27:10, 9 depends on orientation, and 0 or any other code gives
      // 9:16.
      if (ScreenLayout.displayMode == 1) {
         layoutSizes(4, 3);
      } else {
         switch (ratioCode) {
            case 1:
            case 14:
               layoutSizes(4, 3);
               break;
            case 2:
               layoutSizes(16, 9);
               break;
            case 8:
               layoutSizes(16, 9);
               break;
            case 9:
               if (ScreenLayout.orientation == 1) {
                  layoutSizes(16, 9);
               } else {
                  layoutSizes(9, 16);
               }
               break;
            case 12:
               layoutSizes(27, 10);
               break;
            case 0:
            default:
               layoutSizes(9, 16);
         }
      }
      return selectType(horizontal, ScreenLayout.displayMode);
   }

   public static ScreenLayout selectType(boolean horizontal, int displayMode) {
      ScreenLayout.displayMode = displayMode;
      // The checks run in priority order: horizontal, then displayMode 1, then orientation 2, then
      // ratioCode 8 and 12. Every remaining case, including codes 9 and 6856, yields
      // TYPE_VERT_LEFT_RIGHT.
      return horizontal ? ScreenLayout.TYPE_HORI : displayMode == 1 ? TYPE_VERT_PK : (orientation == 2) ? ScreenLayout.TYPE_VERT_FULL :
              ratioCode == 8 ? ScreenLayout.TYPE_PROGRAM : // 点播
              (ratioCode == 9 || ratioCode == 6856) ? ScreenLayout.TYPE_VERT_LEFT_RIGHT
              : ratioCode == 12 ? ScreenLayout.TYPE_VERT_VR :
              (ratioCode == 2 || ratioCode == 1 || ratioCode == 14 || ratioCode == 17 || orientation == 1) ? ScreenLayout.TYPE_VERT_LEFT_RIGHT
                      : ScreenLayout.TYPE_VERT_LEFT_RIGHT;
   }

   /**
    * 根据画面宽高确定屏幕的布局类型
    *
    * @param surfaceWidth 画面宽
    * @param surfaceHeight 画面高
    * @return 屏幕的布局类型
    */
   public static ScreenLayout computeLayout(int surfaceWidth, int surfaceHeight, boolean forceUpdate){
      ScreenLayout result = null;
      // A null result means nothing to do: either the surface size is still unknown, or it matches
      // the last size with no force flag and no pending layoutSizes change.
      if (surfaceHeight == 0 || surfaceWidth == 0) {
         return result;
      }
      if (!forceUpdate && !dirty && lastWidth == surfaceWidth && lastHeight == surfaceHeight) {
         return result;
      }

      int screenHeightPixel = ListenerDispatcher.getScreenHeight() == 0 ? AppEnvironment.screenMaxSide - CommonUtil.getStatusBarHeightPx(CommonUtil.getAppContext()) : ListenerDispatcher.getScreenHeight();
      lastWidth = surfaceWidth;
      lastHeight = surfaceHeight;

      dirty = false;

      // Wide surfaces count as orientation 2: 1920x1080 gives 1344 > 1080, while 1280x960 gives
      // 896 < 960 and counts as 1.
      if (surfaceWidth * 0.7 > surfaceHeight) {
         orientation = 2;
      } else {
         orientation = 1;
      }

      /**
       * pk
       */
      TYPE_VERT_PK.height = (int) (AppEnvironment.screenMinSide * surfaceWidth * 1f / surfaceHeight);  // 按照屏幕最短边的width为准
      TYPE_VERT_PK.width = AppEnvironment.screenMinSide;
      TYPE_VERT_PK.topOffset = CommonUtil.dpToPx(83f);

      /**
       * 游戏
       */
      TYPE_VERT_GAME.height = screenHeightPixel - CommonUtil.dpToPx(75f) - AppEnvironment.screenMinSide*495 / 750;
      // The same clamp as in layoutSizes, but scaled by the surface's height over its width, and
      // with a 10 dp margin in the inset instead of 2 px.
      TYPE_VERT_GAME.width = (int) (TYPE_VERT_GAME.height * 1f*surfaceHeight/surfaceWidth);
      if (TYPE_VERT_GAME.width < AppEnvironment.screenMinSide){
         TYPE_VERT_GAME.inset = AppEnvironment.screenMinSide - TYPE_VERT_GAME.width - CommonUtil.dpToPx(10f);
      } else {
         TYPE_VERT_GAME.inset = 0;
         TYPE_VERT_GAME.width = AppEnvironment.screenMinSide;
      }
      TYPE_VERT_GAME.topOffset = CommonUtil.dpToPx(75f);

      /**
       * 横屏
       */
      if (surfaceWidth > AppEnvironment.screenMinSide) {
         TYPE_HORI.height = AppEnvironment.screenMinSide;
         TYPE_HORI.width = (int) (AppEnvironment.screenMinSide * 1f*surfaceHeight/surfaceWidth);
      } else {
         TYPE_HORI.height = -1;
         TYPE_HORI.width = -1;
      }

      /**
       * 左右分屏
       */
      TYPE_VERT_LEFT_RIGHT.width = AppEnvironment.screenMinSide;  // 按照屏幕最短边的width为准
      // The +1 raises the truncated height; for example, screenMinSide 1080 with a 1280x720
      // surface gives 1080 / 720 * 1280 + 1 = 1921.
      TYPE_VERT_LEFT_RIGHT.height = (int) (AppEnvironment.screenMinSide*1f/surfaceHeight * surfaceWidth + 1);
      TYPE_VERT_LEFT_RIGHT.topOffset = CommonUtil.dpToPx(83f);

      /**
       * VR
       */
      TYPE_VERT_VR.width = AppEnvironment.screenMinSide*2;  // 按照屏幕最短边的width为准
      TYPE_VERT_VR.height = (int) (2f*AppEnvironment.screenMinSide/surfaceHeight * surfaceWidth + 1);
      TYPE_VERT_VR.inset = -AppEnvironment.screenMinSide;

      /**
       * 上下分屏
       */
      TYPE_VERT_TOP_DOWN.height = screenHeightPixel;
      TYPE_VERT_TOP_DOWN.width = AppEnvironment.screenMaxSide * 1 * surfaceHeight / surfaceWidth;

      // Starts from the TYPE_VERT_LEFT_RIGHT size, stretches to the screen height when shorter,
      // and falls back to screenMinSide width if that makes it wider than tall. With a screen
      // height of 1848 and a 1280x720 surface, 1921 already exceeds 1848, so the size stays 1080
      // by 1921.
      TYPE_VERT_FULL.height = TYPE_VERT_LEFT_RIGHT.height;
      TYPE_VERT_FULL.width = TYPE_VERT_LEFT_RIGHT.width;
      if (TYPE_VERT_FULL.height < screenHeightPixel) {
         TYPE_VERT_FULL.height = screenHeightPixel;
         TYPE_VERT_FULL.width = screenHeightPixel * 1 * surfaceHeight / surfaceWidth;
      }

      if (TYPE_VERT_FULL.width > TYPE_VERT_FULL.height) {
         TYPE_VERT_FULL.width = AppEnvironment.screenMinSide;
         TYPE_VERT_FULL.height = (int) (AppEnvironment.screenMinSide * 1f * surfaceWidth / surfaceHeight);
      }
      // Only wide surfaces copy the full size into TYPE_PROGRAM with no top offset; otherwise
      // TYPE_PROGRAM keeps its earlier size.
      if (surfaceWidth > surfaceHeight) {
         TYPE_PROGRAM.height = TYPE_VERT_FULL.height;
         TYPE_PROGRAM.width = TYPE_VERT_FULL.width;
         TYPE_PROGRAM.topOffset = 0;
      }else {
         TYPE_VERT_LEFT_RIGHT.width = AppEnvironment.screenMinSide;  // 按照屏幕最短边的width为准
         TYPE_VERT_LEFT_RIGHT.height = (int) (AppEnvironment.screenMinSide*1f/surfaceHeight * surfaceWidth + 1);
         TYPE_VERT_LEFT_RIGHT.topOffset = CommonUtil.dpToPx(83f);
      }

      /**
       * k歌麦位
       */
      TYPE_K_GAME_SMALL.width = CommonUtil.dpToPx(122f);
      TYPE_K_GAME_SMALL.height = CommonUtil.dpToPx(91f);
      // Unlike layoutSizes, this top offset is the sum of two fixed dp amounts, 60 and 325, rather
      // than screenMinSide plus 60 dp.
      TYPE_K_GAME_SMALL.topOffset = CommonUtil.dpToPx(60f) + CommonUtil.dpToPx(325f);
      TYPE_K_GAME_SMALL.inset = (AppEnvironment.screenMinSide - TYPE_K_GAME_SMALL.width)/2;

      // Codes 8 and 12 return their type without calling setCurrentType, so currentType and
      // savedType change only on the other path, where the same 0.7 test picks full or left-right.
      switch (ratioCode) {
         case 8:
            result = ScreenLayout.TYPE_PROGRAM;
            break;
         case 12:
            result = ScreenLayout.TYPE_VERT_VR;
            break;
         default:
            if (surfaceWidth * 0.7 > surfaceHeight) {
               setCurrentType(TYPE_VERT_FULL);
               result = TYPE_VERT_FULL;
            } else {
               setCurrentType(TYPE_VERT_LEFT_RIGHT);
               result = TYPE_VERT_LEFT_RIGHT;
            }
            break;
      }

      return result;
   }

   /**
    * The surface size from the last computation; starting at 0 means the first call with a real
    * size always computes, and reset leaves these values and dirty untouched.
    */
   static int lastWidth = 0;
   static int lastHeight = 0;
   public static void reset() {
      savedType = null;
      currentType = null;
   }
}
