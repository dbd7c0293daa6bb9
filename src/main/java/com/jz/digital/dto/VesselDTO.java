/*
 * Mutable holder for one berthed vessel, with its number, name and berth as strings.
 */
package com.jz.digital.dto;

/***
 * 靠泊船舶信息
 */
public class VesselDTO {
    private String vesselNo;
    private String vesselName;
    /**
     * Plain text, such as "B2" in the port API test.
     */
    private String berthNo;

    public String getVesselNo() {
        return vesselNo;
    }

    public void setVesselNo(String vesselNo) {
        this.vesselNo = vesselNo;
    }

    public String getVesselName() {
        return vesselName;
    }

    public void setVesselName(String vesselName) {
        this.vesselName = vesselName;
    }

    public String getBerthNo() {
        return berthNo;
    }

    public void setBerthNo(String berthNo) {
        this.berthNo = berthNo;
    }
}
