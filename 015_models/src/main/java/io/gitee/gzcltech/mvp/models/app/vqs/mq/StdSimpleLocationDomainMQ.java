/*
 * A mutable vehicle location message; Lombok generates a getter, setter and toString for each
 * field, and every value is held as a string.
 */
package io.gitee.gzcltech.mvp.models.app.vqs.mq;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class StdSimpleLocationDomainMQ {
    private String vin;
    private String locT;
    private String src;
    private String lat;
    private String lng;
    private String ser;
    private String model;
    private String msisdn;
    private String evtTyp; //事件类型
    private String ifSold; //已售
    private String termT; //定位器织入车的日期
    private String driveTs; //行驶时长
    private String rate; //采集频率
    private String typ; //动力类型
    private String stat; //状态
    private String upEn; //当前油耗/当前电耗//单位:L/100km；千瓦时/100km
    private String totMeter;
    /**
     * county and ext have no counterpart in StdLocationDomainMQ, while every other field here
     * shares its name there.
     */
    private String county; //县代码
    private String ext; //扩展字段

}
