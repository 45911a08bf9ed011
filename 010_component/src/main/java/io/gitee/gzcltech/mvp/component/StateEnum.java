package io.gitee.gzcltech.mvp.component;

public enum StateEnum {
    //初始状态
    NEW,
    //启动中
    STARTING,
    //启动成功
    RUNNING,
    //启动失败
    START_ERROR,
    //关闭中
    CLOSING,
    //关闭结束
    TERMINATED,
    //错误状态,一般从其他状态转换过来
    ERROR
}
