package com.gallatec.schedule.xx.util;

/**
 * 设备信息工具（MainActivity 创建，暂无成员被调用）
 */
public class DeviceUtil {
}
