/*
 * Builds one MyBatis connection: a DataSource filled from the spring.datasource.db1.hikari keys, a
 * SqlSessionFactory over it that loads the XML under mapping/db1, and a scan that ties each
 * mapper.db1 interface to that factory by its bean name.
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
@MapperScan(basePackages = "uml.tech.bigdata.servicecalcarea.mapper.db1", sqlSessionFactoryRef = "db1SqlSessionFactory")
public class MyBatisDb1Config {

    @Bean(name = "db1DataSource")
    @ConfigurationProperties(prefix = "spring.datasource.db1.hikari")
    public DataSource getDb1DataSource() {
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "db1SqlSessionFactory")
    public SqlSessionFactory db1SqlSessionFactory(@Qualifier("db1DataSource") DataSource datasource) throws Exception {
        SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
        bean.setDataSource(datasource);
        // classpath*: searches every classpath root; when nothing matches, no mappings load and no
        // error is raised.
        bean.setMapperLocations(
                new PathMatchingResourcePatternResolver().getResources("classpath*:mapping/db1/*.xml"));
        return bean.getObject();
    }
}
