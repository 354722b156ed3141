/*
 * Runs the area jobs end to end over HTTP on the service's configured port. Each test seeds
 * one-second points into frequent.d_p and posts JSON to /calcArea/<job>. It then checks the
 * reply's status and data, the steps written to db1.calc_area_log, and the messages read back from
 * Redis streams named after their topics. Before every test the tables and keys are emptied and
 * the single machine row T001 (width 2.5, plough, tractor) is written again.
 */
package uml.tech.bigdata.servicecalcarea;

import static org.assertj.core.api.Assertions.assertThat;

import io.lettuce.core.Range;
import io.lettuce.core.RedisClient;
import io.lettuce.core.api.sync.RedisCommands;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import standin.DaprStandIns;
import uml.tech.bigdata.servicecalcarea.controller.CalcAreaController;
import uml.tech.bigdata.servicecalcarea.runner.MainRunner;
import uml.tech.bigdata.servicecalcarea.util.DaprUtil2;

/**
 * Each job through the running service, its MariaDB databases, the machine's Redis and the stand-ins
 * of stubs/ (AI-split terminal T-AI). The schema files must be loaded first, as .ci/run does.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ExtendWith(OutputCaptureExtension.class)
@SuppressWarnings("unchecked")
class CalcAreaJobsTest {
    /**
     * One synchronous connection to local Redis, opened when the class loads and shared by every
     * test.
     */
    static final RedisCommands<String, String> redis = RedisClient.create("redis://127.0.0.1:6379").connect().sync();

    @Autowired
    TestRestTemplate rest;
    @Autowired
    CalcAreaController controller;
    @Autowired
    DaprUtil2 daprUtil;
    @Autowired
    MainRunner mainRunner;
    JdbcTemplate jdbc;

    @BeforeAll
    static void startStandIns() throws Exception {
        // Passing T-AI makes it the only terminal for which the AI-split port returns a non-empty
        // list.
        DaprStandIns.main(new String[]{"T-AI"});
    }

    @BeforeEach
    void clean(@Qualifier("db1DataSource") DataSource dataSource) {
        jdbc = new JdbcTemplate(dataSource);
        jdbc.update("delete from db1.calc_area_log");
        jdbc.update("delete from farm.terminal_machine");
        jdbc.update("delete from frequent.d_p");
        // Clears the topic streams and the jimuyi keys, so checks such as hasSize(1) see only this
        // test's messages.
        redis.del("NOTIFY_CALC_AREA", "NOTIFY_AI_SPLIT", "GENERAL_MSG", "jimuyi:dids", "jimuyi:T001");
        // T001 is the only terminal with a machine row, so the T404 and T-AI tests either expect a
        // refusal or send width and types in the body.
        jdbc.update("insert into farm.terminal_machine values ('T001', 2.5, 'plough', 'tractor')");
    }

    /** count points of did, one a second from start, with the given 4031 (working) value. */
    void points(String did, String start, int count, int working) {
        // Row times are start plus seq seconds, for seq from 0 to count-1: start 10:00:00 with
        // count 3 gives 10:00:00, :01 and :02. The protocol text splits on $ into five parts, and
        // the last part carries 3014 as yyyyMMddHHmmss, the 4031 flag and 2601:0.
        jdbc.update("insert into frequent.d_p (did, `3014`, protocol) select ?, t, concat('SUBMIT$1$', ?, '$REAL$3014:',"
                + " date_format(t, '%Y%m%d%H%i%s'), ',4031:', ?, ',2601:0') from (select ? + interval seq second t"
                + " from frequent.seq_0_to_86400 where seq < ?) s", did, did, working, start, count);
    }

    Map<String, Object> post(String job, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Single quotes become double quotes before sending, so no value may contain an
        // apostrophe; the reply is read as a raw Map, so JSON numbers arrive as Integer or Double.
        return rest.postForObject("/calcArea/" + job, new HttpEntity<>(json.replace('\'', '"'), headers), Map.class);
    }

    List<Integer> steps() {
        // Ordered by id, so containsExactly checks the order of the steps and not only which steps
        // occur.
        return jdbc.queryForList("select step from db1.calc_area_log order by id", Integer.class);
    }

    List<String> messages(String topic) {
        // A stream that was never written gives an empty list.
        return redis.xrange(topic, Range.create("-", "+")).stream().map(m -> m.getBody().get("data")).collect(Collectors.toList());
    }

    @Test
    void calcByPercentAppSendsWithMachineDetailsFromFarm() {
        points("T001", "2024-12-12 10:00:00", 61, 1);
        Map<String, Object> result = post("calcByPercentApp", "{'did':'T001','startTime':'20241212100000','endTime':'20241212100100','requestType':1,'percent':1.0}");
        assertThat(result.get("status")).isEqualTo(0);
        // The 61 points cover 10:00:00 through 10:01:00 inclusive, and with percent 1.0 the job
        // also asks for 61.
        assertThat((Map<String, Object>) result.get("data")).containsEntry("points", 61).containsEntry("reqPoints", 61);
        assertThat(steps()).containsExactly(1, 2);
        // The body gives no width or types, so 4025, 4026 and 4027 come from the farm row.
        assertThat(messages("NOTIFY_CALC_AREA")).singleElement().asString()
                .contains("$T001$CALCULATED$", "4036:20241212100000,4037:20241212100100,4025:plough,4026:tractor,4027:2.5,id:");
        assertThat(messages("GENERAL_MSG")).singleElement().asString().contains("\"did\":\"T001\"", "\"width\":2.5");
        assertThat(messages("NOTIFY_AI_SPLIT")).isEmpty();
    }

    @Test
    void terminalWithoutMachineDetailsIsRefused() {
        Map<String, Object> result = post("calc", "{'did':'T404','startTime':'20241212100000','endTime':'20241212100100','requestType':1,'points':1}");
        assertThat(result.get("status")).isEqualTo(1);
        // The message says that width, job type and machine type are missing; only step 1 is
        // logged before the refusal.
        assertThat(result.get("message")).isEqualTo("无宽幅作业类型机具类型");
        assertThat(steps()).containsExactly(1);
    }

    @Test
    void calcByPercentTakesNonWorkingTimeOffAndAppDoesNot() {
        // working 10:00:00-19, idle from 10:00:20 to the next working point at 10:00:30, working to 49,
        // idle from 10:00:50 to the window's end: 20 s off a 60 s window, 40 working points.
        points("T001", "2024-12-12 10:00:00", 20, 1);
        points("T001", "2024-12-12 10:00:20", 1, 0);
        points("T001", "2024-12-12 10:00:30", 20, 1);
        points("T001", "2024-12-12 10:00:50", 1, 0);
        String body = "{'did':'T001','startTime':'20241212100000','endTime':'20241212100100','requestType':1,'percent':0.8}";
        Map<String, Object> percent = post("calcByPercent", body);
        assertThat(percent.get("status")).isEqualTo(0);
        // Only the 40 working rows count, against 40 × 0.8 = 32 required.
        assertThat((Map<String, Object>) percent.get("data")).containsEntry("points", 40).containsEntry("reqPoints", 32).containsEntry("percent", 1.0);
        Map<String, Object> app = post("calcByPercentApp", body);
        assertThat(app.get("status")).isEqualTo(1);
        // The App job counts all 42 rows (20 + 1 + 20 + 1) and asks for 0.8 of the full 60 s,
        // which is 48; 42 falls short.
        assertThat((Map<String, Object>) app.get("data")).containsEntry("points", 42).containsEntry("reqPoints", 48);
        // Steps 1 and 2 come from the first call, then 1, 10 and 11 from the short call, the same
        // tail that /calc logs when it parks.
        assertThat(steps()).containsExactly(1, 2, 1, 10, 11);
        assertThat(messages("NOTIFY_CALC_AREA")).hasSize(1);
        assertThat(redis.smembers("jimuyi:dids")).containsExactly("T001");
        // The short call is parked under a field built from start, end, required points, width,
        // job type and machine type, and that field holds the count found.
        assertThat(redis.hgetall("jimuyi:T001")).containsExactly(Map.entry("20241212100000_20241212100100_48_2.5_plough_tractor", "42"));
    }

    @Test
    void calcParksTooFewPointsAndReCalcInfoFindsThem() {
        points("T001", "2024-12-12 10:00:00", 50, 1);
        String body = "{'did':'T001','startTime':'20241212100000','endTime':'20241212100100','requestType':1,'points':60}";
        Map<String, Object> result = post("calc", body);
        assertThat(result.get("status")).isEqualTo(1);
        // The message says there are too few points to calculate: 50 rows against the 60 asked
        // for.
        assertThat(result.get("message")).isEqualTo("点位不够进行计算");
        assertThat(steps()).containsExactly(1, 10, 11);
        assertThat(messages("NOTIFY_CALC_AREA")).isEmpty();
        assertThat(redis.hget("jimuyi:T001", "20241212100000_20241212100100_60_2.5_plough_tractor")).isEqualTo("50");
        assertThat(post("reCalcInfo", body.replace("}", ",'width':2.5,'jobType':'plough','machineType':'tractor'}")).get("data")).isEqualTo(50);
        // Without width and types the field looked up differs from the stored one, so the reply is
        // -1.
        assertThat(post("reCalcInfo", body).get("data")).isEqualTo(-1);
    }

    @Test
    void calcSendsWhenPointsReachTheCallers() {
        points("T001", "2024-12-12 10:00:00", 60, 1);
        Map<String, Object> result = post("calc", "{'did':'T001','startTime':'20241212100000','endTime':'20241212100100','requestType':1,'points':60}");
        assertThat(result.get("status")).isEqualTo(0);
        assertThat(steps()).containsExactly(1, 2);
        assertThat(messages("NOTIFY_CALC_AREA")).hasSize(1);
        assertThat(messages("GENERAL_MSG")).hasSize(1);
        // without points the caller asks for no minimum
        assertThat(post("calc", "{'did':'T001','startTime':'20241212100000','endTime':'20241212100100','requestType':1}").get("status")).isEqualTo(0);
        assertThat(messages("NOTIFY_CALC_AREA")).hasSize(2);
    }

    @Test
    void windowLimits() {
        for (String job : List.of("calcByPercentApp", "calcByPercent", "calc", "calc2")) {
            Map<String, Object> result = post(job, "{'did':'T001','startTime':'20241212100000','endTime':'20241212100030','requestType':1,'percent':0.8,'points':1}");
            assertThat(result.get("status")).as(job).isEqualTo(1);
            // All four jobs refuse the 30 s window with the message that the job lasts under one
            // minute.
            assertThat(result.get("message")).as(job).isEqualTo("作业时长小于1分钟");
        }
        // only /calc logs the short window (step 9)
        assertThat(steps()).containsExactly(9);
        Map<String, Object> tooLong = post("calc", "{'did':'T001','startTime':'20241212100000','endTime':'20241213100100','requestType':1,'points':1}");
        // A window of one day and one minute, 1441 minutes, is refused as longer than 1440.
        assertThat(tooLong.get("message")).isEqualTo("作业时长大于1440分钟");
        assertThat(messages("NOTIFY_CALC_AREA")).isEmpty();
    }

    @Test
    void calc2AcrossMidnightSendsOnePerDayAndSplitsAiTerminals() {
        points("T-AI", "2024-12-12 23:59:00", 121, 1);
        Map<String, Object> result = post("calc2", "{'did':'T-AI','startTime':'20241212235900','endTime':'20241213000100','requestType':1,'width':3,'jobType':'sow','machineType':'seeder'}");
        assertThat(result.get("status")).isEqualTo(0);
        assertThat((Map<String, Object>) result.get("data")).containsEntry("points", 121);
        List<String> calc = messages("NOTIFY_CALC_AREA");
        assertThat(calc).hasSize(2);
        // The window is cut at midnight: the first part ends at 23:59:59 and the second starts at
        // 00:00:00.
        assertThat(calc.get(0)).contains("4036:20241212235900,4037:20241212235959,");
        assertThat(calc.get(1)).contains("4036:20241213000000,4037:20241213000100,");
        List<String> split = messages("NOTIFY_AI_SPLIT");
        assertThat(split).hasSize(2);
        // The greedy .* keeps the text after the last ",id:", the calc message's id, which the
        // split message must carry as its parentId.
        assertThat(split.get(0)).contains("4037:20241212235959,", ",parentId:" + calc.get(0).replaceAll(".*,id:", ""));
        assertThat(messages("GENERAL_MSG")).hasSize(2);
        assertThat(steps()).containsExactly(1, 2, 2);

        post("calc2", "{'did':'T-AI','startTime':'20241212100000','endTime':'20241212100100','requestType':1,'width':3,'parentId':'P1'}");
        // When parentId is given, the calc message ends with it and no further split message is
        // sent.
        assertThat(messages("NOTIFY_CALC_AREA")).hasSize(3).last().asString().endsWith(",parentId:P1");
        assertThat(messages("NOTIFY_AI_SPLIT")).hasSize(2);
    }

    @Test
    void calc2SendsWithoutPoints() {
        Map<String, Object> result = post("calc2", "{'did':'T001','startTime':'20241212100000','endTime':'20241212100100','requestType':1}");
        assertThat(result.get("status")).isEqualTo(0);
        // There are no rows in this window, yet calc2 still sends, reports 0 points and takes the
        // width from the farm row.
        assertThat((Map<String, Object>) result.get("data")).containsEntry("points", 0);
        assertThat(messages("NOTIFY_CALC_AREA")).singleElement().asString().contains("4027:2.5");
    }

    @ParameterizedTest
    @CsvSource({"0, 1", "0, 2", "1, 1", "1, 2"})
    void bothQueryTypesAndTraceSources(int queryType, String traceDataSource) {
        // Overwrites private fields of the live beans; the finally block restores them because the
        // cached context and its beans outlive this test.
        ReflectionTestUtils.setField(daprUtil, "queryType", queryType);
        ReflectionTestUtils.setField(controller, "traceDataSource", traceDataSource);
        try {
            points("T001", "2024-12-12 10:00:00", 30, 1);
            points("T001", "2024-12-12 10:00:30", 1, 0);
            points("T002", "2024-12-12 10:00:00", 10, 1);
            // 31 rows of T001 fall between 10:00:00 and 10:00:40, working or not; T002's rows are
            // not counted.
            assertThat(post("getOwnerPoints", "{'did':'T001','startTime':'20241212100000','endTime':'20241212100040'}").get("data")).isEqualTo(31);
            String body = "{'did':'T001','startTime':'20241212100000','endTime':'20241212100100','requestType':1,'percent':1.1}";
            assertThat((Map<String, Object>) post("calcByPercent", body).get("data")).containsEntry("points", 30).containsEntry("reqPoints", 33);
            // The body names the same points, width and types as the parked calcByPercent call
            // above, so the 30 stored for that call come back.
            assertThat(post("reCalcInfo", "{'did':'T001','startTime':'20241212100000','endTime':'20241212100100','points':33,'width':2.5,'jobType':'plough','machineType':'tractor'}")
                    .get("data")).isEqualTo(30);
        } finally {
            ReflectionTestUtils.setField(daprUtil, "queryType", 0);
            ReflectionTestUtils.setField(controller, "traceDataSource", "1");
        }
    }

    @Test
    void errorsComeBackAsStatus500() {
        for (String job : List.of("calcByPercentApp", "calcByPercent")) {
            Map<String, Object> noPercent = post(job, "{'did':'T001','startTime':'20241212100000','endTime':'20241212100100','requestType':1}");
            assertThat(noPercent.get("status")).as(job).isEqualTo(500);
            assertThat(noPercent.get("message").toString()).as(job).contains("percent");
        }
        Map<String, Object> badTime = post("getOwnerPoints", "{'did':'T001','startTime':'2024-12-12','endTime':'20241212100100'}");
        assertThat(badTime.get("status")).isEqualTo(500);
        // A start time that is not in yyyyMMddHHmmss form fails to parse and also gives status
        // 500, and neither error reaches the step log.
        assertThat(badTime.get("message").toString()).contains("Parse [2024-12-12]");
        assertThat(steps()).isEmpty();
    }

    @Test
    void mainRunnerPrintsTheDocPages(CapturedOutput output) throws Exception {
        // Called directly, and only the captured standard output is checked for both doc page
        // addresses.
        mainRunner.run();
        assertThat(output.getOut()).contains("http://127.0.0.1:8080/doc/debug.html", "http://127.0.0.1:8080/doc/api.html");
    }
}
