/*
 * Bean holding one SQL statement as plain text.
 */
package uml.tech.bigdata.servicecalcarea.pojo;

public class TdengineParam {
    private String sql;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
