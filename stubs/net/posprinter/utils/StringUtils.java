// Stand-in for the Xprinter SDK (net.posprinter): text in GBK, as Chinese ESC/POS printers read it.
package net.posprinter.utils;

import java.nio.charset.Charset;

public class StringUtils {
    public static byte[] strTobytes(String text) {
        return text.getBytes(Charset.forName("GBK"));
    }
}
