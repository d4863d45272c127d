/*
 * Shared constants for the platform channels and printer handling: channel names, integer event
 * types placed under "eventType" in event maps, method names, printer type codes and connection
 * status strings. Channel and method strings must match those used on the Dart side for calls and
 * events to reach their handlers.
 */
package com.velnofen.logistics

class Constant {
    companion object {
        /** Flutter通信标记 */
        const val CONNECT_CHANNEL = "com.velnofen.logistics/connect"
        const val METHOD_CHANNEL = "com.velnofen.logistics/method"
        const val EVENT_CHANNEL = "com.velnofen.logistics/event"

        /** EventChannel 发送类型标记 */
        const val EVENT_CONNECTED_PRINTER_COUNT = 1 // 已连接打印机数量
        const val EVENT_CONNECT_PRINTER = 2 // 返回的连接信息
        const val EVENT_FIND_PRINTER = 3 // 发现新设备
        const val EVENT_FINISH_DISCOVERING_PRINTER = 4 // 扫描结束
        const val EVENT_REOPEN_BLUETOOTH_SUCCESS = 5 // 蓝牙打开完毕
        const val EVENT_SEND_BAR_CODE = 6 // 扫描仪扫到条码

        /** MethodChannel 发送类型标记 */
        const val METHOD_CHECK_BLUETOOTH_SUPPORT = "checkBlueToothSupport" // 检查是否支持蓝牙
        const val METHOD_CHECK_BLUETOOTH_STATE = "checkBlueToothState" // 检查蓝牙连接状态
        const val METHOD_OPEN_BLUETOOTH = "openBlueTooth" // 申请开启蓝牙
        const val METHOD_PRINT_TICKET = "printTicket" // 打印小票
        const val METHOD_GET_CONNECTED_PRINTER_COUNT = "getConnectedPrinterCount" // 已连接的打印机数量
        const val METHOD_CONNECTED_BLUE_PRINTER = "connectedBleDevice"
        const val METHOD_PRINT_TAG = "printTag"
        const val METHOD_DISCONNECT_PRINTER = "disconnectDevice"
        const val METHOD_NATIVE_START_DISCOVER = "nativeStartDiscover"
        const val METHOD_NATIVE_CANCEL_DISCOVER = "nativeCancelDiscover"
        const val METHOD_CONNECT_PRINTER = "nativeConnectPrinter"
        const val METHOD_NATIVE_GET_CONNECTED_PRINTER = "nativeGetConnectedPrinter"
        const val METHOD_BLE_START_DISCOVER = "bleStartDiscover"
        const val METHOD_BLE_CANCEL_DISCOVER = "bleCancelDiscover"

        /** 蓝牙判断 */
        const val BLUE_TOOTH_CODE = 2020

        /** 打印机类型 */
        const val XY_TICKET_PRINTER = 1
        const val GP_LABEL_PRINTER = 2
        const val HY_LABEL_PRINTER = 3
        const val BARCODE_SCANNER = 4
        /**
         * The JJPrinter driver is chosen under type 1 by subPrintType; ChannelHelper's
         * connectPrinter sends this value to its default XyPrinter branch.
         */
        const val JJ_TICKET_PRINTER = 5

        /** 打印机连接状态 */
        const val PRINTER_CONNECTED_SUCCESS = "success"
        /**
         * These go in the "status" field of getDeviceInfo maps: success and fail answer a connect
         * attempt, and break reports a disconnect.
         */
        const val PRINTER_CONNECTED_FAILED: String = "fail"
        const val PRINTER_BREAK = "break"
    }
}
