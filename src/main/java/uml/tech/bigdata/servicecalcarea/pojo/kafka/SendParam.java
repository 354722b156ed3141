/*
 * Bean of one message to send: a topic, a payload already in text form, and a key, all nullable
 * strings with no checks.
 */
package uml.tech.bigdata.servicecalcarea.pojo.kafka;

public class SendParam {
    private String topic;
    private String data;
    private String key;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
