// Stand-in for the Xprinter SDK (net.posprinter): the ESC/POS bytes of each command called here.
package net.posprinter.utils;

import java.io.ByteArrayOutputStream;

public class DataForSendToPrinterPos80 {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    public static byte[] initializePrinter() {
        return new byte[] {ESC, '@'};
    }

    public static byte[] selectCharacterSize(int n) {
        return new byte[] {GS, '!', (byte) n};
    }

    public static byte[] selectOrCancelBoldModel(int n) {
        return new byte[] {ESC, 'E', (byte) n};
    }

    public static byte[] setLineSpaceing(int n) {
        return new byte[] {ESC, '3', (byte) n};
    }

    public static byte[] printAndFeed(int n) {
        return new byte[] {ESC, 'J', (byte) n};
    }

    public static byte[] printAndFeedLine() {
        return new byte[] {'\n'};
    }

    public static byte[] setLeftSpace(int nL, int nH) {
        return new byte[] {GS, 'L', (byte) nL, (byte) nH};
    }

    public static byte[] selectAlignment(int n) {
        return new byte[] {ESC, 'a', (byte) n};
    }

    public static byte[] setHorizontalAndVerticalMoveUnit(int x, int y) {
        return new byte[] {GS, 'P', (byte) x, (byte) y};
    }

    public static byte[] selectHRICharacterPrintPosition(int n) {
        return new byte[] {GS, 'H', (byte) n};
    }

    public static byte[] setBarcodeWidth(int n) {
        return new byte[] {GS, 'w', (byte) n};
    }

    public static byte[] setBarcodeHeight(int n) {
        return new byte[] {GS, 'h', (byte) n};
    }

    public static byte[] printBarcode(int m, int n, String content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(GS);
        out.write('k');
        out.write(m);
        out.write(n);
        byte[] data = StringUtils.strTobytes(content);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    public static byte[] setCharRightSpace(int n) {
        return new byte[] {ESC, ' ', (byte) n};
    }

    public static byte[] selectCutPagerModerAndCutPager(int m) {
        return new byte[] {GS, 'V', (byte) m};
    }
}
