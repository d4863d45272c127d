/*
 * Handles Bluetooth broadcasts against state shared through MainActivity's companion: the device
 * list, the event sink and the adapter. When a device is found, bonded devices are merged into the
 * list first. The found device is then added if its address is new, and the whole list is pushed
 * to the sink as names and addresses. When discovery finishes, a finish event is sent and any
 * discovery still running is cancelled. An ACL disconnect hands the device address to
 * ChannelHelper, and other actions are ignored.
 */
package com.velnofen.logistics

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent

import com.velnofen.logistics.MainActivity.Companion.btAdapt
import com.velnofen.logistics.MainActivity.Companion.eventSink
import com.velnofen.logistics.MainActivity.Companion.list

class BroadcastReceiver : android.content.BroadcastReceiver() {

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context?, intent: Intent?) {
        // This is read for every action and stays null when the intent carries no device.
        val device: BluetoothDevice? = intent?.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
        when (intent?.action) {
            BluetoothDevice.ACTION_FOUND -> {
                device?.let {
                    addPairedDevice()
                    // Unnamed devices are skipped entirely, so they are neither listed nor
                    // reported.
                    if (!it.name.isNullOrEmpty()) {
                        // Only a newly found device is added and reported
                        if (list.find { value ->
                                value.address == it.address
                            } == null) {
                            list.add(
                                BlueToothModel(
                                    it.name ?: "-",
                                    it.address,
                                    it.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.IMAGING
                                )
                            )

                            // This is sent only when something was added here, so bonded devices
                            // merged above are reported only inside such an emission.
                            eventSink?.success(
                                mapOf(
                                    "eventType" to Constant.EVENT_FIND_PRINTER,
                                    "data" to list.map { v ->
                                        mapOf(
                                            "name" to v.name,
                                            "address" to v.address,
                                        )
                                    }
                                )
                            )
                        }
                    }
                }
            }
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {

            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                eventSink?.success(mapOf("eventType" to Constant.EVENT_FINISH_DISCOVERING_PRINTER, "data" to ""))
                // This also covers an adapter that still reports discovering when the finish
                // broadcast arrives.
                btAdapt?.let {
                    if (it.isDiscovering) {
                        it.cancelDiscovery()
                    }
                }
            }
            BluetoothDevice.ACTION_ACL_CONNECTED -> {

            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                // A missing device becomes an empty address.
                ChannelHelper.removeDisconnectedPrinter(device?.address ?: "")
            }
            else -> {

            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun addPairedDevice() {
        btAdapt?.let {
            val bondedDevices = it.bondedDevices
            if (bondedDevices.size > 0) { // 存在已配对的蓝牙设备
                for (device in bondedDevices) {
                    if (!device.name.isNullOrEmpty()) {
                        // The find-or-add inserts only when no entry has this address, which keeps
                        // addresses in the list unique.
                        list.find { value ->
                            value.address == device.address
                        } ?: list.add(
                            BlueToothModel(
                                device.name ?: "-",
                                device.address,
                                device.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.IMAGING
                            )
                        )
                    }
                }
            }
        }
    }
}
