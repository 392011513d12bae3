package com.dratabex.mibiao.udp.model;

import com.dratabex.mibiao.udp.util.MibiaoUtil;

/**
 * A command frame for a meter: command 1 byte, the frame's total length 2 bytes big-endian,
 * MAC 6 bytes, the data, then the CRC16 of everything before it, 2 bytes big-endian.
 */
public class SendUdpData {
    public int Command;
    public byte[] Mac;
    public byte[] Data;

    public static byte[] StructToBytes(SendUdpData data) {
        int dataLength = data.Data == null ? 0 : data.Data.length;
        int total = 1 + 2 + 6 + dataLength + 2;
        byte[] buffer = new byte[total];
        buffer[0] = (byte) data.Command;
        buffer[1] = (byte) (total >> 8);
        buffer[2] = (byte) total;
        if (data.Mac != null) {
            System.arraycopy(data.Mac, 0, buffer, 3, Math.min(6, data.Mac.length));
        }
        if (dataLength > 0) {
            System.arraycopy(data.Data, 0, buffer, 9, dataLength);
        }
        short crc = MibiaoUtil.GetCRC16(buffer, total - 2);
        buffer[total - 2] = (byte) (crc >> 8);
        buffer[total - 1] = (byte) crc;
        return buffer;
    }
}
