/*
 * Parses the "pics" array string into Transform objects and appends them to the private pictures
 * list. Each entry's integer layout keys are copied into Transform fields by a fixed mapping, and
 * missing keys keep Transform's defaults.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.struct.Transform;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureListParser extends BaseJsonParser
{
    private final String picsKey = "pics";
    private final String pictureIndexKey = "pictureIndex";
    private final String marginXKey = "marginX";
    private final String alignmentXKey = "alignmentX";
    private final String marginYKey = "marginY";
    private final String alignmentYKey = "alignmentY";

    /**
     * Appended to, never replaced, so calling parse twice adds the pictures again.
     */
    private ArrayList<Transform> pictures = new ArrayList<Transform>();

    public PictureListParser(JSONObject json)
    {
        super(json);
    }

    public void parse()
    {
        if (json.has(picsKey))
            parsePictures(getString(picsKey));
    }

    private void parsePictures(String picsStr)
    {
        try
        {
            JSONArray array = new JSONArray(picsStr);
            int listSize = array.length();
            if (listSize > 0)
            {
                JSONObject gameRoomJson;
                Transform picture;
                for (int i = 0; i < listSize; i++)
                {
                    // Each element must be a JSON object. A JSONException on one entry stops the
                    // loop but keeps the entries already added, while a non-object element throws
                    // ClassCastException, which is not caught here.
                    gameRoomJson = (JSONObject) array.get(i);
                    picture = new Transform();
                    // The mapping used is pictureIndex to x, marginX to scale, alignmentX to y,
                    // marginY to rotation and alignmentY to alpha.
                    if(gameRoomJson.has(pictureIndexKey))
                        picture.x = gameRoomJson.getInt(pictureIndexKey);
                    if(gameRoomJson.has(marginXKey))
                        picture.scale = gameRoomJson.getInt(marginXKey);
                    if(gameRoomJson.has(alignmentXKey))
                        picture.y = gameRoomJson.getInt(alignmentXKey);
                    if(gameRoomJson.has(marginYKey))
                        picture.rotation = gameRoomJson.getInt(marginYKey);
                    if(gameRoomJson.has(alignmentYKey))
                        picture.alpha = gameRoomJson.getInt(alignmentYKey);
                    pictures.add(picture);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
