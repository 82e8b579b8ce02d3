/*
 * Holds one song. Every field has a setter but only songId has a getter, so name, singer and price
 * can be written through this class but not read back.
 */
package com.galmeto.meshow.room.struct;

/**
 * 点歌列表中的一首歌
 */
public class SongInfo {
    private String songId;
    private String songName;
    private String singer;
    private long price;

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setPrice(long price) {
        this.price = price;
    }
}
