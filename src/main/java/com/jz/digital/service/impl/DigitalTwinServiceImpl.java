/*
 * Answers the digital-twin queries from two back ends: machine and vehicle positions come from
 * time-series datapoints fetched through the client that TsdbClientConfig provides, and personnel,
 * fences, vessels, containers and task data come from HTTP GET calls to DomainUrl addresses. Crane
 * and yard-machine positions take two passes: the last two seconds of TRAJECTORY points are
 * reduced to the newest per machine, then each machine gets one more query for its center
 * coordinate. AIV and ITK vehicles share one helper for live positions and one for tracks, each
 * keyed by metric name. Every HTTP method goes through one helper that adds an access token, then
 * unpacks a resultCode/resultData/resultMsg JSON envelope.
 */
package com.jz.digital.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.baidubce.services.tsdb.model.Filters;
import com.baidubce.services.tsdb.model.Group;
import com.baidubce.services.tsdb.model.Query;
import com.baidubce.services.tsdb.model.QueryDatapointsResponse;
import com.baidubce.services.tsdb.model.Result;
import com.baidubce.services.tsdb.model.TagFilter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jz.digital.common.DomainUrl;
import com.jz.digital.config.TsdbClientConfig;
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
import com.jz.digital.service.DigitalTwinService;
import com.jz.digital.service.TokenService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/***
 * 实现数字孪生service层
 */
@Service
public class DigitalTwinServiceImpl implements DigitalTwinService {
    /***
     * 相对起始时间(2秒前)
      */
    private static final String relativeStart = "2 seconds ago";

    /***
     * 岸桥和堆场起始时间(2秒)，单位：毫秒
     */
    private static final long absoluteStart = 2000L;

    /***
     * aiv和拖车实时数据时间偏移量
     */
    private static final long aivAndCardAbsoluteStart = 2000L;

    /***
     * 调取token service
     */
    private TokenService tokenService = new TokenServiceImpl();

