/*
 * Runs once after Spring Boot has started. For each local IPv4 address it requests /doc/debug.html
 * and then /doc/api.html on server.port, and prints each URL that answers 200.
 */
package uml.tech.bigdata.servicecalcarea.runner;

import cn.hutool.core.net.NetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpStatus;
import cn.hutool.http.HttpUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component
public class MainRunner implements CommandLineRunner {
    @Value("${server.port}")
    Integer port;
    @Override
    public void run(String... args) throws Exception {
        // StrUtil.format fills the {} placeholders in order, first the address and then the port.
        for (String localIpv4 : NetUtil.localIpv4s()) {
            String url= StrUtil.format("http://{}:{}/doc/debug.html", localIpv4, port);
            HttpResponse response = HttpUtil.createGet(url).execute();
            // A response that is not 200 prints nothing, and the loop goes on to the next page or
            // address.
            if (response.getStatus() == HttpStatus.HTTP_OK){
                System.out.println(url);
            }
            url= StrUtil.format("http://{}:{}/doc/api.html", localIpv4, port);
            response = HttpUtil.createGet(url).execute();
            if (response.getStatus() == HttpStatus.HTTP_OK){
                System.out.println(url);
            }

        }
    }
}
