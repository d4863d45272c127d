// Stand-in for FastBle's BleManager (com.clj.fastble), which no registry here serves, on Android's
// BLE API: scans through BluetoothLeScanner for a limited time, connects through connectGatt and
// discoverServices, and subscribes to notifications. Callbacks arrive on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private static final long SCAN_TIME_OUT = 10_000;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGatt> connectedGatts = new ConcurrentHashMap<>();
    private final Map<String, BleGattCallback> gattCallbacks = new ConcurrentHashMap<>();
    private final Map<String, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
    private final Runnable scanTimeOut = this::cancelScan;
    private Application context;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public void scan(BleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null || scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        scanner = leScanner;
        bleScanCallback = callback;
        scanResults.clear();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice bleDevice = new BleDevice(result.getDevice());
                mainHandler.post(() -> {
                    if (scanResults.stream().noneMatch(found -> found.getMac().equals(bleDevice.getMac()))) {
                        scanResults.add(bleDevice);
                    }
                    callback.onScanning(bleDevice);
                });
            }
        };
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        mainHandler.postDelayed(scanTimeOut, SCAN_TIME_OUT);
    }

    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        mainHandler.removeCallbacks(scanTimeOut);
        scanner.stopScan(scanCallback);
        scanCallback = null;
        List<BleDevice> results = new ArrayList<>(scanResults);
        BleScanCallback callback = bleScanCallback;
        mainHandler.post(() -> callback.onScanFinished(results));
    }

    public boolean isConnected(String mac) {
        return connectedGatts.containsKey(mac);
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        // No check that Bluetooth is on happens before onStartConnect and connectGatt; FastBle's
        // connect calls onConnectFail with a Bluetooth-not-enabled error and returns null in that
        // case.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        BleDevice bleDevice = new BleDevice(device);
        callback.onStartConnect();
        return device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!gatt.discoverServices()) {
                        failed(gatt, status, "service discovery did not start");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connectedGatts.remove(mac) != null) {
                        gattCallbacks.remove(mac);
                        gatt.close();
                        mainHandler.post(() -> callback.onDisConnected(false, bleDevice, gatt, status));
                    } else {
                        failed(gatt, status, "connection failed");
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connectedGatts.put(mac, gatt);
                    gattCallbacks.put(mac, callback);
                    mainHandler.post(() -> callback.onConnectSuccess(bleDevice, gatt, status));
                } else {
                    failed(gatt, status, "service discovery failed");
                }
            }

            private void failed(BluetoothGatt gatt, int status, String description) {
                gatt.disconnect();
                gatt.close();
                mainHandler.post(() -> callback.onConnectFail(bleDevice, new BleException(status, description)));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                    byte[] value) {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(mac + characteristic.getUuid());
                if (notifyCallback != null) {
                    mainHandler.post(() -> notifyCallback.onCharacteristicChanged(value));
                }
            }
        });
    }

    public List<BluetoothGattService> getBluetoothGattServices(BleDevice bleDevice) {
        BluetoothGatt gatt = bleDevice == null ? null : connectedGatts.get(bleDevice.getMac());
        return gatt == null ? Collections.emptyList() : gatt.getServices();
    }

    public List<BluetoothGattCharacteristic> getBluetoothGattCharacteristics(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        BluetoothGatt gatt = bleDevice == null ? null : connectedGatts.get(bleDevice.getMac());
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic characteristic =
                service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException(BluetoothGatt.GATT_FAILURE, "notification not set"));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // When the configuration descriptor is missing, this stub still registers the callback and
        // reports success; FastBle reports onNotifyFailure instead.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        notifyCallbacks.put(bleDevice.getMac() + characteristic.getUuid(), callback);
        // Success is reported at once on the caller's thread, before the descriptor write
        // completes; FastBle calls onNotifySuccess only after the descriptor write comes back
        // successfully.
        callback.onNotifySuccess();
    }

    public void disconnect(BleDevice bleDevice) {
        BluetoothGatt gatt = connectedGatts.remove(bleDevice.getMac());
        BleGattCallback callback = gattCallbacks.remove(bleDevice.getMac());
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            mainHandler.post(() -> callback.onDisConnected(true, bleDevice, gatt, BluetoothGatt.GATT_SUCCESS));
        }
    }

    public void disconnectAllDevice() {
        for (BluetoothGatt gatt : connectedGatts.values()) {
            disconnect(new BleDevice(gatt.getDevice()));
        }
    }
}
