package com.velnofen.logistics

import io.flutter.plugin.common.EventChannel

/**
 * Takes the sink that ChannelHelper.registerChannel gets when the Dart side listens.
 */
interface OnEventSinkListener {
    fun getEventSink(eventSink: EventChannel.EventSink?)
}
