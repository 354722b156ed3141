package uml.tech.bigdata.servicecalcarea.pojo;

import java.io.Serializable;

/**
 * An envelope for one work result. qos is 2, mType is "4_0_1" and pType is "sj" unless set. ts is
 * a caller-supplied string, and data carries the GeneralWorkInfo payload.
 */
public class GeneralMessage implements Serializable {
    private Integer qos=2;
    private String mType="4_0_1";
    private String pType="sj";
    private String ts;
    private GeneralWorkInfo data;


    public Integer getQos() {
        return qos;
    }

    public void setQos(Integer qos) {
        this.qos = qos;
    }

    /**
     * These getter and setter names keep the lowercase first letter of the mType and pType fields.
     */
    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getpType() {
        return pType;
    }

    public void setpType(String pType) {
        this.pType = pType;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public GeneralWorkInfo getData() {
        return data;
    }

    public void setData(GeneralWorkInfo data) {
        this.data = data;
    }
}
