/*
 * Plain mutable holder with a getter and setter for each field and no logic of its own; the only
 * declared constraint is the @NotNull on percent.
 */
package uml.tech.bigdata.servicecalcarea.pojo;

import javax.validation.constraints.NotNull;

public class CalcAreaPersentBodyParam {
    private String did;
    /**
     * Start and end times are kept as raw strings, and nothing here parses or checks their format
     * or order, so callers must convert and compare them.
     */
    private String startTime;
    private String endTime;
    /**
     * The width is a boxed Float, so an unset width stays null, and unboxing it into a primitive
     * float would throw NullPointerException.
     */
    private Float width;
    private String jobType;
    private String machineType;

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    @NotNull
    private Double percent;

    /**
     * The request type is a boxed Integer with no constraint, so it is null when not supplied.
     */
    private Integer requestType;

    private String parentId;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }


    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }



}
