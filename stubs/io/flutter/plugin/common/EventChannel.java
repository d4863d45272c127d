// Stand-in for Flutter's EventChannel over the in-process messenger. The Android end sets a
// StreamHandler; the Dart end calls receiveBroadcastStream with an EventSink of its own, which then
// gets each event, error and end of stream that the Android end's sink sends.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, Collections.singletonList(event), null);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, Arrays.asList(errorCode, errorMessage, errorDetails), null);
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, null, null);
                    }
                });
            } else {
                handler.onCancel(call.arguments);
            }
            reply.reply(Collections.singletonList(null));
        });
    }

    /** The Dart end: listens on this channel and hands what arrives to listener. */
    public void receiveBroadcastStream(Object arguments, EventSink listener) {
        messenger.setMessageHandler(name, (message, reply) -> {
            List<?> envelope = (List<?>) message;
            if (envelope == null) {
                listener.endOfStream();
            } else if (envelope.size() == 1) {
                listener.success(envelope.get(0));
            } else {
                listener.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
            }
        });
        messenger.send(name, new MethodCall("listen", arguments), null);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
