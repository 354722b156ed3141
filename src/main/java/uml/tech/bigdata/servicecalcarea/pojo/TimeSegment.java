/*
 * Start and end dates set once in the constructor, with no setters; nothing checks their order or
 * that either is non-null.
 */
package uml.tech.bigdata.servicecalcarea.pojo;

import java.util.Date;

public class TimeSegment {
    private Date startTime;
    private Date endTime;

    public TimeSegment(Date startTime, Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
