/*
 * Repeats the db1 wiring for the farm database: settings bound from spring.datasource.farm.hikari,
 * statements from mapping/farm and mappers from the mapper.farm package, all joined through the
 * bean names below.
 */
package uml.tech.bigdata.servicecalcarea.config;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

@Configuration
@MapperScan(basePackages = "uml.tech.bigdata.servicecalcarea.mapper.farm", sqlSessionFactoryRef = "farmSqlSessionFactory")
public class MyBatisFarmConfig {

    @Bean(name = "farmDataSource")
    @ConfigurationProperties(prefix = "spring.datasource.farm.hikari")
    public DataSource getFarmDataSource() {
        // Built empty; Spring then copies the keys under the prefix above onto it, so any key left
        // out keeps the pool's own default.
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "farmSqlSessionFactory")
    public SqlSessionFactory farmSqlSessionFactory(@Qualifier("farmDataSource") DataSource datasource) throws Exception {
        SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
        bean.setDataSource(datasource);
        bean.setMapperLocations(
                new PathMatchingResourcePatternResolver().getResources("classpath*:mapping/farm/*.xml"));
        // getObject parses the mapping files here, so a broken XML file stops the application from
        // starting.
        return bean.getObject();
    }
}
