package com.dratabex.mibiao.udp.model;

/**
 * The remote-upgrade server that MibiaoUtil.SetDeviceUpgradeInfo packs for a meter.
 */
public class DeviceUpgradeInfo {
    public String ServerIP;
    public int ServerPort;
}
