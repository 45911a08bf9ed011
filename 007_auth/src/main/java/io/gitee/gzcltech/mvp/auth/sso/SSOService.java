/*
 * Declares an empty public class with no fields and no methods beyond the implicit constructor.
 */
package io.gitee.gzcltech.mvp.auth.sso;

public class SSOService {
}
