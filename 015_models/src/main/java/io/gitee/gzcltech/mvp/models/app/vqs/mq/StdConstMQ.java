/*
 * Groups string codes: SRC_ values name a data source, TYP_ values a power type, and STAT_ values
 * a start or stop status.
 */
package io.gitee.gzcltech.mvp.models.app.vqs.mq;

public class StdConstMQ {
    public final static String SRC_RVS_TBOX = "1";
    public final static String SRC_RVS_IHU = "2";
    public final static String SRC_RMS = "3";
    public final static String SRC_M241_RVS = "4";
    public final static String SRC_M241_RMS = "5";
    public final static String SRC_M241_AI5S = "6";
    public final static String SRC_M241_CC10S = "7";
    public final static String SRC_M241_CC15S_2224 = "8";

    /**
     * These codes reuse the same digits as the source codes, so "1" only means something alongside
     * the field it fills.
     */
    public final static String TYP_OIL = "1";
    public final static String TYP_ELEC = "2";
    public final static String TYP_MIXED = "3";
    public final static String TYP_UNKNOWN = "0";

    /**
     * Unknown is "0" here, as in the power types.
     */
    public final static String STAT_UNKNOWN = "0";
    public final static String STAT_START = "1";
    public final static String STAT_STOP = "2";
}
