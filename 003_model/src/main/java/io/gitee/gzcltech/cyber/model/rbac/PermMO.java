/*
 * Plain holder for one permission record: id, code, op and value strings, with accessors.
 */
package io.gitee.gzcltech.cyber.model.rbac;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class PermMO {

    private String permId;
    private String permCode;
    private String op;

    private String permValue;
}
