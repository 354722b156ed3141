/*
 * Bean of a key and its members; the setter keeps the caller's own list, so later changes to that
 * list show through.
 */
package uml.tech.bigdata.servicecalcarea.pojo.redis;

import java.util.List;

public class SetParam {
    private String key;
    private List<String> members;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }
}
