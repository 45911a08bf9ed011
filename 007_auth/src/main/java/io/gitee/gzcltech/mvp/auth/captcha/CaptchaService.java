/*
 * Holds no state or methods; AuthEngine creates one and exposes it.
 */
package io.gitee.gzcltech.mvp.auth.captcha;

public class CaptchaService {
}
