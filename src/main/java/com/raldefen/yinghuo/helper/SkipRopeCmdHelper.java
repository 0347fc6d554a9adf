/*
 * Encodes phone-to-rope commands into a 16-byte body carried as a 128-bit service UUID, and
 * decodes rope advertisements into ParsedBleData; parseCommand and toScanRecord do the reverse
 * work for the rope side. Byte positions are kept in two layout methods, each used both to write
 * and to read through the num and hex helpers, so one table governs encoding and decoding. The
 * singleton keeps a channel counter that each built command advances, and reads devTypeCode,
 * macAddress and the command code from inherited BleDeviceConfig members.
 */
package com.raldefen.yinghuo.helper;

import android.bluetooth.le.AdvertiseData;
import android.content.Context;

import com.raldefen.yinghuo.bean.common.BluetoothDeviceC;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 跳绳指令的编码与跳绳广播的解析（一对多，无连接）
 * <p>
 * 手机发指令：16字节命令体作为128位服务UUID广播（buildCmdByType / buildUuid / buildStatusCmd），
 * 本机识别码放在厂商数据中（厂商ID 0x8368，空中字节 68 83，见 ownerData）。
 * 跳绳回应：厂商数据广播，字节位置见 BlePermissionHelper.parseScanRecord 与 recordLayout。
 */
public class SkipRopeCmdHelper extends BleDeviceConfig {

    public static final String ALL_ROPES = "00000000";// 目标为全部跳绳
    public static final String OWNER_MARK = "6883";// 指令的厂商数据前缀
    public static final int OWNER_MARK_ID = 0x8368;// 同上，小端读出的厂商ID
    public static final String ROPE_MARK = "6882";// 跳绳广播的型号码（即 getDisplayModel，扫描服务据此过滤）
    public static final String ROPE_MODEL = "12";// 跳绳型号字节
    public static final int DATA_LIVE = 11;// 实时数据包
    public static final int DATA_RECORDS = 12;// 存储记录分段包
    public static final int SCAN_RECORD_LENGTH = 62;// 广播包31字节 + 扫描应答31字节

    private static SkipRopeCmdHelper instance;
    /**
     * Advanced by every buildUuid call, so building a command that is never sent still uses up a
     * number.
     */
    private int channel;// 指令流水号，跳绳据此区分新指令

    public static synchronized SkipRopeCmdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SkipRopeCmdHelper();
            // The context is set only on the first call; later callers' contexts are ignored.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * 跳绳广播解析结果；实时包用 state、paramF（次数）、paramE（时长，秒）、totalCount，
     * 记录包用 state（8 分段，9 最后一段）、serialNo、两条记录和 timestamp（秒）
     */
    public static class ParsedBleData {
        public String userId;// 主人码（本机识别码）
        public String macAddress;// 跳绳编号
        public int dataType;
        public int state;// 跳绳状态：0 空闲，10 已加入，1 计数中，2 计时中，11/12 已完成，8/9 记录分段
        public int paramE;// 时长（秒）
        public int paramF;// 次数
        public int totalCount;// 加入本次班级测试后的累计次数
        public int serialNo;
        public int firstCount, firstDuration, firstBreakOffCount, firstContinuous;
        public int secondCount, secondDuration, secondBreakOffCount, secondContinuous;
        public long timestamp;
    }

    /**
     * 解码后的指令（跳绳一方使用）
     */
    public static class RopeCommand {
        public String devType;
        public int type;
        public int state;
        public int channel;
        public String target;// 目标跳绳编号，ALL_ROPES 为全部
        public int value;// 目标次数/秒数，或记录分段序号
        public int p1, p2, p3, extra;
        public String classCode;
        public String owner;// 发令手机的识别码（4位）
    }

    public String buildCmdByType(int type, int state, int target, int p1, int p2, int p3, int extra) {
        // Uses class code 0000 and drops the dashes, giving 32 uppercase hex characters.
        return buildUuid(type, state, target, p1, p2, p3, extra, "0000").replace("-", "");
    }

