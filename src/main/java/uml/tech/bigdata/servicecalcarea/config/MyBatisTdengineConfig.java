/*
 * Sets up a separate MyBatis stack for TDengine: a data source bound from configuration, a session
 * factory that loads the mapping/tdengine XML files, a transaction manager and a session template.
 * @MapperScan ties the interfaces in the mapper.tdengine package to this session factory by bean
 * name, so their statements run on this data source. The beans are named and injected by
 * @Qualifier, so they are matched by name rather than by type.
 */
package uml.tech.bigdata.servicecalcarea.config;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

@Configuration
@MapperScan(basePackages = "uml.tech.bigdata.servicecalcarea.mapper.tdengine", sqlSessionFactoryRef = "tdengineSqlSessionFactory")
public class MyBatisTdengineConfig {
    /**
     * Spring binds the properties under spring.datasource.tdengine.hikari onto the DataSource
     * returned here, so its URL, credentials and pool settings come from configuration.
     */
    @Bean(name = "tdengineDataSource")
    @ConfigurationProperties(prefix = "spring.datasource.tdengine.hikari")
    public DataSource getTdengineDataSource() {
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "tdengineSqlSessionFactory")
    public SqlSessionFactory tdengineSqlSessionFactory(@Qualifier("tdengineDataSource") DataSource datasource) throws Exception {
        SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
        bean.setDataSource(datasource);
        bean.setMapperLocations(
                // 设置mybatis的xml所在位置
                new PathMatchingResourcePatternResolver().getResources("classpath*:mapping/tdengine/*.xml"));
        return bean.getObject();
    }

    @Bean(name = "tdengineTransactionManager")
    public DataSourceTransactionManager tdengineTransactionManager() {
        // Because this is a @Configuration class, this call goes through the Spring proxy and
        // returns the tdengineDataSource singleton, so transactions share the mappers' pool.
        return new DataSourceTransactionManager(getTdengineDataSource());
    }

    @Bean("tdengineSqlSessionTemplate")
    public SqlSessionTemplate tdengineSqlSessionTemplate(@Qualifier("tdengineSqlSessionFactory") SqlSessionFactory sessionfactory){
        return new SqlSessionTemplate(sessionfactory);
    }

}
