/*
 * Mutable holder for one quay crane's latest or replayed state, with every value a string. In the
 * TSDB test its position and its coordinate come from two different kinds of stored record.
 */
package com.jz.digital.dto;

/***
 * 岸桥定位信息
 */
public class QuayCraneDTO {
    private String machNo;
    private String curTime;
    /**
     * In the TSDB test this is the SOP_MTROLLEYPOS value of the crane's newest TRAJECTORY record:
     * "20" written at now-100 wins over "10" written at now-500.
     */
    private String mTrolleyPos;
    private String speed1;
    private String speed2;
    private String speed3;
    private String lockstatus;
    /**
     * This comes from a QC_REAL_TIME record with its inner spaces dropped, so "12.3,  45.6"
     * becomes "12.3,45.6". The test expects null when the crane has no such record with pid 22.
     */
    private String qcCenterCoordinate;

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

    public String getmTrolleyPos() {
        return mTrolleyPos;
    }

    public void setmTrolleyPos(String mTrolleyPos) {
        this.mTrolleyPos = mTrolleyPos;
    }

    public String getSpeed1() {
        return speed1;
    }

    public void setSpeed1(String speed1) {
        this.speed1 = speed1;
    }

    public String getSpeed2() {
        return speed2;
    }

    public void setSpeed2(String speed2) {
        this.speed2 = speed2;
    }

    public String getSpeed3() {
        return speed3;
    }

    public void setSpeed3(String speed3) {
        this.speed3 = speed3;
    }

    public String getLockstatus() {
        return lockstatus;
    }

    public void setLockstatus(String lockstatus) {
        this.lockstatus = lockstatus;
    }

    public String getQcCenterCoordinate() {
        return qcCenterCoordinate;
    }

    public void setQcCenterCoordinate(String qcCenterCoordinate) {
        this.qcCenterCoordinate = qcCenterCoordinate;
    }
}
