/*
 * Loads a user's assets from SnsApiUrls.getUserSimpleUrl and flattens them into one propList after
 * parsing. The onParsed hook goes through four source lists in a fixed order (user props, cars,
 * tickets, gift props), tags each entry with a type code, drops expired entries, and appends what
 * remains. Equality depends only on userId.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.Prop;
import com.galmeto.meshow.room.struct.UserAssetInfo;

import java.util.ArrayList;

public class UserAssetInfoReq extends ToastHttpTask {
    private final long userId;

    public UserAssetInfoReq(Context context,
                            long userId,
                            ResultCallback<GenericParser<UserAssetInfo>> q) {
        super(context, q);
        this.userId = userId;
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (o1 == null || getClass() != o1.getClass()) return false;
        if (!super.equals(o1)) return false;

        UserAssetInfoReq that = (UserAssetInfoReq) o1;
        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getUserSimpleUrl(userId);
    }

    public GenericParser<UserAssetInfo> createParser() {
        return new GenericParser<UserAssetInfo>() {
            @Override
            protected void onParsed(UserAssetInfo object) {
                if (object != null) {
                    // propList is rebuilt on each parse, so the final order is always user props,
                    // then cars, then tickets, then gift props.
                    object.propList = new ArrayList<Prop>();
                    if (object.props != null) {
                        ArrayList<Prop> userPropListTemp = object.props.userPropList;
                        if (userPropListTemp != null && userPropListTemp.size() > 0) {
                            // Walking from the end lets remove(i) run without shifting the items
                            // still to be visited, e.g. [A(leftTime 0), B(5)] visits B first, then
                            // removes A, leaving [B].
                            for (int i = userPropListTemp.size() - 1; i >= 0; i--) {
                                Prop prop = userPropListTemp.get(i);
                                prop.type = 1;
                                if(prop != null)
                                {
                                    if (prop.leftTime == 0) {
                                        // Removal changes object.props.userPropList itself, not a
                                        // copy, so the parsed object also loses its expired
                                        // entries.
                                        userPropListTemp.remove(i);
                                    }
                                }
                            }
                            // addAll copies the references of the surviving props into propList;
                            // both lists then hold the same Prop instances.
                            object.propList.addAll(userPropListTemp);
                        }
                    }
                    if (object.cars != null) {
                        ArrayList<Prop> carListTemp = object.cars.carList;
                        if (carListTemp != null && carListTemp.size() > 0) {
                            for (int i = carListTemp.size() - 1; i >= 0; i--) {
                                Prop prop = carListTemp.get(i);
                                // Cars are tagged type 5, against 1 for user props and 7 for
                                // tickets.
                                prop.type = 5;
                                if(prop != null){
                                    // An expired car is dropped; of the rest, the car whose ucId
                                    // equals object.cars.ucId is marked state 1 and every other
                                    // car state 2.
                                    if (prop.leftTime == 0) {
                                        carListTemp.remove(i);
                                    }else if(object.cars.ucId == prop.ucId){
                                        prop.propState = 1;
                                    }else{
                                        prop.propState = 2;
                                    }
                                }
                            }
                            object.propList.addAll(carListTemp);
                        }
                    }
                    if (object.tickets != null) {
                        ArrayList<Prop> ticketListTemp = object.tickets.ticketList;
                        if (ticketListTemp != null && ticketListTemp.size() > 0) {
                            for (int i = ticketListTemp.size() - 1; i >= 0; i--) {
                                Prop prop = ticketListTemp.get(i);
                                prop.type = 7;
                                if(prop != null) {
                                    // Ticket lifetime is recomputed from the device clock: endTime
                                    // minus current milliseconds, clamped at 0. E.g. an endTime
                                    // 5000 ms ago gives max(-5000, 0) = 0, so the ticket is
                                    // removed.
                                    prop.leftTime = Math
                                            .max(prop.endTime - System.currentTimeMillis(), 0);
                                    if (prop.leftTime == 0) {
                                        ticketListTemp.remove(i);
                                    }
                                }
                            }
                            object.propList.addAll(ticketListTemp);
                        }
                    }
                    if (object.userPropList != null) {
                        ArrayList<Prop> giftListTemp = object.userPropList;
                        // Gift props are never removed or retagged; the only change is prefixing
                        // their two image URLs.
                        if (giftListTemp != null && giftListTemp.size() > 0) {
                            for (int i = giftListTemp.size() - 1; i >= 0; i--) {
                                Prop prop = giftListTemp.get(i);
                                if (prop != null) {
                                    // pathPrefix is joined by plain string concatenation, so a
                                    // null prefix or null URL becomes the text "null" in the
                                    // result.
                                    prop.smallUrl = object.pathPrefix + prop.smallUrl;
                                    prop.app_largeUrl = object.pathPrefix + prop.app_largeUrl;
                                }
                            }
                        }
                        object.propList.addAll(giftListTemp);
                    }
                }
            }
        };
    }

    @Override
    public int getTaskId() {
        return 10005019;
    }
}
