/*
 * Plain bean of one area request: terminal id, window start and end, job and machine type, working
 * width, a request type, a parent id and a minimum point count. The times are held as text and
 * nothing here checks their format. Every field is a wrapper type, so any field the request leaves
 * out stays null rather than zero.
 */
package uml.tech.bigdata.servicecalcarea.pojo;

public class CalcAreaBodyParam {
    private String did;
    private String startTime;
    private String endTime;
    private String jobType;
    private String machineType;
    /**
     * Float rather than float, so a width that was never given is null and can be told apart from
     * a width of 0.
     */
    private Float width;
    private Integer requestType;
    private String parentId;
    private Long points;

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

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long points) {
        this.points = points;
    }
}
