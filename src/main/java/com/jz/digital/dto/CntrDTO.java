/*
 * Mutable holder for one container number and its yard slot, given as block, bay, row and tier.
 */
package com.jz.digital.dto;

/***
 * 集装箱信息
 */
public class CntrDTO {
    private String cntrNo;
    private String block;
    private String bay;
    /**
     * The slot parts are text, so leading zeros survive: the port API test expects row "02" for
     * the first container of block A01.
     */
    private String row;
    private String tier;

    public String getCntrNo() {
        return cntrNo;
    }

    public void setCntrNo(String cntrNo) {
        this.cntrNo = cntrNo;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getBay() {
        return bay;
    }

    public void setBay(String bay) {
        this.bay = bay;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }
}
