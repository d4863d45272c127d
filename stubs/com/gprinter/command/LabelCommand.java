// Stand-in for the GPrinter SDK's LabelCommand, which no registry here serves: builds TSC
// commands as text lines ending in CR LF, text in GBK, and gives them as bytes.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Builds TSC command lines into one growing byte vector, and its enums hold only a few of the
 * SDK's constants: ROTATION has only ROTATION_0 and FONTMUL only MUL_1 and MUL_2. The GPrinter SDK
 * also offers the 90, 180 and 270 degree rotations and larger multipliers, so code that needs
 * those will not compile against this stub.
 */
public class LabelCommand {
    private final Vector<Byte> command = new Vector<>();

    public enum DIRECTION { FORWARD }

    public enum MIRROR { NORMAL }

    public enum DENSITY {
        DNESITY15(15);

        private final int value;

        DENSITY(int value) {
            this.value = value;
        }
    }

    public enum RESPONSE_MODE { ON }

    public enum FONTTYPE {
        SIMPLIFIED__32_CHINESE("TSS32.BF2");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }
    }

    public enum FONTMUL {
        MUL_1(1), MUL_2(2);

        private final int value;

        FONTMUL(int value) {
            this.value = value;
        }
    }

    public enum BARCODETYPE {
        CODE128("128");

        private final String value;

        BARCODETYPE(String value) {
            this.value = value;
        }
    }

    public enum READABEL { DISABLE }

    public enum FOOT {
        F5(1);

        private final int value;

        FOOT(int value) {
            this.value = value;
        }
    }

    private void add(String text) {
        for (byte b : text.getBytes(Charset.forName("GBK"))) {
            command.add(b);
        }
    }

    private void addLine(String line) {
        add(line + "\r\n");
    }

    public void addCls() {
        addLine("CLS");
    }

    public void addSize(int width, int height) {
        addLine("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        addLine("GAP " + gap + " mm,0 mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        addLine("DIRECTION " + direction.ordinal() + "," + mirror.ordinal());
    }

    public void addReference(int x, int y) {
        addLine("REFERENCE " + x + "," + y);
    }

    public void addDensity(DENSITY density) {
        addLine("DENSITY " + density.value);
    }

    public void addTear(RESPONSE_MODE mode) {
        addLine("SET TEAR " + mode.name());
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScale, FONTMUL yScale, String text) {
        addLine("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + "," + xScale.value + ","
                + yScale.value + ",\"" + text + "\"");
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation,
            String content) {
        addLine("BARCODE " + x + "," + y + ",\"" + type.value + "\"," + height + "," + readable.ordinal() + ","
                + rotation.value + ",2,2,\"" + content + "\"");
    }

    /** A BITMAP command of the image scaled to width dots; a dark pixel is a 0 bit, which prints. */
    public void drawJPGImage(int x, int y, int width, Bitmap image) {
        int height = Math.max(1, image.getHeight() * width / Math.max(1, image.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
        int widthBytes = (width + 7) / 8;
        add("BITMAP " + x + "," + y + "," + widthBytes + "," + height + ",0,");
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < widthBytes; column++) {
                int bits = 0xFF;
                for (int bit = 0; bit < 8 && column * 8 + bit < width; bit++) {
                    int pixel = scaled.getPixel(column * 8 + bit, row);
                    boolean dark = Color.alpha(pixel) > 127
                            && (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3 < 128;
                    if (dark) {
                        bits &= ~(0x80 >> bit);
                    }
                }
                command.add((byte) bits);
            }
        }
        addLine("");
    }

    public void addPrint(int sets, int copies) {
        addLine("PRINT " + sets + "," + copies);
    }

    public void addSound(int level, int interval) {
        addLine("SOUND " + level + "," + interval);
    }

    public void addCashdrwer(FOOT foot, int onTime, int offTime) {
        addLine("CASHDRAWER " + foot.value + "," + onTime + "," + offTime);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
