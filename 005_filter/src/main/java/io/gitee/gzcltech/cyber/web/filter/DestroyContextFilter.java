/*
 * Logs the request URI, runs the rest of the filter chain, then clears the context that
 * ContextFactory returns and logs the URI again, so request-scoped context is emptied once the
 * downstream filters and servlet finish.
 */
package io.gitee.gzcltech.cyber.web.filter;

import io.gitee.gzcltech.cyber.model.common.MessageFormatter;
import io.gitee.gzcltech.cyber.model.context.ContextFactory;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import lombok.extern.java.Log;

@Log
public class DestroyContextFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Stays null for non-HTTP requests, so both log lines then show a null URI.
        String uri = null;
        if (request instanceof HttpServletRequest httpRequest) {
            uri = httpRequest.getRequestURI();
        }
        log.info(MessageFormatter.format("URI:{}=> destroyContextFilter before.....", uri));

        try {
            chain.doFilter(request, response);
        } finally {
            // Runs also when a later filter or the servlet throws, so no context stays on the
            // pooled thread.
            ContextFactory.getContext().clear();
        }

        // Not reached when the chain throws, because the exception propagates after the finally
        // block, so only the "before" line is logged.
        log.info(MessageFormatter.format("URI:{}=> destroyContextFilter after....", uri));
    }
}
