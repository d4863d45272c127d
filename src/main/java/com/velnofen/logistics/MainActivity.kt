/*
 * Hosts the Flutter engine and answers the app's Bluetooth and printer calls. onCreate stores the
 * static adapter, starts BleManager, registers the receiver for discovery and ACL broadcasts, and
 * calls ChannelHelper.initAddressList. configureFlutterEngine registers the event channel, whose
 * sink lands in the static eventSink, along with the scanner view factory and the method channel.
 * Discovered devices collect in the static list and go out through eventSink. Printer work is
 * passed to ChannelHelper.
 */
package com.velnofen.logistics

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.renrilin.ai_barcode.AndroidScannerView
import com.renrilin.ai_barcode.AndroidScannerViewFactory

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity(), OnEventSinkListener {

    /**
     * These fields are static, so they outlive this activity. AppTest clears list before each
     * launch for that reason.
     */
    companion object {
        var btAdapt: BluetoothAdapter? = null
        var eventSink: EventChannel.EventSink? = null
        val list = mutableListOf<BlueToothModel>()
        var currentConnectedBleDevice: BleDevice? = null
    }

    private val receiver = BroadcastReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getDefaultAdapter returns null on hardware without Bluetooth. Every handler reads
        // btAdapt through ?., so the support and state checks then answer false.
        btAdapt = BluetoothAdapter.getDefaultAdapter()
        BleManager.getInstance().init(application)
        registerReceiver(receiver, IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        })
        ChannelHelper.initAddressList(this)
    }

    override fun onDestroy() {
        // ChannelHelper's save step runs before the receiver is unregistered and before
        // super.onDestroy, while the activity is still alive to be passed in.
        ChannelHelper.saveAndClear(this)
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    /**
     * Receives the sink through OnEventSinkListener. While it is null, every eventSink?.success
     * call is a no-op.
     */
    override fun getEventSink(eventSink: EventChannel.EventSink?) {
        MainActivity.eventSink = eventSink
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        ChannelHelper.registerChannel(flutterEngine, Constant.EVENT_CHANNEL, this)
        flutterEngine.platformViewsController.registry
            .registerViewFactory(AndroidScannerView.VIEW_TYPE, AndroidScannerViewFactory(messenger))
        MethodChannel(messenger, Constant.METHOD_CHANNEL).setMethodCallHandler { call, result ->
            when (call.method) {
                Constant.METHOD_CHECK_BLUETOOTH_SUPPORT -> result.success(btAdapt != null)
                // The == true comparison makes a missing adapter answer false, just as a disabled
                // one does.
                Constant.METHOD_CHECK_BLUETOOTH_STATE -> result.success(btAdapt?.isEnabled == true)
                Constant.METHOD_OPEN_BLUETOOTH -> {
                    // Replies at once. The user's answer arrives later in onActivityResult, which
                    // sends event 5 only on RESULT_OK.
                    startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Constant.BLUE_TOOTH_CODE)
                    result.success(null)
                }
                Constant.METHOD_NATIVE_START_DISCOVER -> {
                    // Clearing the list first lets a new discovery report devices it already
                    // listed last time. The reply says whether startDiscovery began, and it is
                    // false when there is no adapter.
                    list.clear()
                    result.success(btAdapt?.startDiscovery() == true)
                }
                Constant.METHOD_NATIVE_CANCEL_DISCOVER -> result.success(btAdapt?.cancelDiscovery() == true)
                Constant.METHOD_BLE_START_DISCOVER -> {
                    list.clear()
                    bleStartDiscover()
                    result.success(null)
                }
                Constant.METHOD_BLE_CANCEL_DISCOVER -> {
                    // BarCodeScannerTest expects Dart to get event 4 after a cancel, just as after
                    // a scan that runs out of time.
                    BleManager.getInstance().cancelScan()
                    result.success(null)
                }
                Constant.METHOD_CONNECT_PRINTER -> {
                    // printType and address must be present, because !! throws a
                    // NullPointerException that MethodChannel reports to Dart as an error. A
                    // missing name becomes "" and a missing isAutoConnect becomes false;
                    // subPrintType may stay null.
                    ChannelHelper.connectPrinter(
                        this, call.argument<Int>("printType")!!, call.argument("subPrintType"),
                        call.argument("address")!!, call.argument<String>("name") ?: "",
                        call.argument<Boolean>("isAutoConnect") ?: false,
                    )
                    result.success(null)
                }
                Constant.METHOD_GET_CONNECTED_PRINTER_COUNT -> result.success(ChannelHelper.getConnectedPrinterCount())
                // Both method names reply with the same list of connected printers.
                Constant.METHOD_NATIVE_GET_CONNECTED_PRINTER, Constant.METHOD_CONNECTED_BLUE_PRINTER ->
                    result.success(ChannelHelper.getConnectedBluePrinters())
                Constant.METHOD_DISCONNECT_PRINTER -> {
                    ChannelHelper.disconnectPrinter(call.argument("address")!!)
                    result.success(null)
                }
                Constant.METHOD_PRINT_TICKET -> {
                    ChannelHelper.printTicket(call.argument("data")!!, call.argument("address")!!)
                    result.success(null)
                }
                Constant.METHOD_PRINT_TAG -> {
                    ChannelHelper.printTag(call.argument("data")!!, call.argument("index")!!, call.argument("address")!!)
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
    }

    /**
     * Newly found named devices join list and go to Flutter as event 3 with the whole list, as in
     * classic discovery; the end of the scan is event 4.
     */
    private fun bleStartDiscover() {
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {}

            override fun onScanning(bleDevice: BleDevice) {
                val name = bleDevice.name
                // Unnamed devices are skipped, and a MAC already in the list adds nothing. So a
                // device seen again with another signal strength sends no event. The third
                // BlueToothModel argument is true only for the IMAGING major class, and a null
                // bluetoothClass gives false.
                if (!name.isNullOrEmpty() && list.none { it.address == bleDevice.mac }) {
                    list.add(BlueToothModel(name, bleDevice.mac, bleDevice.device.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.IMAGING))
                    eventSink?.success(mapOf(
                        "eventType" to Constant.EVENT_FIND_PRINTER,
                        "data" to list.map { mapOf("name" to it.name, "address" to it.address) },
                    ))
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice>) {
                eventSink?.success(mapOf("eventType" to Constant.EVENT_FINISH_DISCOVERING_PRINTER, "data" to ""))
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // BluetoothTest expects Constant.BLUE_TOOTH_CODE to be 2020. A cancelled request sends no
        // event.
        if (requestCode == Constant.BLUE_TOOTH_CODE && resultCode == RESULT_OK) {
            eventSink?.success(mapOf("eventType" to Constant.EVENT_REOPEN_BLUETOOTH_SUCCESS))
        }
    }
}
