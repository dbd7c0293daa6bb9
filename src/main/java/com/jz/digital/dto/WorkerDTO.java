/*
 * Mutable holder for one worker's number, name and location, all strings.
 */
package com.jz.digital.dto;

/***
 * 土建租户本部人员信息
 */
public class WorkerDTO {
    private String workerNo;
    private String workerName;
    /**
     * A single unparsed string; nothing here splits or checks it.
     */
    private String location;

    public String getWorkerNo() {
        return workerNo;
    }

    public void setWorkerNo(String workerNo) {
        this.workerNo = workerNo;
    }

    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
