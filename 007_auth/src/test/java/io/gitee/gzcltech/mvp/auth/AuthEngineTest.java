/*
 * Runs the auth engine end to end against real databases and Redis registered as "auth", plus
 * "auth-pg" for the PostgreSQL schema check. It covers password login, the OAuth2
 * authorization-code flow with confirm and grant expiry, token refresh and revoke,
 * client-credentials tokens, and whether each generated table definition matches its schema. Setup
 * rebuilds the three tables from the MySQL script and inserts one user and two clients; their
 * generated ids are shared between tests through static fields. Before each service call, the
 * shared MockSaTokenContext is loaded with the path, token name, login token and parameters of a
 * matching request. The sa-token config and DAO are SaManager statics shared by every test in the
 * JVM.
 */
package io.gitee.gzcltech.mvp.auth;

import cn.dev33.satoken.SaManager;
import cn.dev33.satoken.config.SaTokenConfig;
import cn.dev33.satoken.dao.SaTokenDaoDefaultImpl;
import cn.dev33.satoken.oauth2.logic.SaOAuth2Util;
import cn.dev33.satoken.stp.StpUtil;
import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;
import io.gitee.gzcltech.mvp.auth.dao.entity.table.ClientEntityTableDef;
import io.gitee.gzcltech.mvp.auth.dao.entity.table.GrantsEntityTableDef;
import io.gitee.gzcltech.mvp.auth.dao.entity.table.UserEntityTableDef;
import io.gitee.gzcltech.mvp.auth.exceptions.AuthParamException;
import io.gitee.gzcltech.mvp.auth.oauth2.OAuth2ClientTokenDomain;
import io.gitee.gzcltech.mvp.auth.oauth2.OAuth2Service;
import io.gitee.gzcltech.mvp.auth.oauth2.OAuth2TokenDomain;
import io.gitee.gzcltech.mvp.auth.repository.RedissonSaTokenDao;
import io.gitee.gzcltech.mvp.datasource.DatasourceInstance;
import io.gitee.gzcltech.mvp.redisclient.RedisClientInstance;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.mock.web.MockHttpServletResponse;

