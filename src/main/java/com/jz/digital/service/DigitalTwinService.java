package com.jz.digital.service;

import com.jz.digital.dto.AivDTO;
import com.jz.digital.dto.AivLocusDTO;
import com.jz.digital.dto.CntrDTO;
import com.jz.digital.dto.EFenceDTO;
import com.jz.digital.dto.QuayCraneDTO;
import com.jz.digital.dto.QuayCraneTask;
import com.jz.digital.dto.QuayRTGDTO;
import com.jz.digital.dto.RTGTaskDTO;
import com.jz.digital.dto.VTaskDTO;
import com.jz.digital.dto.VesselDTO;
import com.jz.digital.dto.WorkerDTO;

import java.util.List;

/***
 * 数字孪生service层
 * 	岸桥定位信息
 * 	堆场机械定位信息
 * 	集卡定位信息
 * 	土建租户本部人员信息
 * 	电子围栏信息
 * 	靠泊船舶信息
 * 	箱区集装箱信息
 */
public interface DigitalTwinService {
    /***
     * 岸桥定位信息
     * @return List<QuayCraneDTO>
     * @exception Exception
     */
    List<QuayCraneDTO> getQuayCrane() throws Exception;

    /***
     * 堆场机械定位信息
     */
    List<QuayRTGDTO> getRTG() throws Exception;

    /***
     * 集卡定位信息
     */
    List<AivDTO> getAIV() throws Exception;

    /***
     * 拖车定位信息
     */
    List<AivDTO> getCard() throws Exception;

    /***
     * 土建租户本部人员信息
     */
    List<WorkerDTO> getWorker() throws Exception;

    /***
     * 电子围栏信息
     */
    List<EFenceDTO> getEFence() throws Exception;

    /***
     * 靠泊船舶信息
     */

    List<VesselDTO> getVessel() throws Exception;

    /***
     * 按箱区获取集装箱信息
     * @param Block
     */
    List<CntrDTO> getCNTR(String Block) throws Exception;

    /***
     * 岸桥当前任务
     * @param machNo
     */
    QuayCraneTask getQuayCraneTask(String machNo) throws Exception;

    /***
     * 堆场机当前任务
     * @param machNo
     */
    RTGTaskDTO getRTGTask(String machNo) throws Exception;

    /***
     * AIV当前任务
     * @param machNo
     */
    List<VTaskDTO> getVTask(String machNo) throws Exception;

    /***
     * 根据设备编号和时间戳获取任务id
     * @param machNo
     * @param timestamp
     */
    String getTaskID(String machNo,String timestamp) throws Exception;

    /***
     * 根据任务id，获取任务状态
     * @param tid
     */
    String getTaskStatus(String tid) throws Exception;

    /***
     * RTG播放数据
     */
    List<QuayRTGDTO> getRTGByTimeStamp(long timeStamp) throws Exception;

    /***
     * 岸桥播放数据
     */
    List<QuayCraneDTO> getQCByTimeStamp(long timeStamp) throws Exception;

    /***
     * 获取aiv轨迹
     */
    List<AivLocusDTO> getAIVLocus() throws Exception;

    /***
     * 获取拖车轨迹
     */
    List<AivLocusDTO> getCardLocus() throws Exception;
}
