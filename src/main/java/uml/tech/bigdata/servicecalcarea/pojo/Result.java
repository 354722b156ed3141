/*
 * Generic reply envelope holding a status code, a message, a payload whose type T the caller
 * fixes, and a trace string; every field starts null and nothing ties the status to the others.
 */
package uml.tech.bigdata.servicecalcarea.pojo;

public class Result<T> {
    private Integer status;
    private String message;
    private T data;
    private String trace;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }
}
