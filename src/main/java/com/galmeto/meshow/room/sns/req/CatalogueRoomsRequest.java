/*
 * Passes type, page and count unchanged to the typed room list URL and reads the reply with a new
 * EpisodeSortParser, reporting under task id 55000003.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.EpisodeSortParser;
import com.galmeto.meshow.room.struct.SourceInfo;

/**
 * Loads one page of a catalogue's rooms: type picks the catalogue, count rooms from page.
 */
public class CatalogueRoomsRequest extends HttpTask<EpisodeSortParser> {

    private int type;
    private int page;
    private int count;

    public CatalogueRoomsRequest(int type, int page, int count, ResultCallback<EpisodeSortParser> callback) {
        super(callback);
        this.type = type;
        this.page = page;
        this.count = count;
    }

    @Override
    public String getUrl() {
        // The source is fixed to SourceInfo.SourceType.API, so this request never asks for another
        // source; a further page needs a new request with a different page.
        return SnsApiUrls.getTypedRoomListUrl(type, page, count, SourceInfo.SourceType.API);
    }

    @Override
    public EpisodeSortParser createResponse() {
        return new EpisodeSortParser();
    }

    @Override
    public int getTaskId() {
        return 55000003;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
