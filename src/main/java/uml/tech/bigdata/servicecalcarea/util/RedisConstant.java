/*
 * Two key strings; the second carries a {} placeholder to fill before use.
 */
package uml.tech.bigdata.servicecalcarea.util;

/**
 * ClassName:RedisConstant
 */
public class RedisConstant {
    public static final String JIMUYI_DIDS = "jimuyi:dids";
    public static final String JIMUYI_PREFER = "jimuyi:{}";
}
