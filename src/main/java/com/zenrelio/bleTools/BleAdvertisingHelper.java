/*
 * Keeps one shared helper that turns the current settings fields and either hex/UUID strings or an
 * AdvertiseEntry list into Android BLE advertising settings and data, starts advertising, and
 * posts a delayed stop on a Handler after the given number of milliseconds. The build steps read
 * the option fields at start time, so setAdvertiseOptions only affects later starts. Start and
 * stop outcomes go to one AdvertiseStatusListener as codes: 0 start success, -1 start failure, 1
 * stopped, -2 nothing to stop or the stop threw. The static AIR_LISTENERS receive the advertised
 * data when a start is issued and null on start failure or stop.
 */
package com.zenrelio.bleTools;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import listener.AdvertiseStatusListener;

import entity.AdvertiseEntry;

import utils.HexUtil;

import utils.UuidUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * 蓝牙广告帮助类（在外围设备使用）
 */
@SuppressLint("NewApi")
public class BleAdvertisingHelper {
	private static final String TAG = BleAdvertisingHelper.class.getSimpleName();
	/**
	 * Null when the context was null or the device lacks the BLE feature; advertise then fails
	 * later through getLeAdvertiser rather than through the enabled check.
	 */
	private final BluetoothAdapter bluetoothAdapter;
	/**
	 * Set on every advertise call, including to null when no advertiser is available;
	 * stopAdvertising stops whatever this holds.
	 */
	private BluetoothLeAdvertiser advertiser;// 广播器
	/**
	 * One callback instance serves every start, and stopAdvertising passes the same instance,
	 * which is how the platform matches a stop to its start.
	 */
	private final AdvertisingCallback advertiseCallback = new AdvertisingCallback();// 广播结果回调
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * first calls getInstance, and stopRunnable runs on that thread.
	 */
	private Handler handler;// 用于广播超时后停止广播
	private AdvertiseStatusListener advCallback;

	/**
	 * Built on the first getInstance call; the context passed to later calls is ignored.
	 */
	private static BleAdvertisingHelper instance;// 单例模式
	// 旁听本机广播者（设备替身在此收听）：广播开始时收到其数据，停止时收到 null
	public static final List<Consumer<AdvertiseData>> AIR_LISTENERS = new CopyOnWriteArrayList<>();

	// 广告包默认发射的配置数据
	private boolean connectable = true;// 广告回应可连接
	private boolean includeDeviceName = false; // 广播中包含设备名/广播反馈回应不回响设备名
	private boolean includeTxPowerLevel = false;// 广播中包含发射功率/广播反馈回应不回响发射功率
	private int advertiseMode = AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY;// 低延迟模式
	private int txPowerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_HIGH; /** 高功率发射 **/

	/**
	 * The adapter is looked up once here, so a helper built without BLE support keeps a null
	 * adapter.
	 */
	private BleAdvertisingHelper(Context context) {
		bluetoothAdapter = getBluetoothAdapter(context);
		handler = new Handler();
	}

