package ${packageName};

/**
 * infra 层分页结果
 */
public class ${className}<T> extends io.gitee.gzcltech.mvp.models.result.PageResult<T> {
}
