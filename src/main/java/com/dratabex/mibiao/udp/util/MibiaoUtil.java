/*
 * Packs and unpacks the fixed-layout byte records exchanged with a device. GetDeviveData reads
 * 97-byte configuration records into a MibiaoConfigModel, and GetConfigDeviceData writes one back
 * in the same field order. The Set...Data methods build the charge-rule, community-number and
 * upgrade-server payloads, and GetSendData frames a payload with a command, a length, the device
 * identity and a fixed trailer. Numbers are written most significant byte first by formatting them
 * as hex text, padding it with padLeft and decoding it with hexStringToByte; on the read side
 * bytesToHexString and Integer.parseInt radix 16 reverse this. GetRuleInfo and GetRuleTimeList
 * parse delimited strings into the rule models that SetChargeRuleData encodes, and every method is
 * static with no shared state.
 */
package com.dratabex.mibiao.udp.util;

import com.dratabex.mibiao.udp.model.ChargeRuleModel;
import com.dratabex.mibiao.udp.model.DeviceUpgradeInfo;
import com.dratabex.mibiao.udp.model.MibiaoConfigModel;
import com.dratabex.mibiao.udp.model.RuleInfo;
import com.dratabex.mibiao.udp.model.SendUdpData;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class MibiaoUtil {
    /**
     * 将byte数组转换为16进制字符串
     *
     * @param src byte数组
     * @return 16进制字符串，数组为空时返回 null
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Each byte is masked to 0..255 and written as lowercase hex, with a leading 0 below
            // 16, so {0x0A, (byte) 0xFF} gives "0aff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Decodes two characters per byte, high nibble first, so "1F90" gives {0x1F, (byte) 0x90}.
     * With an odd length the last character is dropped because len rounds down. Only characters in
     * toByte's uppercase table map to digits, and callers here pass String.format("%X") output.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    /**
     * Returns the character's position in the uppercase table. Any other character, lowercase a-f
     * included, gets indexOf's -1, which as a byte has all bits set.
     */
    private static byte toByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Puts '-' before every even position after the first, so characters are grouped in pairs:
     * "0002ac5588a8" becomes "00-02-ac-55-88-a8". A null argument throws.
     */
    public static String GetMacFormat(String DeviceMac) {
        String Mac = "";
        char c = '-';
        char[] DeviceMacs = DeviceMac.toCharArray();
        for (int i = 0; i < DeviceMac.length(); i++) {
            if (i == 0) {
                Mac = Mac + DeviceMacs[i];
            } else if (i % 2 == 0) {
                Mac = Mac + c + DeviceMacs[i];
            } else {
                Mac = Mac + DeviceMacs[i];
            }
        }
        return Mac;

    }

    /**
     * Masking makes bytes above 127 print unsigned, so (byte) 0xC0 gives 192 rather than -64. Only
     * the first four bytes are read, and a shorter array throws.
     */
    public static String ipByteToString(byte[] ipbt) {
        int ipone = ipbt[0] & 0xFF;
        int iptwo = ipbt[1] & 0xFF;
        int ipthree = ipbt[2] & 0xFF;
        int ipfour = ipbt[3] & 0xFF;
        String ipStr = ipone + "." + iptwo + "." + ipthree + "." + ipfour;
        return ipStr;
    }

    /**
     * 默认MAC
     *
     * @return
     */
    public static byte[] GetDefaultMac() {
        // The array initializer builds a new array on each call, so a caller may change the result
        // without affecting later calls.
        byte[] btMac = {0x00, 0x02, (byte) 0xac, 0x55, (byte) 0x88,
                (byte) 0xA8};
        return btMac;
    }

    /**
     * udp 获取米表设备信息
     *
     * @param recData 解析接收到的设备数据包
     * @return
     */
    public static MibiaoConfigModel GetDeviveData(byte[] recData) {
        MibiaoConfigModel devModel;
        try {
            devModel = new MibiaoConfigModel();
            // Records are 97 bytes each and the count rounds down. Input shorter than 97 skips the
            // loop and returns the empty model made above. A null array throws inside the try, so
            // the method returns null.
            int length = recData.length / 97;
            for (int i = 0; i < length; i++) {
                int index = i * 97;
                // Each pass replaces devModel, so the model returned holds only the last complete
                // record.
                devModel = new MibiaoConfigModel();
                byte[] btDeviceType = new byte[1];
                System.arraycopy(recData, index, btDeviceType, 0,
                        btDeviceType.length);
                devModel.DeviceType = btDeviceType[0];
                System.out.println("设备类型" + devModel.DeviceType);
                index += btDeviceType.length;

                byte[] btDeviceSerial = new byte[16];
                System.arraycopy(recData, index, btDeviceSerial, 0,
                        btDeviceSerial.length);
                // The bytes are decoded as they are, so any filler bytes in the 16-byte field stay
                // part of the string.
                System.out.println("设备序列号" + new String(btDeviceSerial, "UTF-8"));
                devModel.SerialNumber = new String(btDeviceSerial, "UTF-8");
                index += btDeviceSerial.length;

                byte[] btDeviceNo = new byte[6];
                System.arraycopy(recData, index, btDeviceNo, 0, btDeviceNo.length);
                devModel.DeviceNo = new String(btDeviceNo, "UTF-8");
                System.out.println("设备编号" + devModel.DeviceNo);
                index += btDeviceNo.length;

                byte[] btDeviceMac = new byte[6];
                System.arraycopy(recData, index, btDeviceMac, 0, btDeviceMac.length);
                // The six raw bytes become lowercase hex and then the dash form, e.g.
                // "00-02-ac-55-88-a8".
                System.out.println("设备mac" + GetMacFormat(bytesToHexString(btDeviceMac)));
                devModel.MAC = GetMacFormat(bytesToHexString(btDeviceMac));
                index += btDeviceMac.length;

                byte[] btParkingLotNo = new byte[4];
                System.arraycopy(recData, index, btParkingLotNo, 0, btParkingLotNo.length);
                // The four bytes are read most significant first: 00 00 01 2C gives 300. A first
                // byte of 0x80 or more exceeds int range, so parseInt throws and the whole parse
                // returns null.
                System.out.println("停车场编号" + Integer.parseInt(bytesToHexString(btParkingLotNo), 16));
                devModel.ParkingLotNo = Integer.parseInt(bytesToHexString(btParkingLotNo), 16);
                index += btParkingLotNo.length;

                byte[] btDeviceIP = new byte[4];
                System.arraycopy(recData, index, btDeviceIP, 0, btDeviceIP.length);
                devModel.DeviceIp = ipByteToString(btDeviceIP);
                index += btDeviceIP.length;
                System.out.println("设备IP" + ipByteToString(btDeviceIP));
                // Offsets so far are type 0, serial 1-16, device number 17-22, MAC 23-28, parking
                // lot 29-32 and device IP 33-36. Without the block below, the fields through the
                // version end exactly at byte 97. With it, every later field is read 16 bytes
                // further on.
                if (recData.length > 100) {
                    byte[] btSubnetMaskIP = new byte[4];
                    System.arraycopy(recData, index, btSubnetMaskIP, 0, btSubnetMaskIP.length);
                    devModel.SubnetMask = ipByteToString(btSubnetMaskIP);
                    index += btDeviceIP.length;
                    System.out.println("子网掩码 " + ipByteToString(btSubnetMaskIP));

                    byte[] btDefaultGatewayIP = new byte[4];
                    System.arraycopy(recData, index, btDefaultGatewayIP, 0, btDefaultGatewayIP.length);
                    devModel.DefaultGateway = ipByteToString(btDefaultGatewayIP);
                    index += btDeviceIP.length;
                    System.out.println("子网掩码 " + ipByteToString(btDefaultGatewayIP));

                    byte[] btDNS1IP = new byte[4];
                    System.arraycopy(recData, index, btDNS1IP, 0, btDNS1IP.length);
                    devModel.DNS1 = ipByteToString(btDNS1IP);
                    index += btDeviceIP.length;
                    System.out.println("子网掩码 " + ipByteToString(btDNS1IP));

                    byte[] btDNS2IP = new byte[4];
                    System.arraycopy(recData, index, btDNS2IP, 0, btDNS2IP.length);
                    devModel.DNS2 = ipByteToString(btDNS2IP);
                    index += btDeviceIP.length;
                    System.out.println("子网掩码 " + ipByteToString(btDNS2IP));
                }


                byte[] btServerIP = new byte[4];
                System.arraycopy(recData, index, btServerIP, 0, btServerIP.length);
                devModel.ServerIP = ipByteToString(btServerIP);
                System.out.println("以太网服务器IP" + ipByteToString(btServerIP));
                index += btServerIP.length;

                byte[] btServerPort = new byte[2];
                System.arraycopy(recData, index, btServerPort, 0, btServerPort.length);
                // The two port bytes are read big-endian: 1F 90 gives "1f90", which is 8080.
                devModel.ServerPort = Integer.parseInt(bytesToHexString(btServerPort), 16);
                System.out.println("以太网服务器端口" + Integer.parseInt(bytesToHexString(btServerPort), 16));
                index += btServerPort.length;

                devModel.ServerType = recData[index];
                System.out.println("服务器类型" + devModel.ServerType);
                index += 1;

                byte[] btServerNo = new byte[6];
                System.arraycopy(recData, index, btServerNo, 0, btServerNo.length);
                devModel.ServerNo = new String(btServerNo, "UTF-8");
                System.out.println("服务器编号" + devModel.ServerNo);
                index += btServerNo.length;

                devModel.TDType = recData[index];
                System.out.println("3G类型" + devModel.TDType);
                index += 1;

                byte[] btTDServerIP = new byte[4];
                System.arraycopy(recData, index, btTDServerIP, 0, btTDServerIP.length);
                devModel.TDServerIP = ipByteToString(btTDServerIP);
                System.out.println("3G服务器IP" + devModel.TDServerIP);
                index += btTDServerIP.length;

                byte[] btTDServerPort = new byte[2];
                System.arraycopy(recData, index, btTDServerPort, 0, btTDServerPort.length);
                devModel.TDServerPort = Integer.parseInt(bytesToHexString(btTDServerPort), 16);
                System.out.println("3G服务器端口" + devModel.TDServerPort);
                index += btTDServerPort.length;

                byte[] btWifiIP = new byte[4];
                System.arraycopy(recData, index, btWifiIP, 0, btWifiIP.length);
                devModel.WifiIp = ipByteToString(btWifiIP);
                System.out.println("WifiIp" + devModel.WifiIp);
                index += btWifiIP.length;

                // Only a byte of exactly 1 sets IsServer. Any other value leaves the field as the
                // model was constructed.
                if (recData[index] == 1) {
                    devModel.IsServer = true;
                }
                index += 1;

                byte[] btWifiName = new byte[8];
                System.arraycopy(recData, index, btWifiName, 0, btWifiName.length);
                devModel.WifiName = new String(btWifiName, "UTF-8");
                System.out.println("Wifi名称" + devModel.WifiName);
                index += btWifiName.length;

                byte[] btWifiPassword = new byte[4];
                System.arraycopy(recData, index, btWifiPassword, 0, btWifiPassword.length);
                // Parsed like the parking lot number, so a first byte of 0x80 or more throws and
                // the parse returns null.
                devModel.WifiPassword = Integer.parseInt(bytesToHexString(btWifiPassword), 16);
                System.out.println("Wifi password ******");
                index += btWifiPassword.length;

                byte[] btWifiServerIP = new byte[4];
                System.arraycopy(recData, index, btWifiServerIP, 0, btWifiServerIP.length);
                devModel.WifiServerIP = ipByteToString(btWifiServerIP);
                System.out.println("WifiServerIP" + devModel.WifiServerIP);
                index += btWifiServerIP.length;

                byte[] btWifiServerPort = new byte[2];
                System.arraycopy(recData, index, btWifiServerPort, 0, btWifiServerPort.length);
                devModel.WifiServerPort = Integer.parseInt(bytesToHexString(btWifiServerPort), 16);
                System.out.println("WifiServerPort" + devModel.WifiServerPort);
                index += btWifiServerPort.length;

                // Read as a signed byte, so raw values 128-255 arrive negative.
                devModel.HeartbeatInterval = recData[index];
                System.out.println("心跳间隔" + devModel.HeartbeatInterval);
                index += 1;

                // The 16 version bytes close the record, ending at offset 96 when the optional
                // address block is absent.
                byte[] btVersion = new byte[16];
                System.arraycopy(recData, index, btVersion, 0, btVersion.length);
                devModel.Version = new String(btVersion, "UTF-8");
                System.out.println("程序版本号" + devModel.Version);
            }
        } catch (Exception ex) {
            // Any exception, such as an out-of-range index from a short buffer or a failed hex
            // parse, discards the partial model.
            ex.printStackTrace();
            devModel = null;
        }
        return devModel;
    }

    /**
     * 根据参数组装米表设备配置数据
     *
     * @param deviceModel
     * @return
     */
    public static byte[] GetConfigDeviceData(MibiaoConfigModel deviceModel) {
        // Fields go at the same offsets GetDeviveData reads from a record without the optional
        // address block. The writes stop at offset 80, so the last 16 bytes, where the parser
        // reads the version, stay zero.
        byte[] buffer = new byte[97];
        int index = 0;
        try {
            byte[] btDeviceType = new byte[1];
            btDeviceType[0] = (byte) deviceModel.DeviceType;
            System.arraycopy(btDeviceType, 0, buffer, index, btDeviceType.length);
            index += btDeviceType.length;

            byte[] btDeviceSerial = new byte[16];
            // An empty serial leaves 16 zero bytes. Otherwise exactly 16 bytes are copied, so a
            // serial that encodes to fewer throws and the method returns null.
            if (isNotEmpty(deviceModel.SerialNumber)) {
                String strSerialNumber = deviceModel.SerialNumber;
                btDeviceSerial = DotNetToJavaStringHelper.padLeft(strSerialNumber, 16, '0').getBytes();
            }
            System.out.println("序列号==" + bytesToHexString(btDeviceSerial));
            System.arraycopy(btDeviceSerial, 0, buffer, index, 16);
            index += btDeviceSerial.length;

            byte[] btDeviceNo = DotNetToJavaStringHelper.padLeft(deviceModel.DeviceNo, 6, '0').getBytes();
            System.out.println("设备编号==" + bytesToHexString(btDeviceNo));
            System.arraycopy(btDeviceNo, 0, buffer, index, 6);
            index += btDeviceNo.length;

            System.out.println("设备编号buffer===" + bytesToHexString(buffer));
            // getMacBytes takes the dash form that GetMacFormat produces, so a MAC read by
            // GetDeviveData can be written back as it is.
            byte[] btDeviceMAC = getMacBytes(deviceModel.MAC);
            System.out.println("GetMacByte===" + bytesToHexString(btDeviceMAC));
            System.arraycopy(btDeviceMAC, 0, buffer, index, btDeviceMAC.length);
            index += btDeviceMAC.length;

            System.out.println("设备mac===" + bytesToHexString(buffer));

            // Once padLeft returns eight digits, e.g. "0000012C" for 300, hexStringToByte turns
            // them into 00 00 01 2C, which is what the parser reads back as 300.
            byte[] btParkingLotNo = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", deviceModel.ParkingLotNo), 8, '0'));
            System.arraycopy(btParkingLotNo, 0, buffer, index, 4);
            index += btParkingLotNo.length;

            System.out.println("停车场编号===" + bytesToHexString(buffer));

            // InetAddress.getByName parses a literal address or resolves a host name, and an
            // unknown host throws into the catch below. Four bytes are copied, so an IPv4 address
            // is expected.
            byte[] btDeviceIp = InetAddress.getByName(deviceModel.DeviceIp).getAddress();
            System.arraycopy(btDeviceIp, 0, buffer, index, 4);
            index += btDeviceIp.length;

            System.out.println("设备ip==" + bytesToHexString(buffer));

            byte[] btServerIP = InetAddress.getByName(deviceModel.ServerIP).getAddress();
            System.arraycopy(btServerIP, 0, buffer, index, 4);
            index += btServerIP.length;
            System.out.println("以太网服务器IP==" + bytesToHexString(buffer));

            // Port 8080 formats as "1F90" and becomes the two bytes 1F 90, matching the big-endian
            // read in GetDeviveData.
            byte[] btServerPort = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", deviceModel.ServerPort), 4, '0'));
            System.arraycopy(btServerPort, 0, buffer, index, 2);
            index += btServerPort.length;

            // The cast keeps only the low 8 bits of ServerType, and the same holds for TDType and
            // HeartbeatInterval below.
            buffer[index] = (byte) deviceModel.ServerType;
            index += 1;


            byte[] btServiceNo = DotNetToJavaStringHelper.padLeft(deviceModel.ServerNo, 6, '0').getBytes();
            System.arraycopy(btServiceNo, 0, buffer, index, 6);
            index += btServiceNo.length;

            buffer[index] = (byte) deviceModel.TDType;
            index += 1;

            byte[] btTDServerIp = InetAddress.getByName(deviceModel.TDServerIP).getAddress();
            System.arraycopy(btTDServerIp, 0, buffer, index, 4);
            index += btTDServerIp.length;


            byte[] btTDServerPort = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", deviceModel.TDServerPort), 4, '0'));
            System.arraycopy(btTDServerPort, 0, buffer, index, 2);
            index += btTDServerPort.length;

            byte[] btWifiIp = InetAddress.getByName(deviceModel.WifiIp).getAddress();
            System.arraycopy(btWifiIp, 0, buffer, index, 4);
            index += btWifiIp.length;

            byte[] btIsServer = new byte[1];
            if (deviceModel.IsServer) {
                btIsServer[0] = 1;
            }
            System.arraycopy(btIsServer, 0, buffer, index, 1);
            index += btIsServer.length;

            byte[] btWifiName = new byte[8];
            if (isNotEmpty(deviceModel.WifiName)) {
                // getBytes uses the platform default charset, so a multi-byte character takes more
                // than one of the eight bytes.
                btWifiName = deviceModel.WifiName.getBytes();
            }
            byte[] btNewWifiName = new byte[8];
            // 名称不足 8 字节时补零
            if (btWifiName.length < 8) {
                System.arraycopy(btWifiName, 0, btNewWifiName, 0, btWifiName.length);
                System.arraycopy(btNewWifiName, 0, buffer, index, 8);
            } else {
                // With eight or more bytes only the first eight are copied, so a longer name is
                // cut short.
                System.arraycopy(btWifiName, 0, buffer, index, 8);
            }
            // This always advances by 8, the length of btNewWifiName, whatever the name's length.
            index += btNewWifiName.length;

            // This is encoded like the parking lot number: eight hex digits make four bytes, most
            // significant first.
            byte[] btWifiPassword = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", deviceModel.WifiPassword), 8, '0'));
            System.arraycopy(btWifiPassword, 0, buffer, index, 4);
            index += btWifiPassword.length;

            byte[] btWifiServerIp = new byte[4];
            // An empty address leaves four zero bytes, which the parser reads as 0.0.0.0.
            if (isNotEmpty(deviceModel.WifiServerIP))
                btWifiServerIp = InetAddress.getByName(deviceModel.WifiServerIP).getAddress();
            System.arraycopy(btWifiServerIp, 0, buffer, index, 4);
            index += btWifiServerIp.length;
            System.out.println("wifi服务器IP==" + bytesToHexString(buffer));

            byte[] btWifiServerPort = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", deviceModel.WifiServerPort), 4, '0'));
            System.arraycopy(btWifiServerPort, 0, buffer, index, btWifiServerPort.length);
            index += btWifiServerPort.length;

            // The heartbeat byte at offset 80 is the last field written.
            buffer[index] = (byte) deviceModel.HeartbeatInterval;
        } catch (Exception ex) {
            // Any failure, such as an unknown host or a short device number, ends the build here.
            buffer = null;
        }
        // A failed build gives null, so no partly filled buffer is sent as configuration.
        return buffer;
    }

    /**
     * 根据字符串判断是否为空字符串
     */
    public static boolean isNotEmpty(String flag) {
        boolean is = false;
        // The literal text "null" also counts as empty, so a field holding that text is treated as
        // absent.
        if (flag != null && !flag.equals("") && !flag.equals("null"))
            is = true;
        return is;
    }

    /**
     * Each dash-separated part is parsed as hex in either case, so "00-02-ac-55-88-A8" gives six
     * bytes. Fewer than six parts leave trailing zeros. More than six throw
     * ArrayIndexOutOfBoundsException and a non-hex part throws NumberFormatException, and neither
     * is caught here.
     */
    public static byte[] getMacBytes(String mac) {
        byte[] macBytes = new byte[6];
        String[] strArr = mac.split("-");
        for (int i = 0; i < strArr.length; i++) {
            int value = Integer.parseInt(strArr[i], 16);
            macBytes[i] = (byte) value;
        }
        return macBytes;
    }

    /**
     * 计算 CRC16（多项式 0x1021，初值 0）
     *
     * @param ptr 数据
     * @param len 参与计算的字节数
     * @return
     */
    public static short GetCRC16(byte[] ptr, int len) {
        // Processes the first len bytes of ptr. len 0 returns 0, and a len above ptr.length throws
        // once k runs past the end.
        short crc = 0;
        int k = 0;
        while (len-- != 0) {
            // i walks the mask 0x80, 0x40, down to 0x01, so each byte's bits are taken from the
            // most significant down.
            for (int i = 0x80; i != 0; i /= 2) {
                // Shifting first and then applying the polynomial once for the old top bit and
                // once for the data bit applies it only when the two differ. That is the same as
                // XOR-ing the data bit into bit 15 before the shift.
                if ((crc & 0x8000) != 0) {
                    // crc is promoted to int for the shift and the cast drops everything above bit
                    // 15. A short with bit 15 set is negative but still passes the 0x8000 test
                    // after sign extension.
                    crc = (short) ((crc << 1) ^ 0x1021);
                } else {
                    crc <<= 1;
                }
                if ((ptr[k] & i) != 0) {
                    crc ^= 0x1021;
                }
            }
            k++;
        }
        // The result is a signed short, so mask it with 0xFFFF to get the unsigned value.
        return crc;
    }

    /**
     * 设置远程升级服务器参数
     *
     * @param model
     * @return
     * @throws Exception
     */
    public static byte[] SetDeviceUpgradeInfo(DeviceUpgradeInfo model) throws Exception {
        // The result is 4 address bytes then 2 port bytes, e.g. port 8080 gives 1F 90 at offsets 4
        // and 5. Unlike the other builders, exceptions such as an unknown host go up to the
        // caller.
        byte[] btServiceInfo = new byte[6];
        int index = 0;
        byte[] btServiceIp = InetAddress.getByName(model.ServerIP).getAddress();
        System.arraycopy(btServiceIp, 0, btServiceInfo, index, btServiceIp.length);
        index += btServiceIp.length;

        byte[] btServicePort = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", model.ServerPort), 4, '0'));
        System.arraycopy(btServicePort, 0, btServiceInfo, index, btServicePort.length);
        return btServiceInfo;
    }

    /**
     * Reads positions 0, 1, 2, 4 and 5 of the array, so it needs at least six entries. A flag is
     * set only for the exact text "1", and SerialNumber is always 1.
     */
    public static ChargeRuleModel GetRuleInfo(String[] ArrayRuleInfo, int ChargeRuleNo) {
        ChargeRuleModel model = new ChargeRuleModel();
        model.SerialNumber = 1;
        model.ChargeRuleNo = ChargeRuleNo;
        model.ChargeType = Integer.parseInt(ArrayRuleInfo[0]);
        model.FreeTime = Integer.parseInt(ArrayRuleInfo[1]);
        model.AllDayMostAmount = Double.parseDouble(ArrayRuleInfo[2]);
        if ("1".equals(ArrayRuleInfo[4])) {
            model.IsFullCharge = true;
        }
        if ("1".equals(ArrayRuleInfo[5])) {
            model.IsFreeTimeCharge = true;
        }
        return model;
    }

    /**
     * Rows are separated by '/' and fields by ','. "1,08:00,12:00,0.5,2.5,10" gives one RuleInfo
     * with row 1, start "08:00", end "12:00", unit time 0.5, unit amount 2.5 and MostAmount 10. A
     * row with fewer than six fields or a non-numeric value throws, and nothing is caught, so one
     * bad row fails the whole list.
     */
    public static List<RuleInfo> GetRuleTimeList(String strRuleInfo) {
        List<RuleInfo> listModel = new ArrayList<RuleInfo>();
        String[] strsParameters = strRuleInfo.split("/");
        for (int i = 0; i < strsParameters.length; i++) {
            String[] rows = strsParameters[i].split(",");
            RuleInfo ruleModel = new RuleInfo();
            ruleModel.RowIndex = Integer.parseInt(rows[0]);
            ruleModel.StartTime = rows[1];
            ruleModel.EndTime = rows[2];
            ruleModel.UnitTime = Double.parseDouble(rows[3]);
            ruleModel.UnitAmount = Double.parseDouble(rows[4]);
            ruleModel.MostAmount = Double.parseDouble(rows[5]);
            listModel.add(ruleModel);
        }
        return listModel;
    }

    /**
     * 设备计费规则入场计费规则
     *
     * @param ruleModel
     * @param listRule
     * @return
     */
    public static byte[] SetChargeRuleData(ChargeRuleModel ruleModel, List<RuleInfo> listRule) {
        // The 64 bytes hold the serial number at 0-1, rule number at 2, charge type at 3, free
        // time at 4, free-time-charge flag at 5, five rule slots at 6-60, the all-day amount at
        // 61-62 and the full-charge flag at 63.
        byte[] bufferData = new byte[64];
        try {
            int index = 0;

            // Four hex digits make two bytes, so serial 1 is written as 00 01.
            byte[] btSerialNumber = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", ruleModel.getSerialNumber()), 4, '0'));
            System.arraycopy(btSerialNumber, 0, bufferData, 0, btSerialNumber.length);
            index += btSerialNumber.length;

            // Two hex digits make one byte, and the same holds for the charge type and free time
            // below.
            byte[] btChargeNo = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", ruleModel.getChargeRuleNo()), 2, '0'));
            System.arraycopy(btChargeNo, 0, bufferData, index, btChargeNo.length);
            index += btChargeNo.length;


            byte[] btChargeType = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", ruleModel.getChargeType()), 2, '0'));
            System.arraycopy(btChargeType, 0, bufferData, index, btChargeType.length);
            index += btChargeType.length;


            byte[] btFreeTime = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", ruleModel.getFreeTime()), 2, '0'));
            System.arraycopy(btFreeTime, 0, bufferData, index, btFreeTime.length);
            index += btFreeTime.length;

            byte[] btIsFreeTimeCharge = new byte[1];
            if (ruleModel.isIsFreeTimeCharge()) {
                btIsFreeTimeCharge[0] = 1;
            }
            System.arraycopy(btIsFreeTimeCharge, 0, bufferData, index, btIsFreeTimeCharge.length);
            index += btIsFreeTimeCharge.length;


            int RuleIndex = 0;
            // The 55 bytes are five slots of 11: row 1, start 2, end 2, unit time 2, unit amount 2
            // and MostAmount 2.
            byte[] btRuleInf = new byte[55];
            byte[] btRowIndex = new byte[1];
            byte[] btStartTime = new byte[2];
            byte[] btEndTime = new byte[2];
            byte[] btUnitTime;
            byte[] btUnitAmount;
            byte[] btMostAmount;

            String[] strsStartTime;
            String[] strsEndTime;

            // 未使用的时段以固定值填充起止时间：0x23、0x59，即 BCD 的 23:59
            int unusedSlotHour = 35;
            int unusedSlotMinute = 89;
            // Exactly five slots are written. Rules after the fifth are ignored, and missing ones
            // get a filler slot with row 0, the filler times, unit time 1 and zero amounts.
            for (int i = 0; i < 5; i++) {
                if ((i + 1) > listRule.size()) {
                    btRowIndex[0] = 0;
                    System.arraycopy(btRowIndex, 0, btRuleInf, RuleIndex, btRowIndex.length);
                    RuleIndex += btRowIndex.length;

                    btStartTime[0] = (byte) unusedSlotHour;
                    btStartTime[1] = (byte) unusedSlotMinute;
                    System.arraycopy(btStartTime, 0, btRuleInf, RuleIndex, btStartTime.length);
                    RuleIndex += btStartTime.length;

                    btEndTime[0] = (byte) unusedSlotHour;
                    btEndTime[1] = (byte) unusedSlotMinute;
                    System.arraycopy(btEndTime, 0, btRuleInf, RuleIndex, btEndTime.length);
                    RuleIndex += btEndTime.length;

                    // The unit time of 1 is written as 00 01, and the zero amounts below as 00 00.
                    btUnitTime = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", 1), 4, '0'));
                    System.arraycopy(btUnitTime, 0, btRuleInf, RuleIndex, btUnitTime.length);
                    RuleIndex += btUnitTime.length;

                    btUnitAmount = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", 0), 4, '0'));
                    System.arraycopy(btUnitAmount, 0, btRuleInf, RuleIndex, btUnitAmount.length);
                    RuleIndex += btUnitAmount.length;

                    btMostAmount = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", 0), 4, '0'));
                    System.arraycopy(btMostAmount, 0, btRuleInf, RuleIndex, btMostAmount.length);
                    RuleIndex += btMostAmount.length;
                } else {
                    btRowIndex = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", listRule.get(i).getRowIndex()), 2, '0'));
                    System.arraycopy(btRowIndex, 0, btRuleInf, RuleIndex, btRowIndex.length);
                    RuleIndex += btRowIndex.length;

                    // 计费类型为 0 时，起止时间为 时:分 格式
                    if (ruleModel.getChargeType() == 0) {
                        // Each side of the colon is parsed as hex, so the decimal digits carry
                        // over unchanged: "08:30" gives 0x08 0x30. A time without a colon has no
                        // second part and throws ArrayIndexOutOfBoundsException, which the catch
                        // turns into null.
                        strsStartTime = listRule.get(i).getStartTime().split("[:]", -1);
                        btStartTime[0] = (byte) Integer.parseInt(strsStartTime[0], 16);
                        btStartTime[1] = (byte) Integer.parseInt(strsStartTime[1], 16);

                        strsEndTime = listRule.get(i).getEndTime().split("[:]", -1);
                        btEndTime[0] = (byte) Integer.parseInt(strsEndTime[0], 16);
                        btEndTime[1] = (byte) Integer.parseInt(strsEndTime[1], 16);
                    } else {
                        // Only the first byte of each time is set. Used slots all come before
                        // filler slots and the arrays start zeroed, so the second byte stays 0
                        // here.
                        btStartTime[0] = (byte) Integer.parseInt(listRule.get(i).getStartTime(), 16);
                        btEndTime[0] = (byte) Integer.parseInt(listRule.get(i).getEndTime(), 16);
                    }
                    System.arraycopy(btStartTime, 0, btRuleInf, RuleIndex, btStartTime.length);
                    RuleIndex += btStartTime.length;
                    System.arraycopy(btEndTime, 0, btRuleInf, RuleIndex, btEndTime.length);
                    RuleIndex += btEndTime.length;

                    // The scaling rounds to the nearest unit: a unit time of 0.5 gives 30 (00 1E),
                    // an amount of 2.5 gives 250 (00 FA), and 0.29 gives 29 although 0.29*100 is
                    // slightly below 29 as a double.
                    int UnitTime = (int) Math.round(listRule.get(i).getUnitTime() * 60);
                    btUnitTime = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", UnitTime), 4, '0'));
                    System.arraycopy(btUnitTime, 0, btRuleInf, RuleIndex, btUnitTime.length);
                    RuleIndex += btUnitTime.length;

                    int UnitAmount = (int) Math.round(listRule.get(i).getUnitAmount() * 100);
                    btUnitAmount = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", UnitAmount), 4, '0'));
                    System.arraycopy(btUnitAmount, 0, btRuleInf, RuleIndex, btUnitAmount.length);
                    RuleIndex += btUnitAmount.length;

                    int MostAmount = (int) Math.round(listRule.get(i).getMostAmount() * 100);
                    btMostAmount = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", MostAmount), 4, '0'));
                    System.arraycopy(btMostAmount, 0, btRuleInf, RuleIndex, btMostAmount.length);
                    RuleIndex += btMostAmount.length;
                }
            }

            System.arraycopy(btRuleInf, 0, bufferData, index, btRuleInf.length);
            index += btRuleInf.length;

            // The amount is scaled by 100 and rounded, so 30.0 becomes 3000 and is written as 0B
            // B8.
            int AllDayMostAmount = (int) Math.round(ruleModel.getAllDayMostAmount() * 100);
            byte[] btAllDayMostAmount = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", AllDayMostAmount), 4, '0'));
            System.arraycopy(btAllDayMostAmount, 0, bufferData, index, btAllDayMostAmount.length);
            index += btAllDayMostAmount.length;

            byte[] btIsFullCharge = new byte[1];
            if (ruleModel.isIsFullCharge()) {
                btIsFullCharge[0] = 1;
            }
            System.arraycopy(btIsFullCharge, 0, bufferData, index, btIsFullCharge.length);
        } catch (RuntimeException ex) {
            // Only runtime exceptions, such as a bad time string or a null rule list, become a
            // null result.
            bufferData = null;
        }


        return bufferData;
    }

    /**
     * Wraps the charge-rule payload with command 6 and the target MAC and turns it into bytes
     * through SendUdpData.StructToBytes. A null payload from SetChargeRuleData is passed on as it
     * is.
     */
    public static byte[] SetChargeRuleInfo(String Mac, ChargeRuleModel ruleModel, List<RuleInfo> listRule) {
        SendUdpData data = new SendUdpData();
        data.Command = 6;
        data.Mac = getMacBytes(Mac);
        data.Data = MibiaoUtil.SetChargeRuleData(ruleModel, listRule);
        return SendUdpData.StructToBytes(data);
    }

    /**
     * 组装小区编号数据：序号(2字节) + 数量(1字节) + 编号列表(每个2字节)
     *
     * @return
     */
    public static byte[] SetCommunityNoData(int SerialNumber, List<Integer> listCommunityNo) {
        // Serial 1 with the numbers [5, 300] gives the 7 bytes 00 01 02 00 05 01 2C.
        byte[] bufferData = new byte[(listCommunityNo.size() * 2 + 3)];
        try {
            byte[] btSerialNumber = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", SerialNumber), 4, '0'));
            System.arraycopy(btSerialNumber, 0, bufferData, 0, btSerialNumber.length);
            // The count is cast to a byte, so a list of more than 255 entries stores only the low
            // 8 bits, while every entry is still written.
            bufferData[2] = (byte) listCommunityNo.size();
            byte[] btCommunityNo = new byte[listCommunityNo.size() * 2];
            int Index = 0;
            for (int i = 0; i < listCommunityNo.size(); i++) {
                byte[] btNo = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", listCommunityNo.get(i)), 4, '0'));
                System.arraycopy(btNo, 0, btCommunityNo, Index, btNo.length);
                Index += btNo.length;
            }
            System.arraycopy(btCommunityNo, 0, bufferData, 3, btCommunityNo.length);
        } catch (Exception ex) {
            bufferData = null;
        }
        return bufferData;
    }


    public static byte[] GetSendData(int Command, String DeviceNo, String DeviceType, byte[] btData) {
        // 18 counts the command byte, the 2-byte length, one DeviceType byte, the 6-byte device
        // number and the 8-byte "<EndOff>" trailer. DeviceType must therefore encode to exactly
        // one byte and the device number to six for the trailer to fit.
        int TotalLength = 18;
        if (btData != null) {
            TotalLength += btData.length;
        }
        byte[] btSendData = new byte[TotalLength];
        int Index = 1;
        btSendData[0] = (byte) Command;
        // The length covers the whole frame, header and trailer included: a 10-byte payload gives
        // 28, written as 00 1C.
        byte[] btLength = hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", TotalLength), 4, '0'));
        System.arraycopy(btLength, 0, btSendData, 1, btLength.length);
        Index += btLength.length;
        System.out.println("数据总长度==" + bytesToHexString(btSendData));
        byte[] btDeviceType = DeviceType.getBytes();
        System.arraycopy(btDeviceType, 0, btSendData, Index, btDeviceType.length);
        Index += btDeviceType.length;

        System.out.println("设备类型==" + bytesToHexString(btSendData));
        byte[] btDeviceNo = DotNetToJavaStringHelper.padLeft(DeviceNo, 6, '0').getBytes();
        System.arraycopy(btDeviceNo, 0, btSendData, Index, btDeviceNo.length);
        Index += btDeviceNo.length;
        // With null btData the frame is just the header followed by the trailer.
        if (btData != null) {
            System.arraycopy(btData, 0, btSendData, Index, btData.length);
            Index += btData.length;
        }
        // The trailer fills the last 8 bytes of the frame.
        byte[] btEndData = "<EndOff>".getBytes();
        System.arraycopy(btEndData, 0, btSendData, Index, btEndData.length);
        return btSendData;
    }
}
