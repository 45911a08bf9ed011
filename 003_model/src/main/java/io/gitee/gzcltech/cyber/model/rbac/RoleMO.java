/*
 * Holds a role's id, code and name plus three lists of PermMO entries for access, deny and scope.
 */
package io.gitee.gzcltech.cyber.model.rbac;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class RoleMO {

    private String roleId;
    private String roleCode;
    private String roleName;
    private List<PermMO> accessList;
    private List<PermMO> denyList;
    private List<PermMO> scopeList;
}
