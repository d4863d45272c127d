// Stand-in for the GPrinter SDK: a port to one printer.
package com.gprinter.io;

import java.io.IOException;
import java.util.Vector;

public abstract class PortManager {
    public abstract boolean openPort();

    public abstract boolean closePort();

    public abstract boolean writeDataImmediately(Vector<Byte> data) throws IOException;
}
