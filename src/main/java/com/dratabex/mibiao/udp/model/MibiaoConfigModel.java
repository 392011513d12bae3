package com.dratabex.mibiao.udp.model;

/**
 * A parking meter's device information and configuration, as MibiaoUtil.GetDeviveData reads it
 * from a device packet and MibiaoUtil.GetConfigDeviceData packs it. IP addresses are dotted
 * strings; the MAC is lower-case hex pairs joined by '-'.
 */
public class MibiaoConfigModel {
    public int DeviceType;
    public String SerialNumber;
    public String DeviceNo;
    public String MAC;
    public int ParkingLotNo;
    public String DeviceIp;
    public String SubnetMask;
    public String DefaultGateway;
    public String DNS1;
    public String DNS2;
    public String ServerIP;
    public int ServerPort;
    public int ServerType;
    public String ServerNo;
    public int TDType;
    public String TDServerIP;
    public int TDServerPort;
    public String WifiIp;
    public boolean IsServer;
    public String WifiName;
    public int WifiPassword;
    public String WifiServerIP;
    public int WifiServerPort;
    public int HeartbeatInterval;
    public String Version;
}