    /***
     * 岸桥定位
     * @return List<QuayCraneDTO>
     * @exception Exception
     */
    @Override
    public List<QuayCraneDTO> getQuayCrane() throws Exception {
        // The clock is read once so the trajectory query and every per-machine coordinate query
        // share one window start; at 10,000 ms the window begins at 8,000 ms.
        long sysCurrentTime = System.currentTimeMillis();

        List<QuayCraneDTO> allDtos = Lists.newArrayList();
        List<QuayCraneDTO> resultDtos = Lists.newArrayList();
        // Both variables are reused: first for the single trajectory query, then for each
        // per-machine coordinate query.
        List<Query> queryList = null;
        QueryDatapointsResponse response = null;

        /**
         * 查询岸桥定位数据
         */
        queryList = Arrays.asList(new Query().withMetric("TRAJECTORY").withField("business_data").withTags(Arrays.asList("machNo")).withFilters(new Filters().withAbsoluteStart(sysCurrentTime - absoluteStart).addTagFilter(new TagFilter().withTag("pid").addIn("12")).addTagFilter(new TagFilter().withTag("machType").addIn("QC"))));
        response = TsdbClientConfig.getTsdbClient().queryDatapoints(queryList);
        // A response holds results, each result holds groups, and each group holds timestamped
        // values, so all three levels are walked to reach every point.
        for (Result result : response.getResults()) {
            for (Group group : result.getGroups()) {
                for (Group.TimeAndValue timeAndValue : group.getTimeAndValueList()) {
                    // Value 0 is the business_data JSON, and value 1 is the machNo tag that the
                    // query asked for through withTags.
                    JSONObject dtoJson = JSONObject.parseObject(timeAndValue.getStringValue(0));
                    QuayCraneDTO dto = new QuayCraneDTO();
                    dto.setMachNo(timeAndValue.getStringValue(1));
                    // curTime is later parsed with Long.valueOf to order points, so SOP_CREATEDT
                    // must hold a numeric string.
                    dto.setCurTime(dtoJson.getString("SOP_CREATEDT"));
                    dto.setmTrolleyPos(dtoJson.getString("SOP_MTROLLEYPOS"));
                    dto.setSpeed2(dtoJson.getString("SOP_MTROLLEYSPEED"));
                    dto.setSpeed3(dtoJson.getString("SOP_MHOISTSPEED"));
                    dto.setLockstatus(dtoJson.getString("SOP_MHSPREADERLOCKSEA"));
                    allDtos.add(dto);
                }
            }
        }

        /**
         * 岸桥定位有重复数据，保留时间最新的数据
         */
        Map<String, List<QuayCraneDTO>> dtoMap = allDtos.stream().sorted((o1, o2) -> Long.valueOf(o2.getCurTime()).compareTo(Long.valueOf(o1.getCurTime()))).collect(Collectors.groupingBy(QuayCraneDTO::getMachNo));
        // The stream was sorted newest first before grouping, and groupingBy keeps that order
        // inside each list, so get(0) is the newest point; curTimes 100 and 150 for one crane keep
        // the 150 record. The order of machines in the result follows the map and is not sorted.
        for (Map.Entry<String, List<QuayCraneDTO>> entry : dtoMap.entrySet()) {
            resultDtos.add(entry.getValue().get(0));
        }

        /**
         * 为定位数据添加岸桥中心坐标
         */
        TreeMap<Long, String> sortMap = Maps.newTreeMap((o1, o2) -> o2.compareTo(o1));
        // The reverse comparator makes firstKey the largest timestamp. The map is shared by all
        // loop passes and is emptied at the end of each one.
        for (QuayCraneDTO resultDto : resultDtos) {
            // One query per crane: the same two-second window, filtered to this crane's machNo.
            queryList = Arrays.asList(new Query().withMetric("QC_REAL_TIME").withField("business_data").withFilters(new Filters().withAbsoluteStart(sysCurrentTime - absoluteStart).addTagFilter(new TagFilter().withTag("pid").addIn("22")).addTagFilter(new TagFilter().withTag("machNo").addIn(resultDto.getMachNo()))));
            response = TsdbClientConfig.getTsdbClient().queryDatapoints(queryList);
            for (Result result : response.getResults()) {
                for (Group group : result.getGroups()) {
                    for (Group.TimeAndValue timeAndValue : group.getTimeAndValueList()) {
                        // Points are keyed by time, so two points with the same timestamp keep
                        // only the one read last.
                        sortMap.put(timeAndValue.getTime(), JSONObject.parseObject(timeAndValue.getStringValue()).getString("qcCenterCoordinate"));
                    }
                }
            }
            // If the coordinate query returned nothing, qcCenterCoordinate is left unset on this
            // record.
            if (CollUtil.isNotEmpty(sortMap)) {
                // The newest coordinate is taken and every run of spaces is removed, so "12.5,
                // 30.1" becomes "12.5,30.1".
                resultDto.setQcCenterCoordinate(sortMap.get(sortMap.firstKey()).replaceAll(" +", ""));
            }
            // Clearing prevents the next crane from picking up this crane's coordinates.
            sortMap.clear();
        }
        // Only cranes that had trajectory points in the window appear, one record each.
        return resultDtos;
    }

