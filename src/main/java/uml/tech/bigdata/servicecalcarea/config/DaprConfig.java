/*
 * Registers one DaprClient bean, built with the default DaprClientBuilder settings, so other
 * components can have the client injected.
 */
package uml.tech.bigdata.servicecalcarea.config;

import io.dapr.client.DaprClient;
import io.dapr.client.DaprClientBuilder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DaprConfig {

    @Bean
    public DaprClient daprClient() {


        return new DaprClientBuilder().build();

    }
}
