package uml.tech.bigdata.servicecalcarea.pojo;

public class BusinessInfo {
    /**
     * The capitalised field name still maps through getWidth and setWidth, so bean and JSON
     * property names are width.
     */
    private Float Width;
    private String jobType;
    private String jobEquipment;

    public Float getWidth() {
        return Width;
    }

    public void setWidth(Float width) {
        Width = width;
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
