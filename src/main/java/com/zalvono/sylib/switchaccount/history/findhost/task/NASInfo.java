package com.zalvono.sylib.switchaccount.history.findhost.task;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One host's reply to FindHostTask's broadcast. A reply has the framing of the request: the 8-byte
 * header (0x12 0x34 0x56 0x78 'S' 'Y' 'N' 'O') and then records of one id byte, one length byte
 * and that many value bytes; numbers are little-endian. The text fields are fixed, zero-padded
 * buffers, so a missing record leaves an empty text (FindHostTask trims szMac into its key).
 * A reply that is cut short or has another header keeps what was read before; readData never
 * throws, so one bad packet does not end the listener.
 */
public class NASInfo {
    private static final byte[] HEADER = {(byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78, 'S', 'Y', 'N', 'O'};

    // Record ids of a reply (0x01, the packet type, is the request's first record).
    static final int ID_PACKET_TYPE = 0x01;
    static final int ID_DS_NAME = 0x20;
    static final int ID_DS_IP = 0x21;
    static final int ID_MAC = 0x22;
    static final int ID_OS_NAME = 0x23;
    static final int ID_ADMIN_PORT = 0x24;

    private static final int TEXT_SIZE = 256;

    public byte[] szDSName = new byte[TEXT_SIZE];
    public byte[] szDSIP = new byte[TEXT_SIZE];
    public byte[] szMac = new byte[TEXT_SIZE];
    public byte[] szOSName = new byte[TEXT_SIZE];
    public long adminPort;

    public void readData(byte[] data, int length) {
        if (data == null || length < HEADER.length || length > data.length) {
            return;
        }
        for (int i = 0; i < HEADER.length; i++) {
            if (data[i] != HEADER[i]) {
                return;
            }
        }
        int offset = HEADER.length;
        while (offset + 2 <= length) {
            int id = data[offset] & 0xFF;
            int size = data[offset + 1] & 0xFF;
            int value = offset + 2;
            if (value + size > length) {
                return;
            }
            switch (id) {
                case ID_DS_NAME:
                    copyText(data, value, size, szDSName);
                    break;
                case ID_DS_IP:
                    copyText(data, value, size, szDSIP);
                    break;
                case ID_MAC:
                    copyText(data, value, size, szMac);
                    break;
                case ID_OS_NAME:
                    copyText(data, value, size, szOSName);
                    break;
                case ID_ADMIN_PORT:
                    adminPort = readNumber(data, value, size);
                    break;
                default:
                    break;
            }
            offset = value + size;
        }
    }

    public boolean isIPAvailable() {
        return !getDSIP().isEmpty();
    }

    public String getDSName() {
        return text(szDSName);
    }

    public String getDSIP() {
        return text(szDSIP);
    }

    public String getOSName() {
        return text(szOSName);
    }

    public long getAdminPort() {
        return adminPort;
    }

    private static void copyText(byte[] data, int offset, int size, byte[] target) {
        Arrays.fill(target, (byte) 0);
        System.arraycopy(data, offset, target, 0, Math.min(size, target.length));
    }

    private static long readNumber(byte[] data, int offset, int size) {
        long number = 0;
        for (int i = Math.min(size, 8) - 1; i >= 0; i--) {
            number = (number << 8) | (data[offset + i] & 0xFF);
        }
        return number;
    }

    /** The text up to its first zero byte, trimmed. */
    private static String text(byte[] buffer) {
        int end = 0;
        while (end < buffer.length && buffer[end] != 0) {
            end++;
        }
        return new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
    }
}
