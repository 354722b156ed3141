/*
 * Shared string constants, each value identical to its field name, so text sent or matched equals
 * the name used in code.
 */
package uml.tech.bigdata.servicecalcarea.util;

/**
 * ClassName:KafkaConstant
 */
public class KafkaConstant {
    public static final String NOTIFY_CALC_AREA = "NOTIFY_CALC_AREA";
    public static final String NOTIFY_AI_SPLIT = "NOTIFY_AI_SPLIT";
    public static final String RESULT_AI_SPLIT = "RESULT_AI_SPLIT";
    public static final String GENERAL_MSG="GENERAL_MSG";
}
