package ${packageName};

/**
 * excel 导出时逐页取数
 */
public interface ${className}<T> {

    /**
     * 第 pageNumber 页（从 1 开始）的数据，空时导出结束
     */
    java.util.List<T> page(int pageNumber);
}
