/*
 * Describes a borrowed connection as a name plus a borrowing policy, parsed from text such as "A",
 * "A/HASH" or "A/pool". Anything without a slash, or with an unknown policy after it, becomes
 * MATCH.
 */
package io.gitee.gzcltech.mvp.redisclient.core;

import java.util.Arrays;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 连接描述：连接名称与借用策略。
 * <p>
 * 借用参数字符串：{@code name} 或 {@code name/HASH}、{@code name/POOL}（见 {@link #create(String)}）。
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Connection {

    public static final String DEFAULT_NAME = "default";

    private ConnectionPolicy policy;
    private String name;

    /**
     * A MATCH connection, or a null newName, keeps the current name, so only HASH and POOL
     * connections can be renamed.
     */
    public Connection copy(String newName) {
        if (this.policy == ConnectionPolicy.MATCH || newName == null) {
            return new Connection(this.policy, this.name);
        }
        return new Connection(this.policy, newName);
    }

    public static Connection defaults() {
        return match(DEFAULT_NAME);
    }

    /**
     * {@code name}、{@code name/MATCH}、{@code name/HASH}、{@code name/POOL}
     */
    public static Connection create(String connection) {
        // Splits at the first slash only: "a/b/c" gives name "a" and policy text "b/c", which
        // matches no policy and so falls back to MATCH "a".
        int index = connection.indexOf('/');
        if (index > -1) {
            return resolve(connection.substring(0, index), connection.substring(index + 1));
        }
        return match(connection);
    }

    private static Connection match(String name) {
        return new Connection(ConnectionPolicy.MATCH, name);
    }


    private static Connection resolve(String name, String policy) {
        if (name == null) {
            return defaults();
        }
        // Policy text is matched ignoring case, so "A/hash" gives HASH with name "A".
        return Arrays.stream(ConnectionPolicy.values())
                .filter(s -> s.name().equalsIgnoreCase(policy))
                .findAny()
                .map(s -> new Connection(s, name))
                .filter(s -> s.getName() != null)
                .orElseGet(() -> match(name));
    }
}
