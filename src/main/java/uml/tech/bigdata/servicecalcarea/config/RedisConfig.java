/*
 * Builds a cluster-mode StringRedisTemplateExt through RedisSDK from the configured node list and
 * registers it under the qualifier cluster.
 */
package uml.tech.bigdata.servicecalcarea.config;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import uml.tech.bigdata.sdkredis.RedisSDK;
import uml.tech.bigdata.sdkredis.ext.StringRedisTemplateExt;

@Configuration
public class RedisConfig {

    @Value("${spring.redis.cluster.nodes}")
    String clusterNodes;

    /**
     * Created when this configuration object is constructed, before the bean method runs; it is
     * not a Spring bean itself.
     */
    RedisSDK redisSDK = new RedisSDK();

    @Bean
    @Qualifier("cluster")
    public StringRedisTemplateExt cluster() {
        return redisSDK.cluster(clusterNodes);
    }

}
