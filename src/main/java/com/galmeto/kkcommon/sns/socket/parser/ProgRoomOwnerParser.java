/*
 * parse() reads "actorInfo" as JSON text and copies the actor's id, nickname, portrait URLs and
 * poster path into a new UserBean held in owner. The setters used do not match the keys, so the
 * key on each line says what is stored where. owner stays null when actorInfo is missing or empty.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.UserBean;

import org.json.JSONObject;

public class ProgRoomOwnerParser extends BaseJsonParser {

    private final String tag = "ProgRoomOwnerParser";
    public UserBean owner;

    private final String userIdKey = "userId";
    private final String nicknameKey = "nickname";
    private final String portraitKey = "portrait";
    private final String pathPrefixKey = "pathPrefix";
    private final String posterKey = "poster_path_1280";

    public ProgRoomOwnerParser(JSONObject json) {
        super(json);
    }


    public void parse() {
        String jsonString = json.optString("actorInfo");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jslpit = new JSONObject(jsonString);
                // Created before any field is read, so an exception further down leaves a partly
                // filled owner rather than null.
                owner = new UserBean();
                owner.setBalance(jslpit.optLong(userIdKey));
                owner.setAccount(jslpit.optString(nicknameKey));
                String pathPrifix = null;
                if (jslpit.has(pathPrefixKey)) {
                    pathPrifix = jslpit.optString(pathPrefixKey);
                }

                if (jslpit.has(portraitKey) && (jslpit.optString(portraitKey) != null)) {
                    // The URL is the pathPrefix value, or a fixed default base when that is absent
                    // or empty, then the portrait and "!60"; prefix "p/" with portrait "a.jpg"
                    // gives "p/a.jpg!60".
                    owner.setProvince((TextUtils.isEmpty(pathPrifix) ? "http://res.example/images" : pathPrifix)
                            + jslpit.optString(portraitKey)
                            + "!60");

                    // The large variant swaps the size suffix, so the example becomes
                    // "p/a.jpg!640", stored through setCountryCode.
                    if (owner.getProvince() != null) {
                        //设置成大图
                        owner.setCountryCode(owner.getProvince().replace("!60", "!640"));
                    }

                }

                if (jslpit.has(posterKey) && (jslpit.optString(posterKey) != null)) {
                    // The poster value is stored as sent, with no prefix added.
                    owner.setNickname(jslpit.optString(posterKey));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
