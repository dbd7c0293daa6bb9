/*
 * Serves datapoint writes and queries from one in-memory list and checks no credentials or
 * signature on any request. Baidu TSDB, by contrast, authenticates each signed request and keeps
 * its data beyond the process.
 */
package com.jz.digital.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/***
 * 替身：代替百度时序数据库(TSDB)服务端，只在本机供测试和试用
 * 	POST /v1/datapoint 写入数据点(可gzip)，保存在内存
 * 	PUT /v1/datapoint?query 按metric、field、时间区间和tag过滤查询数据点
 */
public class TsdbStub {
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
    }

    /***
     * 在本机端口上启动替身
     */
    public static HttpServer start(int port) throws IOException {
        // Each point: metric, field, tags, time, value
        List<JSONObject> points = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v1/datapoint", exchange -> {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body.readAllBytes()));
            }
            JSONObject request = JSON.parseObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject();
            if ("POST".equals(exchange.getRequestMethod())) {
                for (JSONObject datapoint : request.getJSONArray("datapoints").toJavaList(JSONObject.class)) {
                    for (JSONArray row : datapoint.getJSONArray("values").toJavaList(JSONArray.class)) {
                        JSONObject point = new JSONObject();
                        point.put("metric", datapoint.getString("metric"));
                        point.put("field", datapoint.getString("field"));
                        point.put("tags", datapoint.getJSONObject("tags"));
                        point.put("time", row.getLongValue(0));
                        point.put("value", row.get(1));
                        points.add(point);
                    }
                }
            } else {
                JSONArray results = new JSONArray();
                for (JSONObject query : request.getJSONArray("queries").toJavaList(JSONObject.class)) {
                    results.add(query(points, query));
                }
                answer.put("results", results);
            }
            send(exchange, answer);
        });
        server.start();
        return server;
    }

    /***
     * 查询一个metric的数据点，按时间升序，每行为[时间, 值, 所查tag的值...]
     */
    private static JSONObject query(List<JSONObject> points, JSONObject query) {
        long now = System.currentTimeMillis();
        JSONObject filters = query.getJSONObject("filters");
        long start = time(filters.get("start"), now);
        long end = filters.get("end") == null ? now : time(filters.get("end"), now);
        List<JSONObject> tagFilters = filters.getJSONArray("tags") == null ? List.of() : filters.getJSONArray("tags").toJavaList(JSONObject.class);
        List<String> tags = query.getJSONArray("tags") == null ? List.of() : query.getJSONArray("tags").toJavaList(String.class);
        JSONArray rows = new JSONArray();
        points.stream()
                .filter(p -> p.getString("metric").equals(query.getString("metric")) && p.getString("field").equals(query.getString("field")))
                .filter(p -> p.getLongValue("time") >= start && p.getLongValue("time") <= end)
                .filter(p -> tagFilters.stream().allMatch(f -> {
                    String value = p.getJSONObject("tags").getString(f.getString("tag"));
                    List<String> in = f.getJSONArray("in") == null ? List.of() : f.getJSONArray("in").toJavaList(String.class);
                    List<String> notIn = f.getJSONArray("notIn") == null ? List.of() : f.getJSONArray("notIn").toJavaList(String.class);
                    return (in.isEmpty() || in.contains(value)) && !notIn.contains(value);
                }))
                .sorted(Comparator.comparingLong(p -> p.getLongValue("time")))
                .forEach(p -> {
                    JSONArray row = new JSONArray();
                    row.add(p.getLongValue("time"));
                    row.add(p.get("value"));
                    tags.forEach(tag -> row.add(p.getJSONObject("tags").getString(tag)));
                    rows.add(row);
                });
        // Each query gets a single group with empty groupInfos, holding every matching point in
        // ascending time order. Any groupBy, aggregators, limit or order in the query is ignored,
        // whereas Baidu TSDB applies them.
        JSONObject group = new JSONObject();
        group.put("groupInfos", new JSONArray());
        group.put("values", rows);
        JSONObject result = new JSONObject();
        result.put("metric", query.getString("metric"));
        result.put("field", query.getString("field"));
        result.put("groups", List.of(group));
        return result;
    }

    /***
     * 时间为毫秒数，或"N seconds ago"这类相对时间(seconds、minutes、hours、days)
     */
    private static long time(Object value, long now) {
        if (value instanceof Number number) {
            return number.longValue();
        }
        String[] words = value.toString().trim().split("\\s+");
        TimeUnit unit = TimeUnit.valueOf(words[1].toUpperCase().replaceFirst("S?$", "S"));
        return now - unit.toMillis(Long.parseLong(words[0]));
    }

    private static void send(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
