/*
 * Plain holder of four strings and an int type, with no methods and no validation.
 */
package com.galmeto.meshow.room.struct;

/**
 * 房间活动banner的一项：图片、链接、标题和类型
 * type 0 点击展开或收起内嵌网页，1 打开链接页，2 把链接作为文字交给房间
 */
public class ErrorInfo {
    public String picUrl;
    public String linkUrl;
    public String title;
    public String description;
    public int type;
}
