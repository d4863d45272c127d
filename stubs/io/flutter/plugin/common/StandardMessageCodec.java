// Stand-in for Flutter's StandardMessageCodec: the in-process messenger encodes nothing, so this
// only marks which codec a platform view factory asks for.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
