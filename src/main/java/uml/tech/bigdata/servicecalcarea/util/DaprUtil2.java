/*
 * Sends a named method call to another service and returns the reply deserialized into the
 * caller's type. The injected queryType setting chooses the route: a direct HTTP POST or the Dapr
 * client. In HTTP mode the URL joins the configured base url, the port mapped to the appId in a
 * static table, and the method name. The JSON reply is then passed to transfer, which hands it to
 * the injected serializer. In Dapr mode the headers are wrapped in a POST HttpExtension and the
 * call blocks on the returned Mono.
 */
package uml.tech.bigdata.servicecalcarea.util;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import io.dapr.client.DaprClient;
import io.dapr.client.DaprHttp;
import io.dapr.client.domain.HttpExtension;
import io.dapr.utils.TypeRef;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import reactor.core.publisher.Mono;

@Component
public class DaprUtil2 {

    final DaprClient client;

    @Value("${queryType}")//设置为1直接使用http调用，其他值使用dapr
    Integer queryType;

    @Value("${dapr.direct.url}")
    String url;
    Log log = LogFactory.get();

    /**
     * Ports for the HTTP route, keyed by appId; an appId missing here makes HTTP mode log and
     * return null without sending anything.
     */
    static Map<String, Integer> daprIdPort = new HashMap<>();
    static {
        //服务appId对应的http端口
        daprIdPort.put("dapr-service-mysql-common", 30006);
        daprIdPort.put("dapr-service-mysql-agri", 30008);
        daprIdPort.put("dapr-service-mysql-cnnriv", 30010);
        daprIdPort.put("dapr-service-tdengine", 30018);
        daprIdPort.put("dapr-service-hbase", 30001);
        daprIdPort.put("dapr-service-redis", 32222);
        daprIdPort.put("dapr-service-geo", 31415);
        daprIdPort.put("dapr-service-kafka-producer", 30002);
        daprIdPort.put("dapr-service-syslog", 32018);
        daprIdPort.put("dapr-service-user", 32750);
    }

    final MyDaprObjectSerializer myDaprObjectSerializer;

    public DaprUtil2(DaprClient client,MyDaprObjectSerializer myDaprObjectSerializer) {
        this.client = client;
        this.myDaprObjectSerializer=myDaprObjectSerializer;
    }

    /**
     * @param <T>        返回类型
     * @param appId      组件注册ID
     * @param methodName 方法ID
     * @param body       请求参数
     * @param headers    请求头
     * @param type       泛型类型实例
     * @return 反序列化后的返回数据，http调用失败或端口未配置时为null
     */
    public <T> T invokeMethod(String appId, String methodName, Object body, Map<String, String> headers, TypeRef<T> type) {
        // Only the value 1 selects the direct HTTP route; any other value goes through the Dapr
        // client.
        if (queryType == 1) {
            if (daprIdPort.containsKey(appId)) {

                try {
                    // The three parts are joined with no separator, so url must end where the port
                    // begins and methodName must start with its path separator; e.g. appId
                    // dapr-service-redis gives url + 32222 + methodName.
                    HttpResponse execute = HttpRequest.post(StrUtil.format("{}{}{}", url, daprIdPort.get(appId), methodName))
                            //给POST请求添加请求头
                            .addHeaders(headers)
                            //post方式 以json方式传参
                            .body(JSONUtil.toJsonStr(body))
                            //执行post请求，返回的是HttpResponse类
                            .execute();
                    //返回String类型的body
                    log.info("http:返回数据:" + execute.body());
                    // The body is parsed and written back to JSON text, so the serializer always
                    // receives UTF-8 JSON bytes.
                    JSONObject jsonObject = JSONUtil.parseObj(execute.body(),true);
                    T t = transfer(StrUtil.utf8Bytes(jsonObject.toString()), type);
                    log.info("转换后数据:{}",JSONUtil.toJsonStr(t));
                    return t;
                } catch (Exception e) {
                    // Any failure (connection, non-JSON body, deserialization) is printed here and
                    // falls through to the null return.
                    e.printStackTrace();
                }

                return null;
            } else {
                log.info("appId:{}对应端口未配置", appId);
                return null;
            }
        } else {
            // The caller's headers map must be non-null and mutable, since this removes an entry
            // from it.
            headers.remove("accept-encoding");
            HttpExtension post = new HttpExtension(DaprHttp.HttpMethods.POST, null, headers);
            Mono<T> response = client.invokeMethod(appId, methodName, body, post, null, type);
            // Blocks the calling thread until Dapr replies; errors surface as exceptions rather
            // than null.
            return response.block();
        }
    }


    /**
     *反序列化
     *
     * @param value 待反序列化的字节数据
     * @param type  泛型类型实例
     * @return 反序列化后的对象
     * @throws IOException 反序列化失败时抛出
     */
    public  <T>T transfer(byte[] value,TypeRef<T> type) throws IOException {

        // Called only by the HTTP route of invokeMethod.
        return  myDaprObjectSerializer.deserialize(value,type);

    }


}
