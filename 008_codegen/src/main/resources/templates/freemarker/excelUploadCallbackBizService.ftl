package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * excel 导入时保存读入的行
 */
public interface ${className}<T> {

    /**
     * 保存一批行，返回写入行数
     */
    int save(List<T> rows);
}
