// Stand-in program for the hosts the service calls that can't be had here: the Dapr sidecar and its
// redis, kafka-producer, tdengine and hbase apps, and the AI-split terminal service. Redis calls go
// to the machine's Redis, Kafka messages become entries of a Redis stream named after the topic,
// TDengine and HBase read the MariaDB table frequent.d_p (stubs/frequent.sql).
// Arguments: the terminals that the AI-split service answers as AI-split terminals.
package standin;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.lettuce.core.RedisClient;
import io.lettuce.core.api.sync.RedisCommands;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

public class DaprStandIns {
    /** The direct-HTTP ports of the redis, hbase, kafka-producer and tdengine apps (DaprUtil2.daprIdPort). */
    static final int[] APP_PORTS = {32222, 30001, 30002, 30018};
    /** The port of auto.split.terminal.url. */
    static final int AI_SPLIT_PORT = 30100;
    static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    static final Pattern BETWEEN = Pattern.compile("`3014` between '([^']*)' and '([^']*)'");
    static final String JDBC_URL = "jdbc:mariadb://127.0.0.1:3306/frequent";

    final ObjectMapper json = new ObjectMapper();
    final RedisCommands<String, String> redis = RedisClient.create("redis://127.0.0.1:6379").connect().sync();
    final List<String> aiSplitTerminals;

    DaprStandIns(List<String> aiSplitTerminals) {
        this.aiSplitTerminals = aiSplitTerminals;
    }

    public static void main(String[] args) throws IOException {
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        DaprStandIns standIns = new DaprStandIns(Arrays.asList(args));
        String sidecarPort = System.getenv("DAPR_HTTP_PORT");
        standIns.serve(sidecarPort == null || sidecarPort.isEmpty() ? 3500 : Integer.parseInt(sidecarPort), standIns::app);
        for (int port : APP_PORTS) {
            standIns.serve(port, standIns::app);
        }
        standIns.serve(AI_SPLIT_PORT, standIns::aiSplit);
        System.out.println("stand-ins up, AI-split terminals: " + standIns.aiSplitTerminals);
    }

    interface Answer {
        Object answer(String path, JsonNode body) throws Exception;
    }

    void serve(int port, Answer answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> respond(exchange, answer));
        server.start();
    }

    void respond(HttpExchange exchange, Answer answer) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            // The sidecar's /v1.0/invoke/<app id>/method/<path> reaches the same paths as the app ports.
            String path = exchange.getRequestURI().getPath().replaceFirst("^/v1\\.0/invoke/[^/]+/method", "");
            Object data = answer.answer(path, json.readTree(exchange.getRequestBody()));
            result.put("status", 0);
            result.put("data", data);
        } catch (Exception e) {
            result.put("status", 1);
            result.put("message", e.toString());
        }
        byte[] bytes = json.writeValueAsBytes(result);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Object app(String path, JsonNode body) throws Exception {
        switch (path) {
            case "/redis/sadd":
                List<String> members = new ArrayList<>();
                body.get("members").forEach(member -> members.add(member.asText()));
                return redis.sadd(body.get("key").asText(), members.toArray(new String[0]));
            case "/redis/hset":
                return redis.hset(body.get("key").asText(), body.get("field").asText(), body.get("value").asText());
            case "/redis/hexists":
                return redis.hexists(body.get("key").asText(), body.get("field").asText());
            case "/redis/hget":
                return redis.hget(body.get("key").asText(), body.get("field").asText());
            case "/kafka/send":
                String id = redis.xadd(body.get("topic").asText(), "key", body.path("key").asText(), "data", body.get("data").asText());
                System.out.println("kafka " + body.get("topic").asText() + " " + id + ": " + body.get("data").asText());
                return id;
            case "/tdengine/select":
                // TDengine reads a time only as "yyyy-MM-dd HH:mm:ss", where MariaDB also takes "yyyyMMddHHmmss".
                Matcher time = BETWEEN.matcher(body.get("sql").asText());
                while (time.find()) {
                    if (!time.group(1).matches(TIME) || !time.group(2).matches(TIME)) {
                        throw new IllegalArgumentException("invalid timestamp: " + time.group());
                    }
                }
                // TDengine's regular-expression operator is MariaDB's REGEXP.
                return select(body.get("sql").asText().replaceAll("(?i)\\bmatch\\b", "REGEXP"));
            case "/hbase/canList":
                return canList(body);
            default:
                throw new IllegalArgumentException("no such method: " + path);
        }
    }

    List<Map<String, String>> select(String sql) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(JDBC_URL, "root", "");
             ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
            while (resultSet.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    row.put(resultSet.getMetaData().getColumnLabel(i), resultSet.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** The rows of one terminal in a time range, each the key:value fields of its protocol's fifth part, through the column filters. */
    List<Map<String, String>> canList(JsonNode param) throws SQLException {
        String sql = "select protocol from d_p where did = ? and `3014` between ? and ? order by `3014` "
                + (param.path("desc").asBoolean() ? "desc" : "asc");
        List<Map<String, String>> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(JDBC_URL, "root", "");
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, param.get("did").asText());
            statement.setTimestamp(2, new Timestamp(param.get("gpsStartTime").asLong()));
            statement.setTimestamp(3, new Timestamp(param.get("gpsEndTime").asLong()));
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                Map<String, String> columns = new HashMap<>();
                for (String field : resultSet.getString(1).split("\\$")[4].split(",")) {
                    String[] keyValue = field.split(":", 2);
                    columns.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
                if (passes(columns, param.path("filterList"))) {
                    rows.add(columns);
                }
            }
        }
        return rows;
    }

    boolean passes(Map<String, String> columns, JsonNode filters) {
        for (JsonNode filter : filters) {
            // Any op other than eq makes the whole request fail with status 1, whereas HBase
            // column value filters can also compare by not-equal, less and greater.
            if (!"eq".equals(filter.path("op").asText())) {
                throw new IllegalArgumentException("filter op not supported: " + filter.path("op").asText());
            }
            String value = columns.get(filter.get("column").asText());
            if (value == null ? filter.path("filterIfMissing").asBoolean() : !value.equals(filter.get("value").asText())) {
                return false;
            }
        }
        return true;
    }

    Object aiSplit(String path, JsonNode body) {
        String terminal = body.path("terminal_no").asText();
        return aiSplitTerminals.contains(terminal) ? List.of(terminal) : List.of();
    }
}
