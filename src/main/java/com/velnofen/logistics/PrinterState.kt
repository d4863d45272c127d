/*
 * Enumerates the connection states a printer can take.
 */
package com.velnofen.logistics

enum class PrinterState {
    INIT,
    CONNECT_SUCCESS,
    CONNECT_FAILED,
    DISCONNECTED,
}
