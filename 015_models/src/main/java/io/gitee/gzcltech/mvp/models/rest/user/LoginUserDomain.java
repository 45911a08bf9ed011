/*
 * Lombok bean of four strings, with getters, setters and a toString that covers every field,
 * password and token included.
 */
package io.gitee.gzcltech.mvp.models.rest.user;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class LoginUserDomain {

    private String username;
    private String password;
    private String remember;
    private String token;

}
