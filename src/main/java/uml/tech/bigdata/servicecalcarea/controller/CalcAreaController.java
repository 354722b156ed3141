/*
 * Exposes REST endpoints under /calcArea that accept an area-calculation request for one device id
 * (did) over a yyyyMMddHHmmss time range, then count that device's track points and decide whether
 * to dispatch the work. Each calc endpoint checks the duration against configured minute limits,
 * fills width, job type and machine type from NjhyMapper when all three are null, and counts
 * points in HBase or TDengine through Dapr service invocation, chosen by traceDataSource. When the
 * count is enough, calcDaySplit cuts the range at day boundaries and publishes one set of Kafka
 * messages per day. Otherwise the endpoint adds the did to the Redis set "jimuyi:dids" and stores
 * the available count in the hash "jimuyi:{did}". reCalcInfo reads that count back, so the
 * underscore-joined field key must be built the same way in both places. Progress at several
 * points is written through sqlMapper.saveCalcAreaLog with a numeric step code.
 */
package uml.tech.bigdata.servicecalcarea.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.lang.UUID;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.dapr.utils.TypeRef;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import uml.tech.bigdata.servicecalcarea.mapper.db1.SqlMapper;
import uml.tech.bigdata.servicecalcarea.mapper.farm.NjhyMapper;
import uml.tech.bigdata.servicecalcarea.pojo.AISplitWorkTerminalParams;
import uml.tech.bigdata.servicecalcarea.pojo.BusinessInfo;
import uml.tech.bigdata.servicecalcarea.pojo.CalcAreaBodyParam;
import uml.tech.bigdata.servicecalcarea.pojo.CalcAreaPersentBodyParam;
import uml.tech.bigdata.servicecalcarea.pojo.CalcAreaResult;
import uml.tech.bigdata.servicecalcarea.pojo.CanParam;
import uml.tech.bigdata.servicecalcarea.pojo.ColumnFilter;
import uml.tech.bigdata.servicecalcarea.pojo.GeneralMessage;
import uml.tech.bigdata.servicecalcarea.pojo.GeneralWorkInfo;
import uml.tech.bigdata.servicecalcarea.pojo.Result;
import uml.tech.bigdata.servicecalcarea.pojo.TdengineParam;
import uml.tech.bigdata.servicecalcarea.pojo.TimeSegment;
import uml.tech.bigdata.servicecalcarea.pojo.kafka.SendParam;
import uml.tech.bigdata.servicecalcarea.pojo.redis.MapParam;
import uml.tech.bigdata.servicecalcarea.pojo.redis.SetParam;
import uml.tech.bigdata.servicecalcarea.util.DaprUtil2;

/**
 * Stateless apart from the injected collaborators, the shared snowflake generator and the
 * configuration values below, so requests do not share mutable data through this class.
 */
@RestController
@RequestMapping("/calcArea")
public class CalcAreaController {

    Log log = LogFactory.get();

    final SqlMapper sqlMapper;

    final ObjectMapper objectMapper;

    /**
     * Worker id 1, datacenter id 1; nextId() supplies the second "$"-separated part of each
     * message built by buildMsg.
     */
    Snowflake snowflake = IdUtil.getSnowflake(1, 1);

    final NjhyMapper njhyMapper;

    /**
     * Dapr app id of the service behind /redis/sadd, /redis/hset, /redis/hexists and /redis/hget,
     * used by the four redis* helpers.
     */
    @Value("${dapr.service.id.redis}")
    String daprRedisServiceId;

    /**
     * Dapr app id called at /hbase/canList by hbaseCountQuery and hbaseListQuery.
     */
    @Value("${dapr.service.id.hbase}")
    String daprHbaseServiceId;

    /**
     * Dapr app id called at /kafka/send by send, sendGeneralMessage and kafkaSend.
     */
    @Value("${dapr.service.id.kafka}")
    String daprKafkaServiceId;

    /**
     * Dapr app id called at /tdengine/select by taosCountQuery and taosListQuery.
     */
    @Value("${dapr.service.id.tdengine}")
    String daprTdengineServiceId;

    /**
     * "1" routes point queries to HBase, and any other value routes them to TDengine.
     */
    @Value("${trace.data.source}")
    String traceDataSource;

    /**
     * Upper bound in whole minutes, inclusive, checked only by calc through checkJobTimeDayLength.
     */
    @Value("${work.time.max.limit}")
    Integer workTimeMaxLimit;

    /**
     * Lower bound in whole minutes, inclusive, checked by the four calc endpoints through
     * checkJobTimeLength.
     */
    @Value("${work.time.min.limit}")
    Integer workTimeMinLimit;

    /**
     * HTTP endpoint that isSplitTerminal posts to for each dispatched day segment.
     */
    @Value("${auto.split.terminal.url}")
    String autoSplitTerminalUrl;

    final DaprUtil2 daprUtil;

    /**
     * Constructor injection keeps the four collaborators final, so they are set before any request
     * reaches the controller.
     */
    public CalcAreaController(SqlMapper sqlMapper, ObjectMapper objectMapper, NjhyMapper njhyMapper, DaprUtil2 daprUtil) {
        this.sqlMapper = sqlMapper;
        this.objectMapper = objectMapper;
        this.njhyMapper = njhyMapper;
        this.daprUtil = daprUtil;
    }

