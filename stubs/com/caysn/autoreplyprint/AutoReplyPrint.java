// Stand-in for Caysn AutoReplyPrint, which no registry here serves. The static CP_Port_* calls open
// and close a port to the printer stand-in at a Bluetooth address and fire the open callbacks; each
// INSTANCE call sends its ESC/POS bytes to the printer behind the handle, text in the encoding that
// CP_Pos_SetMultiByteEncoding selected (1: GBK, else UTF-8).
package com.caysn.autoreplyprint;

import com.sun.jna.Pointer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import device.BluetoothPrinters;

/**
 * Keeps each open port in an in-process table keyed by its handle: CP_Port_OpenBtBle adds one,
 * CP_Port_Close removes it, and each INSTANCE call looks up its handle. That call returns false
 * when no port is open for the handle; otherwise it passes ESC/POS bytes to
 * BluetoothPrinters.receive. Unlike the Caysn library, which drives a printer through native code,
 * nothing here touches a Bluetooth device or reads anything back from a printer.
 */
public interface AutoReplyPrint {
    AutoReplyPrint INSTANCE = new EscPos();

    interface CP_OnPortOpenedEvent_Callback {
        void CP_OnPortOpenedEvent(Pointer handle, String name, Pointer privateData);
    }

    interface CP_OnPortOpenFailedEvent_Callback {
        void CP_OnPortOpenFailedEvent(Pointer handle, String name, Pointer privateData);
    }

    /**
     * Opening succeeds whenever the address is well formed and makes no connection attempt; a real
     * open fails for a printer that is out of reach. The opened or failed callbacks run on the
     * caller's thread before this returns.
     */
    static Pointer CP_Port_OpenBtBle(String address, int autoReplyMode) {
        if (!BluetoothPrinters.answers(address)) {
            Ports.FAILED.forEach((callback, data) -> callback.CP_OnPortOpenFailedEvent(null, address, data.pointer));
            return null;
        }
        Pointer handle = new Pointer(Ports.NEXT_HANDLE.incrementAndGet());
        Ports.OPEN.put(handle, new Ports(address));
        Ports.OPENED.forEach((callback, data) -> callback.CP_OnPortOpenedEvent(handle, address, data.pointer));
        return handle;
    }

    static boolean CP_Port_Close(Pointer handle) {
        return handle != null && Ports.OPEN.remove(handle) != null;
    }

    static void CP_Port_AddOnPortOpenedEvent(CP_OnPortOpenedEvent_Callback callback, Pointer privateData) {
        Ports.OPENED.put(callback, new UserData(privateData));
    }

    static void CP_Port_AddOnPortOpenFailedEvent(CP_OnPortOpenFailedEvent_Callback callback, Pointer privateData) {
        Ports.FAILED.put(callback, new UserData(privateData));
    }

    static void CP_Port_RemoveOnPortOpenedEvent(CP_OnPortOpenedEvent_Callback callback) {
        Ports.OPENED.remove(callback);
    }

    static void CP_Port_RemoveOnPortOpenFailedEvent(CP_OnPortOpenFailedEvent_Callback callback) {
        Ports.FAILED.remove(callback);
    }

    boolean CP_Page_SelectPageMode(Pointer handle);

    boolean CP_Pos_ResetPrinter(Pointer handle);

    boolean CP_Pos_SetMultiByteMode(Pointer handle);

    boolean CP_Pos_SetMultiByteEncoding(Pointer handle, int encoding);

    boolean CP_Pos_SetTextBold(Pointer handle, int bold);

    boolean CP_Pos_SetTextScale(Pointer handle, int widthScale, int heightScale);

    boolean CP_Pos_SetAlignment(Pointer handle, int alignment);

    boolean CP_Pos_PrintText(Pointer handle, String text);

    boolean CP_Pos_SetBarcodeUnitWidth(Pointer handle, int unitWidth);

    boolean CP_Pos_SetBarcodeHeight(Pointer handle, int height);

    boolean CP_Pos_SetBarcodeReadableTextFontType(Pointer handle, int fontType);

    boolean CP_Pos_SetBarcodeReadableTextPosition(Pointer handle, int position);

    boolean CP_Pos_PrintBarcode(Pointer handle, int barcodeType, String content);

    boolean CP_Pos_PrintHorizontalLineSpecifyThickness(Pointer handle, int startPosition, int endPosition,
            int thickness);

    boolean CP_Pos_FeedLine(Pointer handle, int lines);

    boolean CP_Pos_FullCutPaper(Pointer handle);

    /** A callback's user data; the callbacks are kept in maps, which hold no null values. */
    final class UserData {
        final Pointer pointer;

        UserData(Pointer pointer) {
            this.pointer = pointer;
        }
    }

