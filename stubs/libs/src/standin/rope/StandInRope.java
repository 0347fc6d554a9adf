/*
 * 替身（stand-in）：实体蓝牙跳绳。没有真跳绳时（测试、演示）代替它与应用通讯，不是厂家固件。
 * 收听：本机经 BleAdvertisingHelper 发出的每个广播（BleAdvertisingHelper.AIR_LISTENERS），用 SkipRopeCmdHelper.parseCommand 解码；
 * 回应：用 SkipRopeCmdHelper.toScanRecord 编成跳绳广播，经 ScanManager.dispatch 送给正在扫描的一方（BTScanService）。
 * 手机的指令广播持续期间，跳绳每秒重复回应一次（像真跳绳一样），手机停止广播即停止；跳绳上的动作（跳、计时）另报一次。
 * 可同时开多根。回应在主线程延迟发出（每根跳绳延迟不同，彼此错开），测试中推进主线程 Looper 即可收到。
 * 测试（Robolectric）：先设系统特性 FEATURE_BLUETOOTH_LE 并打开蓝牙适配器，再首次取 BLEDeviceHelper；
 * BTScanService 需由测试建出（Robolectric.buildService）并登记给 bindService；之后 switchOn 跳绳、idleFor 推进时间。
 */
package standin.rope;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseData;
import android.os.Handler;
import android.os.Looper;

