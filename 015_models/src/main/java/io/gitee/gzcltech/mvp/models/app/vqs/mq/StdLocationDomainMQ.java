package io.gitee.gzcltech.mvp.models.app.vqs.mq;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 标准位置信息
 */
@Getter
@Setter
@ToString
public class StdLocationDomainMQ {

    private String v; //版本号

    private String vin;//vin

    private String locT; //位置时间
    private String src; //数据源
    private String posValid; //位置有效性
    private String devTyp; //汽车
    private String lat; //纬度
    private String lng; //经度
    private String ser; //海拔
    private String model;//车型
    private String totMeter; //总里程
    private String avgSpeed; //平均速度
    private String speed; //速度
    private String egStat; //引擎状态
    private String egSpeed;//引擎转速
    private String fuelLvl; //剩余油量
    private String fuelEn; //当前油耗
    private String avgFuel; //平均油耗
    private String distToEmp; //剩余油量行驶距离
    private String elecReady; //充电剩余时间
    private String elecCharge; //剩余电量
    private String elecAvgPower; //平均电耗
    private String elecDistToEmp; //剩余电量行驶距离
    private String volt; //电瓶电压
    private String tyre; //胎压
    private String winStat; //窗状态
    private String air; //空调控制状态
    private String failLamp; //故障灯状态
    private String fragStrs; //故障
    private String direct; //方向
    private String msisdn; //电话号码
    private String imei; //设备
    private String imsi; //sim卡
    private String maint; //距下次保养里程
    private String coolant; //冷却液温度
    private String gearStat; //档位状态
    private String mobNet; //移动网路获取方式
    private String brkPedalFlag; //制动踏板状态
    private String upEn; //上升下降趋势
    private String mars; //行车记录仪状态 是否插入sd卡
    private String alt; //高度
    private String elecTotMeter; //电动总里程
    private String fuelTotMeter;//燃油总里程
    private String serNum; //gps卫星数量
    private String tripMeter; //总行驶里程
    private String iccid; //sim卡id
    private String elecParkBrk; //电子驻车信号
    private String trkLckStat; //后备箱锁止状态
    private String usgMode; //使用模式
    private String drvBelt; //驾驶席安全带状态
    private String othBelt; //其他安全带状态
    private String swV; //软件版本号
    private String charging; //充电中
    private String evtTyp; //事件类型
    private String ifSold; //已售
    private String termT; //定位器织入车的日期
    private String rate; //采集频率
    private String typ; //动力类型
    private String driveTs; //行驶时长
    private String stat; //状态


}
