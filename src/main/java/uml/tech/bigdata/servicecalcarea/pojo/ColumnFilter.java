/*
 * Bean of one column condition: column name, operator and comparison value, all as text, plus the
 * filterIfMissing flag. The flag is a Boolean, so an unset flag reads as null, not false.
 */
package uml.tech.bigdata.servicecalcarea.pojo;

public class ColumnFilter {
    private String column;
    private Boolean filterIfMissing;
    private String op;
    private String value;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public Boolean getFilterIfMissing() {
        return filterIfMissing;
    }

    public void setFilterIfMissing(Boolean filterIfMissing) {
        this.filterIfMissing = filterIfMissing;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
