/*
 * Checks MibiaoUtil's meter protocol helpers: parsing a device packet, building the config packet,
 * parsing rule strings, laying out charge-rule bytes, framing them with the MAC and a CRC, and
 * building small payloads. The device packet is written here by packet field by field, using
 * MibiaoUtil only to turn the MAC into bytes, so parsing is checked against a known layout.
 * assertSameDevice compares every public field of two models by reflection, skipping the fields it
 * is given. Expected byte layouts are written as spaced hex and compared with bytesToHexString
 * output.
 */
package com.dratabex.mibiao.udp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratabex.mibiao.udp.model.ChargeRuleModel;
import com.dratabex.mibiao.udp.model.DeviceUpgradeInfo;
import com.dratabex.mibiao.udp.model.MibiaoConfigModel;
import com.dratabex.mibiao.udp.model.RuleInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MibiaoUtilTest {
    /**
     * Six MAC bytes; a seventh appended later makes packing fail.
     */
    private static final String MAC = "00-1a-2b-3c-4d-ff";

    /**
     * The values are sized to fill their fixed-width fields exactly: the serial number and version
     * take 16 characters, the device and server numbers six, and the Wi-Fi name eight.
     */
    private static MibiaoConfigModel device() {
        MibiaoConfigModel m = new MibiaoConfigModel();
        m.DeviceType = 3;
        m.SerialNumber = "SN20240501000007";
        m.DeviceNo = "000123";
        m.MAC = MAC;
        m.ParkingLotNo = 1000;
        m.DeviceIp = "192.168.1.20";
        m.SubnetMask = "255.255.255.0";
        m.DefaultGateway = "192.168.1.1";
        m.DNS1 = "8.8.8.8";
        m.DNS2 = "114.114.114.114";
        m.ServerIP = "10.0.0.5";
        m.ServerPort = 8080;
        m.ServerType = 2;
        m.ServerNo = "000045";
        m.TDType = 1;
        m.TDServerIP = "172.16.0.9";
        m.TDServerPort = 60000;
        m.WifiIp = "192.168.4.1";
        m.IsServer = true;
        m.WifiName = "Park-Net";
        m.WifiPassword = 12345678;
        m.WifiServerIP = "192.168.4.2";
        m.WifiServerPort = 7000;
        m.HeartbeatInterval = 30;
        m.Version = "MB-V1.2.3-240501";
        return m;
    }

    /** The device packet as the meter sends it, written field by field. */
    private static byte[] packet(MibiaoConfigModel m, boolean network) throws Exception {
        // Plain packet: 37 bytes up to the device IP plus 60 after it, 97 in all; the network
        // block of four IPv4 addresses adds 16, giving 113.
        ByteBuffer b = ByteBuffer.allocate(network ? 113 : 97);
        b.put((byte) m.DeviceType).put(m.SerialNumber.getBytes()).put(m.DeviceNo.getBytes())
                .put(MibiaoUtil.getMacBytes(m.MAC)).putInt(m.ParkingLotNo).put(ip(m.DeviceIp));
        if (network) {
            b.put(ip(m.SubnetMask)).put(ip(m.DefaultGateway)).put(ip(m.DNS1)).put(ip(m.DNS2));
        }
        // Ports go out as two bytes: TDServerPort 60000 becomes the short -5536, bytes ea 60, so
        // the parser must read it unsigned to give 60000 back.
        b.put(ip(m.ServerIP)).putShort((short) m.ServerPort).put((byte) m.ServerType)
                .put(m.ServerNo.getBytes()).put((byte) m.TDType).put(ip(m.TDServerIP))
                .putShort((short) m.TDServerPort).put(ip(m.WifiIp)).put((byte) 1)
                .put(m.WifiName.getBytes()).putInt(m.WifiPassword).put(ip(m.WifiServerIP))
                .putShort((short) m.WifiServerPort).put((byte) m.HeartbeatInterval)
                .put(m.Version.getBytes());
        return b.array();
    }

    private static byte[] ip(String s) throws Exception {
        // A literal IPv4 address needs no lookup and gives four bytes in network order.
        return InetAddress.getByName(s).getAddress();
    }

    /** Every public field of the model equal, save those named. */
    private static void assertSameDevice(MibiaoConfigModel e, MibiaoConfigModel a, String... skip)
            throws Exception {
        assertNotNull(a);
        // getFields returns only public fields, so those are all that is compared.
        for (Field f : MibiaoConfigModel.class.getFields()) {
            if (!Arrays.asList(skip).contains(f.getName())) {
                assertEquals(f.getName(), f.get(e), f.get(a));
            }
        }
    }

    private static String hex(String spaced) {
        // Spaces only group the expected bytes for reading; they are removed before comparing.
        return spaced.replace(" ", "");
    }

    @Test
    public void devicePacketParses() throws Exception {
        MibiaoConfigModel m = device();
        // A 97-byte packet is read as the plain form, so the four network fields stay null.
        MibiaoConfigModel plain = MibiaoUtil.GetDeviveData(packet(m, false));
        assertSameDevice(m, plain, "SubnetMask", "DefaultGateway", "DNS1", "DNS2");
        assertNull(plain.SubnetMask);
        // 113 bytes: the network block follows the device IP and every later field moves by 16.
        assertSameDevice(m, MibiaoUtil.GetDeviveData(packet(m, true)));

        // 96 bytes, one short of the plain form, still give a model with default values rather
        // than null or an exception.
        MibiaoConfigModel empty = MibiaoUtil.GetDeviveData(new byte[96]);
        assertNotNull(empty);
        assertNull(empty.SerialNumber);
        assertEquals(0, empty.ParkingLotNo);
    }

    @Test
    public void configDataParsesBackToTheSameDevice() throws Exception {
        MibiaoConfigModel m = device();
        byte[] config = MibiaoUtil.GetConfigDeviceData(m);
        // The config packet has the plain length, so GetDeviveData reads it back the same way.
        assertEquals(97, config.length);
        // The version is not written (16 zero bytes) nor the network block.
        assertSameDevice(m, MibiaoUtil.GetDeviveData(config),
                "Version", "SubnetMask", "DefaultGateway", "DNS1", "DNS2");

        // a MAC of seven bytes can't be packed: no partly filled buffer comes back
        m.MAC = MAC + "-01";
        assertNull(MibiaoUtil.GetConfigDeviceData(m));
    }

    @Test
    public void ruleStringsParse() {
        // Element 0 gives the charge type, 1 the free minutes, 2 the all-day cap, and 4 and 5 the
        // two flags as "1" or "0"; the rule number 3 comes from the second argument and the serial
        // number comes out as 1.
        ChargeRuleModel r = MibiaoUtil.GetRuleInfo(new String[]{"0", "15", "4.35", "x", "1", "0"}, 3);
        assertEquals(1, r.getSerialNumber());
        assertEquals(3, r.getChargeRuleNo());
        assertEquals(0, r.getChargeType());
        assertEquals(15, r.getFreeTime());
        assertEquals(4.35, r.getAllDayMostAmount(), 0);
        assertTrue(r.isIsFullCharge());
        assertFalse(r.isIsFreeTimeCharge());

        // Rows are split on "/" and fields on ",": row index, start, end, unit time, unit amount,
        // cap.
        List<RuleInfo> rows = MibiaoUtil.GetRuleTimeList("1,08:00,20:00,0.5,2.5,30/2,20:00,08:00,2.05,0.29,1.13");
        assertEquals(2, rows.size());
        RuleInfo second = rows.get(1);
        assertEquals(2, second.getRowIndex());
        assertEquals("20:00", second.getStartTime());
        assertEquals("08:00", second.getEndTime());
        assertEquals(2.05, second.getUnitTime(), 0);
        assertEquals(0.29, second.getUnitAmount(), 0);
        assertEquals(1.13, second.getMostAmount(), 0);
    }

    private static ChargeRuleModel rule() {
        // The same as the parsed case except the last flag, which is "1" here.
        return MibiaoUtil.GetRuleInfo(new String[]{"0", "15", "4.35", "x", "1", "1"}, 3);
    }

    private static List<RuleInfo> slots() {
        return MibiaoUtil.GetRuleTimeList("1,08:00,20:00,0.5,2.5,30/2,20:00,08:00,2.05,0.29,1.13");
    }

    @Test
    public void chargeRuleDataLaysOutSixtyFourBytes() {
        // 6 header bytes + five slots of 11 bytes + 3 trailing bytes = 64; only two slots are
        // filled, and the rest are written as empty slots.
        byte[] data = MibiaoUtil.SetChargeRuleData(rule(), slots());
        assertEquals(64, data.length);
        // Serial, rule no, type, free time, flag; slots of row, start and end as BCD hh mm, unit
        // minutes, unit fen, cap fen (2.05 h = 123 min, 0.29 = 29 fen, 1.13 = 113 fen, all rounded);
        // three empty slots of 00 23:59 23:59 1 0 0; all-day cap 4.35 = 435 fen; full-charge flag.
        assertEquals(hex("0001 03 00 0f 01"
                + " 01 0800 2000 001e 00fa 0bb8"
                + " 02 2000 0800 007b 001d 0071"
                + " 00 2359 2359 0001 0000 0000 00 2359 2359 0001 0000 0000 00 2359 2359 0001 0000 0000"
                + " 01b3 01"), MibiaoUtil.bytesToHexString(data));
        // With no slot list the builder returns null rather than a partial array.
        assertNull(MibiaoUtil.SetChargeRuleData(rule(), null));
    }

    @Test
    public void chargeRuleFrameCarriesMacDataAndCrc() {
        // Fixes the CRC variant with the common nine-digit check input; only the low 16 bits are
        // compared.
        assertEquals(0x31C3, MibiaoUtil.GetCRC16("123456789".getBytes(), 9) & 0xFFFF);

        byte[] frame = MibiaoUtil.SetChargeRuleInfo(MAC, rule(), slots());
        // 9 header bytes (one byte 06, a two-byte length 004b = 75, six MAC bytes) + 64 rule bytes
        // + 2 CRC bytes = 75.
        assertEquals(75, frame.length);
        assertEquals("06004b001a2b3c4dff", MibiaoUtil.bytesToHexString(Arrays.copyOf(frame, 9)));
        assertArrayEquals(MibiaoUtil.SetChargeRuleData(rule(), slots()), Arrays.copyOfRange(frame, 9, 73));
        // The CRC covers the first 73 bytes and is stored high byte first.
        short crc = MibiaoUtil.GetCRC16(frame, 73);
        assertArrayEquals(new byte[]{(byte) (crc >> 8), (byte) crc}, Arrays.copyOfRange(frame, 73, 75));

        // A failed rule leaves no data: the frame is header, MAC and CRC only.
        assertEquals("06000b", MibiaoUtil.bytesToHexString(Arrays.copyOf(MibiaoUtil.SetChargeRuleInfo(MAC, rule(), null), 3)));
    }

    @Test
    public void smallPayloads() throws Exception {
        DeviceUpgradeInfo up = new DeviceUpgradeInfo();
        up.ServerIP = "10.0.200.7";
        up.ServerPort = 60000;
        assertEquals("0a00c807ea60", MibiaoUtil.bytesToHexString(MibiaoUtil.SetDeviceUpgradeInfo(up)));

        // Two-byte first argument, a one-byte count of 2, then each value in two bytes: 10 = 000a,
        // 300 = 012c.
        assertEquals(hex("0001 02 000a 012c"),
                MibiaoUtil.bytesToHexString(MibiaoUtil.SetCommunityNoData(1, Arrays.asList(10, 300))));

        byte[] payload = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // Length 001c = 28 counts the whole frame: 1 + 2 + 1 + 6-byte number field + 10 payload
        // bytes + 8-byte trailer.
        assertEquals(hex("05 001c 41 303030313233 0102030405060708090a 3c456e644f66663e"),
                MibiaoUtil.bytesToHexString(MibiaoUtil.GetSendData(5, "123", "A", payload)));
        // Without a payload the same frame is 10 bytes shorter: 0x12 = 18.
        assertEquals(hex("05 0012 41 303030313233 3c456e644f66663e"),
                MibiaoUtil.bytesToHexString(MibiaoUtil.GetSendData(5, "123", "A", null)));
    }
}
