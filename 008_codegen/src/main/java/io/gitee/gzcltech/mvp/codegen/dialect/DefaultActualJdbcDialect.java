/*
 * Reads a table's columns from JDBC metadata into AucutalColumn objects and adds them to the
 * table. Comments come from the driver's column listing. Names, types, sizes and flags come from
 * the result-set metadata of the query that forBuildColumnsSql returns.
 */
package io.gitee.gzcltech.mvp.codegen.dialect;

import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.dialect.JdbcTypeMapping;
import com.mybatisflex.codegen.dialect.impl.DefaultJdbcDialect;
import com.mybatisflex.codegen.entity.Column;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.commons.AucutalColumn;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * 属性名直接取字段名（首字母小写）的方言
 */
public class DefaultActualJdbcDialect extends DefaultJdbcDialect {

    @Override
    public void buildTableColumns(String schemaName, Table table, GlobalConfig globalConfig, DatabaseMetaData dbMeta, Connection conn) throws SQLException {
        // Maps each column name to its remark; a column missing from the listing gets a null
        // comment below.
        Map<String, String> columnRemarks = new HashMap<>();
        try (ResultSet colRs = forRemarks(schemaName, table, dbMeta, conn)) {
            while (colRs.next()) {
                columnRemarks.put(colRs.getString("COLUMN_NAME"), colRs.getString("REMARKS"));
            }
        } catch (SQLException e) {
            // A failed remark lookup is only reported, and the columns are still built without
            // comments.
            System.err.println("无法获取字段的备注内容：" + e.getMessage());
        }

        // Only the result-set metadata is read, never the rows, so the query only has to describe
        // the columns.
        String sql = forBuildColumnsSql(table.getSchema(), table.getName());
        try (Statement stm = conn.createStatement(); ResultSet rs = stm.executeQuery(sql)) {
            ResultSetMetaData columnMetaData = rs.getMetaData();
            // JDBC column indexes start at 1, so the loop runs up to and including
            // getColumnCount().
            for (int i = 1; i <= columnMetaData.getColumnCount(); i++) {
                Column column = new AucutalColumn();
                column.setName(columnMetaData.getColumnName(i));
                column.setRawType(columnMetaData.getColumnTypeName(i));
                column.setRawLength(columnMetaData.getColumnDisplaySize(i));
                column.setAutoIncrement(columnMetaData.isAutoIncrement(i));
                column.setNullable(columnMetaData.isNullable(i));
                column.setComment(columnRemarks.get(column.getName()));
                // The property type comes from the Java class name the driver reports for the
                // column, passed through JdbcTypeMapping together with the table and column.
                column.setPropertyType(JdbcTypeMapping.getType(columnMetaData.getColumnClassName(i), table, column));
                table.addColumn(column);
            }
        }
    }
}
