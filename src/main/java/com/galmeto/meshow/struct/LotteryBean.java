/*
 * Holds a lottery listing: a shared path prefix and a list of draw entries, each with its own list
 * of product images. Both lists start empty rather than null, so a fresh object can be iterated at
 * once, but a setter can still replace either list with null. The nested types extend BaseMsgBean
 * like the outer one. No method does more than store or return a field.
 */
package com.galmeto.meshow.struct;

import java.util.ArrayList;
import java.util.List;

public class LotteryBean extends BaseMsgBean {

    /**
     * The prefix is stored once here, apart from the image paths inside each entry, and nothing in
     * this class joins the two.
     */
    private String pathPrefix;
    private List<ListBean> list = new ArrayList<>();

    public String getPathPrefix() {
        return pathPrefix;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it changes this object.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One image of a draw entry, held as a normal and a large path string.
     */
    public static class ProductImg extends BaseMsgBean {
        /**
         * productUrl : /upload/lottery/drawImg/1080711_205444_168_244_450337
         * getProductUrlBig : /upload/lottery/drawImg/1080711_205444_168_244_450337
         */

        private String productUrl;
        /**
         * The field really is named getProductUrlBig, which is why its accessors are
         * getGetProductUrlBig and setGetProductUrlBig.
         */
        private String getProductUrlBig;

        public String getProductUrl() {
            return productUrl;
        }

        public void setProductUrl(String productUrl) {
            this.productUrl = productUrl;
        }

        public String getGetProductUrlBig() {
            return getProductUrlBig;
        }

        public void setGetProductUrlBig(String getProductUrlBig) {
            this.getProductUrlBig = getProductUrlBig;
        }
    }

    /**
     * One draw entry. status, prizeCount and isGroup are int codes that no method here tests,
     * while drawId, startTime and drawingTime are longs.
     */
    public static class ListBean extends BaseMsgBean {
        /**
         * status : 0
         * drawName : 水吓水吓
         * prizeCount : 0
         * drawId : 8
         * startTime : 1531843200000
         * drawingTime : 1532361600000
         * productImg : [{"productUrl":"/upload/lottery/drawImg/1080711_205444_168_244_450337","getProductUrlBig":"/upload/lottery/drawImg/1080711_205444_168_244_450337"}]
         */

        private int status;
        private String drawName;
        private int prizeCount;
        private long drawId;
        private long startTime;
        private long drawingTime;
        private int isGroup;
        /**
         * Starts empty, so an entry with no images reads as zero images rather than null.
         */
        private List<ProductImg> productImg = new ArrayList<>();

        public List<ProductImg> getProductImg() {
            return productImg;
        }

        public void setProductImg(List<ProductImg> productImg) {
            this.productImg = productImg;
        }

        public String getDrawName() {
            return drawName;
        }

        public void setDrawName(String drawName) {
            this.drawName = drawName;
        }

        public long getDrawId() {
            return drawId;
        }

        public void setDrawId(long drawId) {
            this.drawId = drawId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPrizeCount() {
            return prizeCount;
        }

        public void setPrizeCount(int prizeCount) {
            this.prizeCount = prizeCount;
        }

        public long getDrawingTime() {
            return drawingTime;
        }

        public void setDrawingTime(long drawingTime) {
            this.drawingTime = drawingTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public int getIsGroup() {
            return isGroup;
        }

        public void setIsGroup(int isGroup) {
            this.isGroup = isGroup;
        }
    }
}
