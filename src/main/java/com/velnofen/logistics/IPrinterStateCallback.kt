/*
 * Connection outcomes a driver reports back, handled in ChannelHelper.connectPrinter.
 */
package com.velnofen.logistics

interface IPrinterStateCallback {
    // 连接成功
    fun connectSuccess()
    // 连接失败
    fun connectFailed()
    // 断开连接
    fun disconnect()
}
