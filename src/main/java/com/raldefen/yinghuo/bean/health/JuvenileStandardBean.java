package com.raldefen.yinghuo.bean.health;

/**
 * 儿童青少年生长标准曲线（按月龄的 ±2SD、±3SD 参考值）
 */
public class JuvenileStandardBean {
    //月龄范围
    public int minAge;
    public int maxAge;
    //横坐标：月龄
    public float[] monthAge;
    public float[] sd3Top;
    public float[] sd2Top;
    public float[] sd2Bot;
    public float[] sd3Bot;
    //曲线名称
    public String sd3TopLable;
    public String sd2TopLable;
    public String sd2BotLable;
    public String sd3BotLable;
}
