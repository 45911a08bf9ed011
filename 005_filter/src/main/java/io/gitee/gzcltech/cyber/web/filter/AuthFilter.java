package io.gitee.gzcltech.cyber.web.filter;

import io.gitee.gzcltech.cyber.model.common.Checks;
import io.gitee.gzcltech.cyber.model.common.Consts;
import io.gitee.gzcltech.cyber.model.context.ContextFactory;
import io.gitee.gzcltech.cyber.model.context.IContext;
import io.gitee.gzcltech.cyber.model.rbac.UserMO;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.UUID;

/**
 * 统一认证解析: reads the caller's identity headers into a {@link UserMO} under
 * {@link Consts#CONTEXT_KEY_USER} and the {@link Consts#HTTP_HEAD_TRACE_ID} header (a new id when
 * the caller sent none) under {@link Consts#CONTEXT_KEY_TRACE_ID} in
 * {@link ContextFactory#getContext()}. It runs inside {@link DestroyContextFilter}, which clears
 * the context after the request.
 */
public class AuthFilter implements Filter {

    private static final String HTTP_HEAD_USER_ID = "CY-USER-ID";
    private static final String HTTP_HEAD_USER_NAME = "CY-USER-NAME";
    private static final String HTTP_HEAD_APP_ID = "CY-APP-ID";
    private static final String HTTP_HEAD_TENANT_ID = "CY-TENANT-ID";

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (request instanceof HttpServletRequest httpRequest) {
            IContext context = ContextFactory.getContext();
            String traceId = httpRequest.getHeader(Consts.HTTP_HEAD_TRACE_ID);
            if (Checks.isBlank(traceId)) {
                traceId = UUID.randomUUID().toString().replace("-", "");
            }
            context.put(Consts.CONTEXT_KEY_TRACE_ID, traceId);

            String userId = httpRequest.getHeader(HTTP_HEAD_USER_ID);
            if (!Checks.isBlank(userId)) {
                UserMO user = new UserMO();
                user.setUserId(userId);
                user.setUserName(httpRequest.getHeader(HTTP_HEAD_USER_NAME));
                user.setAppId(httpRequest.getHeader(HTTP_HEAD_APP_ID));
                user.setTenantId(httpRequest.getHeader(HTTP_HEAD_TENANT_ID));
                context.put(Consts.CONTEXT_KEY_USER, user);
            }
        }
        chain.doFilter(request, response);
    }
}
