/*
 * Declares MyBatis mapper calls: a count query that returns a Long, and a save call taking a did,
 * a job window, a step, parameter and result text, and a code.
 */
package uml.tech.bigdata.servicecalcarea.mapper.db1;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SqlMapper {
    public Long testCount();

    public void saveCalcAreaLog(@Param("did") String did, @Param("jobStartTime")String jobStartTime,
                                @Param("jobEndTime") String jobEndTime, @Param("step")int step,
                                @Param("param") String param, @Param("result")String result ,
                                int code);
}