	@SuppressLint("NewApi")
	public static BleAdvertisingHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BleAdvertisingHelper(context);
		}
		return instance;
	}

	/**
	 * 广播超时回调
	 */
	public Runnable stopRunnable = () -> onTimeout();

	/**
	 * Runs when the expire delay posted by advertise elapses and follows the normal stop path,
	 * including its status report.
	 */
	private void onTimeout() {
		stopAdvertising();

	}

	@SuppressLint("NewApi")
	public BluetoothAdapter getBluetoothAdapter(Context context) {
		// Returns null for a null context or missing BLE feature, and throws when the system has
		// no adapter. If the adapter is off it requests enable(), which returns before the radio
		// is on, so an immediate advertise can still see it disabled.
		if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null) {
				throw new UnsupportedOperationException("Bluetooth is not available.");
			}
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}
			return bluetoothAdapter;
		} else {
			Log.d(TAG, "蓝牙版本太低!");
			return null;
		}


	}

	/**
	 * 构建广播设置参数
	 *
	 * @param connectable        是否可连接，true为可连接
	 * @param includeDeviceName  是否在广播中包含设备名
	 * @param includeTxPowerLevel 是否在广播中包含发射功率
	 * @param advertiseMode      广播模式: <br/>
	 *                           ADVERTISE_MODE_LOW_POWER 低功耗模式；<br/>
	 *                           ADVERTISE_MODE_BALANCED 平衡模式 <br/>
	 *                           ADVERTISE_MODE_LOW_LATENCY 低延迟模式<br/>
	 * @param txPowerLevel       发射功率级别 <br/>
	 *                           ADVERTISE_TX_POWER_HIGH 高发射功率级别 <br/>
	 *                           ADVERTISE_TX_POWER_LOW 低发射功率级 <br/>
	 *                           ADVERTISE_TX_POWER_MEDIUM 中等发射功率级别 <br/>
	 *                           ADVERTISE_TX_POWER_ULTRA_LOW 超低发射功率级别 <br/>
	 */
	public void setAdvertiseOptions(boolean connectable, boolean includeDeviceName,  boolean includeTxPowerLevel,
			int advertiseMode, int txPowerLevel) {
		// Only stored here; buildAdvertiseSettings and the data builders read these fields when
		// the next start runs.
		this.connectable = connectable;
		this.includeDeviceName = includeDeviceName;
		this.includeTxPowerLevel = includeTxPowerLevel;
		this.advertiseMode = advertiseMode;
		this.txPowerLevel = txPowerLevel;
	}

	/**
	 * 开启广播
	 *
	 * @param serviceUuid
	 *            服务uuid <br/>
	 * @param shortServiceUuid
	 *            广播中服务uuid缩写
	 * @param serviceDataUuid
	 *            服务data uuid
	 * @param serviceData
	 *            服务data内容
	 * @param manufacturerId
	 *            厂商ID
	 * @param manufacturerData
	 *            厂商数据内容
	 * @param name
	 *            蓝牙设备名称
	 * @param expire
	 *            广播持续时间（毫秒），到时停止广播
	 */
	public void startAdvertising(String serviceUuid, String shortServiceUuid, String serviceDataUuid,
			String serviceData, String manufacturerId, String manufacturerData, String name, int expire) {
		// No scan response is passed, so the name and TX power flags only affect the main packet.
		AdvertiseSettings advertiseSettings = buildAdvertiseSettings();
		AdvertiseData advertiseData = buildAdvertiseData(serviceUuid, shortServiceUuid, serviceDataUuid, serviceData,
				manufacturerId, manufacturerData);
		advertise(advertiseSettings, advertiseData,null, name, expire);
	}

	/**
	 * 开启广播
	 */
	public void startAdvertisingFromList(List<AdvertiseEntry> list, String name, int expire) {
		AdvertiseSettings advertiseSettings = buildAdvertiseSettings();
		AdvertiseData advertiseData = buildAdvertiseDataFromList(list);
		advertise(advertiseSettings, advertiseData,null, name, expire);
	}

	/**
	 * 开启广播
	 *
	 * @param settings 广播设置
	 * @param data 广播数据
	 * @param scanResponse 扫描反馈数据
	 * @param deviceName 蓝牙设备名称
	 * @param expire 广播持续时间（毫秒），到时停止广播
	 */
	@SuppressLint("NewApi")
	public void advertise(AdvertiseSettings settings, AdvertiseData data,AdvertiseData scanResponse, String deviceName, int expire) {
		// This path returns without reporting to advCallback and without scheduling a stop.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			Log.d(TAG, "蓝牙未开启！");
			return;
		}

		// The name is applied to the adapter itself, so it is visible only when includeDeviceName
		// is true.
		advertiser = getLeAdvertiser(deviceName);
		if (advertiser == null) {
			Log.d(TAG, "蓝牙广播失败!");
			return;
		}
		if (null != scanResponse){
			advertiser.startAdvertising(settings, data,scanResponse, advertiseCallback);
		}else {
			advertiser.startAdvertising(settings, data, advertiseCallback);
		}
		// Listeners get the data as soon as the start is issued, before the asynchronous success
		// or failure callback; a failure later sends them null.
		tellAirListeners(data);

		// Clears any stop pending from an earlier start so each start gets its full window;
		// starting with 10000 and restarting 3000 ms later stops 10000 ms after the restart.
		handler.removeCallbacks(stopRunnable);
		handler.postDelayed(stopRunnable, expire);
	}

	/**
	 * 获取LE广播对象
	 *
	 * @param name 广告设置的蓝牙名称
	 * @return 广播对象，不可用时为null
	 */
	private BluetoothLeAdvertiser getLeAdvertiser(String name) {
		if (Build.VERSION.SDK_INT < 21) {
			Log.d(TAG, "手机系统版本太低，需要Android 5.0以上");
			return null;
		} else if (bluetoothAdapter != null) {
			BluetoothLeAdvertiser t = bluetoothAdapter.getBluetoothLeAdvertiser();
			// An empty name leaves the adapter's current name unchanged.
			if (!TextUtils.isEmpty(name)) {
				bluetoothAdapter.setName(name);
			}
			return t;
		} else {
			return null;
		}
	}

	/**
	 * 构建广告包（包含有：服务uuid、服务数据、厂商id、厂商自定义数据）
	 *
	 * @param serviceUuid
	 *            服务uuid <br/>
	 * @param shortServiceUuid
	 *            广播中服务uuid缩写
	 * @param serviceDataUuid
	 *            服务data uuid
	 * @param serviceData
	 *            服务data内容
	 * @param manufacturerId
	 *            厂商ID
	 * @param manufacturerData
	 *            厂商数据内容
	 */
	@SuppressLint("NewApi")
	private AdvertiseData buildAdvertiseData(String serviceUuid, String shortServiceUuid, String serviceDataUuid,
			String serviceData, String manufacturerId, String manufacturerData) {
		AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder().setIncludeTxPowerLevel(includeTxPowerLevel)// 是否包含发射功率、设备名
				.setIncludeDeviceName(includeDeviceName);
		// The full service UUID and the short one below are both added when both are given, so the
		// packet can carry two service UUIDs.
		if (!TextUtils.isEmpty(serviceUuid)) {
			dataBuilder.addServiceUuid(ParcelUuid.fromString(UuidUtils.toUuidString(serviceUuid)));// 服务的uuid
		}
		// A service-data UUID without content still adds an entry with an empty payload.
		if (!TextUtils.isEmpty(serviceDataUuid)) {
			if (!TextUtils.isEmpty(serviceData)) {
				dataBuilder.addServiceData(ParcelUuid.fromString(UuidUtils.expand16BitUuid(serviceDataUuid)),
						HexUtil.hexStringToBytes(serviceData));
			} else {
				dataBuilder.addServiceData(ParcelUuid.fromString(UuidUtils.expand16BitUuid(serviceDataUuid)),
						new byte[0]);
			}
		}
		if (!TextUtils.isEmpty(shortServiceUuid)) {
			dataBuilder.addServiceUuid(ParcelUuid.fromString(UuidUtils.expand16BitUuid(shortServiceUuid)));// 服务的uuid
		}

		// Without a separate ID, the first two bytes of the data are read little-endian as the ID:
		// "3412ABCD" gives ID hex "1234" and payload "ABCD". Data of four or fewer hex characters
		// then adds nothing. A given ID of five or more characters also adds nothing; a shorter
		// one keeps the whole data as payload.
		if (!TextUtils.isEmpty(manufacturerData)) {
			boolean hasManufacturerId = false;
			String manufacturerPayload = "";
			String manufacturerIdHex = manufacturerId;
			if (TextUtils.isEmpty(manufacturerId)) {
				// 未单独给出厂商ID时，取数据前两个字节（小端）作为厂商ID
				if (manufacturerData.length() > 4) {
					hasManufacturerId = true;
					manufacturerIdHex = manufacturerData.substring(2, 4) + manufacturerData.substring(0, 2);
					manufacturerPayload = manufacturerData.substring(4);
				}
			} else if (manufacturerId.length() < 5) {
				hasManufacturerId = true;
				manufacturerPayload = manufacturerData;
			}
			if (hasManufacturerId) {
				int value = HexUtil.hexStringToInt(manufacturerIdHex);
				byte[] b = HexUtil.hexStringToBytes(manufacturerPayload);
				dataBuilder.addManufacturerData(value, b);// 厂商定义的数据
			}
		}

		AdvertiseData data = dataBuilder.build();
		return data;
	}

	/**
	 * 构建广告包数据
	 */
	private AdvertiseData buildAdvertiseDataFromList(List<AdvertiseEntry> list) {
		AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder().setIncludeTxPowerLevel(includeTxPowerLevel)// 是否包含发射功率、设备名
				.setIncludeDeviceName(includeDeviceName);

		for (AdvertiseEntry advertiseEntry : list) {
			// Only types 3 (service UUID), 4 (service data) and 5 (manufacturer data) are used;
			// any other type is skipped.
			switch (advertiseEntry.type) {
				case 3: {
					ParcelUuid uuid = null;
					if(!TextUtils.isEmpty(advertiseEntry.value)){
						int len = advertiseEntry.value.length();
						// Four and eight hex characters are expanded to full UUIDs; 36 characters
						// is taken as a full UUID string; any other length leaves uuid null and
						// the entry is skipped.
						if (len == 4) {
							uuid = ParcelUuid.fromString(UuidUtils.expand16BitUuid(advertiseEntry.value));
						}else if(len == 8){
							uuid = ParcelUuid.fromString(UuidUtils.expand32BitUuid(advertiseEntry.value));
						}else if(len == 36){
							uuid = ParcelUuid.fromString(advertiseEntry.value);
						}
					}
					// 为空或长度不符时uuid为null
					if (uuid != null) dataBuilder.addServiceUuid(uuid);

				}
				break;
				case 4: {
					// Missing data becomes an empty payload, but a null value skips the entry. Any
					// length other than 4 or 8 goes straight to fromString, which throws
					// IllegalArgumentException for text not in UUID form.
					byte[] data = advertiseEntry.data;
					if(null==data)data=new byte[0];
					if(null==advertiseEntry.value)break;
					int len = advertiseEntry.value.length();
					if (len == 4) {
						dataBuilder.addServiceData(ParcelUuid.fromString(UuidUtils.expand16BitUuid(advertiseEntry.value)),
								data);
					}else if(len == 8){
						dataBuilder.addServiceData(ParcelUuid.fromString(UuidUtils.expand32BitUuid(advertiseEntry.value)),
								data);
					}else{
						dataBuilder.addServiceData(ParcelUuid.fromString(advertiseEntry.value),
								data);
					}

				}
				break;
				case 5: {
					// Here the four hex characters are used as written for the ID with no byte
					// swap, and an empty payload adds nothing.
					if (!TextUtils.isEmpty(advertiseEntry.value) && advertiseEntry.value.length()==4
							&& advertiseEntry.data!=null &&advertiseEntry.data.length>0) {
						dataBuilder.addManufacturerData(HexUtil.hexStringToInt(advertiseEntry.value), advertiseEntry.data);// 厂商定义的数据
					}
				}
				break;
				default:
					break;
			}
		}
		AdvertiseData data = dataBuilder.build();
		return data;
	}

	/**
	 * 构建广告包<br/>
	 *
	 * 仅使用服务uuid与服务数据
	 *
	 * @param serviceUuid
	 *            服务uuid
	 * @param serviceDataUuid
	 *            服务data uuid
	 * @param serviceData
	 *            服务data内容
	 */
	private AdvertiseData buildServiceAdvertiseData(String serviceUuid, String serviceDataUuid, String serviceData) {
		// Empty strings for the other fields make buildAdvertiseData skip the short UUID and
		// manufacturer steps.
		return buildAdvertiseData(serviceUuid, "", serviceDataUuid, serviceData, "", "");
	}

	/**
	 * 构建广告包<br/>
	 *
	 * 仅使用厂商数据
	 *
	 * @param manufacturerId
	 *            厂商ID
	 * @param manufacturerData
	 *            厂商自定义数据
	 */
	private AdvertiseData buildManufacturerAdvertiseData(String manufacturerId, String manufacturerData) {
		// With all service fields empty, only the manufacturer branch of buildAdvertiseData can
		// add anything.
		AdvertiseData data = buildAdvertiseData("", "", "", "", manufacturerId, manufacturerData);
		return data;
	}

	/**
	 * 构建广告设置参数
	 */
	@SuppressLint("NewApi")
	private AdvertiseSettings buildAdvertiseSettings() {
		AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
		settingsBuilder.setAdvertiseMode(advertiseMode);
		settingsBuilder.setTxPowerLevel(txPowerLevel);
		// Zero means the platform sets no time limit, so the Handler stop posted by advertise is
		// the only timed stop.
		settingsBuilder.setTimeout(0);
		settingsBuilder.setConnectable(connectable);
		AdvertiseSettings settings = settingsBuilder.build();
		return settings;
	}

	/**
	 * 蓝牙广播回调
	 */
	public class AdvertisingCallback extends AdvertiseCallback {
		/**
		 * Private, so only the enclosing helper creates this callback.
		 */
		private AdvertisingCallback() {
		}

		@Override
		public void onStartFailure(int errorCode) {
			super.onStartFailure(errorCode);
			Log.d(TAG,
					getErrorMessage(errorCode));
			// Null tells the listeners to drop the data they received when the start was issued.
			tellAirListeners(null);
			if (advCallback != null){
				advCallback.onResult(-1);
			}

		}

		@Override
		public void onStartSuccess(AdvertiseSettings settingsInEffect) {
			super.onStartSuccess(settingsInEffect);
			Log.d(TAG, "Advertising start success");

			if (advCallback != null){
				advCallback.onResult(0);
			}
		}
	}

	/**
	 * 获取错误提示信息
	 *
	 * @param errorCode 广播失败的错误码
	 * @return 错误提示信息
	 */
	public static String getErrorMessage(int errorCode) {
		switch (errorCode) {
			case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
				return "无法启动广播，因为广播已启动";
			case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
				return "无法启动播发，广播数据大于31字节";
			case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
				return "此平台不支持此功能";
			case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
				return "由于内部错误，操作失败";
			case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
				return "无法启动播发，因为没有可用的数据";
			default:
				return "未知错误";
		}
	}

	public void stopAdvertising() {
		// Nothing has been obtained to stop, so -2 is reported.
		if (advertiser == null) {
			if (advCallback!=null){
				advCallback.onResult(-2);
			}
			return;
		}else{
			try{
				// advertiser is kept after a stop, and the posted timeout is not removed here, so
				// the pending timeout or a second call stops again and reports 1 again.
				advertiser.stopAdvertising(advertiseCallback);
				tellAirListeners(null);
				if (advCallback!=null){
					advCallback.onResult(1);
				}
			}catch (IllegalStateException ill){
				// A thrown IllegalStateException is reported as -2, and the listeners are not sent
				// null.
				if (advCallback!=null){
					advCallback.onResult(-2);
				}
			}
		}



	}

	private static void tellAirListeners(AdvertiseData data) {
		// CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
		// during the loop, and each one runs on the calling thread.
		for (Consumer<AdvertiseData> listener : AIR_LISTENERS) {
			listener.accept(data);
		}
	}

	public void setAdvCallback(AdvertiseStatusListener advCallback) {
		// Only one listener is held; a later call replaces it, and null turns status reports off.
		this.advCallback = advCallback;
	}
}
