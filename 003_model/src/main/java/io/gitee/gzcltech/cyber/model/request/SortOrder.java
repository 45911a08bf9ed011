package io.gitee.gzcltech.cyber.model.request;

/**
 * 排序方式枚举
 * 
 */
public enum SortOrder {
    /** 升序 */
    ASC,
    /** 降序 */
    DESC
}
