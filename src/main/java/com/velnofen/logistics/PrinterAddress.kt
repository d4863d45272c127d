package com.velnofen.logistics

/**
 * A connected printer as ChannelHelper saves it with Gson, to reconnect it on the next start.
 */
data class PrinterAddress(
    val printerType: Int,
    val subPrintType: String?,
    val address: String,
    val name: String,
)
