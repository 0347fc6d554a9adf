/*
 * Holds the settings of one BLE device type and turns scan results into BleTypeBean objects.
 * configure is the main entry: it splits the device code into model code, version type and
 * sub-version, and derives the protocol level from the product model. It then normalises the
 * command code, whose form depends on that level, and rebuilds the command prefix from the type
 * code and sub-version. toBleTypeBean reads either fields already parsed from a raw advertisement
 * or the dash-separated UUID, calling parseMacByType for the address. The class is abstract, so it
 * is only used through subclasses.
 */
package com.raldefen.yinghuo.helper;

import android.content.Context;

import com.raldefen.yinghuo.bean.common.BleDeviceStateBean;
import com.raldefen.yinghuo.bean.common.BleTypeBean;
import com.raldefen.yinghuo.bean.common.BluetoothDeviceC;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.FormatUtils;

public abstract class BleDeviceConfig {

    public String devPrefix = "drz";//设备前缀
    public String devTypeCode = "01";// 设备类型编号
    public int stateFlag = 0;
    /**
     * Default matches what setCmdCode builds for an empty code at protocol level 1: "123" plus a
     * trailing "0".
     */
    public String cmdCode = "1230";// 设备设置命令编码
    private String deviceCode = "";// 设备编号
    public String macAddress = "000000000000";
    private String productModel = "";
    private String modelCode = "6882";
    private String versionType = "01";
    private String subVersion = "01";
    /**
     * Kept as the numeric value of subVersion by setSubVersion and setDeviceCode, with 1 when it
     * does not parse.
     */
    private int versionLevel = 1;
    public int protocolLevel = 1;
    public String userToken;
    public String userKey;
    public Context context;
    /**
     * Replaced by configure, which builds it as "6883" + devTypeCode + subVersion.
     */
    private String commandPrefix = "68830601";

    public BleDeviceConfig() {
    }

    /**
     * Reduces the code to its last three digits, zero-padded: "01234" gives "234" and "7" gives
     * "007". Text that parses to 0, including non-numeric text via the 0 default, becomes "001",
     * and an empty code becomes "123". At protocol level 1 a "0" is appended, so protocolLevel
     * must be set first, as configure does.
     */
    public void setCmdCode(String cmdCode) {
        if (StringUtils.isEmpty(cmdCode)) {
            cmdCode = "123";
        } else {
            int nId = cmdCode.length();
            if (nId > 3) {
                cmdCode = cmdCode.substring(nId - 3, nId);
                cmdCode = String.format("%03d", FormatUtils.parseInt(cmdCode, 0));
            } else {
                cmdCode = String.format("%03d", FormatUtils.parseInt(cmdCode, 0));
            }
            if (cmdCode.endsWith("000")) {
                cmdCode = "001";
            }
        }
        if (protocolLevel == 1) {
            cmdCode += "0";
        }
        this.cmdCode = cmdCode;
    }

    /**
     * Values under four characters are read as a number, with 11 when they do not parse, so "3"
     * gives 3 and "ab" gives 11. Longer values map only through the switch ("6883" to 2, "6884" to
     * 3, "6885" to 4). Any other long value, like an empty one, gives 1.
     */
    public int parseProtocolLevel(String prdModel) {
        int lv = 1;
        if (StringUtils.isEmpty(prdModel)) {
            return lv;
        }
        int len = prdModel.length();
        if (len < 4) {
            lv = FormatUtils.parseInt(prdModel, 11);
        } else {
            switch (prdModel) {
                case "6883":
                    lv = 2;
                    break;
                case "6884":
                    lv = 3;
                    break;
                case "6885":
                    lv = 4;
                    break;
            }
        }
        return lv;
    }

