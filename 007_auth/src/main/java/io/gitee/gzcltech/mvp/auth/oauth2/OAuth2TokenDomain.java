/*
 * Holds the fields of an issued OAuth2 token. Lombok generates the getters, setters and toString,
 * so toString prints both tokens. Both expiry fields are strings holding a number of seconds.
 */
package io.gitee.gzcltech.mvp.auth.oauth2;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class OAuth2TokenDomain {
    private String clientId;
    /**
     * 访问令牌
     */
    private String accessToken;
    /**
     * 刷新令牌
     */
    private String refreshToken;
    /**
     * 访问令牌过期时间（秒）
     */
    private String expiresIn;
    /**
     * 刷新令牌过期时间（秒）
     */
    private String refreshExpiresIn;
    // scope
    private String scope;
    private String openid;
}
