/*
 * A plain bean holding width, job type and job equipment, filled by NjhyMapper.selectJobWidth. The
 * same three fields appear on GeneralWorkInfo.
 */
package uml.tech.bigdata.servicecalcarea.pojo;

public class BusinessInfo {
    /**
     * A boxed Float, so it stays null when no width value is set.
     */
    private Float width;
    private String jobType;
    private String jobEquipment;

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

    public String getJobEquipment() {
        return jobEquipment;
    }

    public void setJobEquipment(String jobEquipment) {
        this.jobEquipment = jobEquipment;
    }
}