import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper.ParsedBleData;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper.RopeCommand;
import com.zenrelio.bleTools.BleAdvertisingHelper;
import com.zenrelio.bleTools.scanner.ScanManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class StandInRope {

    public static final String UNBOUND = "EEEE";// 未绑定时广播的主人码
    public static final int IDLE = 0, COUNTING = 1, TIMING = 2, READY = 10;// 状态；计数/计时完成后为 11/12
    public static final long REPEAT_MS = 1000;// 指令在空中时重复回应的间隔

    private static final List<StandInRope> ROPES = new CopyOnWriteArrayList<>();
    private static final Consumer<AdvertiseData> EAR = new Consumer<AdvertiseData>() {
        @Override
        public void accept(AdvertiseData data) {
            RopeCommand command = data == null ? null : SkipRopeCmdHelper.parseCommand(data);
            for (StandInRope rope : ROPES) {
                rope.onAir(command);
            }
        }
    };

    /** 一条存储的跳绳记录 */
    public static class Record {
        public final int count, duration, breakOff, continuous;
        public final long timestamp;// 秒

        public Record(int count, int duration, int breakOff, int continuous, long timestamp) {
            this.count = count;
            this.duration = duration;
            this.breakOff = breakOff;
            this.continuous = continuous;
            this.timestamp = timestamp;
        }
    }

    private final String id;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long answerDelayMs;
    private boolean reportPending;
    private RopeCommand onAir;// 正在回应的指令（手机仍在广播）
    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            RopeCommand command;
            synchronized (StandInRope.this) {
                command = onAir;
            }
            if (command != null) {
                send(command.state == 8 ? segment(command.value) : command.state == 9 ? segment(-1) : liveData());
                handler.postDelayed(this, REPEAT_MS);
            }
        }
    };

    private String owner = UNBOUND;
    private String classCode = "0000";
    private int state = IDLE;
    private int target;
    private int count, duration, totalCount, breakOff, streak, maxStreak;
    private final List<Record> records = new ArrayList<>();
    private final List<RopeCommand> heard = new ArrayList<>();

    private StandInRope(String id, String owner, long answerDelayMs) {
        this.id = id.toUpperCase();
        this.owner = owner;
        this.answerDelayMs = answerDelayMs;
    }

    /** 打开一根未绑定的跳绳（id 为8位十六进制编号） */
    public static StandInRope switchOn(String id) {
        return switchOn(id, UNBOUND);
    }

    /** 打开一根已绑定的跳绳；owner 为主人码4位（本机识别码补足4位，见 SkipRopeCmdHelper.ownerData） */
    public static StandInRope switchOn(String id, String owner) {
        if (!BleAdvertisingHelper.AIR_LISTENERS.contains(EAR)) {
            BleAdvertisingHelper.AIR_LISTENERS.add(EAR);
        }
        StandInRope rope = new StandInRope(id, owner, 10 + 3L * ROPES.size());
        ROPES.add(rope);
        return rope;
    }

    public static List<StandInRope> all() {
        return new ArrayList<>(ROPES);
    }

    public static void switchOffAll() {
        for (StandInRope rope : ROPES) {
            rope.switchOff();
        }
    }

    public void switchOff() {
        ROPES.remove(this);
        handler.removeCallbacksAndMessages(null);
        if (ROPES.isEmpty()) {
            BleAdvertisingHelper.AIR_LISTENERS.remove(EAR);
        }
    }

    public void setAnswerDelayMs(long answerDelayMs) {
        this.answerDelayMs = answerDelayMs;
    }

    // ---------------- 跳绳上的动作 ----------------

    /** 跳 n 下（只在计数/计时中计入；计数模式到目标即完成） */
    public synchronized void jump(int n) {
        if (state != COUNTING && state != TIMING) {
            return;
        }
        if (state == COUNTING && target > 0) {// 目标为0（自由跳）不限个数
            n = Math.min(n, target - count);
        }
        count += n;
        totalCount += n;
        streak += n;
        maxStreak = Math.max(maxStreak, streak);
        checkFinished();
        report();
    }

    /** 过去若干秒（计时模式到目标即完成） */
    public synchronized void elapse(int seconds) {
        if (state != COUNTING && state != TIMING) {
            return;
        }
        duration += seconds;
        if (state == TIMING) {
            duration = Math.min(duration, target);
        }
        checkFinished();
        report();
    }

    /** 存入一条记录（记录同步时分段发出） */
    public synchronized void addRecord(int count, int duration, int breakOff, int continuous, long timestampSeconds) {
        records.add(new Record(count, duration, breakOff, continuous, timestampSeconds));
    }

    /** 广播一次当前数据（按本跳绳的延迟发出） */
    public synchronized void report() {
        if (!reportPending) {
            reportPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (StandInRope.this) {
                        reportPending = false;
                    }
                    send(liveData());
                }
            }, answerDelayMs);
        }
    }

    // ---------------- 收听指令 ----------------

    // 手机开始广播 command（不是跳绳指令时为 null），或停止广播（null）
    private synchronized void onAir(RopeCommand command) {
        handler.removeCallbacks(answer);
        onAir = command != null && hear(command) ? command : null;
        if (onAir != null) {
            handler.postDelayed(answer, answerDelayMs);
        }
    }

    // 执行指令，返回是否需要回应
    private boolean hear(RopeCommand command) {
        boolean addressed = id.equalsIgnoreCase(command.target);
        boolean mine = SkipRopeCmdHelper.ALL_ROPES.equals(command.target) && (command.state == READY || command.owner.equalsIgnoreCase(owner));
        if (!addressed && !mine) {
            return false;
        }
        heard.add(command);
        if (addressed) {
            owner = command.owner;// 点名到本跳绳即绑定到发令手机
        }
        switch (command.state) {
            case READY:// 加入班级，等待开始
                owner = command.owner;
                classCode = command.classCode;
                state = READY;
                count = duration = totalCount = 0;
                return true;
            case COUNTING:
            case TIMING:// 开始计数/计时
                state = command.state;
                target = command.value;
                count = duration = breakOff = streak = maxStreak = 0;
                return true;
            case 5:// 关闭/暂停
                if (state == COUNTING || state == TIMING) {
                    storeRun();
                }
                state = IDLE;
                return false;
            case 4:// 同步完成：清除已发出的记录
                records.clear();
                state = IDLE;
                return false;
            default:// 6 上报成绩，7 点名，8 发送第 value 段存储记录，9 结束同步
                return true;
        }
    }

    private void checkFinished() {
        if ((state == COUNTING && target > 0 && count >= target) || (state == TIMING && duration >= target)) {
            storeRun();
            state += 10;
        }
    }

    private void storeRun() {
        if (count > 0) {
            records.add(new Record(count, duration, breakOff, maxStreak, System.currentTimeMillis() / 1000));
        }
    }

    // 第 index 段含第 2*index、2*index+1 条记录；最后一段状态为9；index<0 时只回状态9
    private synchronized ParsedBleData segment(int index) {
        ParsedBleData data = newData(SkipRopeCmdHelper.DATA_RECORDS);
        int first = index < 0 ? (records.size() + 1) / 2 * 2 : 2 * index;
        data.serialNo = first;
        data.state = first + 2 >= records.size() || index < 0 ? 9 : 8;
        if (index >= 0 && first < records.size()) {
            Record one = records.get(first);
            data.firstCount = one.count;
            data.firstDuration = one.duration;
            data.firstBreakOffCount = one.breakOff;
            data.firstContinuous = one.continuous;
            data.timestamp = one.timestamp;
        }
        if (index >= 0 && first + 1 < records.size()) {
            Record two = records.get(first + 1);
            data.secondCount = two.count;
            data.secondDuration = two.duration;
            data.secondBreakOffCount = two.breakOff;
            data.secondContinuous = two.continuous;
        }
        return data;
    }

    private synchronized ParsedBleData liveData() {
        ParsedBleData data = newData(SkipRopeCmdHelper.DATA_LIVE);
        data.state = state;
        data.paramF = count;
        data.paramE = duration;
        data.totalCount = totalCount;
        return data;
    }

    private ParsedBleData newData(int dataType) {
        ParsedBleData data = new ParsedBleData();
        data.dataType = dataType;
        data.macAddress = id;
        data.userId = owner;
        return data;
    }

    private void send(ParsedBleData data) {
        if (!ROPES.contains(this)) {
            return;
        }
        String mac = "C0:00:" + id.substring(0, 2) + ":" + id.substring(2, 4) + ":" + id.substring(4, 6) + ":" + id.substring(6, 8);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ScanManager.getInstance().dispatch(device, "drz" + id, -60, SkipRopeCmdHelper.toScanRecord(data));
    }

    // ---------------- 查看状态 ----------------

    public String getId() {
        return id;
    }

    public synchronized String getOwner() {
        return owner;
    }

    public synchronized String getClassCode() {
        return classCode;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized int getTarget() {
        return target;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized int getDuration() {
        return duration;
    }

    public synchronized List<Record> getRecords() {
        return new ArrayList<>(records);
    }

    /** 本跳绳接受过的指令（按先后） */
    public synchronized List<RopeCommand> getHeardCommands() {
        return new ArrayList<>(heard);
    }
}