    /***
     * 堆场机械定位信息
     */
    @Override
    public List<QuayRTGDTO> getRTG() throws Exception {
        // As with cranes, one clock reading fixes the window start for both query passes.
        long sysCurrentTime = System.currentTimeMillis();

        List<QuayRTGDTO> allDtos = Lists.newArrayList();
        List<QuayRTGDTO> resultDtos = Lists.newArrayList();
        List<Query> queryList = null;
        QueryDatapointsResponse response = null;

        /**
         * 查询堆场机定位数据
         */
        queryList = Arrays.asList(new Query().withMetric("TRAJECTORY").withField("business_data").withTags(Arrays.asList("machNo")).withFilters(new Filters().withAbsoluteStart(sysCurrentTime - absoluteStart).addTagFilter(new TagFilter().withTag("pid").addIn("12")).addTagFilter(new TagFilter().withTag("machType").addIn("RTG"))));
        // The trajectory query differs from the crane version only in the machType filter, RTG
        // instead of QC.
        response = TsdbClientConfig.getTsdbClient().queryDatapoints(queryList);
        for (Result result : response.getResults()) {
            for (Group group : result.getGroups()) {
                for (Group.TimeAndValue timeAndValue : group.getTimeAndValueList()) {
                    JSONObject dtoJson = JSONObject.parseObject(timeAndValue.getStringValue(0));
                    QuayRTGDTO dto = new QuayRTGDTO();
                    dto.setMachNo(timeAndValue.getStringValue(1));
                    dto.setCurTime(dtoJson.getString("SOP_CREATEDT"));
                    dto.setmTrolleyPos(dtoJson.getString("SOP_MTROLLEYPOS"));
                    dto.setSpeed2(dtoJson.getString("SOP_MTROLLEYSPEED"));
                    dto.setSpeed3(dtoJson.getString("SOP_MHOISTSPEED"));
                    dto.setLockstatus(dtoJson.getString("SOP_MHSPREADERLOCKSEA"));
                    allDtos.add(dto);
                }
            }
        }

        /**
         * 堆场机定位如果有重复数据，保留时间最新的数据
         */
        Map<String, List<QuayRTGDTO>> dtoMap = allDtos.stream().sorted((o1, o2) -> Long.valueOf(o2.getCurTime()).compareTo(Long.valueOf(o1.getCurTime()))).collect(Collectors.groupingBy(QuayRTGDTO::getMachNo));
        // The list was sorted by curTime descending before grouping, so the first entry of each
        // machine's list is its newest point.
        for (Map.Entry<String, List<QuayRTGDTO>> entry : dtoMap.entrySet()) {
            resultDtos.add(entry.getValue().get(0));
        }

        /**
         * 为定位数据添加堆场机中心坐标
         */
        TreeMap<Long, String> sortMap = Maps.newTreeMap((o1, o2) -> o2.compareTo(o1));
        // The reversed TreeMap puts the newest timestamp first and is cleared after each machine.
        for (QuayRTGDTO resultDto : resultDtos) {
            // Coordinates for yard machines come from the RTG_STATE metric under a different pid,
            // one query per machine.
            queryList = Arrays.asList(new Query().withMetric("RTG_STATE").withField("business_data").withFilters(new Filters().withAbsoluteStart(sysCurrentTime - absoluteStart).addTagFilter(new TagFilter().withTag("pid").addIn("215")).addTagFilter(new TagFilter().withTag("machNo").addIn(resultDto.getMachNo()))));
            response = TsdbClientConfig.getTsdbClient().queryDatapoints(queryList);
            for (Result result : response.getResults()) {
                for (Group group : result.getGroups()) {
                    for (Group.TimeAndValue timeAndValue : group.getTimeAndValueList()) {
                        sortMap.put(timeAndValue.getTime(),
                                JSONObject.parseObject(timeAndValue.getStringValue()).getString("rtgCenterCoordinate"));
                    }
                }
            }
            // With no state points in the window, rtgLocation stays unset.
            if (CollUtil.isNotEmpty(sortMap)) {
                // The newest rtgCenterCoordinate is kept, with all spaces stripped.
                resultDto.setRtgLocation(sortMap.get(sortMap.firstKey()).replaceAll(" +", ""));
            }
            // Emptying the map keeps one machine's coordinates from leaking into the next.
            sortMap.clear();
        }
        // One record for each yard machine that had trajectory points within the window.
        return resultDtos;
    }

    /***
     * 集卡定位信息
     */
    @Override
    public List<AivDTO> getAIV() throws Exception {
        // The metric name passed in picks the AIV series.
        return getCardAndAivCommonMethod("AIV");
    }

    /***
     * 拖车定位信息
     */
    @Override
    public List<AivDTO> getCard() throws Exception {
        // The same helper, run against the ITK series.
        return getCardAndAivCommonMethod("ITK");
    }

