/*
 * Serves canned port-system answers over local HTTP: start reads the JSON data file once, then
 * each request is decoded (POST body or query string, first value per name) and passed to handle,
 * whose result envelope is always sent with HTTP status 200. Tokens from /token are random UUIDs
 * held in one in-memory set with no expiry; other paths need the raw Authorization header to match
 * one and their required parameters to be non-blank.
 */
package com.jz.digital.stub;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/***
 * 替身：代替港口业务系统及其token登录，只在本机供测试和试用
 * 	POST /token 凭appKey、appSecret发放token，其余接口凭Authorization中的token，按参数从数据文件中筛选应答
 */
public class PortApiStub {
    /***
     * 各接口的必填参数
     */
    private static final Map<String, List<String>> required = Map.of("/cntr", List.of("Block"),
            "/quayCraneTask", List.of("machNo"), "/rtgTask", List.of("machNo"), "/vTask", List.of("machNo"),
            "/taskId", List.of("machNo", "timestamp"), "/taskStatus", List.of("TID"));

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : "stubs/port-data.json");
    }

    /***
     * 在本机端口上启动替身，数据取自dataFile
     */
    public static HttpServer start(int port, String dataFile) throws IOException {
        JSONObject data = JSON.parseObject(Files.readString(Path.of(dataFile)));
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The token form comes in the body, the other parameters in the query string
            String query = "POST".equals(exchange.getRequestMethod())
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            Map<String, String> params = new HashMap<>();
            HttpUtil.decodeParams(query, StandardCharsets.UTF_8, true).forEach((name, values) -> params.put(name, values.get(0)));
            byte[] bytes = handle(data, tokens, path, exchange.getRequestHeaders().getFirst("Authorization"), params)
                    .toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static JSONObject handle(JSONObject data, Set<String> tokens, String path, String authorization, Map<String, String> params) {
        if ("/token".equals(path)) {
            if (StrUtil.isBlank(params.get("appKey")) || StrUtil.isBlank(params.get("appSecret"))) {
                return result("401", null, "appKey and appSecret are required");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return result("200", token, "success");
        }
        if (authorization == null || !tokens.contains(authorization)) {
            return result("401", null, "invalid token");
        }
        for (String name : required.getOrDefault(path, List.of())) {
            if (StrUtil.isBlank(params.get(name))) {
                return result("400", null, name + " is required");
            }
        }
        List<JSONObject> tasks = data.getJSONArray("task").toJavaList(JSONObject.class);
        List<JSONObject> machTasks = tasks.stream().filter(t -> t.getString("machNo").equals(params.get("machNo"))).collect(Collectors.toList());
        switch (path) {
            case "/worker":
            case "/eFence":
            case "/vessel":
                return result("200", data.getJSONArray(path.substring(1)), "success");
            case "/cntr":
                return result("200", data.getJSONArray("cntr").toJavaList(JSONObject.class).stream()
                        .filter(c -> c.getString("block").equals(params.get("Block"))).collect(Collectors.toList()), "success");
            case "/quayCraneTask":
            case "/rtgTask":
                return result("200", machTasks.isEmpty() ? null : machTasks.get(0), "success");
            case "/vTask":
                return result("200", machTasks, "success");
            case "/taskId":
                long timestamp = Long.parseLong(params.get("timestamp"));
                return result("200", machTasks.stream().filter(t -> t.getLongValue("startTime") <= timestamp && timestamp <= t.getLongValue("endTime"))
                        .map(t -> t.getString("tid")).findFirst().orElse(""), "success");
            case "/taskStatus":
                return result("200", tasks.stream().filter(t -> t.getString("tid").equals(params.get("TID")))
                        .map(t -> t.getString("status")).findFirst().orElse(""), "success");
            default:
                return result("404", null, "no such path: " + path);
        }
    }

    private static JSONObject result(String resultCode, Object resultData, String resultMsg) {
        JSONObject result = new JSONObject();
        result.put("resultCode", resultCode);
        result.put("resultData", resultData);
        result.put("resultMsg", resultMsg);
        return result;
    }
}
