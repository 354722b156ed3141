/*
 * Bean of a key, a field under that key and a value, all strings; nothing requires the value, so
 * the bean can also name a field alone.
 */
package uml.tech.bigdata.servicecalcarea.pojo.redis;

public class MapParam {
    private String key;
    private String field;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
