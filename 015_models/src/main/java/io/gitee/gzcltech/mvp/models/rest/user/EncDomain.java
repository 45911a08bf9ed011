/*
 * Two-field Lombok bean whose generated toString includes both data and ki.
 */
package io.gitee.gzcltech.mvp.models.rest.user;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class EncDomain {
    private String data;
    private String ki;
}