    // 按设备类型从系统 MAC 或广播数据中取地址
    public String parseMacByType(String devType, int nType, String strMac, String extData) {
        // devType picks the source. With nType 1, types "01", "02" and "04" use the system MAC,
        // and "08" always does. For "AA:BB:CC:DD:EE:FF" with nType 1, type "01" gives
        // "AABBCCDDEEFF" and type "04" gives "DDEEFF". Types "09", "0c", "05", "06", and "02" with
        // nType other than 1, return extData whole. Every other branch slices extData and throws
        // StringIndexOutOfBoundsException if it is shorter than 12 characters (8 for type "02").
        String strM = extData;
        switch (devType) {
            case "01":
                if (nType == 1) {
                    strM = strMac.replaceAll(":", "");
                }
                break;
            case "02":
                if (nType == 1) {
                    strM = extData.substring(4, 8);
                }
                break;
            case "09":
            case "0c":
            case "05":
            case "06":
                break;
            case "0b":
            case "0a":
            case "0e":
            case "0f":
            case "10":
            case "11":
                strM = extData.substring(2, 12);
                break;
            case "03":
            case "07":
            case "14":
                strM = extData.substring(6, 12);
                break;
            case "04":
                if (nType == 1) {
                    strM = strMac.replaceAll(":", "").substring(6, 12);
                } else {
                    strM = extData.substring(6, 12);
                }
                break;
            case "08":
                strM = strMac.replaceAll(":", "");
                break;
            case "12":
            case "13":
            case "0d":
                strM = extData.substring(4, 12);
                break;
            default:
                strM = extData.substring(2, 12);
                break;
        }
        return strM;
    }

    /**
     * Returns null unless the device's devType equals this config's devTypeCode. A dataType above
     * 10 marks a device filled from a raw advertisement by parseScanRecord. A positive dataType up
     * to 10 marks one described by its UUID, which must split into at least five dash-separated
     * parts or null is returned.
     */
    public BleTypeBean toBleTypeBean(BluetoothDeviceC device) {
        BleTypeBean bleBean = null;
        if (device.dataType > 10 && device.devType.equals(devTypeCode)) {
            bleBean = new BleTypeBean();
            bleBean.devMark = device.devMark;
            bleBean.deviceName = bleBean.devMark;
            bleBean.devModel = device.devModel;
            bleBean.devType = device.devType;
            bleBean.devId = device.devId;
            // userId must have at least four characters: "EEEE" in any case means bound, the first
            // three characters are kept as the id and the fourth is read as the manual flag.
            bleBean.isBind = device.userId.equalsIgnoreCase("EEEE");
            bleBean.userId = device.userId.substring(0, 3);
            bleBean.isManual = JsonUtils.toBoolean(device.userId.substring(3, 4));
            bleBean.macAddress = device.macAddress;
            bleBean.dataType = device.dataType;
            // Needs a scan record of at least 14 bytes; bytes 12 and 13 give four hex characters.
            bleBean.syncValue = JsonUtils.byteToHex(device.scanRecordStr[12]) + JsonUtils.byteToHex(device.scanRecordStr[13]);
            bleBean.serviceId = bleBean.deviceName + "_" + bleBean.devType + bleBean.devModel;
            bleBean.extData = device.extData;
        } else if (device.dataType > 0 && device.devType.equals(devTypeCode)) {
            String[] uuidStr = device.uuid.split("-");
            if (uuidStr.length > 4) {
                bleBean = new BleTypeBean();
                bleBean.serviceId = uuidStr[0];
                bleBean.devMark = device.devMark;
                bleBean.devModel = device.devModel;
                bleBean.devType = device.devType;
                bleBean.devId = device.devId;
                // devTypeCode equals device.devType here, so the device's own type drives the
                // address rule, with the fifth UUID part as extData.
                bleBean.macAddress = parseMacByType(devTypeCode, device.dataType, device.device.getAddress(), uuidStr[4]);
                // For dataType 1, types "01" and "04" count as bound when the second part is
                // "0000"; every other case needs "EEEE" in any case.
                if (device.dataType == 1) {
                    if (bleBean.devType.equals("01") || bleBean.devType.equals("04")) {
                        bleBean.isBind = uuidStr[1].equals("0000");
                    } else {
                        bleBean.isBind = uuidStr[1].equalsIgnoreCase("EEEE");
                    }
                } else {
                    bleBean.isBind = uuidStr[1].equalsIgnoreCase("EEEE");
                }
                // Third UUID part followed by the first four characters of the fifth, e.g. "1a2b"
                // and "c3d4e5f60708" give "1a2bc3d4".
                bleBean.extData = uuidStr[2] + uuidStr[4].substring(0, 4);
            }
        }
        return bleBean;
    }

