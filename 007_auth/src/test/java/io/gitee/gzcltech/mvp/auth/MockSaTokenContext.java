package io.gitee.gzcltech.mvp.auth;

import cn.dev33.satoken.context.SaTokenContext;
import cn.dev33.satoken.context.model.SaRequest;
import cn.dev33.satoken.context.model.SaResponse;
import cn.dev33.satoken.context.model.SaStorage;
import cn.dev33.satoken.servlet.model.SaRequestForServlet;
import cn.dev33.satoken.servlet.model.SaResponseForServlet;
import cn.dev33.satoken.servlet.model.SaStorageForServlet;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.AntPathMatcher;

/**
 * The caller's side of the engine in the tests: one current request at a time, as a controller would see it.
 */
class MockSaTokenContext implements SaTokenContext {

    private MockHttpServletRequest request = new MockHttpServletRequest();
    private MockHttpServletResponse response = new MockHttpServletResponse();

    /**
     * Starts a new request to path with the given name/value parameters, sending token in the token header when not null.
     */
    MockHttpServletResponse request(String path, String tokenName, String token, String... params) {
        request = new MockHttpServletRequest("POST", path);
        response = new MockHttpServletResponse();
        if (token != null) {
            request.addHeader(tokenName, token);
        }
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        return response;
    }

    @Override
    public SaRequest getRequest() {
        return new SaRequestForServlet(request);
    }

    @Override
    public SaResponse getResponse() {
        return new SaResponseForServlet(response);
    }

    @Override
    public SaStorage getStorage() {
        return new SaStorageForServlet(request);
    }

    @Override
    public boolean matchPath(String pattern, String path) {
        return new AntPathMatcher().match(pattern, path);
    }
}
