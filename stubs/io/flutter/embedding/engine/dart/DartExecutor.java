// Stand-in for the Flutter engine's DartExecutor: two in-process ends of one messenger, with no
// codec. getBinaryMessenger() is the Android end; getDartMessenger() is the end that the Dart side
// (an example or a test playing it) uses. What one end sends reaches the handler that the other
// end set for that channel.
package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final End android = new End();
    private final End dart = new End();

    public DartExecutor() {
        android.peer = dart;
        dart.peer = android;
    }

    public BinaryMessenger getBinaryMessenger() {
        return android;
    }

    public BinaryMessenger getDartMessenger() {
        return dart;
    }

    private static final class End implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
        private End peer;

        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            BinaryMessageHandler handler = peer.handlers.get(channel);
            BinaryReply reply = callback != null ? callback : r -> { };
            if (handler == null) {
                reply.reply(null);
            } else {
                handler.onMessage(message, reply);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
