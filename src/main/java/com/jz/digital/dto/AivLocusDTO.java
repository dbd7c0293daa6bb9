/*
 * Pairs a machine number with its list of position samples; in the TSDB test that list runs oldest
 * sample first.
 */
package com.jz.digital.dto;

import java.util.List;

/***
 * AIV和拖车轨迹
 */
public class AivLocusDTO {
    private String machNo;
    private List<AivDTO> aivDTOS;

    public String getMachNo() {
        return machNo;
    }

    public void setMachNo(String machNo) {
        this.machNo = machNo;
    }

    public List<AivDTO> getAivDTOS() {
        return aivDTOS;
    }

    public void setAivDTOS(List<AivDTO> aivDTOS) {
        this.aivDTOS = aivDTOS;
    }
}
