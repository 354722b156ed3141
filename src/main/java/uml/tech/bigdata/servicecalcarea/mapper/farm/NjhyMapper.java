/*
 * A MyBatis mapper that loads the width, job type and job equipment for one did into a
 * BusinessInfo.
 */
package uml.tech.bigdata.servicecalcarea.mapper.farm;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

import uml.tech.bigdata.servicecalcarea.pojo.BusinessInfo;

@Repository
public interface NjhyMapper {
    public BusinessInfo selectJobWidth(@Param("did") String did);
}
