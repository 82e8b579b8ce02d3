/*
 * ParsedNews is a banner item whose content string mixes plain text with #key=value# tokens.
 * buildElements turns it into text and image elements for a paint. Each token is matched against
 * an ordered list of image resolvers, and the first match ends the search. Some images arrive
 * asynchronously as placeholders, and the element list reaches the callback only once no
 * placeholder is left.
 */
package com.galmeto.meshow.room.breakingnews.payload;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.breakingnews.BreakingNewsItem;
import com.galmeto.meshow.room.breakingnews.NewsElement;
import com.galmeto.meshow.room.breakingnews.image.GiftImageLoader;
import com.galmeto.meshow.room.breakingnews.image.ImageProvider;
import com.galmeto.meshow.room.breakingnews.image.RichLeverBadgeLoader;
import com.galmeto.meshow.room.breakingnews.image.ResourceImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ParsedNews extends BreakingNewsItem {

    public String url;
    public String content;
    public int roomSource;
    public long studioId;
    public int screenType;
    public String linkTitle;
    public ArrayList userIds;

    public List<ImageProvider> segmentResolvers = new ArrayList();

    @Override
    public Source2.Info getInfo() {
        RoomMember member = new RoomMember();
        member.setRoomSource(roomSource);
        member.setStudioId(studioId);
        member.setScreenType(screenType);
        return new Source2.Info(member, this.linkTitle, url);
    }

    public ParsedNews() {
        super(2);
        segmentResolvers.add(new ResourceImageLoader("alv") {
            @Override
            public int getResourceId(int index) {
                return ResourceUtil.getActorLevelIconResId(index);
            }
        }); // actor

        // Order matters: both resolvers handle the "rlv" key, but this one comes first and is used
        // only when userIds is non-empty and hasRichLever accepts the value; otherwise the search
        // continues to the next resolver.
        segmentResolvers.add(new RichLeverBadgeLoader("rlv"));

        segmentResolvers.add(new ResourceImageLoader("rlv") {
            @Override
            public int getResourceId(int index) {
                // Level -1 maps to the stealth icon; any other level maps to the VIP icon for that
                // level.
                return index == -1 ? R.drawable.kk_room_stealth_v_icon : ResourceUtil.getVipIconResId(index);
            }
        });

        segmentResolvers.add(new ResourceImageLoader("nobilityLv") {
            @Override
            public int getResourceId(int index) {
                return ResourceUtil.getNobilityIconResId(index);
            }
        });


        segmentResolvers.add(new GiftImageLoader("giftId"));
    }

    @Override
    public ArrayList<NewsElement> buildElements(Paint paint, ElementsCallback callback) {
        ArrayList<NewsElement> elements = new ArrayList<>();

        // Removes the two-character sequence backslash-n, not real line breaks.
        content = content.replace("\\n", "");

        // Odd indexes are the text between a pair of hashes. For example, "Hi #alv=5# sent
        // #giftId=12#" splits into "Hi ", "alv=5", " sent " and "giftId=12"; split drops trailing
        // empty strings, so a token at the very end is the last part.
        String[] parts = content.split("#");

        for(int i=0;i<parts.length;i++) {
            String key = parts[i];
            Log.d("hsw", "breakingnews +" + key);
            // The last part is a token only if the content ends with "#"; "Hi #abc" leaves "abc"
            // as plain text because its hash is never closed.
            if(i < parts.length-1 || content.endsWith("#")) {
                if((i & 1) == 1) {

                    String[] pairs = key.split("=");
                    // A token without "=" is shown as text, with the extra flag set.
                    if(pairs.length == 1) {
                        elements.add(NewsElement.createText(key, paint, true));
                        continue;
                    }

                    // Only the first two pieces are used, so "a=b=c" reads as key "a" and value
                    // "b"; a key that no resolver matches adds nothing.
                    key = pairs[0];
                    String value = pairs[1];

                    for (int j = 0; j < segmentResolvers.size(); j++) {
                        ImageProvider<?> resolver = this.segmentResolvers.get(j);

                        if(resolver instanceof RichLeverBadgeLoader) {
                            if(userIds != null && userIds.size() != 0) {
                                RichLeverBadgeLoader loader = (RichLeverBadgeLoader) resolver;
                                if(loader.hasRichLever(key, value, userIds)) {
                                    // The placeholder is added now so the elements keep their
                                    // order; the load callback fills it in and tries the dispatch
                                    // again.
                                    NewsElement placeholder = NewsElement.createPlaceholder();

                                    Bitmap bitmap = (Bitmap) resolver.load(value, bitmapRes -> {
                                        NewsElement.setBitmap(placeholder, bitmapRes);
                                        dispatchSegments(callback, elements);
                                    });

                                    if(bitmap != null) {
                                        NewsElement.setBitmap(placeholder, bitmap);
                                    }

                                    elements.add(placeholder);
                                    break;
                                }
                            }


                        } else if(resolver instanceof GiftImageLoader) {

                            if(resolver.matchesKey(key)) {
                                NewsElement placeholder = NewsElement.createPlaceholder();

                                Bitmap bitmap = (Bitmap) resolver.load(value, bitmapRes -> {
                                    NewsElement.setBitmap(placeholder, bitmapRes);
                                    dispatchSegments(callback, elements);
                                });

                                if(bitmap != null) {
                                    NewsElement.setBitmap(placeholder, bitmap);
                                }

                                elements.add(placeholder);
                                break;
                            }

                        }
                        else if(resolver.matchesKey(key)) {
                            // Synchronous resolvers add an element only when they return a bitmap,
                            // but a matching key stops the search either way.
                            Bitmap bitmap = (Bitmap) resolver.load(value);
                            if(bitmap != null) {
                                elements.add(NewsElement.createBitmap(bitmap));
                            }
                            break;
                        }
                    }
                } else {
                    elements.add(NewsElement.createText(parts[i], paint));
                }

            } else {
                elements.add(NewsElement.createText(parts[i], paint));
            }

        }
        // Covers the case where every image was ready at once; if a placeholder is still waiting,
        // a later load callback makes the delivery.
        dispatchSegments(callback, elements);
        return elements;
    }

    /**
     * Delivers the list only when no element is flagged as a placeholder; otherwise it returns and
     * leaves delivery to a later call.
     */
    private void dispatchSegments(ElementsCallback callback, ArrayList<NewsElement> elements) {
        for(int i=0;i<elements.size();i++) {
            if(elements.get(i).placeholder) {
                return;
            }
        }

        callback.onElements(elements);
    }

}
