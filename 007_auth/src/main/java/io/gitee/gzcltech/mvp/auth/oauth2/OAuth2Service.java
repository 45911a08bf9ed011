/*
 * Exposes the OAuth2 server steps (authorize, token exchange, refresh, revoke, login, confirm and
 * client token) as plain method calls over Sa-Token's request handler. Each method first collects
 * every empty argument into one ';'-separated message and throws AuthParamException if there is
 * any, then calls SaOAuth2Handle.serverRequest, which reads the actual request from the current
 * Sa-Token web context rather than from these arguments. Results are cast from the handler's
 * return value and, for tokens, copied from the response data map into domain objects.
 */
package io.gitee.gzcltech.mvp.auth.oauth2;

import cn.dev33.satoken.oauth2.logic.SaOAuth2Handle;
import cn.dev33.satoken.oauth2.logic.SaOAuth2Util;
import cn.dev33.satoken.util.SaResult;

import io.gitee.gzcltech.mvp.auth.AuthEngine;
import io.gitee.gzcltech.mvp.auth.exceptions.AuthParamException;
import io.gitee.gzcltech.mvp.shaded.org.apache.commons.lang3.StringUtils;

import java.util.Map;
import java.util.StringJoiner;

public class OAuth2Service {
    private final AuthEngine engine;

    public OAuth2Service(AuthEngine engine) {
        this.engine = engine;
        // Installs the database-backed template globally; because the field is static, every
        // construction replaces the template used by all OAuth2 handling in the process.
        SaOAuth2Util.saOAuth2Template = new CustomSaOAuth2Template();
    }

    public String authorize(String clientId, String responseType, String redirectUri) {
        StringJoiner joiner = new StringJoiner(";");
        if (StringUtils.isEmpty(clientId)) {
            joiner.add("clientId is null");
        }
        if (StringUtils.isEmpty(responseType)) {
            joiner.add("responseType is null");
        }
        if (StringUtils.isEmpty(redirectUri)) {
            joiner.add("redirectUri is null");
        }
        // With empty clientId and redirectUri the message is "clientId is null;redirectUri is
        // null", and nothing reaches the handler.
        if (joiner.length() > 0) {
            throw new AuthParamException(joiner.toString());
        }
        // The handler's return value is cast to String; any other return type fails with
        // ClassCastException.
        return (String) SaOAuth2Handle.serverRequest();
    }

    public OAuth2TokenDomain token(String clientId, String clientSecret, String grantType, String code) {
        StringJoiner joiner = new StringJoiner(";");
        if (StringUtils.isEmpty(clientId)) {
            joiner.add("clientId is null");
        }
        if (StringUtils.isEmpty(clientSecret)) {
            joiner.add("clientSecret is null");
        }
        if (StringUtils.isEmpty(grantType)) {
            joiner.add("grantType is null");
        }
        if (StringUtils.isEmpty(code)) {
            joiner.add("code is null");
        }
        if (joiner.length() > 0) {
            throw new AuthParamException(joiner.toString());
        }
        // The handler result is cast to SaResult and its data to a map; convert copies whichever
        // token fields are present.
        return convert((Map<String, Object>) ((SaResult) SaOAuth2Handle.serverRequest()).getData());
    }

    public OAuth2TokenDomain refresh(String clientId, String clientSecret, String grantType, String refreshToken) {
        StringJoiner joiner = new StringJoiner(";");
        if (StringUtils.isEmpty(clientId)) {
            joiner.add("clientId is null");
        }
        if (StringUtils.isEmpty(clientSecret)) {
            joiner.add("clientSecret is null");
        }
        if (StringUtils.isEmpty(grantType)) {
            joiner.add("grantType is null");
        }
        if (StringUtils.isEmpty(refreshToken)) {
            joiner.add("refreshToken is null");
        }
        if (joiner.length() > 0) {
            throw new AuthParamException(joiner.toString());
        }
        // Refresh returns the same response shape as token, so the same conversion applies.
        return convert((Map<String, Object>) ((SaResult) SaOAuth2Handle.serverRequest()).getData());
    }

