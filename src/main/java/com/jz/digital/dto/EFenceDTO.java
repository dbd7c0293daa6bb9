/*
 * Mutable holder for one electronic fence, with its number, name and coordinates.
 */
package com.jz.digital.dto;

/***
 * 电子围栏信息
 */
public class EFenceDTO {
    private String fenceNo;
    private String fenceName;
    /**
     * One string holds the whole coordinate list as received; nothing here splits or checks it.
     */
    private String coordinates;

    public String getFenceNo() {
        return fenceNo;
    }

    public void setFenceNo(String fenceNo) {
        this.fenceNo = fenceNo;
    }

    public String getFenceName() {
        return fenceName;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }
}
