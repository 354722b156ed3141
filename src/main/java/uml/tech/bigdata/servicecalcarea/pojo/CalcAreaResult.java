/*
 * Bean of two point counts and a ratio, each a nullable wrapper; no setter derives one value from
 * another or checks them against each other.
 */
package uml.tech.bigdata.servicecalcarea.pojo;

public class CalcAreaResult {
    private Long points;
    private Long reqPoints;
    private Double percent;

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long points) {
        this.points = points;
    }

    public Long getReqPoints() {
        return reqPoints;
    }

    public void setReqPoints(Long reqPoints) {
        this.reqPoints = reqPoints;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }
}
