/*
 * Fetches one ranking list asynchronously. getUrl chooses between two URL builders by rankType,
 * and createParser tags each new parser with rankType and rankTime. equals and hashCode add only
 * rankType and rankTime to the base task's, so rankPeriod and withExtra do not affect whether two
 * requests match.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class RankRequest extends HttpTask {

	private int rankType;
	private int rankTime;
	private int rankPeriod;
	private boolean withExtra;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public RankRequest(Context context, int rankType, int rankTime, int rankPeriod, boolean withExtra,
                       ResultCallback<RoomListParser> callback) {
		super(context, callback);
		this.rankType=rankType;
		this.rankTime=rankTime;
		this.rankPeriod=rankPeriod;
		this.withExtra=withExtra;
  	}

    @Override
    public String getUrl() {
		// rank types 4 and 5 only take the type and time
		if (rankType == 5 || rankType == 4) {
			return SnsApiUrls.getDefaultRankUrl(rankType, rankTime);
		}
		// Every other type uses all four values; for example type 1, time 2, period 3 and
		// withExtra true give getRankListUrl(1, 2, 3, true).
		return SnsApiUrls.getRankListUrl(rankType, rankTime, rankPeriod, withExtra);
    }

	/**
	 * Builds a new parser tagged with rankType and rankTime, so each result records which list it
	 * was fetched for.
	 */
	public RoomListParser createParser() {
		RoomListParser representListResponse = new RoomListParser();
		representListResponse.putExtra("rankType", rankType);
		representListResponse.putExtra("rankTime", rankTime);
		return representListResponse;
	}


	@Override
	public int getTaskId() {
		return   10002004;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RankRequest that = (RankRequest) o;
		return rankType == that.rankType && rankTime == that.rankTime;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// With a base hash of 1, rankType 2 and rankTime 3: 31 * 1 + 2 = 33, then 31 * 33 + 3 =
		// 1026.
		result = 31 * result + rankType;
		result = 31 * result + rankTime;
		return result;
	}
}
