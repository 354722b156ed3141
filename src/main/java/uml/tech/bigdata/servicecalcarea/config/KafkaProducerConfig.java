/*
 * Exposes a KafkaProducerTool bean that connects to the bootstrap servers named in the application
 * properties.
 */
package uml.tech.bigdata.servicecalcarea.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import sunyu.toolkit.kafka.producer.KafkaProducerTool;

@Configuration
public class KafkaProducerConfig {

    /**
     * No default is given, so a missing property stops the application context from starting.
     */
    @Value("${spring.kafka.producer.bootstrap-servers}")
    String address;

    @Bean
    public KafkaProducerTool kafkaProducerTool() {
        return new KafkaProducerTool(address);
    }

}
