/*
 * Spring passes the application context to this component, which stores it statically so static
 * helpers can fetch beans by name or list bean names by type.
 */
package com.dordevel.secure.common;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ConverterContextAware implements ApplicationContextAware {

    /**
     * Null until Spring calls the setter, so earlier static calls throw NullPointerException.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        ConverterContextAware.applicationContext = applicationContext;
    }

    public static Object getBean(String beanName) {
        return ConverterContextAware.applicationContext.getBean(beanName);
    }

    public static String[] getBeanList(Class<?> bean) {
        return applicationContext.getBeanNamesForType(bean);
    }
}
