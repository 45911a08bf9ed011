/*
 * Holds a user's id, name, app and tenant ids, their RoleMO list and an open map of extra
 * attributes.
 */
package io.gitee.gzcltech.cyber.model.rbac;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UserMO {

    private String userId;
    private String userName;
    private String appId;
    private String tenantId;
    private List<RoleMO> roleList;
    private Map<String, Object> attributes;
}
