/*
 * Bound service that talks to the door module over GATT. A caller runs initialize, then connect;
 * on connection it discovers services, finds the FFE1 characteristic, turns on notifications
 * through its CCCD descriptor, and only then broadcasts services-discovered, after which writes
 * can go out. WriteValue splits data into chunks and sends one at a time, each waiting for its
 * write callback, while notified values are broadcast as data-available. The write queue, the
 * mWriting flag and the current gatt and characteristic are shared between callers and GATT
 * callbacks, guarded by the queue's lock.
 */
package com.mitevia.jzsq.activity.opendoor;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mitevia.jzsq.util.LogUtil;

/**
 * 与蓝牙门禁的 GATT 连接：连接、发现服务、打开通知、分包写数据，结果以广播通知 OpenDoorBluetoothUtil。
 * 门禁模块的服务为 FFE0，特征 FFE1 用于写入和通知。
 */
@SuppressLint("MissingPermission")
public class BluetoothLeService extends Service {

	private static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	private static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	private static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	/**
	 * Broadcast when a connection callback reports status 133, whatever the new state is.
	 */
	private static final String ACTION_GATT_ERROR_133 = "133";
	private static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	private static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard descriptor UUID for client characteristic configuration, which is written to enable
	 * notifications.
	 */
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mCharacteristic;
	/**
	 * Chunks waiting to be written; mWriting is true while one chunk awaits its
	 * onCharacteristicWrite.
	 */
	private final LinkedList<byte[]> mWriteQueue = new LinkedList<>();
	private boolean mWriting = false;

	public class LocalBinder extends Binder {
		BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Must run before connect; returns null when the system has no Bluetooth manager.
	 */
	public BluetoothAdapter initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter;
	}

	/** 建立新的 GATT 连接，连上后自动发现服务 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * The queue is cleared first, so no pending chunk is written once the connection is gone; both
	 * gatt and characteristic are reset for the next connect.
	 */
	public void close() {
		synchronized (mWriteQueue) {
			mWriteQueue.clear();
			mWriting = false;
		}
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		mCharacteristic = null;
	}

	/**
	 * Encodes with the platform default charset and sends 20-byte chunks.
	 */
	public void WriteValue(String value) {
		WriteValue(value.getBytes(), 20);
	}

	/** 按每包最多 size 字节依次写入，上一包写完(onCharacteristicWrite)再写下一包 */
	public void WriteValue(byte[] data, int size) {
		synchronized (mWriteQueue) {
			for (int i = 0; i < data.length; i += size) {
				mWriteQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
			}
		}
		// Sends nothing when a write is already pending; that chunk's callback continues the
		// queue.
		writeNext();
	}

	/**
	 * Reads gatt and characteristic under the lock and writes outside it. It returns without
	 * sending while a write is pending, before the characteristic is found, or with an empty
	 * queue; chunks queued before discovery wait for the next WriteValue.
	 */
	private void writeNext() {
		BluetoothGatt gatt;
		BluetoothGattCharacteristic characteristic;
		byte[] chunk;
		synchronized (mWriteQueue) {
			gatt = mBluetoothGatt;
			characteristic = mCharacteristic;
			if (mWriting || gatt == null || characteristic == null || mWriteQueue.isEmpty()) {
				return;
			}
			chunk = mWriteQueue.poll();
			mWriting = true;
		}
		boolean ok;
		try {
			characteristic.setValue(chunk);
			ok = gatt.writeCharacteristic(characteristic);
		} catch (RuntimeException e) {
			ok = false;
		}
		// A refused or throwing write drops the whole queue, so the device never receives a
		// message with a chunk missing in the middle.
		if (!ok) {
			LogUtil.e("蓝牙写入失败");
			synchronized (mWriteQueue) {
				mWriteQueue.clear();
				mWriting = false;
			}
		}
	}

	private void broadcastUpdate(String action, byte[] data) {
		Intent intent = new Intent(action);
		// The data travels under EXTRA_DATA only when it isn't null.
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (status == 133) {
				broadcastUpdate(ACTION_GATT_ERROR_133, null);
			} else if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED, null);
				// Discovery starts right after connecting; the characteristic is known only once
				// it finishes.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			// Without the FFE0 service or FFE1 characteristic nothing is broadcast, so the
			// listener never gets services-discovered.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null
					|| service.getCharacteristic(CHARACTERISTIC_UUID) == null) {
				return;
			}
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
			mCharacteristic = characteristic;
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
			// Without a CCCD descriptor, ready is broadcast at once; otherwise it waits for the
			// descriptor write below.
			if (descriptor == null) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
				return;
			}
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Ready is broadcast only after the notification descriptor is written successfully.
			if (status == BluetoothGatt.GATT_SUCCESS && CCCD_UUID.equals(descriptor.getUuid())) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A failed write drops the remaining chunks; in either case mWriting is cleared and
			// writeNext sends the next chunk if any is left.
			synchronized (mWriteQueue) {
				mWriting = false;
				if (status != BluetoothGatt.GATT_SUCCESS) {
					mWriteQueue.clear();
				}
			}
			writeNext();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The older callback reads the value from the characteristic; a null value is
			// broadcast as an empty array.
			byte[] value = characteristic.getValue();
			broadcastUpdate(ACTION_DATA_AVAILABLE, value == null ? new byte[0] : value);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			// The newer callback passes the value directly and is handled the same way, so
			// listeners see one action from either route.
			broadcastUpdate(ACTION_DATA_AVAILABLE, value == null ? new byte[0] : value);
		}
	};
}
