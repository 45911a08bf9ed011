/*
 * Holds the client id, scope, client token and expiry copied from a client-token response, all
 * kept as strings.
 */
package io.gitee.gzcltech.mvp.auth.oauth2;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class OAuth2ClientTokenDomain {
    private String clientId;
    // scope
    private String scope;
    /**
     * 客户端令牌
     */
    private String clientToken;
    /**
     * 过期时间
     */
    private String expiresIn;
}
