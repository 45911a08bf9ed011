/*
 * Backs Sa-Token's OAuth2 server with database tables: client settings and openids come from the
 * client table, and per-user granted scopes are read from and written to the grants table. Each
 * database method fetches its mapper from the shared MyBatis-Flex bootstrap and builds its query
 * with QueryChain. Client ids and login ids are parsed as integers, so non-numeric values fail
 * with NumberFormatException. An empty scope bypasses both the grant check and the contract check.
 */
package io.gitee.gzcltech.mvp.auth.oauth2;

import cn.dev33.satoken.oauth2.logic.SaOAuth2Template;
import cn.dev33.satoken.oauth2.model.SaClientModel;
import cn.dev33.satoken.stp.StpUtil;

import com.mybatisflex.core.query.QueryChain;
import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.query.QueryWrapper;

import io.gitee.gzcltech.mvp.auth.dao.InternalMybatisFlexBootstrap;
import io.gitee.gzcltech.mvp.auth.dao.entity.ClientEntity;
import io.gitee.gzcltech.mvp.auth.dao.entity.GrantsEntity;
import io.gitee.gzcltech.mvp.auth.dao.entity.table.ClientEntityTableDef;
import io.gitee.gzcltech.mvp.auth.dao.entity.table.GrantsEntityTableDef;
import io.gitee.gzcltech.mvp.auth.dao.mapper.ClientMapper;
import io.gitee.gzcltech.mvp.auth.dao.mapper.GrantsMapper;
import io.gitee.gzcltech.mvp.auth.exceptions.AuthException;
import io.gitee.gzcltech.mvp.shaded.org.apache.commons.lang3.time.DateUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class CustomSaOAuth2Template extends SaOAuth2Template {
    /**
     * Builds the client model from the row's secret, contract scopes and allowed URLs with auto
     * mode switched on; a missing client raises AuthException through findByClientId.
     */
    @Override
    public SaClientModel getClientModel(String clientId) {
        ClientEntityTableDef entity = ClientEntityTableDef.CLIENT_ENTITY;
        ClientEntity result = findByClientId(
            clientId,
            Arrays.asList(entity.ID, entity.SECRET, entity.SCOPES, entity.ALLOW_URL)
        );
        return new SaClientModel()
            .setClientId(clientId)
            .setClientSecret(result.getSecret())
            .setContractScope(result.getScopes())
            .setAllowUrl(result.getAllowUrl())
            .setIsAutoMode(true);
    }

    /**
     * Reads the openid column of the client row; loginId does not enter the query.
     */
    @Override
    public String getOpenid(String clientId, Object loginId) {
        ClientEntityTableDef entity = ClientEntityTableDef.CLIENT_ENTITY;
        return findByClientId(
            clientId,
            Arrays.asList(entity.ID, entity.OPENID)
        ).getOpenid();
    }

    /**
     * Selects only the given columns for the row whose id equals clientId parsed as an integer;
     * with several rows the first is returned, and with none an AuthException names the client id.
     */
    private ClientEntity findByClientId(String clientId, Iterable<QueryColumn> queryColumns) {
        ClientEntityTableDef entity = ClientEntityTableDef.CLIENT_ENTITY;
        ClientMapper clientMapper = InternalMybatisFlexBootstrap.getInstance().getMapper(ClientMapper.class);
        QueryWrapper queryWrapper = QueryChain.of(clientMapper)
            .select(queryColumns)
            .where(entity.ID.eq(Integer.valueOf(clientId)))
            .toQueryWrapper();
        List<ClientEntity> entities = clientMapper.selectListByQuery(queryWrapper);
        if (entities == null || entities.isEmpty()) {
            throw new AuthException(String.format("Cannot find clientId %s", clientId));
        } else {
            return entities.get(0);
        }
    }

    /**
     * The access token is the token of a new Sa-Token login session for loginId, so it is the same
     * kind of value StpUtil issues on login.
     */
    @Override
    public String randomAccessToken(String clientId, Object loginId, String scope) {
        return StpUtil.createLoginSession(loginId);
    }

    @Override
    public boolean isGrant(Object loginId, String clientId, String scope) {
        // An empty or null scope counts as already granted; any other scope goes to Sa-Token's
        // default check.
        if (ifEmpty(scope)) {
            // 如果空的话，就认为是不需要授权，那么任何用户都可以使用这个方法
            return true;
        }

        return super.isGrant(loginId, clientId, scope);
    }

    @Override
    public String getGrantScope(String clientId, Object loginId) {
        // Only grants that are not deleted and either have no expiry or expire after now count;
        // rows with scopes "userinfo" and "openid" give "userinfo,openid".
        GrantsEntityTableDef grantsEntity = GrantsEntityTableDef.GRANTS_ENTITY;
        GrantsMapper grantsMapper = InternalMybatisFlexBootstrap.getInstance().getMapper(GrantsMapper.class);
        QueryWrapper queryWrapper = QueryChain.of(grantsMapper)
            .select(grantsEntity.ID, grantsEntity.SCOPE)
            .where(grantsEntity.CLIENT_ID.eq(Integer.valueOf(clientId)))
            .and(grantsEntity.USER_ID.eq(Integer.valueOf(loginId.toString())))
            .and(grantsEntity.DELETED_FLAG.eq(false))
            .and(w -> {
                w.where(grantsEntity.EXPIRED_DATE.isNull()).or(grantsEntity.EXPIRED_DATE.gt(new Date()));
            })
            .toQueryWrapper();
        List<GrantsEntity> entities = grantsMapper.selectListByQuery(queryWrapper);
        if (entities == null || entities.isEmpty()) {
            // 没有任何权限，返回空字符串，而非null
            return "";
        } else {
            return entities.stream().map(GrantsEntity::getScope).collect(Collectors.joining(","));
        }
    }

    /**
     * Looks up the client's scope timeout in seconds and records a new grant row; a missing client
     * throws before anything is written.
     */
    @Override
    public void saveGrantScope(String clientId, Object loginId, String scope) {
        ClientEntityTableDef entity = ClientEntityTableDef.CLIENT_ENTITY;
        ClientEntity clientEntity = findByClientId(
            clientId,
            Arrays.asList(entity.ID, entity.SCOPE_TIMEOUT)
        );
        // 设置超时时间
        Integer scopeTimeout = clientEntity.getScopeTimeout();
        saveGrants(clientId, loginId, scope, scopeTimeout);
    }

    /**
     * Each call inserts a fresh row rather than updating an earlier one, so repeated grants
     * accumulate and getGrantScope joins them all. With a timeout of 3600 the expiry lands one
     * hour after now.
     */
    private void saveGrants(String clientId, Object loginId, String scope, Integer timeout) {
        GrantsMapper grantsMapper = InternalMybatisFlexBootstrap.getInstance().getMapper(GrantsMapper.class);
        GrantsEntity entity = new GrantsEntity();
        entity.setClientId(Integer.valueOf(clientId));
        entity.setUserId(Integer.valueOf(loginId.toString()));
        entity.setScope(scope);
        // 无超时时间的客户端：授权不过期
        entity.setExpiredDate(timeout == null ? null : DateUtils.addSeconds(new Date(), timeout));
        // 创建者
        entity.setCreatedByid("0");
        // 创建时间
        entity.setCreatedDate(new Date());
        // 删除标志
        entity.setDeletedFlag(false);

        // Passing false to insert keeps null fields in the statement, so a null expiry is written
        // explicitly; zero affected rows means the grant was not stored and raises AuthException.
        if (grantsMapper.insert(entity, false) == 0) {
            throw new AuthException(String.format("Grant fail! clientId: %s, loginId: %s scope: %s", clientId, loginId, scope));
        }
    }

    @Override
    public void checkContract(String clientId, String scope) {
        // Skips the contract check for an empty scope, matching isGrant, so a scope-less request
        // never fails here.
        if (ifEmpty(scope)) {
            return;
        }

        super.checkContract(clientId, scope);
    }

    private boolean ifEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
