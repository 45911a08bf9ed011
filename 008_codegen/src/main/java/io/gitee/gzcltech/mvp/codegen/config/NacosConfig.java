/*
 * Holds the Nacos server address, defaulting to port 8848 on the local host, with Lombok-generated
 * getters.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import lombok.Getter;

@Getter
public class NacosConfig extends BaseConfig<NacosConfig> {


    /**
     * Nacos 服务地址
     */
    private String serverAddrs = "127.0.0.1:8848";


    /**
     * Stores the given value as is, replacing the default even when null.
     */
    public void setServerAddrs(String serverAddrs) {
        this.serverAddrs = serverAddrs;
    }


}