import javax.sql.DataSource;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AuthEngineTest {

    /**
     * Serves as both the token name and the Redis key prefix; dropTokens deletes keys by this
     * prefix.
     */
    private static final String TOKEN = "mvpauth-test";
    private static final String REDIRECT = "https://client.test/cb";
    private static final String SECRET = "s3cret";
    /**
     * One mock context is handed to every engine built here; each test primes it with CTX.request
     * just before the call that runs in that request.
     */
    private static final MockSaTokenContext CTX = new MockSaTokenContext();
    private static DataSource db;
    private static int userId;
    /**
     * The generated integer key turned into a string, since the OAuth2 calls take client ids as
     * strings.
     */
    private static String clientId;
    /**
     * The second client is inserted with a NULL scope_timeout, so grants to it are expected to
     * have no expiry date.
     */
    private static String clientWithoutTimeout;

    @BeforeAll
    static void tables() throws Exception {
        // Token name and silenced output must be set before any engine or StpUtil call reads the
        // global config.
        SaManager.setConfig(new SaTokenConfig().setTokenName(TOKEN).setIsPrint(false).setIsLog(false));
        db = DatasourceInstance.get().getDataSource("auth");
        try (Connection c = db.getConnection(); Statement st = c.createStatement()) {
            // Dropping first lets the script recreate all three tables empty, whatever an earlier
            // run left.
            st.execute("DROP TABLE IF EXISTS tb_uc_user, tb_uc_client, tb_uc_grants");
        }
        runScript("auth", "schema-mysql.sql");
        // The login tests rely on this login name and password.
        userId = insert("INSERT INTO tb_uc_user (name, login_name, login_password) VALUES (?, ?, ?)", "Alice", "mvpauth-alice", "secret");
        String client = "INSERT INTO tb_uc_client (openid, secret, allow_url, scopes, scope_timeout) VALUES (?, ?, ?, ?, ?)";
        // Scopes userinfo and profile with scope_timeout 3600 s; the code-flow test expects a
        // grant to this client to expire about an hour after confirm.
        clientId = String.valueOf(insert(client, "openid-1", SECRET, "https://client.test/*", "userinfo,profile", 3600));
        clientWithoutTimeout = String.valueOf(insert(client, "openid-2", SECRET, "https://client.test/*", "userinfo", null));
    }

    @AfterAll
    static void dropTokens() {
        // Removes every key stored under the token name, covering the access-token and
        // client-token keys written by the Redis-backed run.
        RedisClientInstance.get().get("auth").getKeys().deleteByPattern(TOKEN + ":*");
    }

    @Test
    void loginAcceptsTheRightPasswordOnly() {
        AuthEngine engine = engine(true);
        CTX.request("/login", TOKEN, null);
        // A wrong password and an unknown login name must both return false without leaving a
        // login behind.
        assertFalse(engine.getLoginService().login("mvpauth-alice", "wrong"));
        assertFalse(engine.getLoginService().login("nobody", "secret"));
        assertFalse(StpUtil.isLogin());
        assertTrue(engine.getLoginService().login("mvpauth-alice", "secret"));
        // The login id is Alice's generated key from tb_uc_user.
        assertEquals(userId, StpUtil.getLoginIdAsInt());
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void codeFlowRefreshRevokeAndClientTokenKeepTokensInTheConfiguredStore(boolean redis) throws Exception {
        // For the memory case the default DAO is installed before engine(true), which leaves it
        // alone; engine(false) installs RedissonSaTokenDao, as the next assertion checks.
        if (!redis) {
            // switched off: sa-token's own memory store stays in place
            SaManager.setSaTokenDao(new SaTokenDaoDefaultImpl());
        }
        OAuth2Service oauth2 = engine(!redis).getOauth2Service();
        assertEquals(redis, SaManager.getSaTokenDao() instanceof RedissonSaTokenDao);
        // Clearing the grants ensures the first authorize finds nothing confirmed, whichever
        // parameter or test ran before.
        update("DELETE FROM tb_uc_grants");

        CTX.request("/oauth2/doLogin", TOKEN, null, "name", "mvpauth-alice", "pwd", "wrong");
        assertFalse(oauth2.doLogin("mvpauth-alice", "wrong"));
        CTX.request("/oauth2/doLogin", TOKEN, null, "name", "mvpauth-alice", "pwd", "secret");
        assertTrue(oauth2.doLogin("mvpauth-alice", "secret"));
        // The login token is passed to the following authorize and confirm requests, so they act
        // for Alice.
        String login = StpUtil.getTokenValue();

        String[] authorize = {"response_type", "code", "client_id", clientId, "redirect_uri", REDIRECT, "scope", "userinfo"};
        MockHttpServletResponse response = CTX.request("/oauth2/authorize", TOKEN, login, authorize);
        oauth2.authorize(clientId, "code", REDIRECT);
        // Without a grant row, authorize shows the confirm view instead of redirecting, so no
        // redirect URL is set.
        assertNull(response.getRedirectedUrl(), "not granted yet: the confirm view");

        CTX.request("/oauth2/doConfirm", TOKEN, login, "client_id", clientId, "scope", "userinfo");
        assertTrue(oauth2.doConfirm(clientId, "userinfo"));
        // Milliseconds until the stored grant expires. With scope_timeout 3600 this should be
        // about 3,600,000, and a minute of slack absorbs test delay.
        long expiresIn = grantExpiry(clientId).getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(expiresIn - 3_600_000) < 60_000, "scope_timeout 3600 s: " + expiresIn);

        response = CTX.request("/oauth2/authorize", TOKEN, login, authorize);
        oauth2.authorize(clientId, "code", REDIRECT);
        String redirected = response.getRedirectedUrl();
        assertTrue(redirected.startsWith(REDIRECT + "?code="), redirected);
        String code = redirected.substring(redirected.indexOf("code=") + 5).split("&")[0];
        // Setting expiry equal to creation makes the grant already expired, so the next authorize
        // must show the confirm view again.
        update("UPDATE tb_uc_grants SET expired_date = created_date");
        MockHttpServletResponse expired = CTX.request("/oauth2/authorize", TOKEN, login, authorize);
        oauth2.authorize(clientId, "code", REDIRECT);
        assertNull(expired.getRedirectedUrl(), "an expired grant is asked for again");

        CTX.request("/oauth2/token", TOKEN, null, "grant_type", "authorization_code", "client_id", clientId,
                "client_secret", SECRET, "code", code, "redirect_uri", REDIRECT);
        // The code issued before the grant was forced to expire is still exchanged for a token
        // here.
        OAuth2TokenDomain token = oauth2.token(clientId, SECRET, "authorization_code", code);
        assertEquals(clientId, token.getClientId());
        assertEquals("openid-1", token.getOpenid());
        assertEquals("userinfo", token.getScope());
        assertNotNull(token.getRefreshToken());
        // The access-token key must be in Redis exactly when the Redisson DAO is active, and
        // absent with the memory store.
        assertEquals(redis, inRedis(TOKEN + ":oauth2:access-token:" + token.getAccessToken()));
        assertNotNull(SaOAuth2Util.getAccessToken(token.getAccessToken()));

        CTX.request("/oauth2/refresh", TOKEN, null, "grant_type", "refresh_token", "client_id", clientId,
                "client_secret", SECRET, "refresh_token", token.getRefreshToken());
        OAuth2TokenDomain refreshed = oauth2.refresh(clientId, SECRET, "refresh_token", token.getRefreshToken());
        // access tokens are the user's login token (CustomSaOAuth2Template.randomAccessToken), so it may stay the same
        assertNotNull(refreshed.getAccessToken());
        assertEquals(clientId, refreshed.getClientId());
        // Refreshing returns the same refresh token, not a new one.
        assertEquals(token.getRefreshToken(), refreshed.getRefreshToken());

        CTX.request("/oauth2/revoke", TOKEN, null, "client_id", clientId, "client_secret", SECRET,
                "access_token", refreshed.getAccessToken());
        assertTrue(oauth2.revoke(clientId, SECRET, refreshed.getAccessToken()));
        // Once revoked, the access token can no longer be looked up.
        assertNull(SaOAuth2Util.getAccessToken(refreshed.getAccessToken()));

        CTX.request("/oauth2/client_token", TOKEN, null, "grant_type", "client_credentials", "client_id", clientId,
                "client_secret", SECRET, "scope", "profile");
        OAuth2ClientTokenDomain clientToken = oauth2.clientToken(clientId, SECRET, "client_credentials", "profile");
        assertEquals(clientId, clientToken.getClientId());
        // Client tokens follow the same rule: present in Redis only when the Redisson DAO is in
        // use.
        assertEquals(redis, inRedis(TOKEN + ":oauth2:client-token:" + clientToken.getClientToken()));
    }

    @Test
    void grantOfAClientWithoutScopeTimeoutNeverExpiresAndMissingParametersAreRefused() throws Exception {
        OAuth2Service oauth2 = engine(false).getOauth2Service();
        CTX.request("/oauth2/doLogin", TOKEN, null, "name", "mvpauth-alice", "pwd", "secret");
        assertTrue(oauth2.doLogin("mvpauth-alice", "secret"));
        String login = StpUtil.getTokenValue();
        CTX.request("/oauth2/doConfirm", TOKEN, login, "client_id", clientWithoutTimeout, "scope", "userinfo");
        assertTrue(oauth2.doConfirm(clientWithoutTimeout, "userinfo"));
        // Exactly one grant row for the second client, and its expired_date is NULL.
        assertEquals(1, count("SELECT COUNT(*) FROM tb_uc_grants WHERE client_id = ? AND expired_date IS NULL", clientWithoutTimeout));

        AuthParamException missing = assertThrows(AuthParamException.class, () -> oauth2.token(clientId, "", "authorization_code", null));
        // An empty secret and a null code are both reported, joined by ";" in parameter order; the
        // valid clientId is not mentioned.
        assertEquals("clientSecret is null;code is null", missing.getMessage());
    }

    @ParameterizedTest
    @CsvSource({"auth, schema-mysql.sql", "auth-pg, schema-postgresql.sql"})
    void schemaHoldsEveryColumnTheTableDefsName(String datasource, String script) throws Exception {
        // Only the PostgreSQL source is rebuilt here; the MySQL tables were already created in
        // tables().
        if (datasource.equals("auth-pg")) {
            try (Connection c = DatasourceInstance.get().getDataSource(datasource).getConnection(); Statement st = c.createStatement()) {
                st.execute("DROP TABLE IF EXISTS tb_uc_user, tb_uc_client, tb_uc_grants");
            }
            runScript(datasource, script);
        }
        try (Connection c = DatasourceInstance.get().getDataSource(datasource).getConnection(); Statement st = c.createStatement()) {
            for (TableDef table : List.of(UserEntityTableDef.USER_ENTITY, ClientEntityTableDef.CLIENT_ENTITY, GrantsEntityTableDef.GRANTS_ENTITY)) {
                // DEFAULT_COLUMNS is read by reflection as a public field of each generated
                // TableDef subclass.
                QueryColumn[] columns = (QueryColumn[]) table.getClass().getField("DEFAULT_COLUMNS").get(table);
                String names = Arrays.stream(columns).map(QueryColumn::getName).collect(Collectors.joining(", "));
                // WHERE 1 = 0 returns no rows, but the database must still resolve every named
                // column, so any column missing from the schema makes the query fail.
                st.executeQuery("SELECT " + names + " FROM " + table.getTableName() + " WHERE 1 = 0").close();
            }
        }
    }

    private static AuthEngine engine(boolean disableRedis) {
        // Each call builds a fresh engine on the same datasource, context and Redis connection;
        // only the DAO switch differs.
        return new AuthEngineConfiguration().setDatasourceName("auth").setContext(CTX)
                .setRedisConnection("auth").setDisableRedissonSaTokenDao(disableRedis).buildAuthEngine();
    }

    private static boolean inRedis(String key) {
        // countExists returns how many of the given keys exist, so 1 means this single key is
        // present.
        return RedisClientInstance.get().get("auth").getKeys().countExists(key) == 1;
    }

    private static void runScript(String datasource, String script) throws Exception {
        String sql;
        // Scripts are read from mvp-auth/ on the test class path.
        try (InputStream in = AuthEngineTest.class.getClassLoader().getResourceAsStream("mvp-auth/" + script)) {
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection c = DatasourceInstance.get().getDataSource(datasource).getConnection(); Statement st = c.createStatement()) {
            // Whole-line "--" comments are removed before splitting on ";", and blank pieces, such
            // as the text after the last statement, are skipped.
            for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!statement.isBlank()) {
                    st.execute(statement);
                }
            }
        }
    }

    private static int insert(String sql, Object... args) throws Exception {
        // RETURN_GENERATED_KEYS makes the auto-increment id of the new row readable after the
        // insert.
        try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameter positions start at 1, hence i + 1.
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // A single-row insert yields one generated key, read from the first column.
                keys.next();
                return keys.getInt(1);
            }
        }
    }

    private static void update(String sql) throws Exception {
        try (Connection c = db.getConnection(); Statement st = c.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    private static int count(String sql, Object arg) throws Exception {
        try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setObject(1, arg);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    private static Timestamp grantExpiry(String client) throws Exception {
        try (Connection c = db.getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT expired_date FROM tb_uc_grants WHERE client_id = ? AND user_id = ?")) {
            ps.setObject(1, client);
            ps.setInt(2, userId);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                // Returns null when the grant's expired_date is NULL.
                return rs.getTimestamp(1);
            }
        }
    }
}
