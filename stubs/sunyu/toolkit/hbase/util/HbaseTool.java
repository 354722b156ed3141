// Stand-in for the HBase client tool (no registry serves this library): only the constructor that
// HbaseConfig calls; no job reads HBase through it, they go through the hbase Dapr app.
package sunyu.toolkit.hbase.util;

import java.util.Map;

public class HbaseTool {

    public HbaseTool(String zookeeperQuorum, String znodeParent, int threads, Map<String, String> config) {
    }
}