    public boolean revoke(String clientId, String clientSecret, String accessToken) {
        StringJoiner joiner = new StringJoiner(";");
        if (StringUtils.isEmpty(clientId)) {
            joiner.add("clientId is null");
        }
        if (StringUtils.isEmpty(clientSecret)) {
            joiner.add("clientSecret is null");
        }
        if (StringUtils.isEmpty(accessToken)) {
            joiner.add("accessToken is null");
        }
        if (joiner.length() > 0) {
            throw new AuthParamException(joiner.toString());
        }
        SaResult result = (SaResult) SaOAuth2Handle.serverRequest();
        // Success means the SaResult code is 200; any other code yields false rather than an
        // exception.
        return result.getCode() == 200;
    }

    public boolean doLogin(String name, String pwd) {
        StringJoiner joiner = new StringJoiner(";");
        if (StringUtils.isEmpty(name)) {
            joiner.add("name is null");
        }
        if (StringUtils.isEmpty(pwd)) {
            joiner.add("pwd is null");
        }
        if (joiner.length() > 0) {
            throw new AuthParamException(joiner.toString());
        }

        // Any non-null handler response counts as a successful login; the response content is not
        // inspected.
        return null != SaOAuth2Handle.serverRequest();
    }

    public boolean doConfirm(String clientId, String scope) {
        StringJoiner joiner = new StringJoiner(";");
        if (StringUtils.isEmpty(clientId)) {
            joiner.add("clientId is null");
        }
        if (StringUtils.isEmpty(scope)) {
            joiner.add("scope is null");
        }
        if (joiner.length() > 0) {
            throw new AuthParamException(joiner.toString());
        }
        SaResult result = (SaResult) SaOAuth2Handle.serverRequest();
        return result.getCode() == 200;
    }

    /**
     * Scope may be empty here, unlike in doConfirm, and the custom template's checkContract
     * accepts an empty scope.
     */
    public OAuth2ClientTokenDomain clientToken(String clientId, String clientSecret, String grantType, String scope) {
        StringJoiner joiner = new StringJoiner(";");
        if (StringUtils.isEmpty(clientId)) {
            joiner.add("clientId is null");
        }
        if (StringUtils.isEmpty(clientSecret)) {
            joiner.add("clientSecret is null");
        }
        if (StringUtils.isEmpty(grantType)) {
            joiner.add("grantType is null");
        }
        if (joiner.length() > 0) {
            throw new AuthParamException(joiner.toString());
        }

        SaResult result = (SaResult) SaOAuth2Handle.serverRequest();
        // A non-200 code returns null, so callers must check for null before reading fields.
        if (result.getCode() == 200) {
            return convertClientToken((Map<String, Object>) result.getData());
        } else {
            return null;
        }
    }

    /**
     * Copies only keys present in the map; absent keys leave fields null, while a present key
     * holding null becomes the string "null" through String.valueOf.
     */
    private OAuth2ClientTokenDomain convertClientToken(Map<String, Object> result) {
        OAuth2ClientTokenDomain domain = new OAuth2ClientTokenDomain();
        if (result.containsKey("client_token")) {
            domain.setClientToken(String.valueOf(result.get("client_token")));
        }
        if (result.containsKey("expires_in")) {
            domain.setExpiresIn(String.valueOf(result.get("expires_in")));
        }
        if (result.containsKey("client_id")) {
            domain.setClientId(String.valueOf(result.get("client_id")));
        }
        if (result.containsKey("scope")) {
            domain.setScope(String.valueOf(result.get("scope")));
        }
        return domain;
    }
    
    /**
     * Maps token response keys onto OAuth2TokenDomain by the same rule: missing keys stay null and
     * every value is stringified, so an expires_in of 7200 becomes "7200".
     */
    private OAuth2TokenDomain convert(Map<String, Object> result) {
        OAuth2TokenDomain domain = new OAuth2TokenDomain();

        if (result.containsKey("client_id")) {
            domain.setClientId(String.valueOf(result.get("client_id")));
        }
        if (result.containsKey("access_token")) {
            domain.setAccessToken(String.valueOf(result.get("access_token")));
        }
        if (result.containsKey("refresh_token")) {
            domain.setRefreshToken(String.valueOf(result.get("refresh_token")));
        }
        if (result.containsKey("expires_in")) {
            domain.setExpiresIn(String.valueOf(result.get("expires_in")));
        }
        if (result.containsKey("refresh_expires_in")) {
            domain.setRefreshExpiresIn(String.valueOf(result.get("refresh_expires_in")));
        }
        if (result.containsKey("scope")) {
            domain.setScope(String.valueOf(result.get("scope")));
        }
        if (result.containsKey("openid")) {
            domain.setOpenid(String.valueOf(result.get("openid")));
        }
        return domain;
    }
}