    public BleDeviceStateBean toDeviceState(BluetoothDeviceC device) {
        BleDeviceStateBean curBean = new BleDeviceStateBean();
        return curBean;
    }

    public int getProtocolLevel() {
        return protocolLevel;
    }

    /**
     * protocolLevel is above 10 only when parseProtocolLevel read a short product model, e.g. "ab"
     * giving 11. In that case the parsed model code is shown instead of the product model.
     */
    public String getDisplayModel() {
        if (protocolLevel > 10) {
            return modelCode;
        } else {
            return productModel;
        }
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getSubVersion() {
        return subVersion;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getVersionType() {
        return versionType;
    }

    public int getVersionLevel() {
        return versionLevel;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getCommandPrefix() {
        return commandPrefix;
    }

    public String getCmdCode() {
        return cmdCode;
    }

    public void setDevPrefix(String devPrefix) {
        this.devPrefix = devPrefix;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    /**
     * Order matters. setDeviceCode fills subVersion and modelCode, and parseProtocolLevel must run
     * before setCmdCode so the level-1 suffix is right. The prefix uses the subVersion just
     * parsed: devTypeCode "01" with subVersion "02" gives "68830102".
     */
    public void configure(String commandCode, String deviceCode, String productModel, String macAddress) {
        setDeviceCode(deviceCode);
        this.protocolLevel = parseProtocolLevel(productModel);
        setCmdCode(commandCode);
        this.productModel = productModel;
        this.macAddress = macAddress;
        commandPrefix = "6883" + this.devTypeCode + this.subVersion;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public void setSubVersion(String subVersion) {
        this.subVersion = subVersion;
        this.versionLevel = FormatUtils.parseInt(this.subVersion, 1);
    }

    /**
     * With an underscore after the first character, the model code is the text before it and the
     * next four characters hold version type and sub-version: "AB12_0203" gives "AB12", "02", "03"
     * and versionLevel 3. Fewer than four characters after the underscore throw. Without one,
     * eight or more characters split 4+2+2, four to seven split 2+2 and keep modelCode, and three
     * or fewer change nothing but deviceCode. Null or empty input only stores deviceCode.
     */
    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
        if (StringUtils.isNotEmpty(deviceCode)) {
            int len = this.deviceCode.indexOf("_");
            if (len > 0) {
                len = deviceCode.indexOf("_");
                this.modelCode = deviceCode.substring(0, len);
                this.versionType = deviceCode.substring(len + 1, len + 3);
                this.subVersion = deviceCode.substring(len + 3, len + 5);
            } else {
                if (deviceCode.length() > 7) {
                    this.modelCode = deviceCode.substring(0, 4);
                    this.versionType = deviceCode.substring(4, 6);
                    this.subVersion = deviceCode.substring(6, 8);
                } else if (deviceCode.length() > 3) {
                    this.versionType = deviceCode.substring(0, 2);
                    this.subVersion = deviceCode.substring(2, 4);
                }
            }
            this.versionLevel = FormatUtils.parseInt(this.subVersion, 1);
        }
    }

    public void setVersionType(String versionType) {
        this.versionType = versionType;
    }

    public void setUserCredentials(String userKey, String userToken) {
        this.userToken = userToken;
        this.userKey = userKey;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setCommandPrefix(String commandPrefix) {
        this.commandPrefix = commandPrefix;
    }

    /**
     * Steps a one-byte counter that wraps past 0xff back to 1, skipping 0: 254 gives 255, and 255
     * gives 1.
     */
    public int nextChannel(int channel) {
        channel++;
        if (channel > 0xff) {
            channel = 0x01;
        }
        return channel;
    }

    /**
     * Same wrapping for a four-bit counter: 15 gives 1, never 0.
     */
    public int nextNibble(int value) {
        value++;
        if (value > 0x0f) {
            value = 0x01;
        }
        return value;
    }
}