    /***
     * 获取aiv和拖车实时数据
     * @param metric metric表数据：AIV或ITK
     * @return List<AivDTO>
     */
    public List<AivDTO> getCardAndAivCommonMethod(String metric) throws Exception {
        // Returns the newest record of each vehicle seen in the last two seconds of the given
        // metric.
        List<Query> cardQueryList = null;

        /**
         * 查询时加了时间区间
         */
        long sysTime = System.currentTimeMillis();
        if (metric.equals("AIV")) {
            // The window has both ends: [sysTime - 2000, sysTime] in milliseconds, for example
            // 8,000 to 10,000 when the clock reads 10,000.
            cardQueryList = Arrays.asList(new Query().withMetric(metric).withField("business_data").withFilters(new Filters().withAbsoluteStart(sysTime-aivAndCardAbsoluteStart).withAbsoluteEnd(sysTime).addTagFilter(new TagFilter().withTag("pid").addIn("610"))));
        } else {
            cardQueryList = Arrays.asList(new Query().withMetric(metric).withField("business_data").withFilters(new Filters().withAbsoluteStart(sysTime-aivAndCardAbsoluteStart).withAbsoluteEnd(sysTime).addTagFilter(new TagFilter().withTag("pid").addIn("610"))));
        }
        // All matching points arrive in one request; no per-vehicle follow-up query is made here.
        QueryDatapointsResponse response = TsdbClientConfig.getTsdbClient().queryDatapoints(cardQueryList);
        List<AivDTO> allAivDtos = Lists.newArrayList();
        List<AivDTO> resultList = Lists.newArrayList();
        for (Result result:response.getResults()) {
            for (Group group:result.getGroups()){
                for (Group.TimeAndValue timeAndValue:group.getTimeAndValueList()){
                    // The whole JSON payload is bound onto AivDTO, and vehicleStatus is then
                    // filled from the vehicleState key, which binding by name alone would not map.
                    AivDTO aivDTO = JSONObject.parseObject(timeAndValue.getStringValue(),AivDTO.class);
                    aivDTO.setVehicleStatus(JSONObject.parseObject(timeAndValue.getStringValue()).getString("vehicleState"));
                    // Records whose curTime is the string "0" are dropped; every kept curTime must
                    // parse as a long for the sort below.
                    if (!"0".equals(aivDTO.getCurTime())){
                        allAivDtos.add(aivDTO);
                    }
                }
            }
        }

        /**
         * 按设备编号分组，保留时间最新的数据
         */
        Map<String, List<AivDTO>> group = allAivDtos.stream().collect(Collectors.groupingBy(o -> o.getMachNo()));
        // Grouping happens first and sorting after, inside each group: each list is sorted newest
        // first in place and its first element is kept, so times 300, 500 and 400 leave the 500
        // record.
        for (Map.Entry<String, List<AivDTO>> entry : group.entrySet()) {
            List<AivDTO> value = entry.getValue();
            value.sort((o1, o2) -> Long.valueOf(o2.getCurTime()).compareTo(Long.valueOf(o1.getCurTime())));
            resultList.add(value.get(0));
        }
        // One record per vehicle; vehicles with no non-zero timestamp in the window are absent.
        return resultList;
    }

    /***
     * 土建租户本部人员信息
     */
    @Override
    public List<WorkerDTO> getWorker() throws Exception {
        List<WorkerDTO> workerDTOS = Lists.newArrayList();
        // No query parameters are sent, so null is passed and the helper attaches none.
        String result = httpGetRequestCommonMethod(DomainUrl.getWorkerUrl,null);
        JSONObject resultJson = JSONObject.parseObject(result);
        // Success is the string "200" in resultCode; resultData is then read as an array of
        // workers.
        if("200".equals(resultJson.getString("resultCode"))){
            workerDTOS = resultJson.getJSONArray("resultData").toJavaList(WorkerDTO.class);
            return workerDTOS;
        }else{
            // Any other code is turned into an unchecked exception carrying the server's
            // resultMsg.
            throw new RuntimeException(resultJson.getString("resultMsg"));
        }
    }

    /***
     * 电子围栏信息
     */
    @Override
    public List<EFenceDTO> getEFence() throws Exception {
        List<EFenceDTO> eFenceDTOS = Lists.newArrayList();
        // Same envelope handling as the worker list, with resultData bound to EFenceDTO.
        String result = httpGetRequestCommonMethod(DomainUrl.getEFenceUrl,null);
        JSONObject resultJson = JSONObject.parseObject(result);
        if("200".equals(resultJson.getString("resultCode"))){
            eFenceDTOS = resultJson.getJSONArray("resultData").toJavaList(EFenceDTO.class);
            return eFenceDTOS;
        }else{
            throw new RuntimeException(resultJson.getString("resultMsg"));
        }
    }

    /***
     * 靠泊船舶信息
     */
    @Override
    public List<VesselDTO> getVessel() throws Exception {
        List<VesselDTO> vesselDTOList = Lists.newArrayList();
        // Same envelope handling, with resultData bound to VesselDTO.
        String result = httpGetRequestCommonMethod(DomainUrl.getVESSEL,null);
        JSONObject resultJson = JSONObject.parseObject(result);
        if("200".equals(resultJson.getString("resultCode"))){
            vesselDTOList = resultJson.getJSONArray("resultData").toJavaList(VesselDTO.class);
            return vesselDTOList;
        }else{
            throw new RuntimeException(resultJson.getString("resultMsg"));
        }
    }

