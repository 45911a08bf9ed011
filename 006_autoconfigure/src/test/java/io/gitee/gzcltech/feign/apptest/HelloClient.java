/*
 * Feign client whose base URL comes from the hello.url property; each method sends a GET and
 * returns the body as a String.
 */
package io.gitee.gzcltech.feign.apptest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

@FeignClient(name = "hello", url = "${hello.url}")
public interface HelloClient {

    @GetMapping("/hello")
    String hello();

    @GetMapping("/slow")
    String slow();
}