    /**
     * 带班级码的指令，UUID 格式
     */
    public String buildUuid(int type, int state, int target, int p1, int p2, int p3, int extra, String classCode) {
        RopeCommand command = new RopeCommand();
        command.devType = devTypeCode;
        command.type = type;
        command.state = state;
        channel = nextChannel(channel);
        command.channel = channel;
        // The target rope is the configured macAddress; the method's target parameter is the goal
        // value or segment index written to bytes 8-9.
        command.target = macAddress;
        command.value = target;
        command.p1 = p1;
        command.p2 = p2;
        command.p3 = p3;
        command.extra = extra;
        // Pads or cuts the class code to four characters: AB becomes AB00 and 123456 becomes 1234,
        // filling bytes 14-15.
        command.classCode = (classCode + "0000").substring(0, 4);
        byte[] body = new byte[16];
        commandLayout(body, command, true);
        String hex = hex(body, 0, 16, null, false);
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    /**
     * 记录同步用指令：8 取第 index 段，9 结束同步，4 同步完成，5 暂停
     */
    public String buildStatusCmd(int state, int index) {
        // Always type 1; index goes into the two-byte value field, so index 3 is sent as 00 03.
        return buildCmdByType(1, state, index, 0, 0, 0, 0);
    }

    /**
     * 指令的厂商数据："6883" + 识别码（补足4位）
     */
    public static String ownerData(String code, int level) {
        // Level 1 appends the code unchanged; any other level adds a trailing 0, so code 123 with
        // level 2 gives 68831230.
        return OWNER_MARK + (level == 1 ? code : code + "0");
    }

    public ParsedBleData parseDevice(BluetoothDeviceC device) {
        return parse(device, DATA_LIVE);
    }

    public ParsedBleData parseType12Device(BluetoothDeviceC device) {
        return parse(device, DATA_RECORDS);
    }

    private ParsedBleData parse(BluetoothDeviceC device, int dataType) {
        // Rejects a null device, a packet of the other data type, another device type or a record
        // shorter than 62 bytes, so the layout below never reads past the end.
        if (device == null || device.dataType != dataType || !devTypeCode.equals(device.devType)
                || device.scanRecordStr.length < SCAN_RECORD_LENGTH) {
            return null;
        }
        ParsedBleData data = new ParsedBleData();
        // Set before recordLayout, which picks the live or record branch from it.
        data.dataType = dataType;
        data.userId = device.userId.substring(0, getCmdCode().length());
        data.macAddress = device.macAddress;
        recordLayout(device.scanRecordStr, data, false);
        return data;
    }

    /**
     * 由手机发出的广播数据解出指令；不是跳绳指令时返回 null
     */
    public static RopeCommand parseCommand(AdvertiseData data) {
        if (data == null || data.getServiceUuids() == null || data.getServiceUuids().isEmpty()) {
            return null;
        }
        // The manufacturer data is keyed by the little-endian company id; a missing entry or fewer
        // than two bytes means no owner code.
        byte[] owner = data.getManufacturerSpecificData().get(OWNER_MARK_ID);
        if (owner == null || owner.length < 2) {
            return null;
        }
        UUID uuid = data.getServiceUuids().get(0).getUuid();
        // Writing the high then low 64 bits big-endian restores the bytes in UUID string order, so
        // a UUID starting 01 gives devType 01.
        byte[] body = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        RopeCommand command = new RopeCommand();
        commandLayout(body, command, false);
        command.owner = hex(owner, 0, 2, null, false);
        return "01".equals(command.devType) ? command : null;
    }

    /**
     * 跳绳一方：把数据编成扫描记录（字节位置与 parseScanRecord、recordLayout 一致）
     */
    public static byte[] toScanRecord(ParsedBleData data) {
        byte[] record = new byte[SCAN_RECORD_LENGTH];
        // Bytes 0-2 are the flags structure and bytes 3-4 open a 27-byte manufacturer-data
        // structure whose first bytes are the rope mark.
        hex(record, 0, 7, "0201061BFF" + ROPE_MARK, true);// Flags；厂商数据（长度27）及型号码
        hex(record, 7, 2, "01" + ROPE_MODEL, true);
        // Stores dataType minus 10: a live packet writes 1 and a record packet 2.
        num(record, 9, 1, data.dataType - 10, true);
        // macAddress must hold 8 hex characters and userId 4, since hex reads two characters per
        // byte.
        hex(record, 21, 4, data.macAddress, true);
        hex(record, 25, 2, data.userId, true);
        if (data.dataType == DATA_RECORDS) {
            // Only record packets fill the scan-response half; for live packets bytes 31 onward
            // stay zero, as the live branch of recordLayout ends at byte 17.
            hex(record, 31, 4, "0AFF" + ROPE_MARK, true);// 扫描应答：厂商数据（长度10）
        }
        recordLayout(record, data, true);
        return record;
    }

    // 命令体16字节：0 设备类型 | 1 指令类型 | 2 状态 | 3 流水号 | 4-7 目标跳绳 | 8-9 目标值/分段序号
    // | 10 参数1 | 11 参数2 | 12 参数3 | 13 附加 | 14-15 班级码
    private static void commandLayout(byte[] b, RopeCommand c, boolean write) {
        // In write mode each field is written and then read back, so a value too wide for its
        // bytes returns truncated into the command object.
        c.devType = hex(b, 0, 1, c.devType, write);
        c.type = (int) num(b, 1, 1, c.type, write);
        c.state = (int) num(b, 2, 1, c.state, write);
        c.channel = (int) num(b, 3, 1, c.channel, write);
        c.target = hex(b, 4, 4, c.target, write);
        c.value = (int) num(b, 8, 2, c.value, write);
        c.p1 = (int) num(b, 10, 1, c.p1, write);
        c.p2 = (int) num(b, 11, 1, c.p2, write);
        c.p3 = (int) num(b, 12, 1, c.p3, write);
        c.extra = (int) num(b, 13, 1, c.extra, write);
        c.classCode = hex(b, 14, 2, c.classCode, write);
    }

    // 跳绳广播（7-10、21-26 见 parseScanRecord）：11 状态
    // 实时包：12-13 次数 | 14-15 时长（秒） | 16-17 累计次数
    // 记录包：12-13 序号 | 14-20 第一条（次数2 时长2 连跳2 断绳1） | 27-30 时间戳（秒） | 35-41 第二条（在扫描应答中）
    private static void recordLayout(byte[] b, ParsedBleData d, boolean write) {
        // State sits at byte 11 in both packet kinds; dataType must already be set to choose the
        // branch.
        d.state = (int) num(b, 11, 1, d.state, write);
        if (d.dataType == DATA_RECORDS) {
            d.serialNo = (int) num(b, 12, 2, d.serialNo, write);
            d.firstCount = (int) num(b, 14, 2, d.firstCount, write);
            d.firstDuration = (int) num(b, 16, 2, d.firstDuration, write);
            d.firstContinuous = (int) num(b, 18, 2, d.firstContinuous, write);
            d.firstBreakOffCount = (int) num(b, 20, 1, d.firstBreakOffCount, write);
            // Four unsigned bytes read into a long, so timestamps up to 4294967295 seconds keep
            // their sign.
            d.timestamp = num(b, 27, 4, d.timestamp, write);
            d.secondCount = (int) num(b, 35, 2, d.secondCount, write);
            d.secondDuration = (int) num(b, 37, 2, d.secondDuration, write);
            d.secondContinuous = (int) num(b, 39, 2, d.secondContinuous, write);
            d.secondBreakOffCount = (int) num(b, 41, 1, d.secondBreakOffCount, write);
        } else {
            d.paramF = (int) num(b, 12, 2, d.paramF, write);
            d.paramE = (int) num(b, 14, 2, d.paramE, write);
            d.totalCount = (int) num(b, 16, 2, d.totalCount, write);
        }
    }

    // 大端无符号整数字段：write 时先写入 value，返回字段中的值
    private static long num(byte[] b, int off, int len, long value, boolean write) {
        long result = 0;
        for (int i = 0; i < len; i++) {
            if (write) {
                // Takes the byte at the matching shift, high byte first: 300 in two bytes becomes
                // 01 2C, and 70000 keeps only its low 16 bits, reading back 4464.
                b[off + i] = (byte) (value >> (8 * (len - 1 - i)));
            }
            // Masking with 0xFF stops sign extension, so byte FF adds 255 rather than -1.
            result = (result << 8) | (b[off + i] & 0xFF);
        }
        return result;
    }

    // 十六进制字段：write 时先写入 value，返回字段的大写十六进制
    private static String hex(byte[] b, int off, int len, String value, boolean write) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (write) {
                // Only the first 2*len characters of value are used; two hex characters make one
                // byte.
                b[off + i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
            }
            // Output is always uppercase, which is why devType is compared with the string 01.
            result.append(String.format("%02X", b[off + i] & 0xFF));
        }
        return result.toString();
    }
}
