/*
 * Exposes a single HbaseTool bean built from the ZooKeeper quorum and parent znode given in the
 * application properties.
 */
package uml.tech.bigdata.servicecalcarea.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import sunyu.toolkit.hbase.util.HbaseTool;

@Configuration
public class HbaseConfig {

    /**
     * Neither property has a default, so the context fails to start if either is missing.
     */
    @Value("${hbase.zookeeper.quorum}")
    String zookeeper;
    @Value("${zookeeper.znode.parent}")
    String znode;

    @Bean
    public HbaseTool hbaseTool() {
        return new HbaseTool(this.zookeeper, znode, 10, null);
    }

}
