/*
 * Sets up the authentication stack once, in the constructor. Four service objects are created
 * first. Then init starts MyBatis-Flex on a named datasource, installs the Sa-Token context and
 * the OAuth2 login handler, and by default swaps in a Redisson-backed token DAO. SaManager and
 * SaOAuth2Manager hold static settings, so building a second engine overwrites what the first one
 * installed. The getters only hand out the instances made in the constructor.
 */
package io.gitee.gzcltech.mvp.auth;

import cn.dev33.satoken.SaManager;
import cn.dev33.satoken.oauth2.SaOAuth2Manager;
import cn.dev33.satoken.oauth2.config.SaOAuth2Config;
import cn.dev33.satoken.util.SaResult;

import io.gitee.gzcltech.mvp.auth.captcha.CaptchaService;
import io.gitee.gzcltech.mvp.auth.dao.InternalMybatisFlexBootstrap;
import io.gitee.gzcltech.mvp.auth.login.LoginService;
import io.gitee.gzcltech.mvp.auth.oauth2.OAuth2Service;
import io.gitee.gzcltech.mvp.auth.repository.RedissonSaTokenDao;
import io.gitee.gzcltech.mvp.auth.sso.SSOService;
import io.gitee.gzcltech.mvp.datasource.DatasourceInstance;
import io.gitee.gzcltech.mvp.shaded.org.springframework.util.Assert;

import javax.sql.DataSource;

public class AuthEngine {
    private final OAuth2Service oauth2Service;
    private final SSOService ssoService;
    private final LoginService loginService;
    private final CaptchaService captchaService;

    public AuthEngine(AuthEngineConfiguration configuration) {
        oauth2Service=new OAuth2Service(this);
        ssoService=new SSOService();
        loginService=new LoginService();
        captchaService=new CaptchaService();
        init(configuration);
    }

    /**
     * Order matters: the datasource is started before the Sa-Token checks, so a missing context
     * still leaves MyBatis-Flex running. The Redis DAO is skipped only when the flag is
     * Boolean.TRUE; null and false both keep it.
     */
    private void init(AuthEngineConfiguration configuration) {
        initMybatisFlexBootstrap(configuration);
        // SaToken ----------------------------------
        initSaToken(configuration);
        // 走Redis
        if (configuration.getDisableRedissonSaTokenDao()==null||!configuration.getDisableRedissonSaTokenDao())
            SaManager.setSaTokenDao(new RedissonSaTokenDao(configuration.getRedisConnection()));

    }

    private void initMybatisFlexBootstrap(AuthEngineConfiguration configuration){
        DataSource dataSource= DatasourceInstance.get().getDataSource(configuration.getDatasourceName());
        InternalMybatisFlexBootstrap.getInstance()
                .setDataSource(dataSource)
                .start();
    }
    private void initSaToken(AuthEngineConfiguration configuration){
        // Fails the constructor with an IllegalArgumentException when no context was configured,
        // before any Sa-Token global setting is changed.
        Assert.notNull(configuration.getContext(),"SaTokenContext is not set!");
        SaManager.setSaTokenContext(configuration.getContext());
        // OAuth2: the code and client-credentials modes the services serve; doLogin checks tb_uc_user (null = failed)
        SaOAuth2Config oauth2Config = SaOAuth2Manager.getConfig();
        oauth2Config.setIsClient(true);
        // Sa-Token calls this lambda later, on login requests, not here; it reads this engine's
        // loginService field at that time.
        oauth2Config.setDoLoginHandle((name, pwd) -> loginService.login(name, pwd) ? SaResult.ok() : null);
    }

    public OAuth2Service getOauth2Service() {
        return oauth2Service;
    }

    public SSOService getSsoService() {
        return ssoService;
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public CaptchaService getCaptchaService() {
        return captchaService;
    }
}