    /***
     * 按箱区获取集装箱信息
     */
    @Override
    public List<CntrDTO> getCNTR(String Block) throws Exception {
        List<CntrDTO> cntrDTOList = Lists.newArrayList();
        Map<String,Object> paramMap = new HashMap<>();
        // The parameter is sent under the key "Block", with a capital B.
        paramMap.put("Block",Block);
        String result = httpGetRequestCommonMethod(DomainUrl.getCNTRUrl,paramMap);
        JSONObject resultJson = JSONObject.parseObject(result);
        if("200".equals(resultJson.getString("resultCode"))){
            cntrDTOList = resultJson.getJSONArray("resultData").toJavaList(CntrDTO.class);
            return cntrDTOList;
        }else{
            throw new RuntimeException(resultJson.getString("resultMsg"));
        }
    }

    /***
     * 岸桥当前任务
     * @param machNo
     * @throws Exception
     */
    @Override
    public QuayCraneTask getQuayCraneTask(String machNo) throws Exception {
        QuayCraneTask quayCraneTask = null;
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("machNo",machNo);
        // machNo is the only parameter sent to the crane task address.
        String result = httpGetRequestCommonMethod(DomainUrl.getQuayCraneTaskUrl,paramMap);
        JSONObject resultJson = JSONObject.parseObject(result);
        if("200".equals(resultJson.getString("resultCode"))){
            JSONObject resultData = resultJson.getJSONObject("resultData");
            // A success response with no resultData object yields null rather than an empty task.
            if(resultData != null){
                quayCraneTask = resultData.toJavaObject(QuayCraneTask.class);
            }
            // Callers must handle null here, meaning the crane has no current task.
            return quayCraneTask;
        }else{
            throw new RuntimeException(resultJson.getString("resultMsg"));
        }
    }

    /***
     * 堆场机当前任务
     * @param machNo
     * @throws Exception
     */
    @Override
    public RTGTaskDTO getRTGTask(String machNo) throws Exception {
        RTGTaskDTO rTGTaskDTO = null;
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("machNo",machNo);
        // Same request shape as the crane task, sent to the yard-machine task address.
        String result = httpGetRequestCommonMethod(DomainUrl.getRTGTaskUrl,paramMap);
        JSONObject resultJson = JSONObject.parseObject(result);
        if("200".equals(resultJson.getString("resultCode"))){
            JSONObject resultData = resultJson.getJSONObject("resultData");
            // A missing resultData object leaves the result null.
            if(resultData != null){
                rTGTaskDTO = resultData.toJavaObject(RTGTaskDTO.class);
            }
            return rTGTaskDTO;
        }else{
            throw new RuntimeException(resultJson.getString("resultMsg"));
        }
    }

    /***
     * AIV当前任务
     * @param machNo
     * @throws Exception
     */
    @Override
    public List<VTaskDTO> getVTask(String machNo) throws Exception {
        List<VTaskDTO> vTaskDTOList = Lists.newArrayList();
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("machNo",machNo);
        // Unlike the crane and yard task calls, resultData is read as an array, so a vehicle can
        // have several tasks.
        String result = httpGetRequestCommonMethod(DomainUrl.getVTaskUrl,paramMap);
        JSONObject resultJson = JSONObject.parseObject(result);
        if("200".equals(resultJson.getString("resultCode"))){
            vTaskDTOList = resultJson.getJSONArray("resultData").toJavaList(VTaskDTO.class);
            return vTaskDTOList;
        }else{
            throw new RuntimeException(resultJson.getString("resultMsg"));
        }
    }

    /***
     * 根据设备编号和时间戳获取任务id
     * @param machNo
     * @param timestamp
     * @throws Exception
     */
    @Override
    public String getTaskID(String machNo,String timestamp) throws Exception {
        // "-100" is what the caller receives when the call succeeds but gives no task id.
        String taskIdResult = "-100";
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("machNo",machNo);
        paramMap.put("timestamp",timestamp);
        String result = httpGetRequestCommonMethod(DomainUrl.getTaskIDUrl,paramMap);
        JSONObject resultJson = JSONObject.parseObject(result);
        if("200".equals(resultJson.getString("resultCode"))){
            // isNotBlank treats null, empty and whitespace-only resultData alike, so all three
            // fall back to "-100".
            if(StrUtil.isNotBlank(resultJson.getString("resultData"))){
                taskIdResult = resultJson.getString("resultData");
            }
            return taskIdResult;
        }else{
            throw new RuntimeException(resultJson.getString("resultMsg"));
        }
    }

