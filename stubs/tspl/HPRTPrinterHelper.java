// Stand-in for HPRT's TSPL SDK (tspl.HPRTPrinterHelper), which no registry here serves: one port
// at a time, to the printer stand-in at a Bluetooth address; each call sends its TSPL command,
// text in GBK, as a line ending in CR LF. Calls answer 0, or a negative number on failure.
package tspl;

import java.nio.charset.Charset;

import device.BluetoothPrinters;

public class HPRTPrinterHelper {
    private static String address;

    public static synchronized int PortOpen(String portSetting) {
        String[] setting = portSetting.split(",", 2);
        if (setting.length < 2 || !"Bluetooth".equalsIgnoreCase(setting[0]) || !BluetoothPrinters.answers(setting[1])) {
            return -1;
        }
        address = setting[1];
        return 0;
    }

    public static synchronized boolean PortClose() {
        boolean wasOpen = address != null;
        address = null;
        return wasOpen;
    }

    private static synchronized int send(String command) {
        if (address == null) {
            return -1;
        }
        BluetoothPrinters.receive(address, (command + "\r\n").getBytes(Charset.forName("GBK")));
        return 0;
    }

    public static int printAreaSize(String width, String height) {
        return send("SIZE " + width + " mm," + height + " mm");
    }

    public static int Gap(String gap, String offset) {
        return send("GAP " + gap + " mm," + offset + " mm");
    }

    public static int Offset(String offset) {
        return send("OFFSET " + offset + " mm");
    }

    public static int CLS() {
        return send("CLS");
    }

    public static int printText(String x, String y, String font, String rotation, String xMultiplication,
            String yMultiplication, String text) {
        return send("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMultiplication + ","
                + yMultiplication + ",\"" + text + "\"");
    }

    public static int printBarcode(String x, String y, String type, String height, String readable, String rotation,
            String narrow, String wide, String data) {
        return send("BARCODE " + x + "," + y + ",\"" + type + "\"," + height + "," + readable + "," + rotation + ","
                + narrow + "," + wide + ",\"" + data + "\"");
    }

    public static int Print(String sets, String copies) {
        return send("PRINT " + sets + "," + copies);
    }
}
