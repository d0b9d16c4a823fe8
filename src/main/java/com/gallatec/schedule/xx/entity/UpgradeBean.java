package com.gallatec.schedule.xx.entity;

/**
 * Upgrade info mapped by field name. type is a String flag, not a boolean.
 */
public class UpgradeBean {
    public String download_url;//新版本下载地址
    public String title; // 版本更新标题
    public String type; //是否强制更新
    public String context; //升级内容
}
