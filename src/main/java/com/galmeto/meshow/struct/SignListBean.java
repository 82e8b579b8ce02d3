/*
 * Holds a page of contracts: a count and a list of contract entries, each kept through plain
 * getters and setters. The count is stored on its own and is never taken from the list size, so
 * the two can differ. The list starts empty, not null.
 */
package com.galmeto.meshow.struct;

import java.util.ArrayList;
import java.util.List;

public class SignListBean extends BaseMsgBean {

    private int count;
    private List<ContractListBean> contractList = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the live list, so a caller that edits it changes this object.
     */
    public List<ContractListBean> getContractList() {
        return contractList;
    }

    public void setContractList(List<ContractListBean> contractList) {
        this.contractList = contractList;
    }

    /**
     * One contract: a name, a family name, a number, a check URL and an int sign status, all
     * stored with no checks.
     */
    public static class ContractListBean extends BaseMsgBean {

        private String contractName;
        private String familyName;
        private String contractNo;
        private String checkUrl;
        private int signStatus;

        public String getContractName() {
            return contractName;
        }

        public void setContractName(String contractName) {
            this.contractName = contractName;
        }

        public String getFamilyName() {
            return familyName;
        }

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public String getContractNo() {
            return contractNo;
        }

        public void setContractNo(String contractNo) {
            this.contractNo = contractNo;
        }

        public String getCheckUrl() {
            return checkUrl;
        }

        public void setCheckUrl(String checkUrl) {
            this.checkUrl = checkUrl;
        }

        public int getSignStatus() {
            return signStatus;
        }

        public void setSignStatus(int signStatus) {
            this.signStatus = signStatus;
        }
    }
}
