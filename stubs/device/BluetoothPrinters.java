// Stand-in for the Bluetooth printers themselves (devices, not rebuilt), shared by the printer SDK
// stand-ins: a printer answers at every valid Bluetooth address and keeps the bytes it received,
// per address, so that a test or a run can read what was printed.
package device;

import android.bluetooth.BluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BluetoothPrinters {
    private static final Map<String, ByteArrayOutputStream> RECEIVED = new ConcurrentHashMap<>();

    private BluetoothPrinters() {
    }

    public static boolean answers(String address) {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    public static void receive(String address, byte[] data) {
        ByteArrayOutputStream printed = RECEIVED.computeIfAbsent(address, a -> new ByteArrayOutputStream());
        synchronized (printed) {
            printed.write(data, 0, data.length);
        }
    }

    public static byte[] received(String address) {
        ByteArrayOutputStream printed = RECEIVED.get(address);
        if (printed == null) {
            return new byte[0];
        }
        synchronized (printed) {
            return printed.toByteArray();
        }
    }
}