    /***
     * 根据任务id，获取任务状态
     * @param tid
     * @throws Exception
     */
    @Override
    public String getTaskStatus(String tid) throws Exception {
        String taskStatusResult = "-100";
        Map<String,Object> paramMap = new HashMap<>();
        // The task id is sent under the upper-case key "TID".
        paramMap.put("TID",tid);
        String result = httpGetRequestCommonMethod(DomainUrl.getTaskStatusUrl,paramMap);
        JSONObject resultJson = JSONObject.parseObject(result);
        if("200".equals(resultJson.getString("resultCode"))){
            // A blank status in a successful response keeps the "-100" default.
            if(StrUtil.isNotBlank(resultJson.getString("resultData"))){
                taskStatusResult = resultJson.getString("resultData");
            }
            return taskStatusResult;
        }else{
            throw new RuntimeException(resultJson.getString("resultMsg"));
        }
    }

    /***
     * RTG播放数据
     */
    @Override
    public List<QuayRTGDTO> getRTGByTimeStamp(long timeStamp) throws Exception {
        List<QuayRTGDTO> resultDtos = Lists.newArrayList();
        // Playback queries one fixed machine, "H243", over a relative two-second window, so only
        // points within those two seconds can match.
        List<Query> queryList = Arrays.asList(new Query().withMetric("RTG_STATE").withField("business_data").withFilters(new Filters().withRelativeStart(relativeStart).addTagFilter(new TagFilter().withTag("pid").addIn("215")).addTagFilter(new TagFilter().withTag("machNo").addIn("H243"))));
        QueryDatapointsResponse response = TsdbClientConfig.getTsdbClient().queryDatapoints(queryList);
        for (Result result : response.getResults()) {
            for (Group group : result.getGroups()) {
                for (Group.TimeAndValue timeAndValue : group.getTimeAndValueList()) {
                    long time = timeAndValue.getTime();
                    JSONObject dataJson = JSONObject.parseObject(timeAndValue.getStringValue());
                    // Only a point whose time exactly equals the requested timestamp is kept;
                    // asking for 1000 when the stored point is at 1001 returns an empty list.
                    if(timeStamp == time){
                        QuayRTGDTO quayRTGDTO = new QuayRTGDTO();
                        quayRTGDTO.setMachNo("H243");
                        quayRTGDTO.setRtgLocation(dataJson.getString("rtgCenterCoordinate"));
                        quayRTGDTO.setCurTime(String.valueOf(time));
                        // speed1 is always set to "1" for playback records.
                        quayRTGDTO.setSpeed1("1");
                        resultDtos.add(quayRTGDTO);
                    }
                }
            }
        }
        return resultDtos;
    }

    /***
     * 岸桥播放数据
     */
    @Override
    public List<QuayCraneDTO> getQCByTimeStamp(long timeStamp) throws Exception {
        List<QuayCraneDTO> resultDtos = Lists.newArrayList();
        // Crane playback searches one day back for one fixed machine, "H100".
        List<Query> queryList = Arrays.asList(new Query().withMetric("QC_REAL_TIME").withField("business_data").withFilters(new Filters().withRelativeStart("1 days ago").addTagFilter(new TagFilter().withTag("pid").addIn("22")).addTagFilter(new TagFilter().withTag("machNo").addIn("H100"))));
        QueryDatapointsResponse response = TsdbClientConfig.getTsdbClient().queryDatapoints(queryList);
        for (Result result : response.getResults()) {
            for (Group group : result.getGroups()) {
                for (Group.TimeAndValue timeAndValue : group.getTimeAndValueList()) {
                    long time = timeAndValue.getTime();
                    JSONObject dataJson = JSONObject.parseObject(timeAndValue.getStringValue());
                    // An exact millisecond match is required, so the list is usually empty or
                    // holds one record per matching point.
                    if(timeStamp == time){
                        QuayCraneDTO quayCraneDTO = new QuayCraneDTO();
                        quayCraneDTO.setMachNo("H100");
                        quayCraneDTO.setQcCenterCoordinate(dataJson.getString("qcCenterCoordinate"));
                        quayCraneDTO.setCurTime(String.valueOf(time));
                        // As in yard-machine playback, speed1 is fixed at "1".
                        quayCraneDTO.setSpeed1("1");
                        resultDtos.add(quayCraneDTO);
                    }
                }
            }
        }
        return resultDtos;
    }

