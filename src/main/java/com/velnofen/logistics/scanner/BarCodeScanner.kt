/*
 * Connects to a Bluetooth LE barcode scanner through the FastBle BleManager and forwards each
 * scanned value to Flutter. It reuses the ICommonPrinter contract, so the print methods fall back
 * to the interface defaults and getPrinterType reports BARCODE_SCANNER. A successful connect
 * stores the device in MainActivity.currentConnectedBleDevice and subscribes to its notifying
 * characteristics. Each notification becomes an event on MainActivity.eventSink. disConnectPrinter
 * reads that same shared device field to decide what to drop.
 */
package com.velnofen.logistics.scanner

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.velnofen.logistics.Constant
import com.velnofen.logistics.ICommonPrinter
import com.velnofen.logistics.IPrinterStateCallback
import com.velnofen.logistics.MainActivity
import com.velnofen.logistics.PrinterState

import io.flutter.Log

class BarCodeScanner(private val context: Context, private val address: String) :
    ICommonPrinter {

    override fun printTag(data: Map<String, Any>, index: Int) {
        super.printTag(data, index)
    }

    override fun printTicket(data: Map<String, Any>) {
        super.printTicket(data)
    }

    override fun getPrinterAddress(): String {
        return address
    }

    override fun connectPrinter(address: String, isAutoConnect: Boolean) {

        // A connect request for an address that BleManager already reports as connected is
        // ignored, leaving state and the listener untouched. When the call is not an auto-connect,
        // any running scan is cancelled first.
        if (!BleManager.getInstance().isConnected(address)) {
            if (!isAutoConnect) {
                BleManager.getInstance().cancelScan()
            }
            BleManager.getInstance().connect(address, object : BleGattCallback() {
                override fun onStartConnect() {
                    Log.i("velnofen", "onStartConnect")
                }

                override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                    Log.i("velnofen", "onConnectFail")

                    this@BarCodeScanner.state = PrinterState.CONNECT_FAILED
                    this@BarCodeScanner.stateListener?.connectFailed()

                    // Clearing the shared device makes a later disConnectPrinter fall back to
                    // disconnecting all devices.
                    MainActivity.currentConnectedBleDevice = null
                }

                override fun onConnectSuccess(
                    bleDevice: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    Log.i("velnofen", "onConnectSuccess")

                    this@BarCodeScanner.state = PrinterState.CONNECT_SUCCESS
                    this@BarCodeScanner.stateListener?.connectSuccess()

                    MainActivity.currentConnectedBleDevice = bleDevice
                    // Subscriptions are set up only on a successful connect, so a failed attempt
                    // never subscribes.
                    registerNotifyListener(bleDevice)
                }

                override fun onDisConnected(
                    isActiveDisConnected: Boolean,
                    device: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                }
            })
        }
    }

    /**
     * Walks every GATT service and characteristic of the device and subscribes to each one that
     * can notify. A scanner with several notifying characteristics therefore gets one callback
     * each, and all of them send the same event type.
     */
    private fun registerNotifyListener(bleDevice: BleDevice?) {
        val gattServices = BleManager.getInstance().getBluetoothGattServices(bleDevice)
        for (service in gattServices) {
            val gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(service)
            for (characteristic in gattCharacteristics) {
                val charaProp: Int = characteristic.properties
                // This is a bit test on the property mask. For example, properties 0x12 (READ 0x02
                // plus NOTIFY 0x10) give 0x10 and are subscribed, while 0x0A (READ plus WRITE)
                // gives 0 and is skipped.
                if ((charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    //通知BLE推送数据
                    BleManager.getInstance().notify(bleDevice,
                        characteristic!!.getService()!!.getUuid().toString(),
                        characteristic.getUuid().toString(),
                        object : BleNotifyCallback() {
                            override fun onNotifySuccess() {
                                Log.i("velnofen", "onNotifySuccess")
                            }

                            override fun onNotifyFailure(exception: BleException) {
                                Log.i("velnofen", "onNotifyFailure")
                            }

                            // String(data) decodes the notified bytes with the platform default
                            // charset, which is UTF-8 on Android.
                            override fun onCharacteristicChanged(data: ByteArray) {
                                Log.i("velnofen", data.toString())
                                // 接收到通知数据，推送到flutter
                                val dataMap = mapOf(
                                    "eventType" to Constant.EVENT_SEND_BAR_CODE,
                                    "data" to String(data)
                                )

                                // The map is sent only when a Flutter sink is attached; otherwise
                                // the scanned value is dropped.
                                MainActivity.eventSink?.success(dataMap)
                            }
                        })
                }
            }
        }
    }

    override fun disConnectPrinter() {

        // With a stored device, only that device is dropped; with none, every BleManager
        // connection is closed. In both cases state becomes DISCONNECTED and the listener is told,
        // even when nothing was connected.
        val currentDevice = MainActivity.currentConnectedBleDevice
        if (currentDevice != null) {
            BleManager.getInstance().disconnect(currentDevice)
        } else {
            BleManager.getInstance().disconnectAllDevice()
        }

        state = PrinterState.DISCONNECTED
        stateListener?.disconnect()
    }

    override fun setPrinterState(listener: IPrinterStateCallback) {
        stateListener = listener
    }

    override fun removePrinterStateListener() {
        stateListener = null
    }

    override fun getPrinterState(): PrinterState {
        return this.state
    }

    override fun getPrinterType(): Int {
        return Constant.BARCODE_SCANNER
    }

    private var stateListener: IPrinterStateCallback? = null
    private var state: PrinterState = PrinterState.INIT
}
