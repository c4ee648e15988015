/*
 * Registers one springfox Docket, which lists every request handler under com.brivitra.payorder,
 * at any path, in a Swagger 2 document.
 */
package com.brivitra.payorder.base.web;

import org.springframework.context.annotation.Bean;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * The Swagger 2 document of this service's controllers, at /v2/api-docs.
 */
@EnableSwagger2
public class Swagger2Config {

    @Bean
    public Docket docket() {
        return new Docket(DocumentationType.SWAGGER_2)
                .select()
                .apis(RequestHandlerSelectors.basePackage("com.brivitra.payorder"))
                .paths(PathSelectors.any())
                .build();
    }
}
