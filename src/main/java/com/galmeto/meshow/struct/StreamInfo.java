/*
 * Stream endpoint record with an id, address, label, bitrate, priority, port, delay and CDN source
 * state. Equality and hash use only id, so two entries with the same id match in sets and maps
 * even when their addresses differ.
 */
package com.galmeto.meshow.struct;

import com.galmeto.meshow.room.struct.SourceInfo.SourceType;

public class StreamInfo {
    
    /**
     * Static and mutable, so a change here is seen by every caller.
     */
    public static int defaultRetryCount = 9;
    
    public int id;
    
    public String address;
    public String label;
    
    public int bitrate;
    public int priority;
    public int port;

    public int delay = -1;
    public SourceType cdnState = SourceType.CDN_NEED_GET; //cdn流的类型
    public StreamInfo(){

    }
    public StreamInfo(int id,String address){
        this.id = id;
        this.address= address;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StreamInfo that = (StreamInfo) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
