package entity;

/**
 * 广播包的一项：type 3 服务UUID（value 为4/8/36位），4 服务数据（value 为UUID，data 为内容），5 厂商数据（value 为4位厂商ID，data 为内容）
 */
public class AdvertiseEntry {
    public int type;
    public String value;
    public byte[] data;

    public AdvertiseEntry() {
    }

    public AdvertiseEntry(int type, String value, byte[] data) {
        this.type = type;
        this.value = value;
        this.data = data;
    }
}
