/*
 * Reuses MyBatis-Flex's ControllerConfig unchanged, adding only a serialization version id.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.config.ControllerConfig;

public class AdapterWebConfig extends ControllerConfig {

    private static final long serialVersionUID = -5201782746076623695L;

}