    /** An open port, by its handle. */
    final class Ports {
        static final AtomicLong NEXT_HANDLE = new AtomicLong();
        static final Map<Pointer, Ports> OPEN = new ConcurrentHashMap<>();
        static final Map<CP_OnPortOpenedEvent_Callback, UserData> OPENED = new ConcurrentHashMap<>();
        static final Map<CP_OnPortOpenFailedEvent_Callback, UserData> FAILED = new ConcurrentHashMap<>();

        final String address;
        Charset charset = Charset.forName("UTF-8");

        Ports(String address) {
            this.address = address;
        }
    }

    final class EscPos implements AutoReplyPrint {
        private static final int ESC = 0x1B;
        private static final int GS = 0x1D;

        private static boolean send(Pointer handle, int... bytes) {
            byte[] data = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                data[i] = (byte) bytes[i];
            }
            return send(handle, data);
        }

        private static Ports port(Pointer handle) {
            return handle == null ? null : Ports.OPEN.get(handle);
        }

        private static boolean send(Pointer handle, byte[] data) {
            Ports port = port(handle);
            if (port == null) {
                return false;
            }
            BluetoothPrinters.receive(port.address, data);
            return true;
        }

        private static byte[] text(Pointer handle, String text) {
            Ports port = port(handle);
            return text.getBytes(port == null ? Charset.forName("UTF-8") : port.charset);
        }

        @Override
        public boolean CP_Page_SelectPageMode(Pointer handle) {
            return send(handle, ESC, 'L');
        }

        @Override
        public boolean CP_Pos_ResetPrinter(Pointer handle) {
            return send(handle, ESC, '@');
        }

        @Override
        public boolean CP_Pos_SetMultiByteMode(Pointer handle) {
            return send(handle, 0x1C, '&');
        }

        @Override
        public boolean CP_Pos_SetMultiByteEncoding(Pointer handle, int encoding) {
            Ports port = port(handle);
            if (port == null) {
                return false;
            }
            port.charset = Charset.forName(encoding == 1 ? "GBK" : "UTF-8");
            return true;
        }

        @Override
        public boolean CP_Pos_SetTextBold(Pointer handle, int bold) {
            return send(handle, ESC, 'E', bold);
        }

        @Override
        public boolean CP_Pos_SetTextScale(Pointer handle, int widthScale, int heightScale) {
            return send(handle, GS, '!', (widthScale << 4) | heightScale);
        }

        @Override
        public boolean CP_Pos_SetAlignment(Pointer handle, int alignment) {
            return send(handle, ESC, 'a', alignment);
        }

        @Override
        public boolean CP_Pos_PrintText(Pointer handle, String text) {
            return send(handle, text(handle, text));
        }

        @Override
        public boolean CP_Pos_SetBarcodeUnitWidth(Pointer handle, int unitWidth) {
            return send(handle, GS, 'w', unitWidth);
        }

        @Override
        public boolean CP_Pos_SetBarcodeHeight(Pointer handle, int height) {
            return send(handle, GS, 'h', height);
        }

        @Override
        public boolean CP_Pos_SetBarcodeReadableTextFontType(Pointer handle, int fontType) {
            return send(handle, GS, 'f', fontType);
        }

        @Override
        public boolean CP_Pos_SetBarcodeReadableTextPosition(Pointer handle, int position) {
            return send(handle, GS, 'H', position);
        }

        @Override
        public boolean CP_Pos_PrintBarcode(Pointer handle, int barcodeType, String content) {
            byte[] data = text(handle, content);
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(GS);
            command.write('k');
            command.write(barcodeType);
            command.write(data.length);
            command.write(data, 0, data.length);
            return send(handle, command.toByteArray());
        }

        /** A raster image (GS v 0) endPosition dots wide and thickness dots high, black from startPosition. */
        @Override
        public boolean CP_Pos_PrintHorizontalLineSpecifyThickness(Pointer handle, int startPosition, int endPosition,
                int thickness) {
            int widthBytes = (endPosition + 7) / 8;
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(GS);
            command.write('v');
            command.write('0');
            command.write(0);
            command.write(widthBytes & 0xFF);
            command.write(widthBytes >> 8);
            command.write(thickness & 0xFF);
            command.write(thickness >> 8);
            for (int row = 0; row < thickness; row++) {
                for (int column = 0; column < widthBytes; column++) {
                    int bits = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int dot = column * 8 + bit;
                        if (dot >= startPosition && dot < endPosition) {
                            bits |= 0x80 >> bit;
                        }
                    }
                    command.write(bits);
                }
            }
            return send(handle, command.toByteArray());
        }

        @Override
        public boolean CP_Pos_FeedLine(Pointer handle, int lines) {
            return send(handle, ESC, 'd', lines);
        }

        @Override
        public boolean CP_Pos_FullCutPaper(Pointer handle) {
            return send(handle, GS, 'V', 0);
        }
    }
}
