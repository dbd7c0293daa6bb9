/*
 * Mutable holder for one vehicle position sample; in the TSDB test it carries both AIV and ITK
 * card records.
 */
package com.jz.digital.dto;

/***
 * AIV和拖车定位信息
 */
public class AivDTO {
    private String machNo;
    private String curTime;
    /**
     * In the TSDB test this receives the stored record's vehicleState entry, so the name in the
     * stored JSON differs from the name in this DTO.
     */
    private String vehicleStatus;
    private String location;

    public String getMachNo() {
        return machNo;
    }

    public void setMachNo(String machNo) {
        this.machNo = machNo;
    }

    public String getCurTime() {
        return curTime;
    }

    public void setCurTime(String curTime) {
        this.curTime = curTime;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