    /***
     * 获取aiv轨迹
     */
    @Override
    public List<AivLocusDTO> getAIVLocus() throws Exception {
        // Builds AIV tracks through the shared track helper.
        return getCardAndAivCommonLocusMethod("AIV");
    }

    /***
     * 获取拖车轨迹
     */
    @Override
    public List<AivLocusDTO> getCardLocus() throws Exception {
        // Builds ITK tracks through the same helper.
        return getCardAndAivCommonLocusMethod("ITK");
    }
    /***
     * 获取aiv和拖车轨迹
     * @param metric metric表数据：AIV或ITK
     * @return List<AivLocusDTO>
     */
    public List<AivLocusDTO> getCardAndAivCommonLocusMethod(String metric) throws Exception {
        // Returns one track per vehicle, each a time-ordered list of its points from the last two
        // seconds.
        List<AivLocusDTO> aivLocusDTOS = Lists.newArrayList();
        // Unlike the real-time query, this window has no end.
        List<Query> queryList = Arrays.asList(new Query().withMetric(metric).withField("business_data").withFilters(new Filters().withAbsoluteStart(System.currentTimeMillis() - aivAndCardAbsoluteStart).addTagFilter(new TagFilter().withTag("pid").addIn("610"))));
        // All matching points come back in one request.
        QueryDatapointsResponse response = TsdbClientConfig.getTsdbClient().queryDatapoints(queryList);
        List<AivDTO> allAivDtos = Lists.newArrayList();
        for (Result result:response.getResults()) {
            for (Group group:result.getGroups()){
                for (Group.TimeAndValue timeAndValue:group.getTimeAndValueList()){
                    // Each point is bound to AivDTO with vehicleStatus taken from vehicleState;
                    // unlike the live method, the "0" filter is applied later, in the stream.
                    AivDTO aivDTO = JSONObject.parseObject(timeAndValue.getStringValue(),AivDTO.class);
                    aivDTO.setVehicleStatus(JSONObject.parseObject(timeAndValue.getStringValue()).getString("vehicleState"));
                    allAivDtos.add(aivDTO);
                }
            }
        }
        /***
         * 按设备编号分组，按时间升序组成轨迹
         */
        Map<String, List<AivDTO>> aivDtoMap = allAivDtos.stream().filter(aivDTO -> !aivDTO.getCurTime().equals("0")).sorted((o1, o2) -> Long.valueOf(o1.getCurTime()).compareTo(Long.valueOf(o2.getCurTime()))).collect(Collectors.groupingBy(AivDTO::getMachNo));
        // Records with curTime "0" are dropped, so curTime must be non-null here. The rest are
        // sorted oldest first before grouping, so each vehicle's list runs in time order; times
        // 500, 300 and 400 become 300, 400, 500.
        for (Map.Entry<String, List<AivDTO>> entry : aivDtoMap.entrySet()) {
            AivLocusDTO aivLocusDTO = new AivLocusDTO();
            aivLocusDTO.setMachNo(entry.getKey());
            // The grouped list itself becomes the track.
            aivLocusDTO.setAivDTOS(entry.getValue());
            aivLocusDTOS.add(aivLocusDTO);
        }
        // One track per vehicle; the order of vehicles follows the grouping map.
        return aivLocusDTOS;
    }

    /***
     * http请求公共方法
     * @param url
     * @param paramMap
     */
    private String httpGetRequestCommonMethod(String url,Map<String,Object> paramMap){
        // A token is fetched on every call, before the request is built.
        String accessToken = tokenService.getAccessToken();
        HttpRequest request = HttpRequest.get(url).header("Authorization",accessToken);
        // Parameters are attached only when the map is non-null and has entries, so callers with
        // nothing to send pass null.
        if(CollUtil.isNotEmpty(paramMap)){
            request.form(paramMap);
        }
        // The raw response body is returned; each caller parses it and checks resultCode itself.
        return request.execute().body();
    }
}
