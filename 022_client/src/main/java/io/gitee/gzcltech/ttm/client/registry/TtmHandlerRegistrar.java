/*
 * Fills the branch registry once every singleton bean exists. It first calls the static
 * registerAll on the generated registry class through reflection, then registers each
 * BranchHandler bean in the context. Registration runs in that order and register overwrites, so a
 * BranchHandler bean replaces an earlier entry with the same key. Startup fails when the generated
 * class is absent but @TransCatalog beans exist, or when the class is present but cannot be
 * invoked.
 */
package io.gitee.gzcltech.ttm.client.registry;

import io.gitee.gzcltech.ttm.client.annotation.TransCatalog;
import io.gitee.gzcltech.ttm.client.handler.BranchHandler;
import io.gitee.gzcltech.ttm.core.util.MapUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Spring 启动期加载 APT 生成的 {@code GeneratedTtmBranchRegistry}，并注册容器中的 {@link BranchHandler}。
 */
public class TtmHandlerRegistrar implements ApplicationContextAware, SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(TtmHandlerRegistrar.class);

    private static final String GENERATED_REGISTRY =
            "io.gitee.gzcltech.ttm.client.gen.GeneratedTtmBranchRegistry";

    private ApplicationContext applicationContext;
    private final TtmBranchRegistry registry;

    public TtmHandlerRegistrar(TtmBranchRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterSingletonsInstantiated() {
        // Assumes the context is a ConfigurableApplicationContext; any other context type fails
        // here with ClassCastException.
        ConfigurableListableBeanFactory beanFactory =
                ((ConfigurableApplicationContext) applicationContext).getBeanFactory();
        boolean generatedPresent = loadGeneratedBindings(beanFactory);
        // A missing generated class is tolerated only when no bean carries @TransCatalog.
        if (!generatedPresent && MapUtils.isNotEmpty(applicationContext.getBeansWithAnnotation(TransCatalog.class))) {
            throw new IllegalStateException(
                    "Found @TransCatalog beans but " + GENERATED_REGISTRY + " is missing. "
                            + "Add ttm-client-processor to annotationProcessorPaths and enable the ttm-apt Maven profile.");
        }
        registerSpringHandlers();
    }

    private boolean loadGeneratedBindings(ConfigurableListableBeanFactory beanFactory) {
        try {
            // Looked up by name, so this code compiles and runs without the generated class on the
            // classpath.
            Class<?> clazz = Class.forName(GENERATED_REGISTRY);
            java.lang.reflect.Method register = clazz.getMethod(
                    "registerAll", TtmBranchRegistry.class, ConfigurableListableBeanFactory.class);
            // The target is null because registerAll is invoked as a static method.
            register.invoke(null, registry, beanFactory);
            return true;
        } catch (ClassNotFoundException e) {
            log.debug("ttm no GeneratedTtmBranchRegistry on classpath");
            return false;
        } catch (ReflectiveOperationException e) {
            log.error("ttm failed to load GeneratedTtmBranchRegistry", e);
            throw new IllegalStateException("failed to load GeneratedTtmBranchRegistry", e);
        }
    }

    private void registerSpringHandlers() {
        applicationContext.getBeansOfType(BranchHandler.class)
                .values()
                .forEach(registry::register);
    }
}
