/*
 * Column subclass whose buildPropertyName only lowercases the first character of getName(), so
 * "UserName" becomes "userName" and "USER_ID" becomes "uSER_ID".
 */
package io.gitee.gzcltech.mvp.codegen.commons;

import com.mybatisflex.codegen.entity.Column;
import com.mybatisflex.core.util.StringUtil;

/**
 * 属性名直接取字段名并将首字母小写的字段
 *
 */
public class AucutalColumn extends Column {

    public String buildPropertyName() {
        return StringUtil.firstCharToLowerCase(getName());
    }
}
