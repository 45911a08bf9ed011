package ${packageName};

/**
 * excel 导入的领域对象校验标记
 */
public interface ${className} {
}
