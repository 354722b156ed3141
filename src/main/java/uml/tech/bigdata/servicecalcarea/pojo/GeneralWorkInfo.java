/*
 * A serializable payload describing one job for a did: mu as a Double, start and end times as
 * strings, and the job type, equipment and width that BusinessInfo also carries. Its vin is set
 * separately, and its to field is "c" unless overwritten. GeneralMessage carries it as its data.
 */
package uml.tech.bigdata.servicecalcarea.pojo;

import java.io.Serializable;

public class GeneralWorkInfo implements Serializable {
    private Double mu;
    private String did;
    /**
     * The start and end times are kept as strings, so their format is whatever the caller writes.
     */
    private String endTime;
    private String startTime;
    private String jobType;
    private String jobEquipment;
    /**
     * Every new instance starts with "c" until setTo replaces it.
     */
    private String to="c";
    private String vin;
    /**
     * A boxed Float, like BusinessInfo's width, so it can be copied straight across, including a
     * null.
     */
    private Float width;


    public Double getMu() {
        return mu;
    }

    public void setMu(Double mu) {
        this.mu = mu;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getJobEquipment() {
        return jobEquipment;
    }

    public void setJobEquipment(String jobEquipment) {
        this.jobEquipment = jobEquipment;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }
}
