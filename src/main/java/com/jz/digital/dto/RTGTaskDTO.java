/*
 * Mutable holder for a yard crane's current task, with task id, machine, container and status as
 * strings. The port API test expects status WAITING for machine H243 and null for a machine
 * without a task.
 */
package com.jz.digital.dto;

/***
 * 堆场机当前任务
 */
public class RTGTaskDTO {
    private String tid;
    private String machNo;
    private String cntrNo;
    private String status;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getMachNo() {
        return machNo;
    }

    public void setMachNo(String machNo) {
        this.machNo = machNo;
    }

    public String getCntrNo() {
        return cntrNo;
    }

    public void setCntrNo(String cntrNo) {
        this.cntrNo = cntrNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