    /**
     * Percentage variant for app callers: it needs the point count to reach (duration in seconds +
     * 1) × percent, with no deduction for idle gaps (see checkPointsApp). When that holds, it
     * dispatches through calcDaySplit; otherwise it records the shortfall in Redis.
     */
    @PostMapping("/calcByPercentApp")
    public Result<CalcAreaResult> calcByPercentApp(@RequestBody(required = true) @Valid CalcAreaPersentBodyParam body) throws JsonProcessingException {
        log.info("收到计亩请求app:{}",objectMapper.writeValueAsString(body));
        Result<CalcAreaResult> result = new Result<>();
        // A too-short job returns status 1 here before anything is logged.
        if(!checkJobTimeLength(body.getStartTime(),body.getEndTime())){
            result.setStatus(1);
            result.setMessage("作业时长小于1分钟");
            return result;
        }
        // Defaults are looked up only when width, job type and machine type are all null. If any
        // one of them is supplied, the others stay as sent, nulls included.
        if(ObjectUtil.isNull(body.getWidth()) && ObjectUtil.isNull(body.getJobType()) && ObjectUtil.isNull(body.getMachineType())){
            //检查宽幅作业类型机具类型
             BusinessInfo businessInfo = getBusinessInfo(body.getDid());
             if(businessInfo == null){
                 result.setStatus(1);
                 result.setMessage("无宽幅作业类型机具类型");
                 sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),1, objectMapper.writeValueAsString(body)
                         ,objectMapper.writeValueAsString(result), body.getRequestType());
                 return result;
             }
             body.setWidth(businessInfo.getWidth());
             body.setJobType(businessInfo.getJobType());
             body.setMachineType(businessInfo.getJobEquipment());
        }
        // The result is serialised into the step-1 log at this moment, so that row holds status 0
        // and the received message, not the final outcome.
        result.setStatus(0);
        result.setMessage("收到计亩请求");
        sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),1, objectMapper.writeValueAsString(body)
                ,objectMapper.writeValueAsString(result), body.getRequestType());
        CalcAreaResult r = new CalcAreaResult();
        // A null percent becomes 0, which makes requestPoints 0. Since a count cannot be negative,
        // the check then passes.
        boolean pass = checkPointsApp(body.getDid(), body.getStartTime(), body.getEndTime(), body.getPercent()==null?0: body.getPercent(), r);
        result.setData(r);
        log.info("result:" + JSONUtil.toJsonStr(r));
        if(pass){
            // calcDaySplit takes a CalcAreaBodyParam, so the percent body is copied field by
            // field; percent and the point counts are not carried over.
            CalcAreaBodyParam param = new CalcAreaBodyParam();
            param.setDid(body.getDid());
            param.setStartTime(body.getStartTime());
            param.setEndTime(body.getEndTime());
            param.setJobType(body.getJobType());
            param.setMachineType(body.getMachineType());
            param.setWidth(body.getWidth());
            param.setRequestType(body.getRequestType());
            param.setParentId(body.getParentId());
            // calcDaySplit wraps any failure in a RuntimeException. That exception propagates out
            // of the endpoint, and day segments already sent before the failure stay sent.
            calcDaySplit(param);
            result.setStatus(0);
            result.setMessage("计算中");
        }else{
            result.setStatus(1);
            result.setMessage("点位不够进行计算");
            sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),10, objectMapper.writeValueAsString(body)
                    ,objectMapper.writeValueAsString(result), body.getRequestType());
            redisSet("jimuyi:dids",body.getDid());
            // The third key part is the computed required count (reqPoints). To find this entry,
            // reCalcInfo must be called with that number as points and with width, job type and
            // machine type rendered to the same text.
            String key = StrUtil.format("{}_{}_{}_{}_{}_{}", body.getStartTime(), body.getEndTime(), r.getReqPoints() == null ? 0 : r.getReqPoints(), body.getWidth(), body.getJobType()
                    ,body.getMachineType());
            // The hash value is the available point count as a decimal string, which reCalcInfo
            // reads back with Integer.parseInt.
            redisHset(StrUtil.format("jimuyi:{}",body.getDid()), key , String.valueOf(r.getPoints() == null?0:r.getPoints()));
            sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),11, objectMapper.writeValueAsString(body)
                    ,"等待补算中", body.getRequestType());
        }
        return result;
    }

    /**
     * Same flow as calcByPercentApp, except that checkPoints measures the requirement over working
     * time only. It subtracts idle gaps taken from each row's 4031 field.
     */
    @PostMapping("/calcByPercent")
    public Result<CalcAreaResult> calcByPercent(@RequestBody(required = true) @Valid CalcAreaPersentBodyParam body) throws JsonProcessingException {
        log.info("收到计亩请求:{}",objectMapper.writeValueAsString(body));
        Result<CalcAreaResult> result = new Result<>();
        if(!checkJobTimeLength(body.getStartTime(),body.getEndTime())){
            result.setStatus(1);
            result.setMessage("作业时长小于1分钟");
            return result;
        }
        if(ObjectUtil.isNull(body.getWidth()) && ObjectUtil.isNull(body.getJobType()) && ObjectUtil.isNull(body.getMachineType())){
            //检查宽幅作业类型机具类型
             BusinessInfo businessInfo = getBusinessInfo(body.getDid());
             if(businessInfo == null){
                 result.setStatus(1);
                 result.setMessage("无宽幅作业类型机具类型");
                 sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),1, objectMapper.writeValueAsString(body)
                         ,objectMapper.writeValueAsString(result), body.getRequestType());
                 return result;
             }
             body.setWidth(businessInfo.getWidth());
             body.setJobType(businessInfo.getJobType());
             body.setMachineType(businessInfo.getJobEquipment());
        }
        result.setStatus(0);
        result.setMessage("收到计亩请求");
        sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),1, objectMapper.writeValueAsString(body)
                ,objectMapper.writeValueAsString(result), body.getRequestType());
        CalcAreaResult r = new CalcAreaResult();
        boolean pass = checkPoints(body.getDid(), body.getStartTime(), body.getEndTime(), body.getPercent(), r);
        result.setData(r);
        log.info("result:" + JSONUtil.toJsonStr(r));
        if(pass){
            CalcAreaBodyParam param = new CalcAreaBodyParam();
            param.setDid(body.getDid());
            param.setStartTime(body.getStartTime());
            param.setEndTime(body.getEndTime());
            param.setJobType(body.getJobType());
            param.setMachineType(body.getMachineType());
            param.setWidth(body.getWidth());
            param.setRequestType(body.getRequestType());
            param.setParentId(body.getParentId());
            calcDaySplit(param);
            result.setStatus(0);
            result.setMessage("计算中");
        }else{
            result.setStatus(1);
            result.setMessage("点位不够进行计算");
            sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),10, objectMapper.writeValueAsString(body)
                    ,objectMapper.writeValueAsString(result), body.getRequestType());
            redisSet("jimuyi:dids",body.getDid());
            String key = StrUtil.format("{}_{}_{}_{}_{}_{}", body.getStartTime(), body.getEndTime(), r.getReqPoints() == null ? 0 : r.getReqPoints(), body.getWidth(), body.getJobType()
                    ,body.getMachineType());
            redisHset(StrUtil.format("jimuyi:{}",body.getDid()), key , String.valueOf(r.getPoints() == null?0:r.getPoints()));
            sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),11, objectMapper.writeValueAsString(body)
                    ,"等待补算中", body.getRequestType());
        }
        return result;
    }


    /**
     * Threshold variant: the caller supplies the minimum point count directly in body.points. This
     * endpoint also enforces the maximum duration and logs step 9 when the job is too short.
     */
    @PostMapping("/calc")
    public Result<CalcAreaResult> calc(@RequestBody(required = true) CalcAreaBodyParam body) throws JsonProcessingException {
        log.info("收到计亩请求:{}",objectMapper.writeValueAsString(body));
        Result<CalcAreaResult> result = new Result<>();
        if(!checkJobTimeLength(body.getStartTime(),body.getEndTime())){
            result.setStatus(1);
            result.setMessage("作业时长小于" + workTimeMinLimit + "分钟");
            sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),9, objectMapper.writeValueAsString(body)
                    ,objectMapper.writeValueAsString(result), body.getRequestType());
            return result;
        }
        // An over-long job is rejected without writing a log row.
        if(!checkJobTimeDayLength(body.getStartTime(),body.getEndTime())){
            result.setStatus(1);
            result.setMessage("作业时长大于" + workTimeMaxLimit + "分钟");
            return result;
        }
        if(ObjectUtil.isNull(body.getWidth()) && ObjectUtil.isNull(body.getJobType()) && ObjectUtil.isNull(body.getMachineType())){
            //检查宽幅作业类型机具类型
             BusinessInfo businessInfo = getBusinessInfo(body.getDid());
             if(businessInfo == null){
                 result.setStatus(1);
                 result.setMessage("无宽幅作业类型机具类型");
                 sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),1, objectMapper.writeValueAsString(body)
                         ,objectMapper.writeValueAsString(result), body.getRequestType());
                 return result;
             }
             body.setWidth(businessInfo.getWidth());
             body.setJobType(businessInfo.getJobType());
             body.setMachineType(businessInfo.getJobEquipment());
        }
        segmentDates(DateUtil.parse(body.getStartTime(), "yyyyMMddHHmmss"), DateUtil.parse(body.getEndTime(), "yyyyMMddHHmmss"));
        result.setStatus(0);
        result.setMessage("收到计亩请求");
        sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),1, objectMapper.writeValueAsString(body)
                ,objectMapper.writeValueAsString(result), body.getRequestType());
        CalcAreaResult r = new CalcAreaResult();
        // The HBase path receives the raw yyyyMMddHHmmss strings. The TDengine path converts them
        // to yyyy-MM-dd HH:mm:ss because its SQL compares the `3014` column against those strings.
        if(traceDataSource.equals("1")){
            r.setPoints((long) hbaseCountQuery(body.getDid(), body.getStartTime(), body.getEndTime()));
        }else{
            r.setPoints((long) taosCountQuery(body.getDid(), DateUtil.parse(body.getStartTime(), "yyyyMMddHHmmss").toString("yyyy-MM-dd HH:mm:ss"), DateUtil.parse(body.getEndTime(), "yyyyMMddHHmmss").toString("yyyy-MM-dd HH:mm:ss")));
        }
        result.setData(r);
        // body.getPoints() is the minimum point count the caller asks for. A null counts as 0, as in
        // the key below.
        if(r.getPoints() >= (body.getPoints() == null ? 0 : body.getPoints())){
            // On success, the status and message keep the values set before the step-1 log; they
            // are not overwritten here.
            calcDaySplit(body);
        }else{
            result.setStatus(1);
            result.setMessage("点位不够进行计算");
            sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),10, objectMapper.writeValueAsString(body)
                    ,objectMapper.writeValueAsString(result), body.getRequestType());
            redisSet("jimuyi:dids",body.getDid());
            // This key uses body.points, so a reCalcInfo call carrying the same body fields
            // rebuilds exactly the same hash field.
            String key = StrUtil.format("{}_{}_{}_{}_{}_{}", body.getStartTime(), body.getEndTime(), body.getPoints() == null ? 0 : body.getPoints(), body.getWidth(), body.getJobType()
                    ,body.getMachineType());
            redisHset(StrUtil.format("jimuyi:{}",body.getDid()), key , String.valueOf(r.getPoints() == null?0:r.getPoints()));
            sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),11, objectMapper.writeValueAsString(body)
                    ,"等待补算中", body.getRequestType());
        }
        return result;
    }

    /**
     * For each day segment it builds a fresh message and sends it to NOTIFY_CALC_AREA keyed by
     * did, then logs step 2 with the message as param and the segment copy as result. It may also
     * send NOTIFY_AI_SPLIT, and finally sends GENERAL_MSG. Segments are handled in order, and the
     * first exception stops the rest.
     */
    public void calcDaySplit(CalcAreaBodyParam body){
        List<TimeSegment> timeSegments = segmentDates(DateUtil.parse(body.getStartTime(), "yyyyMMddHHmmss"), DateUtil.parse(body.getEndTime(), "yyyyMMddHHmmss"));
        timeSegments.forEach((timeSegment)->{
            try {
                CalcAreaBodyParam param = new CalcAreaBodyParam();
                // Shallow copy by property name, so each segment starts from the full request and
                // then gets its own start and end time.
                BeanUtils.copyProperties(body,param);
                // Reformatting drops milliseconds, so a segment ending at the endOfDay value is
                // sent as 235959.
                param.setStartTime(DateUtil.format(timeSegment.getStartTime(), "yyyyMMddHHmmss"));
                param.setEndTime(DateUtil.format(timeSegment.getEndTime(), "yyyyMMddHHmmss"));
                // buildMsg is called per segment, so each segment gets its own snowflake id, TIME
                // and UUID.
                String reqCalc = buildMsg(param);
                send("NOTIFY_CALC_AREA",reqCalc,param.getDid());
                sqlMapper.saveCalcAreaLog(param.getDid(), param.getStartTime(), param.getEndTime(),2, reqCalc
                        ,objectMapper.writeValueAsString(param),param.getRequestType());
                // isSplitTerminal makes a blocking HTTP call for every segment; a parse failure in
                // it ends up in the catch below.
                if(isSplitTerminal(param.getDid())){
                    if(StrUtil.isEmpty(param.getParentId())){
                        // This branch runs only when parentId is empty, so buildMsg appended no
                        // parentId field. The replace renames the id field, and the segment's
                        // generated UUID travels as parentId.
                        send("NOTIFY_AI_SPLIT",reqCalc.replace(",id:",",parentId:"),param.getDid());
                    }
                }
                sendGeneralMessage(param.getStartTime(),param.getEndTime(),param.getDid(),param.getWidth(),param.getJobType(),param.getMachineType());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Like calc, but with no point threshold and no maximum duration check. Once the minimum
     * duration and the defaults lookup pass, it counts points only to report them, then
     * dispatches.
     */
    @PostMapping("/calc2")
    public Result<CalcAreaResult> calc2(@RequestBody(required = true) CalcAreaBodyParam body) throws JsonProcessingException {
        log.info("收到计亩请求:{}",objectMapper.writeValueAsString(body));
        Result<CalcAreaResult> result = new Result<>();
        if(!checkJobTimeLength(body.getStartTime(),body.getEndTime())){
            result.setStatus(1);
            result.setMessage("作业时长小于1分钟");
            return result;
        }
        if(ObjectUtil.isNull(body.getWidth()) && ObjectUtil.isNull(body.getJobType()) && ObjectUtil.isNull(body.getMachineType())){
            //检查宽幅作业类型机具类型
             BusinessInfo businessInfo = getBusinessInfo(body.getDid());
             if(businessInfo == null){
                 result.setStatus(1);
                 result.setMessage("无宽幅作业类型机具类型");
                 sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),1, objectMapper.writeValueAsString(body)
                         ,objectMapper.writeValueAsString(result), body.getRequestType());
                 return result;
             }
             body.setWidth(businessInfo.getWidth());
             body.setJobType(businessInfo.getJobType());
             body.setMachineType(businessInfo.getJobEquipment());
        }
        result.setStatus(0);
        result.setMessage("收到计亩请求");
        sqlMapper.saveCalcAreaLog(body.getDid(), body.getStartTime(), body.getEndTime(),1, objectMapper.writeValueAsString(body)
                ,objectMapper.writeValueAsString(result), body.getRequestType());
        CalcAreaResult r = new CalcAreaResult();
        if(traceDataSource.equals("1")){
            r.setPoints((long) hbaseCountQuery(body.getDid(), body.getStartTime(), body.getEndTime()));
        }else{
            r.setPoints((long) taosCountQuery(body.getDid(), DateUtil.parse(body.getStartTime(), "yyyyMMddHHmmss").toString("yyyy-MM-dd HH:mm:ss"), DateUtil.parse(body.getEndTime(), "yyyyMMddHHmmss").toString("yyyy-MM-dd HH:mm:ss")));
        }
        result.setData(r);
        calcDaySplit(body);
        result.setStatus(0);
        result.setMessage("计算中");
        return result;
    }



    /**
     * Splits [start, end] at midnight. The first segment keeps the start time, later ones begin at
     * 00:00:00.000, and each segment except the last ends at endOfDay (23:59:59.999). Example: day
     * 1 at 22:00 to day 3 at 03:00 gives [d1 22:00, d1 23:59:59.999], [d2 00:00, d2 23:59:59.999],
     * [d3 00:00, d3 03:00].
     */
    private static List<TimeSegment> segmentDates(DateTime startDate, DateTime endDate) {
        List<TimeSegment> dateSegments = new ArrayList<>();
        DateTime currentDate = startDate;
        // If start is after end, the loop never runs and the list is empty, so calcDaySplit sends
        // nothing. If end is exactly 00:00:00 of a later day, the last pass adds a zero-length
        // segment [end, end].
        while (currentDate.isBeforeOrEquals(endDate)) {
            DateTime endOfDay = DateUtil.endOfDay(currentDate);
            if (endOfDay.isBefore(endDate)) {
                dateSegments.add(new TimeSegment(currentDate, endOfDay));
            } else {
                dateSegments.add(new TimeSegment(currentDate, endDate));
            }
            // The next segment starts at the following midnight, not at endOfDay, so there is no
            // one-millisecond overlap or gap between segments.
            currentDate = DateUtil.beginOfDay(currentDate).offset(DateField.DAY_OF_YEAR, 1);
        }
        return dateSegments;
    }

    /**
     * Returns the raw point count for the range, with no duration check and no defaults lookup; 0
     * also covers a failed or empty query.
     */
    @PostMapping("/getOwnerPoints")
    public Result<Integer> getOwnerPoints(@RequestBody(required = true) CalcAreaBodyParam body) throws JsonProcessingException {
        Result<Integer> result = new Result<>();
        if(traceDataSource.equals("1")){
            result.setData(hbaseCountQuery(body.getDid(), body.getStartTime(), body.getEndTime()));
        }else{
            result.setData(taosCountQuery(body.getDid(), DateUtil.parse(body.getStartTime(), "yyyyMMddHHmmss").toString("yyyy-MM-dd HH:mm:ss"), DateUtil.parse(body.getEndTime(), "yyyyMMddHHmmss").toString("yyyy-MM-dd HH:mm:ss")));
        }
        return result;
    }

    /**
     * Rebuilds the hash field key the way calc does, from body.points. It returns the stored
     * available-point count, or -1 when that field is absent.
     */
    @PostMapping("/reCalcInfo")
    public Result<Integer> reCalcInfo(@RequestBody(required = true) CalcAreaBodyParam body) throws JsonProcessingException {
        Result<Integer> result = new Result<>();
        String hashKey = StrUtil.format("jimuyi:{}", body.getDid());
        String key = StrUtil.format("{}_{}_{}_{}_{}_{}", body.getStartTime(), body.getEndTime(), body.getPoints() == null ? 0 : body.getPoints(), body.getWidth(), body.getJobType()
                ,body.getMachineType());
        // hexists reports false both when the field is missing and when the Redis call fails, so
        // both cases return -1.
        if(redisHexists(hashKey,key)){
            String hasPoints = redisHget(hashKey,key);
            result.setData(Integer.parseInt(hasPoints));
        }else{
            result.setData(-1);
        }
        return result;
    }

    /**
     * Thin pass-through to the mapper. The endpoints above call sqlMapper.saveCalcAreaLog directly
     * instead of using it.
     */
    public void saveCalcAreaLog(String did, String jobStartTime, String jobEndTime, int step, String param,String result,int resultType){
        sqlMapper.saveCalcAreaLog(did, jobStartTime, jobEndTime, step, param,result,resultType);
    }

    /**
     * Builds a five-part "$"-separated message: SUBMIT, snowflake id, did, CALCULATED, then
     * comma-separated key:value fields. taosListQuery relies on this same five-part shape when it
     * parses stored "protocol" rows. The id field is a new random UUID on every call, so two
     * messages never share one.
     */
    public String buildMsg(CalcAreaBodyParam body){
        StringBuffer buffer = new StringBuffer("SUBMIT");
        // TIME is the moment the message is built, while the job range travels in the 4036 and
        // 4037 fields.
        buffer.append("$").append(snowflake.nextId()).append("$").append(body.getDid()).append("$")
                .append("CALCULATED").append("$").append("TIME:").append(DateUtil.date().toString("yyyyMMddHHmmss")).append(",")
                .append("4036:").append(body.getStartTime()).append(",")
                .append("4037:").append(body.getEndTime()).append(",")
                .append("4025:").append(body.getJobType()).append(",")
                .append("4026:").append(body.getMachineType()).append(",")
                .append("4027:").append(body.getWidth()).append(",")
                .append("id:").append(UUID.randomUUID());
        if(StrUtil.isNotEmpty(body.getParentId())){
            buffer.append(",").append("parentId:").append(body.getParentId());
        }
        return buffer.toString();
    }
    /**
     * Same layout as the CalcAreaBodyParam overload, built from a percent request body.
     */
    public String buildMsg(CalcAreaPersentBodyParam body){
        StringBuffer buffer = new StringBuffer("SUBMIT");
        buffer.append("$").append(snowflake.nextId()).append("$").append(body.getDid()).append("$")
                .append("CALCULATED").append("$").append("TIME:").append(DateUtil.date().toString("yyyyMMddHHmmss")).append(",")
                .append("4036:").append(body.getStartTime()).append(",")
                .append("4037:").append(body.getEndTime()).append(",")
                .append("4025:").append(body.getJobType()).append(",")
                .append("4026:").append(body.getMachineType()).append(",")
                .append("4027:").append(body.getWidth()).append(",")
                .append("id:").append(UUID.randomUUID());
        if(StrUtil.isNotEmpty(body.getParentId())){
            buffer.append(",").append("parentId:").append(body.getParentId());
        }
        return buffer.toString();
    }

    /**
     * Counts rows whose 4031 field is "1" and measures idle time: each run of rows with another
     * 4031 value lasts from its first row's 3014 time to the next "1" row. It then requires
     * (duration − idle) × percent points. Example: 600 s with one 120 s idle run, 400 points and
     * percent 0.8 gives requestPoints (480 × 0.8) = 384, so the check passes, and percent is
     * 400/480 → 0.83.
     */
    public boolean checkPoints(String did,String jobStartTime,String jobEndTime, Double percent, CalcAreaResult r){
        //工作时长
        boolean flag = false;
        List<Map<String, String>> select = null;
        if(traceDataSource.equals("1")){
            select = hbaseListQuery(did, jobStartTime, jobEndTime);
        }else{
            select = taosListQuery(did, DateUtil.parse(jobStartTime, "yyyyMMddHHmmss").toString("yyyy-MM-dd HH:mm:ss"), DateUtil.parse(jobEndTime, "yyyyMMddHHmmss").toString("yyyy-MM-dd HH:mm:ss"));
        }
        Long totalPoints = 0L;
        Long unWorkSum = 0L;
        // Rows without a 4031 key are skipped entirely. They neither count as points nor open or
        // close an idle run.
        if(CollUtil.isNotEmpty(select)){
            String preGpsTime = null;
            boolean unWorkFlag = false;
            for (int i = 0; i < select.size(); i++) {
                Map<String, String> pointMap = select.get(i);
                if(pointMap.containsKey("4031")){
                    // unWorkFlag keeps only the first idle row of a run as its start; later idle
                    // rows in the same run leave preGpsTime unchanged.
                    if(!"1".equals(pointMap.get("4031")) && !unWorkFlag){
                        //非工作点位
                        preGpsTime = pointMap.get("3014");
                        unWorkFlag = true;
                    }
                    if("1".equals(pointMap.get("4031"))){
                        if(unWorkFlag){
                            //未工作时间累加
                            long between = DateUtil.between(DateUtil.parse(preGpsTime, "yyyyMMddHHmmss"), DateUtil.parse(pointMap.get("3014"), "yyyyMMddHHmmss"), DateUnit.SECOND);
                            unWorkSum += between;
                            log.info("unwork time:{},{}",preGpsTime,pointMap.get("3014"));
                            preGpsTime = null;
                            unWorkFlag = false;
                        }
                        totalPoints++;
                    }
                }
            }
            // An idle run still open after the last row is closed at jobEndTime, so trailing idle
            // time is deducted too.
            if(unWorkFlag){
                //最后一个点位是未作业点位
                long between = DateUtil.between(DateUtil.parse(preGpsTime, "yyyyMMddHHmmss"), DateUtil.parse(jobEndTime, "yyyyMMddHHmmss"), DateUnit.SECOND);
                log.info("unwork time:{},{}",preGpsTime,jobEndTime);
                unWorkSum += between;
            }
        }
        long workBetween = DateUtil.between(DateUtil.parse(jobStartTime, "yyyyMMddHHmmss"), DateUtil.parse(jobEndTime, "yyyyMMddHHmmss"), DateUnit.SECOND);
        // The cast truncates toward zero, e.g. 383.6 becomes 383. The gap arithmetic above assumes
        // rows in ascending time order.
        Long requestPoints = (long) ((workBetween - unWorkSum) * percent);
        r.setPoints(totalPoints);
        // When idle time reaches the whole duration, percent is left unset, and requestPoints is
        // zero or negative, so any count passes.
        if((workBetween - unWorkSum) > 0){
            Double ownPercent = totalPoints * 1.0  / (workBetween - unWorkSum);
            r.setPercent(new BigDecimal(ownPercent).setScale(2, RoundingMode.HALF_EVEN).doubleValue());
        }
        r.setReqPoints(requestPoints);
        log.info(JSONUtil.toJsonStr(r));
        if(totalPoints >= requestPoints){
            flag = true;
        }
        return flag;
    }

    /**
     * Compares the plain point count with the whole span, with no idle-time deduction.
     */
    public boolean checkPointsApp(String did,String jobStartTime,String jobEndTime, Double percent, CalcAreaResult r){
        //工作时长
        boolean flag = false;
        Long totalPoints = 0L;
        if(traceDataSource.equals("1")){
            totalPoints = (long) hbaseCountQuery(did, jobStartTime, jobEndTime);
        }else{
            totalPoints = (long) taosCountQuery(did, DateUtil.parse(jobStartTime, "yyyyMMddHHmmss").toString("yyyy-MM-dd HH:mm:ss"), DateUtil.parse(jobEndTime, "yyyyMMddHHmmss").toString("yyyy-MM-dd HH:mm:ss"));
        }

        long workBetween = DateUtil.between(DateUtil.parse(jobStartTime, "yyyyMMddHHmmss"), DateUtil.parse(jobEndTime, "yyyyMMddHHmmss"), DateUnit.SECOND);
        // The +1 counts both endpoint seconds, so a 600-second span expects 601 points at full
        // rate. With percent 0.5 that is 300 (300.5 truncated), and 400 points give percent
        // 400/601 → 0.67.
        workBetween += 1;
        Long requestPoints = (long) (workBetween * percent);
        r.setPoints(totalPoints);
        if(workBetween > 0){
            Double ownPercent = totalPoints * 1.0  / workBetween;
            r.setPercent(new BigDecimal(ownPercent).setScale(2, RoundingMode.HALF_EVEN).doubleValue());
        }
        r.setReqPoints(requestPoints);
        log.info(JSONUtil.toJsonStr(r));
        if(totalPoints >= requestPoints){
            flag = true;
        }
        return flag;
    }

    /**
     * Uses the did as the message key. The Dapr response is discarded, so a failed send is only
     * visible through an exception from invokeMethod.
     */
    public void send(String topic,String data,String did){
        SendParam kafkaParam = new SendParam();
        kafkaParam.setTopic(topic);
        kafkaParam.setData(data);
        kafkaParam.setKey(did);
        log.info("发送kafka请求:{}",JSONUtil.toJsonStr(kafkaParam));
        daprUtil.invokeMethod(daprKafkaServiceId,"/kafka/send",kafkaParam,new HashMap<>(),new TypeRef<Result>(){});
    }


    /**
     * A null return means no row for the did, which the endpoints turn into the status-1 response.
     */
    public BusinessInfo getBusinessInfo(String did){
        return njhyMapper.selectJobWidth(did);
    }

    /**
     * The span is measured in whole minutes, so with a limit of 1, 90 seconds (1 minute) passes
     * and 59 seconds (0 minutes) fails.
     */
    public boolean checkJobTimeLength(String jobStartTime, String jobEndTime){
        long between = DateUtil.between(DateUtil.parse(jobStartTime, "yyyyMMddHHmmss"), DateUtil.parse(jobEndTime, "yyyyMMddHHmmss"), DateUnit.MINUTE);
        return between >= workTimeMinLimit;
    }

    /**
     * Inclusive: a span of exactly workTimeMaxLimit minutes is accepted.
     */
    public boolean checkJobTimeDayLength(String jobStartTime, String jobEndTime){
        long between = DateUtil.between(DateUtil.parse(jobStartTime, "yyyyMMddHHmmss"), DateUtil.parse(jobEndTime, "yyyyMMddHHmmss"), DateUnit.MINUTE);
        return between <= workTimeMaxLimit;
    }

    /**
     * Posts {"terminal_no": did} as JSON and returns true only when the reply has status 0 and a
     * non-empty data list. A reply that is not parseable as Result<List<String>> throws
     * JsonProcessingException.
     */
    public boolean isSplitTerminal(String did) throws JsonProcessingException {
        boolean split = false;
        AISplitWorkTerminalParams params = new AISplitWorkTerminalParams();
        params.setTerminal_no(did);
        String post = HttpUtil.post(autoSplitTerminalUrl, JSONUtil.toJsonStr(params));
        Result<List<String>> result = objectMapper.readValue(post, new TypeReference<Result<List<String>>>() {});
        if(result.getStatus() == 0 && CollUtil.isNotEmpty(result.getData())){
            split = true;
        }
        return split;
    }

    /**
     * Wraps the segment's work details with a ts of the current time and publishes them to
     * GENERAL_MSG, keyed by did.
     */
    public void sendGeneralMessage(String startTime,String endTime,String did,Float width,String jobType,String jobEquipment){
        GeneralMessage generalMessage = new GeneralMessage();

        GeneralWorkInfo workInfo = new GeneralWorkInfo();
        workInfo.setDid(did);
        workInfo.setStartTime(startTime);
        workInfo.setEndTime(endTime);
        workInfo.setWidth(width);
        workInfo.setJobType(jobType);
        workInfo.setJobEquipment(jobEquipment);

        generalMessage.setTs(DateUtil.format(new Date(), "yyyyMMddHHmmss"));
        generalMessage.setData(workInfo);
        SendParam kafkaParam = new SendParam();
        kafkaParam.setTopic("GENERAL_MSG");
        kafkaParam.setData(JSONUtil.toJsonStr(generalMessage));
        kafkaParam.setKey(generalMessage.getData().getDid());
        log.info("发送通用计亩请求：{},{}","GENERAL_MSG",JSONUtil.toJsonStr(kafkaParam));
        daprUtil.invokeMethod(daprKafkaServiceId,"/kafka/send",kafkaParam,new HashMap<>(),new TypeRef<Result>(){});
    }

    /**
     * Counts by fetching every matching row and taking the list size. Rows must have column 2601
     * equal to "0", with filterIfMissing set. A null reply, a non-zero status or an empty list all
     * give 0.
     */
    public int hbaseCountQuery(String did, String jobStartTime, String jobEndTime){
        CanParam hbaseParam = new CanParam();
        hbaseParam.setDid(did);
        hbaseParam.setGpsStartTime(DateUtil.parse(jobStartTime, "yyyyMMddHHmmss"));
        hbaseParam.setGpsEndTime(DateUtil.parse(jobEndTime, "yyyyMMddHHmmss"));
        hbaseParam.setDesc(false);
        List<ColumnFilter> columnFilterList = new ArrayList<>();
        ColumnFilter columnFilterInfo = new ColumnFilter();
        columnFilterInfo.setColumn("2601");
        columnFilterInfo.setFilterIfMissing(true);
        columnFilterInfo.setOp("eq");
        columnFilterInfo.setValue("0");
        columnFilterList.add(columnFilterInfo);
        hbaseParam.setFilterList(columnFilterList);
        Map<String,String> header = new HashMap<>();
        Result<List<Map<String,String>>> listResult = daprUtil.invokeMethod(daprHbaseServiceId, "/hbase/canList", hbaseParam,
                header , new TypeRef<Result<List<Map<String,String>>>>(){});
        if( ObjectUtil.isNotNull(listResult) && listResult.getStatus() == 0 && CollUtil.isNotEmpty(listResult.getData())){
            return listResult.getData().size();
        }
        return 0;
    }

    /**
     * Same query as hbaseCountQuery, but it returns the rows themselves for checkPoints. A
     * non-zero status gives an empty list.
     */
    public List<Map<String, String>> hbaseListQuery(String did, String jobStartTime, String jobEndTime){
        CanParam hbaseParam = new CanParam();
        hbaseParam.setDid(did);
        hbaseParam.setGpsStartTime(DateUtil.parse(jobStartTime, "yyyyMMddHHmmss"));
        hbaseParam.setGpsEndTime(DateUtil.parse(jobEndTime, "yyyyMMddHHmmss"));
        hbaseParam.setDesc(false);
        List<ColumnFilter> columnFilterList = new ArrayList<>();
        ColumnFilter columnFilterInfo = new ColumnFilter();
        columnFilterInfo.setColumn("2601");
        columnFilterInfo.setFilterIfMissing(true);
        columnFilterInfo.setOp("eq");
        columnFilterInfo.setValue("0");
        columnFilterList.add(columnFilterInfo);
        hbaseParam.setFilterList(columnFilterList);
        Map<String,String> header = new HashMap<>();
        Result<List<Map<String,String>>> listResult = daprUtil.invokeMethod(daprHbaseServiceId, "/hbase/canList", hbaseParam,
                header , new TypeRef<Result<List<Map<String,String>>>>(){});
        if(listResult.getStatus() == 0){
            return listResult.getData();
        }
        return new ArrayList<>();
    }

    // Escapes a value placed inside a single-quoted TDengine string literal
    private static String escapeSqlValue(String value){
        if(value == null){
            return null;
        }
        // Backslashes are doubled before quotes are escaped. Otherwise the backslash added for a
        // quote would itself be doubled, e.g. a'b must become a\'b and not a\\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public int taosCountQuery(String did, String jobStartTime, String jobEndTime){
        // The regex keeps rows whose protocol text contains ",2601:0", mirroring the HBase column
        // filter; the count is read from the alias scount.
        String sql = "select count(*) scount from frequent.d_p where did = '{}' and `3014` between '{}' and '{}' and protocol match '.*,2601:0.*'";
        String formatSql = StrUtil.format(sql,escapeSqlValue(did),escapeSqlValue(jobStartTime),escapeSqlValue(jobEndTime));
        TdengineParam tdengineParam = new TdengineParam();
        tdengineParam.setSql(formatSql);
        Map<String,String> headers = new HashMap<>();
        Result<List<Map<String,String>>> dataResult = daprUtil.invokeMethod(daprTdengineServiceId,"/tdengine/select",tdengineParam,headers,new TypeRef<Result<List<Map<String,String>>>>(){});
        if(dataResult != null && dataResult.getStatus() == 0 && CollUtil.isNotEmpty(dataResult.getData())){
            String count = dataResult.getData().get(0).get("scount");
            // The service returns column values as strings in Map<String,String>, so the count is
            // parsed here.
            return Integer.parseInt(count);
        }
        return 0;
    }

    public List<Map<String,String>> taosListQuery(String did, String jobStartTime, String jobEndTime){
        // Fetches the raw protocol text per row. This method then splits it into "$" parts and
        // keeps only the 3014, 4031 and 2601 fields of the fifth part.
        String sql = "select protocol from frequent.d_p where did = '{}' and `3014` between '{}' and '{}' and protocol match '.*,2601:0.*'";
        String formatSql = StrUtil.format(sql,escapeSqlValue(did),escapeSqlValue(jobStartTime),escapeSqlValue(jobEndTime));
        TdengineParam tdengineParam = new TdengineParam();
        tdengineParam.setSql(formatSql);
        Map<String,String> headers = new HashMap<>();
        Result<List<Map<String,String>>> dataResult = daprUtil.invokeMethod(daprTdengineServiceId,"/tdengine/select",tdengineParam,headers,new TypeRef<Result<List<Map<String,String>>>>(){});
        List<Map<String,String>> finalSelect = new ArrayList<>();
        if(dataResult.getStatus() == 0 && CollUtil.isNotEmpty(dataResult.getData())){
            dataResult.getData().forEach((map)->{
                // Rows that do not split into exactly five "$" parts are dropped.
                String[] parts = map.get("protocol").split("\\$");
                if(parts.length == 5){
                    // A fifth part such as "3014:t,4031:1,2601:0" becomes the map {3014=t, 4031=1,
                    // 2601=0}. A value containing ":" keeps only its text up to the next ":".
                    String[] fields = parts[4].split(",");
                    Map<String,String> calcMap = new HashMap<>();
                    for (int i = 0; i < fields.length; i++) {
                        // A field with no ":" yields a single element, so reading keyValue[1] for
                        // the kept keys needs the value to be present.
                        String[] keyValue = fields[i].split(":");
                        if(keyValue[0].equals("3014") || keyValue[0].equals("4031") || keyValue[0].equals("2601")){
                            calcMap.put(keyValue[0],keyValue[1]);
                        }
                    }
                    // The SQL regex also admits values that merely start with 0 (e.g. "01"), so
                    // exact equality with "0" is checked again here.
                    if(CollUtil.isNotEmpty(calcMap) && calcMap.containsKey("2601") && calcMap.get("2601").equals("0")){
                        finalSelect.add(calcMap);
                    }
                }
            });
            return finalSelect;
        }
        return new ArrayList<>();
    }

    /**
     * Adds one member to a Redis set, so sending the same did again leaves the set unchanged.
     */
    public void redisSet(String key,String value){
        SetParam setParam = new SetParam();
        setParam.setKey(key);
        List<String> list = new ArrayList<>();
        list.add(value);
        setParam.setMembers(list);
        daprUtil.invokeMethod(daprRedisServiceId,"/redis/sadd",setParam,new HashMap<>(),new TypeRef<Result>(){});
    }

    /**
     * Writes one hash field; a later write for the same key and field replaces the stored count.
     */
    public void redisHset(String key,String field,String value){
        MapParam param = new MapParam();
        param.setKey(key);
        param.setField(field);
        param.setValue(value);
        daprUtil.invokeMethod(daprRedisServiceId,"/redis/hset",param,new HashMap<>(),new TypeRef<Result>(){});
    }

    /**
     * Returns false when the reply is null or its status is non-zero; otherwise it returns the
     * reply's boolean.
     */
    public boolean redisHexists(String key,String field){
        boolean has = false;
        MapParam param = new MapParam();
        param.setKey(key);
        param.setField(field);
        Result<Boolean> result = daprUtil.invokeMethod(daprRedisServiceId,"/redis/hexists",param,new HashMap<>(),new TypeRef<Result<Boolean>>(){});
        if(ObjectUtil.isNotNull(result)){
            if(result.getStatus() == 0){
                has = result.getData().booleanValue();
            }
        }
        return has;
    }

    /**
     * Returns null for a null reply or an empty value, which callers cannot tell apart from a
     * missing field.
     */
    public String redisHget(String key,String field){
        MapParam param = new MapParam();
        param.setKey(key);
        param.setField(field);
        Result<String> result = daprUtil.invokeMethod(daprRedisServiceId,"/redis/hget",param,new HashMap<>(),new TypeRef<Result<String>>(){});
        if(ObjectUtil.isNotEmpty(result) && StrUtil.isNotEmpty(result.getData())){
            return result.getData();
        }
        return null;
    }

    /**
     * Same send as send(), but with an explicit key. The second log line is written once
     * invokeMethod returns.
     */
    public void kafkaSend(String topic,String key,String value){
        SendParam kafkaParam = new SendParam();
        kafkaParam.setTopic(topic);
        kafkaParam.setData(value);
        kafkaParam.setKey(key);
        log.info("发送计亩请求：{},{}",topic,JSONUtil.toJsonStr(kafkaParam));
        daprUtil.invokeMethod(daprKafkaServiceId,"/kafka/send",kafkaParam,new HashMap<>(),new TypeRef<Result>(){});
        log.info("发送成功");
    }

}
