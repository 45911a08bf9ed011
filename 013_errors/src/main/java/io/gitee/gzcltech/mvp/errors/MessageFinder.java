package io.gitee.gzcltech.mvp.errors;

public interface MessageFinder {

    /**
     * 寻找错误编码的错误信息
     *
     * @param code          错误代码
     * @param defaultMessage 默认错误信息
     * @return 获取错误信息
     */
    String find(String code, String defaultMessage);

}
