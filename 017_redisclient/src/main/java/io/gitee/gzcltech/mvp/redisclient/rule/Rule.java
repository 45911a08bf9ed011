/*
 * Strategy for picking one connection name from a list.
 */
package io.gitee.gzcltech.mvp.redisclient.rule;

import java.util.List;

public interface Rule {

    String choose(List<String> sources);

}
