/*
 * Plain Lombok bean whose getters, setters and generated toString cover all four string fields.
 */
package io.gitee.gzcltech.mvp.models.rest.user;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CaptchaEncDataDomain {

    private String id;
    private String data;
    private String ki;
    private String custom;

}
