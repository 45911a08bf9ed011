/*
 * Collects the settings AuthEngine reads while it is being constructed. Each setter returns this
 * so calls chain, and buildAuthEngine ends the chain.
 */
package io.gitee.gzcltech.mvp.auth;

import cn.dev33.satoken.context.SaTokenContext;

public class AuthEngineConfiguration {
    private String datasourceName;
    private SaTokenContext context;
    /**
     * Left null, this behaves like false: AuthEngine installs the Redisson DAO unless it is
     * exactly true.
     */
    private Boolean disableRedissonSaTokenDao;
    private String redisConnection;
    private String openIdSecret;

    /**
     * Each call builds a fresh engine and reruns the global Sa-Token setup. The engine keeps no
     * reference to this object, so changes made afterwards do not reach it.
     */
    public AuthEngine buildAuthEngine() {
        return new AuthEngine(this);
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public SaTokenContext getContext() {
        return context;
    }

    public Boolean getDisableRedissonSaTokenDao() {
        return disableRedissonSaTokenDao;
    }

    public String getRedisConnection() {
        return redisConnection;
    }

    public String getOpenIdSecret() {
        return openIdSecret;
    }

    public AuthEngineConfiguration setDatasourceName(String datasourceName) {
        this.datasourceName = datasourceName;
        return this;
    }

    public AuthEngineConfiguration setContext(SaTokenContext context) {
        this.context = context;
        return this;
    }

    public AuthEngineConfiguration setDisableRedissonSaTokenDao(Boolean disableRedissonSaTokenDao) {
        this.disableRedissonSaTokenDao = disableRedissonSaTokenDao;
        return this;
    }

    public AuthEngineConfiguration setRedisConnection(String redisConnection) {
        this.redisConnection = redisConnection;
        return this;
    }

    public AuthEngineConfiguration setOpenIdSecret(String openIdSecret) {
        this.openIdSecret = openIdSecret;
        return this;
    }
}
