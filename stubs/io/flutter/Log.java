// Stand-in for the Flutter embedding's io.flutter.Log (no registry here serves Flutter): hands on to android.util.Log.
package io.flutter;

public final class Log {
    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
