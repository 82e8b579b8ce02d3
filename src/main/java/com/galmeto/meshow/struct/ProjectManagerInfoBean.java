/*
 * Two public counts of projects, split by sale state, with no behavior.
 */
package com.galmeto.meshow.struct;

public class ProjectManagerInfoBean extends BaseMsgBean {

    /**销售中项目数*/
    public int sellingProjectNum;
    /**下架中项目数*/
    public int offShelvesProjectNum;
}
