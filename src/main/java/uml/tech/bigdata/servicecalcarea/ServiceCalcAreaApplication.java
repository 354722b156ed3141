/*
 * Boots the service as a Spring Boot application with component scanning and auto-configuration,
 * except for Redis.
 */
package uml.tech.bigdata.servicecalcarea;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;

/**
 * Excluding RedisAutoConfiguration stops Spring Boot from creating Redis connection beans itself,
 * so any Redis beans must be declared explicitly.
 */
@SpringBootApplication(
        exclude = {
                RedisAutoConfiguration.class
        }
)
public class ServiceCalcAreaApplication {

    public static void main(String[] args) {
        SpringApplication.run(ServiceCalcAreaApplication.class, args);
    }

}
