/*
 * Holds one certificate record: an id string, an int type, a long status, and a start and an end
 * time, read and written through plain getters and setters.
 */
package com.galmeto.meshow.struct;

public class SignCertificateBean extends BaseMsgBean {

    private String certId;
    private int certType;
    /**
     * Status is a long, unlike the int certType, so its getter and setter take and return long.
     */
    private long status;
    /**
     * The two times are stored as given, with no check that start comes before end.
     */
    private long certStartTime;
    private long certEndTime;

    public int getCertType() {
        return certType;
    }

    public void setCertType(int certType) {
        this.certType = certType;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public long getCertStartTime() {
        return certStartTime;
    }

    public void setCertStartTime(long certStartTime) {
        this.certStartTime = certStartTime;
    }

    public long getCertEndTime() {
        return certEndTime;
    }

    public void setCertEndTime(long certEndTime) {
        this.certEndTime = certEndTime;
    }
}
