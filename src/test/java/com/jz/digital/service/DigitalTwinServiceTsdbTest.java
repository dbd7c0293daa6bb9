/*
 * Writes datapoints through the shared TsdbClient into TsdbStub on port 8086, the client's default
 * endpoint, then reads them back through DigitalTwinService. The tests check which record wins for
 * each machine: the newest TRAJECTORY position of a crane, coordinates taken only from certain
 * pids, and the latest AIV or ITK sample. They also check that tracks come back in time order and
 * that playback matches the exact time. The stub and every point written to it live for the whole
 * class, so the tests use distinct machine numbers and times relative to the current clock.
 */
package com.jz.digital.service;

import com.alibaba.fastjson.JSONObject;
import com.baidubce.services.tsdb.model.Datapoint;
import com.jz.digital.config.TsdbClientConfig;
import com.jz.digital.dto.AivDTO;
import com.jz.digital.dto.AivLocusDTO;
import com.jz.digital.dto.QuayCraneDTO;
import com.jz.digital.dto.QuayRTGDTO;
import com.jz.digital.stub.TsdbStub;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/***
 * 读时序数据库的各项功能，经TSDB替身(默认地址)测试
 */
class DigitalTwinServiceTsdbTest {
    private static HttpServer tsdb;
    private static AnnotationConfigApplicationContext context;
    private static DigitalTwinService service;

    @BeforeAll
    static void start() throws Exception {
        tsdb = TsdbStub.start(8086);
        context = new AnnotationConfigApplicationContext("com.jz.digital");
        service = context.getBean(DigitalTwinService.class);
        // Warm the SDK client up, so the points below stay inside the two-second windows
        service.getAIV();
    }

    @AfterAll
    static void stop() {
        context.close();
        tsdb.stop(0);
    }

    /**
     * Tags are given as name, value pairs: for example "pid", "12", "machNo", "QC02" gives
     * {pid=12, machNo=QC02}, and an odd count throws ArrayIndexOutOfBoundsException. The value is
     * stored as its JSON text in the business_data field, at the given millisecond time.
     */
    private static void write(String metric, long time, Object value, String... tags) {
        Map<String, String> tagMap = new HashMap<>();
        for (int i = 0; i < tags.length; i += 2) {
            tagMap.put(tags[i], tags[i + 1]);
        }
        TsdbClientConfig.getTsdbClient().writeDatapoints(List.of(new Datapoint().withMetric(metric)
                .withField("business_data").withTags(tagMap).addStringValue(time, JSONObject.toJSONString(value))));
    }

    /**
     * Collectors.toMap throws IllegalStateException on a repeated machine number, so every lookup
     * through here also checks that the service returned one entry per machine.
     */
    private static <T> Map<String, T> byMachNo(List<T> list, Function<T, String> machNo) {
        return list.stream().collect(Collectors.toMap(machNo, dto -> dto));
    }

    /**
     * SOP_CREATEDT repeats the point time as text. The tests expect pid 12 records with machType
     * QC in the crane list and those with machType RTG in the yard-crane list.
     */
    private static void writePosition(String pid, String machType, String machNo, long time, String trolleyPos) {
        write("TRAJECTORY", time, Map.of("SOP_CREATEDT", String.valueOf(time), "SOP_MTROLLEYPOS", trolleyPos),
                "pid", pid, "machType", machType, "machNo", machNo);
    }

    @Test
    void quayCraneAndRtgKeepNewestPositionAndOwnCoordinate() throws Exception {
        long now = System.currentTimeMillis();
        writePosition("12", "QC", "QC02", now - 500, "10");
        writePosition("12", "QC", "QC02", now - 100, "20");
        writePosition("12", "QC", "QC01", now - 100, "30");
        // Another source's records pass neither the pid nor the machine filter
        writePosition("13", "QC", "QC03", now - 100, "31");
        // Cranes take their coordinates from pid 22 and yard cranes from pid 215. QC01's pid 23
        // record and RTG02's pid 216 record therefore leave those coordinates null, and of QC02's
        // two pid 22 records the newer one, at now-200, is used.
        write("QC_REAL_TIME", now - 200, Map.of("qcCenterCoordinate", "9,9"), "pid", "23", "machNo", "QC01");
        write("QC_REAL_TIME", now - 400, Map.of("qcCenterCoordinate", "1,1"), "pid", "22", "machNo", "QC02");
        write("QC_REAL_TIME", now - 200, Map.of("qcCenterCoordinate", "12.3,  45.6"), "pid", "22", "machNo", "QC02");
        writePosition("12", "RTG", "RTG01", now - 500, "40");
        writePosition("12", "RTG", "RTG01", now - 100, "50");
        writePosition("12", "RTG", "RTG02", now - 100, "60");
        writePosition("13", "RTG", "RTG03", now - 100, "61");
        write("RTG_STATE", now - 200, Map.of("rtgCenterCoordinate", "9,9"), "pid", "216", "machNo", "RTG02");
        write("RTG_STATE", now - 200, Map.of("rtgCenterCoordinate", "7.8, 9"), "pid", "215", "machNo", "RTG01");

        Map<String, QuayCraneDTO> cranes = byMachNo(service.getQuayCrane(), QuayCraneDTO::getMachNo);
        assertEquals(2, cranes.size());
        assertEquals("20", cranes.get("QC02").getmTrolleyPos());
        assertEquals("12.3,45.6", cranes.get("QC02").getQcCenterCoordinate());
        // QC01 comes after QC02 in the map, so it shows that no coordinate carries over
        assertNull(cranes.get("QC01").getQcCenterCoordinate());

        Map<String, QuayRTGDTO> rtgs = byMachNo(service.getRTG(), QuayRTGDTO::getMachNo);
        assertEquals(2, rtgs.size());
        assertEquals("50", rtgs.get("RTG01").getmTrolleyPos());
        assertEquals("7.8,9", rtgs.get("RTG01").getRtgLocation());
        assertNull(rtgs.get("RTG02").getRtgLocation());
    }

