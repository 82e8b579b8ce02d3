/*
 * Reads endTime and showMoney from a response. A non-zero TagCode makes parse return early and
 * leaves both fields unchanged.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpireMoneyParser extends ResponseParser {

    public long endTime;
    public long showMoney;

    @Override
    public long parse(String json) {

        long statuCode = -1;

        try{

            this.json = new JSONObject(json);

            if ( this.json.has("TagCode") ) {

				String statusCodeStr = this.json.getString("TagCode");

				if ( null != statusCodeStr ) {

					statuCode = Long.parseLong(statusCodeStr);
				}

				if ( statuCode != 0 ) {

					return statuCode;
				}
            }

			// These reads also run when TagCode is absent; in that case the fields are filled but
			// -1 is returned.
			endTime = getLong("endTime");
			showMoney = getLong("showMoney");

        } catch (JSONException e) {

            // A JSONException returns whatever status was set before it was thrown.
            e.printStackTrace();
        }

        return statuCode;
    }

    public void clear() {

        json = null;
    }
}
