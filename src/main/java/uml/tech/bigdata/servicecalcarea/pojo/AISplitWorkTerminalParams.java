/*
 * A serializable holder for a single terminal_no string, read and written through one getter and
 * setter pair.
 */
package uml.tech.bigdata.servicecalcarea.pojo;

import java.io.Serializable;

public class AISplitWorkTerminalParams implements Serializable {

    private String terminal_no;

    public String getTerminal_no() {
        return terminal_no;
    }

    public void setTerminal_no(String terminal_no) {
        this.terminal_no = terminal_no;
    }
}
