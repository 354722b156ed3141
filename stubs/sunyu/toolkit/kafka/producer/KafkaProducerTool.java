// Stand-in for the Kafka producer tool (no registry serves this library): only the constructor that
// KafkaProducerConfig calls; no job sends through it, they go through the kafka-producer Dapr app.
package sunyu.toolkit.kafka.producer;

public class KafkaProducerTool {

    public KafkaProducerTool(String bootstrapServers) {
    }
}
