/*
 * Spring configuration that binds BaseConfig from properties and exposes a single
 * SchemaLessTemplate bean, which is initialized from that config so its repository is connected
 * before any other bean receives it.
 */
package com.torrorex.schemalessdb.config;

import com.torrorex.schemalessdb.core.SchemaLessTemplate;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({BaseConfig.class})
public class SchemaLessAutoConfiguration {

    private final BaseConfig config;

    public SchemaLessAutoConfiguration(BaseConfig config) {
        this.config = config;
    }

    @Bean
    public SchemaLessTemplate schemaLessTemplate() {
        SchemaLessTemplate template = new SchemaLessTemplate();
        template.init(config);
        return template;
    }
}
