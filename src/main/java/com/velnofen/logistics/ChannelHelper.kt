/*
 * Bridges Flutter to Bluetooth printers and a barcode scanner. It builds a driver for each printer
 * type, keeps connected devices in two in-memory lists and pushes connection events as maps
 * through MainActivity.eventSink. addressList holds the records that are saved (type, subtype,
 * address and name), and printerList holds the live driver objects; the connection callbacks keep
 * both in step. saveAndClear writes addressList to shared preferences, and initAddressList reads
 * it back and reconnects only devices the system still reports as connected, so saveAndClear must
 * run before the next initAddressList for state to carry over.
 */
package com.velnofen.logistics

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnofen.logistics.gprinter.GpPrinter
import com.velnofen.logistics.hprinter.HyPrinter
import com.velnofen.logistics.jjpinter.JJPrinter
import com.velnofen.logistics.scanner.BarCodeScanner
import com.velnofen.logistics.xprinter.XyPrinter

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel

object ChannelHelper {

  /** 已连接的打印机信息 */
  private val addressList = ArrayList<PrinterAddress>()

  /** 已连接的打印机对象 */
  private val printerList = ArrayList<ICommonPrinter>()

  /**
   * 注册事件通道
   */
  fun registerChannel(
    flutterEngine: FlutterEngine?,
    channel: String, listener: OnEventSinkListener?,
  ) {
    val binaryMessenger = flutterEngine?.dartExecutor?.binaryMessenger
    // On listen the sink is handed to the listener; cancel does nothing, so any sink the listener
    // kept is not cleared here.
    EventChannel(binaryMessenger, channel).setStreamHandler(object :
      EventChannel.StreamHandler {
      override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        listener?.getEventSink(events)
      }

      override fun onCancel(arguments: Any?) {}
    })
  }

  // 通过反射调用隐藏的 isConnected 方法
  private fun isConnectedDevice(device: BluetoothDevice?): Boolean {
    var isConnected = false
    if (device != null) {
      try {
        // Reflection is used because isConnected is not public on BluetoothDevice; any failure,
        // including a missing method, leaves the result false, as does a null device.
        val m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("isConnected")
        isConnected = m.invoke(device) as Boolean
      } catch (e: Throwable) {
        e.printStackTrace()
      }
    }
    return isConnected
  }

  /**
   * 连接打印机
   */
  fun connectPrinter(
    context: Context, printType: Int, subPrintType: String?, address: String,
    name: String, isAutoConnect: Boolean,
  ) {
    // Type 1 picks the driver by subPrintType: "1" gives XyPrinter, and anything else, including
    // null, gives JJPrinter. An unlisted type such as 5 falls back to XyPrinter, while the record
    // still stores the type passed in.
    val printer = when {
      printType == Constant.XY_TICKET_PRINTER -> when (subPrintType) {
        // 芯烨小票打印机
        "1" -> XyPrinter(context, address)
        // 剑煊小票打印机
        else -> JJPrinter(context, address)
      }
      // gp标签打印机
      printType == Constant.GP_LABEL_PRINTER -> GpPrinter(context, address)
      // hy标签打印机
      printType == Constant.HY_LABEL_PRINTER -> HyPrinter(context, address)
      // 条码扫描仪
      printType == Constant.BARCODE_SCANNER -> BarCodeScanner(context, address)
      // 默认都是芯烨飞鸽机子
      else -> XyPrinter(context, address)
    }
    printer.apply {
      setPrinterState(object : IPrinterStateCallback {
        override fun connectSuccess() {
          Log.e("Event", "连接成功")
          // Checking the address keeps one record per address when a device reconnects.
          val value = addressList.firstOrNull { it.address == address }
          if (value == null) {
            addressList.add(
              PrinterAddress(
                printType, subPrintType, address,
                name
              )
            )
          }
          printerList.add(this@apply)
          MainActivity.eventSink?.success(
            getDeviceInfo(
              Constant.PRINTER_CONNECTED_SUCCESS,
              address,
              name,
              printType,
            )
          )
          // The count event follows the status event and reports the size of addressList after the
          // add.
          MainActivity.eventSink?.success(
            mapOf(
              "eventType" to Constant.EVENT_CONNECTED_PRINTER_COUNT,
              "count" to getConnectedPrinterCount(),
            )
          )
        }

        override fun connectFailed() {
          Log.e("Event", "连接失败")
          // A failed driver is never put in either list, so only its listener needs detaching.
          removePrinterStateListener()
          MainActivity.eventSink?.success(
            getDeviceInfo(
              Constant.PRINTER_CONNECTED_FAILED,
              address,
              name,
              printType,
            )
          )
        }

        override fun disconnect() {
          Log.e("Event", "断开连接")
          val value = addressList.firstOrNull { it.address == address }
          if (value != null) {
            addressList.remove(value)
          }
          // The record is removed by address but the driver by identity, so only this driver
          // leaves printerList.
          printerList.remove(this@apply)
          MainActivity.eventSink?.success(
            getDeviceInfo(
              Constant.PRINTER_BREAK,
              address,
              name,
              printType,
            )
          )
          MainActivity.eventSink?.success(
            mapOf(
              "eventType" to Constant.EVENT_CONNECTED_PRINTER_COUNT,
              "count" to getConnectedPrinterCount(),
            )
          )
        }
      })
      // Because the callback is set first, any outcome the driver reports during or after this
      // call goes through the handlers above.
      connectPrinter(address, isAutoConnect)
    }
  }

  /**
   * 初始化连接打印机
   */
  fun initAddressList(context: Context) {
    // Both lists start empty, and records come back only through connectSuccess of a reconnected
    // device. Example: saved A and B, with only A connected, gives A reconnected and B forgotten,
    // so B is not written by the next saveAndClear.
    addressList.clear()

    // 清除所有连接的打印机
    printerList.clear()

    val addressJson = context.getSharedPreferences(
      "shared_files",
      Context.MODE_PRIVATE
    ).getString("addressList", "")
    // saveAndClear writes an empty string for an empty list, so an empty value means nothing was
    // saved.
    if (!addressJson.isNullOrEmpty()) {
      val listType = object : TypeToken<ArrayList<PrinterAddress>>() {}.type
      val savedAddresses = Gson().fromJson<ArrayList<PrinterAddress>>(addressJson, listType)
      if (savedAddresses.isNotEmpty()) {
        // 在连接列表里
        val addedList = ArrayList<PrinterAddress>()
        // 筛选已经连接的
        savedAddresses.forEach { address ->
          val device = MainActivity.btAdapt?.getRemoteDevice(address.address)
          // Only devices the system already reports as connected are reconnected, with
          // isAutoConnect false.
          if (isConnectedDevice(device)) {
            addedList.add(address)
          }
        }
        addedList.forEach {
          connectPrinter(
            context, it.printerType, it.subPrintType, it.address,
            it.name, false
          )
        }
      }
    }
  }

  /**
   * 最后的保存，清空
   */
  fun saveAndClear(context: Context) {
    context.getSharedPreferences(
      "shared_files",
      Context.MODE_PRIVATE
    ).edit().putString(
      "addressList",
      if (addressList.size == 0) "" else Gson().toJson(addressList)
    ).apply()
    // Listeners are detached before the list is cleared, so later driver state changes no longer
    // edit the lists; addressList stays in memory.
    printerList.forEach { it.removePrinterStateListener() }
    printerList.clear()
  }

  fun disconnectPrinter(address: String) {
    val printer = printerList.firstOrNull { it.getPrinterAddress() == address }
    // List cleanup is left to the disconnect callback, if the driver invokes it; an unknown
    // address does nothing.
    printer?.disConnectPrinter()
  }

  fun removeDisconnectedPrinter(address: String) {
    var isNeedPost = false
    val printer = printerList.firstOrNull { it.getPrinterAddress() == address }
    if (null != printer) {
      // After detaching, the driver's callbacks no longer touch the lists, so the removal is done
      // here directly.
      printer.removePrinterStateListener()
      printerList.remove(printer)
      isNeedPost = true
    }
    val savedAddress = addressList.firstOrNull { it.address == address }
    if (null != savedAddress) {
      addressList.remove(savedAddress)
    }
    // The count is posted only when a live driver was found, even if a record alone was removed.
    if (isNeedPost) {
      MainActivity.eventSink?.success(
        mapOf(
          "eventType" to Constant.EVENT_CONNECTED_PRINTER_COUNT,
          "count" to getConnectedPrinterCount(),
        )
      )
    }
  }

  fun getConnectedBluePrinters(): Map<String, Any?> {
    var ticketPrinter: Map<String, Any>? = null
    var tagPrinter: Map<String, Any>? = null
    var barCodeScanner: Map<String, Any>? = null
    // Later records overwrite earlier ones of the same kind, so each slot holds the last match or
    // null. Both label types share tagPrinter, and types without a branch are left out.
    addressList.forEach {
      when (it.printerType) {
        Constant.XY_TICKET_PRINTER -> {
          ticketPrinter = mapOf(
            "address" to it.address,
            "name" to it.name,
            "printerType" to it.printerType
          )
        }
        Constant.GP_LABEL_PRINTER, Constant.HY_LABEL_PRINTER -> {
          tagPrinter = mapOf(
            "address" to it.address,
            "name" to it.name,
            "printerType" to it.printerType
          )
        }
        Constant.BARCODE_SCANNER -> {
          barCodeScanner = mapOf(
            "address" to it.address,
            "name" to it.name,
            "printerType" to it.printerType
          )
        }
      }
    }
    // This map reuses the count event type but carries device slots instead of a count.
    return mapOf(
      "eventType" to Constant.EVENT_CONNECTED_PRINTER_COUNT,
      "ticketPrinter" to ticketPrinter,
      "tagPrinter" to tagPrinter,
      "barCodeScanner" to barCodeScanner,
    )
  }

  fun printTag(data: Map<String, Any>, index: Int, address: String) {
    // With no driver for the address, or a driver that keeps the interface default, nothing is
    // printed.
    printerList.firstOrNull { it.getPrinterAddress() == address }?.printTag(data, index)
  }

  fun printTicket(data: Map<String, Any>, address: String) {
    printerList.firstOrNull { it.getPrinterAddress() == address }?.printTicket(data)
  }

  fun getDeviceInfo(
    connectedStatus: String,
    address: String,
    name: String,
    printType: Int,
  ): Map<String, Any> {
    // Status is one of the Constant connection strings, and eventType marks the map as connection
    // info rather than a count.
    return mapOf(
      "eventType" to Constant.EVENT_CONNECT_PRINTER,
      "status" to connectedStatus,
      "address" to address,
      "name" to name,
      "printerType" to printType,
    )
  }

  fun getConnectedPrinterCount(): Int {
    // This counts records, not live drivers.
    return addressList.size
  }
}
