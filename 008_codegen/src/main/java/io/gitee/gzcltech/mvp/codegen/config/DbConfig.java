/*
 * Holds JDBC connection details: URL, user, password and driver class name. Instances come only
 * from the static factories, since the constructor is private. The MySQL and PostgreSQL factories
 * fill in the driver class, and their four-argument forms also build the URL from a host and
 * database name.
 */
package io.gitee.gzcltech.mvp.codegen.config;

public class DbConfig {
    private String url;
    private String username;
    private String password;
    private String driverName;

    private DbConfig() {
    }

    /**
     * Returns an instance with every field null, which callers must fill through the setters.
     */
    public static DbConfig defaults() {
        return new DbConfig();
    }

    /**
     * This three-argument form takes a full JDBC URL as given and only adds the MySQL Connector/J
     * driver class.
     */
    public static DbConfig mysql(String url, String username, String password) {
        DbConfig config = new DbConfig();
        config.setUrl(url);
        config.setUsername(username);
        config.setPassword(password);
        config.setDriverName("com.mysql.cj.jdbc.Driver");
        return config;
    }

    public static DbConfig postgres(String url, String username, String password) {
        DbConfig config = new DbConfig();
        config.setUrl(url);
        config.setUsername(username);
        config.setPassword(password);
        config.setDriverName("org.postgresql.Driver");
        return config;
    }

    public static DbConfig mysql(String host, String dbName, String username, String password) {

        String url = String.format(
                "jdbc:mysql://%s/%s?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false&serverTimezone=Asia/Shanghai&rewriteBatchedStatements=true&allowPublicKeyRetrieval=true&allowMultiQueries=true",
                host, dbName);
        DbConfig config = new DbConfig();
        config.setUrl(url);
        config.setUsername(username);
        config.setPassword(password);
        config.setDriverName("com.mysql.cj.jdbc.Driver");
        return config;
    }

    public static DbConfig postgres(String host, String dbName, String username, String password) {

        String url = String.format("jdbc:postgresql://%s/%s?TimeZone=Asia/Shanghai&reWriteBatchedInserts=true&allowMultiQueries=true",
                host, dbName);
        DbConfig config = new DbConfig();
        config.setUrl(url);
        config.setUsername(username);
        config.setPassword(password);
        config.setDriverName("org.postgresql.Driver");
        return config;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

}
