/*
 * Common driver contract that ChannelHelper uses for each printer and the scanner: connect,
 * disconnect, address lookup and a state callback; the print methods default to doing nothing.
 */
package com.velnofen.logistics

interface ICommonPrinter {
  // 获取打印机状态
  fun getPrinterState(): PrinterState

  // 连接打印机
  fun connectPrinter(address: String, isAutoConnect: Boolean)

  // 断开打印机
  fun disConnectPrinter()

  // 获取打印机类型
  fun getPrinterType(): Int

  // 获取打印机地址
  fun getPrinterAddress(): String

  // 设置状态的回调
  fun setPrinterState(listener: IPrinterStateCallback)

  // 删除状态的回调
  fun removePrinterStateListener()

  // 打印标签
  fun printTag(data: Map<String, Any>, index: Int) {

  }

  // 打印小票
  fun printTicket(data: Map<String, Any>) {

  }
}
