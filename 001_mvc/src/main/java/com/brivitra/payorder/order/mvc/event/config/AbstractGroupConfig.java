package com.brivitra.payorder.order.mvc.event.config;

import java.lang.annotation.Annotation;
import java.util.Map;

import org.springframework.context.annotation.ImportAware;
import org.springframework.core.type.AnnotationMetadata;

/**
 * The consumer group of one @Enable...EventConsumer: the groupName written in that annotation on
 * the configuration class that carries it. Only a full @Configuration subclass is told the
 * importing class, so every subclass carries @Configuration.
 */
public abstract class AbstractGroupConfig implements ImportAware {

    private final Class<? extends Annotation> enableAnnotation;

    private String groupName;

    protected AbstractGroupConfig(Class<? extends Annotation> enableAnnotation) {
        this.enableAnnotation = enableAnnotation;
    }

    @Override
    public void setImportMetadata(AnnotationMetadata importMetadata) {
        Map<String, Object> attributes = importMetadata.getAnnotationAttributes(enableAnnotation.getName());
        if (attributes != null) {
            groupName = (String) attributes.get("groupName");
        }
    }

    public String getGroupName() {
        return groupName;
    }
}