    private static void writeVehicle(String metric, String machNo, long time, String curTime) {
        // Only pid is a tag here, while machNo travels inside the JSON value. vehicleState is made
        // unique per record as RUN plus the time, so an assertion can tell which sample won.
        write(metric, time, Map.of("machNo", machNo, "curTime", curTime, "vehicleState", "RUN" + time, "location", "1,2"), "pid", "610");
    }

    @Test
    void aivAndCardKeepLatestOfOwnMetric() throws Exception {
        long now = System.currentTimeMillis();
        writeVehicle("AIV", "A1", now - 300, String.valueOf(now - 300));
        writeVehicle("AIV", "A1", now - 200, String.valueOf(now - 200));
        // A2's point is recent but its curTime is "0", and the assertFalse below expects such a
        // sample to be left out of the AIV list.
        writeVehicle("AIV", "A2", now - 100, "0");
        writeVehicle("ITK", "T1", now - 100, String.valueOf(now - 100));

        Map<String, AivDTO> aivs = byMachNo(service.getAIV(), AivDTO::getMachNo);
        assertEquals("RUN" + (now - 200), aivs.get("A1").getVehicleStatus());
        assertFalse(aivs.containsKey("A2"));
        assertFalse(aivs.containsKey("T1"));
        Map<String, AivDTO> cards = byMachNo(service.getCard(), AivDTO::getMachNo);
        assertEquals("1,2", cards.get("T1").getLocation());
        assertFalse(cards.containsKey("A1"));
    }

    @Test
    void aivAndCardLocusRunOldestFirst() throws Exception {
        long now = System.currentTimeMillis();
        // L1's samples are written newest first, so the check below shows that the track comes
        // back oldest first rather than in write order.
        writeVehicle("AIV", "L1", now - 100, String.valueOf(now - 100));
        writeVehicle("AIV", "L1", now - 300, String.valueOf(now - 300));
        writeVehicle("ITK", "L2", now - 200, String.valueOf(now - 200));

        List<AivDTO> track = byMachNo(service.getAIVLocus(), AivLocusDTO::getMachNo).get("L1").getAivDTOS();
        assertEquals(List.of(String.valueOf(now - 300), String.valueOf(now - 100)),
                track.stream().map(AivDTO::getCurTime).collect(Collectors.toList()));
        Map<String, AivLocusDTO> cards = byMachNo(service.getCardLocus(), AivLocusDTO::getMachNo);
        assertEquals(1, cards.get("L2").getAivDTOS().size());
        assertFalse(cards.containsKey("L1"));
    }

    @Test
    void playbackMatchesTheExactTime() throws Exception {
        long time = System.currentTimeMillis() - 300;
        write("RTG_STATE", time, Map.of("rtgCenterCoordinate", "3,4"), "pid", "215", "machNo", "H243");
        write("QC_REAL_TIME", time, Map.of("qcCenterCoordinate", "5,6"), "pid", "22", "machNo", "H100");
        // Decoys: a pid 216 yard-crane record one millisecond earlier and a pid 23 crane record
        // one millisecond later, so that neither the neighbouring times nor the other pids may
        // appear in the results.
        write("RTG_STATE", time - 1, Map.of("rtgCenterCoordinate", "9,9"), "pid", "216", "machNo", "H243");
        write("QC_REAL_TIME", time + 1, Map.of("qcCenterCoordinate", "9,9"), "pid", "23", "machNo", "H100");

        List<QuayRTGDTO> rtgs = service.getRTGByTimeStamp(time);
        assertEquals(1, rtgs.size());
        assertEquals("H243", rtgs.get(0).getMachNo());
        assertEquals("3,4", rtgs.get(0).getRtgLocation());
        // At time-1 the only RTG_STATE point is the pid 216 decoy, so an empty list shows that it
        // is filtered out and that the pid 215 point one millisecond away is not taken instead.
        assertTrue(service.getRTGByTimeStamp(time - 1).isEmpty());
        List<QuayCraneDTO> cranes = service.getQCByTimeStamp(time);
        assertEquals(1, cranes.size());
        assertEquals("5,6", cranes.get(0).getQcCenterCoordinate());
        assertTrue(service.getQCByTimeStamp(time + 1).isEmpty());
    }
}
