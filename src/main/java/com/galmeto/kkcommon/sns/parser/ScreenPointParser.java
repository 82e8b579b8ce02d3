/*
 * Converts a JSON array of point layouts into screen-pixel quads and stores them in the app
 * config. Each element gives a wayNum and two comma-separated point strings, one for portrait and
 * one for landscape. parseWay turns each string into a PointQuad scaled from a 750 by 1334 design
 * size to the device. Portrait quads become the set's primary list and landscape quads its
 * secondary list.
 */
package com.galmeto.kkcommon.sns.parser;

import android.graphics.PointF;
import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.struct.PointQuad;
import com.galmeto.kkcommon.struct.PointQuadSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenPointParser extends ResponseParser {
    private PointQuadSet layout;

    @Override
    public long parse(String str) {
        // parse always returns 0; empty text, an empty array or a JSON error leave the app config
        // untouched.
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                int size = array.length();
                if (size > 0) {
                    layout = new PointQuadSet();
                    List<PointQuad> portrait = new ArrayList<PointQuad>();
                    List<PointQuad> landscape = new ArrayList<PointQuad>();
                    JSONObject jsonObject;
                    for (int i = 0; i < size; ++i) {
                        jsonObject = array.getJSONObject(i);
                        int type = jsonObject.optInt("wayNum");
                        // getString throws when either point key is missing, which abandons the
                        // whole array before anything is stored.
                        String vertStr = jsonObject.getString("pointVert");
                        String horiStr = jsonObject.getString("pointHori");
                        PointQuad vertPointQuad = parseWay(type, vertStr, true);
                        // A string that fails to parse drops only that orientation's quad for this
                        // element.
                        if (vertPointQuad != null) {
                            portrait.add(vertPointQuad);
                        }
                        PointQuad horiPointQuad = parseWay(type, horiStr, false);
                        if (horiPointQuad != null) {
                            landscape.add(horiPointQuad);
                        }
                    }
                    layout.primary = portrait;
                    layout.secondary = landscape;
                    ConfigManager.getInstance().getAppConfig().setPointQuadSet(layout);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }
    
    /**
     * Portrait x maps the design width 750 to the shorter screen side, so x 375 on a 1080-pixel
     * side becomes 540.
     */
    private float scaleWidth(float w) {
        float rootWidth = AppEnvironment.screenMinSide;
        float screenWidth = 750f;
        return (w / screenWidth) * rootWidth;
    }

    /**
     * Portrait y uses the longer side minus the status bar: with 1920 and 60, y 667 becomes
     * 667/1334 × 1860 = 930.
     */
    private float scaleHeightAdjusted(float h) {
        float rootHeight = AppEnvironment.screenMaxSide - AppEnvironment.statusBarHeight;
        float screenHeight = 1334f;
        return (h / screenHeight) * rootHeight;
    }

    /**
     * Landscape x maps 1334 to the longer side, which is horizontal, so x 667 on a 1920-pixel side
     * becomes 960.
     */
    private float scaleHeight(float h) {
        float rootHeight = AppEnvironment.screenMaxSide;
        float screenHeight = 1334f;
        return (h / screenHeight) * rootHeight;
    }

    /**
     * Landscape y maps 750 to the shorter side, so y 375 on a 1080-pixel side becomes 540.
     */
    private float scaleWidthRaw(float w) {
        float rootWidth = AppEnvironment.screenMinSide;
        float screenWidth = 750f;
        return (w / screenWidth) * rootWidth;
    }
    
    private PointF toPointF(float x, float y, boolean isPortrait) {
        PointF pointF = new PointF();
        if (isPortrait) {
            pointF.x = scaleWidth(x);
            pointF.y = scaleHeightAdjusted(y);
        } else {
            pointF.x = scaleHeight(x);
            pointF.y = scaleWidthRaw(y);
        }
        return pointF;
    }
    
    /**
     * Needs at least eight integer tokens, read as x,y pairs for top-left, bottom-right,
     * bottom-left and top-right; tokens after the eighth are ignored. Fewer tokens, empty text or
     * a non-integer token such as 12.5 give null.
     */
    public PointQuad parseWay(int type, final String pointStr, boolean isVert) {
        PointQuad pointQuad = null;
        if (!TextUtils.isEmpty(pointStr)) {
            String[] pointArr = pointStr.split(",");
            if (pointArr != null && pointArr.length >= 8) {
                try {
                    // only returned once all four points were parsed
                    PointQuad quad = new PointQuad();
                    quad.type = type;
                    PointF topLeft, bottomRight, bottomLeft, topRight;
                    topLeft = toPointF(Integer.parseInt(pointArr[0]), Integer.parseInt(pointArr[1]), isVert);
                    bottomRight = toPointF(Integer.parseInt(pointArr[2]), Integer.parseInt(pointArr[3]), isVert);
                    bottomLeft = toPointF(Integer.parseInt(pointArr[4]), Integer.parseInt(pointArr[5]), isVert);
                    topRight = toPointF(Integer.parseInt(pointArr[6]), Integer.parseInt(pointArr[7]), isVert);
                    quad.topLeft = topLeft;
                    quad.bottomRight = bottomRight;
                    quad.bottomLeft = bottomLeft;
                    quad.topRight = topRight;
                    pointQuad = quad;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return pointQuad;
    }
}
