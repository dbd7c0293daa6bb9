/*
 * Runs DigitalTwinService against PortApiStub, loaded with stubs/port-data.json, on port 8090,
 * which is the default business-system root. The tests check the lists, the containers of one
 * block, single current tasks or null, the AIV task list, "-100" for a missing task id or status,
 * and the message of a refused sign-in. The stub, the context and the service are static: they are
 * built once before all tests and closed after them.
 */
package com.jz.digital.service;

import com.jz.digital.dto.CntrDTO;
import com.jz.digital.dto.VTaskDTO;
import com.jz.digital.dto.WorkerDTO;
import com.jz.digital.stub.PortApiStub;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/***
 * 调业务系统的各项功能，经业务系统替身(默认地址，stubs/port-data.json)测试
 */
class DigitalTwinServicePortApiTest {
    private static HttpServer portApi;
    private static AnnotationConfigApplicationContext context;
    private static DigitalTwinService service;

    @BeforeAll
    static void start() throws Exception {
        portApi = PortApiStub.start(8090, "stubs/port-data.json");
        context = new AnnotationConfigApplicationContext("com.jz.digital");
        service = context.getBean(DigitalTwinService.class);
    }

    @AfterAll
    static void stop() {
        context.close();
        portApi.stop(0);
    }

    @Test
    void listsComeFromTheDataFile() throws Exception {
        assertEquals(List.of("W001", "W002"), service.getWorker().stream().map(WorkerDTO::getWorkerNo).collect(Collectors.toList()));
        assertEquals("李四", service.getWorker().get(1).getWorkerName());
        assertEquals("1号泊位", service.getEFence().get(0).getFenceName());
        assertEquals("B2", service.getVessel().get(1).getBerthNo());
    }

    @Test
    void cntrOfTheBlockOnly() throws Exception {
        List<CntrDTO> cntrs = service.getCNTR("A01");
        assertEquals(List.of("CSNU1234567", "TGHU7654321"), cntrs.stream().map(CntrDTO::getCntrNo).collect(Collectors.toList()));
        assertEquals("02", cntrs.get(0).getRow());
        // The stub refuses a blank block with code 400, and the service surfaces the stub's
        // resultMsg as the exception message.
        assertEquals("Block is required", assertThrows(RuntimeException.class, () -> service.getCNTR("")).getMessage());
    }

    @Test
    void currentTaskOrNull() throws Exception {
        assertEquals("T100", service.getQuayCraneTask("H100").getTid());
        // The stub answers null data when the machine has no task, and the test expects the
        // service to pass that null through.
        assertNull(service.getQuayCraneTask("H999"));
        assertEquals("WAITING", service.getRTGTask("H243").getStatus());
        assertNull(service.getRTGTask("H999"));
    }

    @Test
    void vTaskListsAllTasksOfTheAiv() throws Exception {
        assertEquals(List.of("T300", "T301"), service.getVTask("AIV01").stream().map(VTaskDTO::getTid).collect(Collectors.toList()));
    }

    @Test
    void taskIdAndStatusOrMinus100() throws Exception {
        assertEquals("T301", service.getTaskID("AIV01", "1800000300001"));
        // The stub answers an empty string when no task window holds the timestamp or no task has
        // the id. The service is expected to return "-100" in those cases.
        assertEquals("-100", service.getTaskID("AIV01", "1800000600001"));
        assertEquals("DONE", service.getTaskStatus("T300"));
        assertEquals("-100", service.getTaskStatus("T999"));
    }

    @Test
    void blankAppKeyIsRefusedWithTheSignInMessage() {
        // A single space counts as blank for the stub, so getWorker is expected to sign in again
        // with this key, be refused, and throw the stub's message. The finally block clears the
        // property so that later tests sign in with the default key.
        System.setProperty("digital.appKey", " ");
        try {
            assertEquals("appKey and appSecret are required", assertThrows(RuntimeException.class, () -> service.getWorker()).getMessage());
        } finally {
            System.clearProperty("digital.appKey");
        }
    }
}
