// Stand-in for the GPrinter SDK, which no registry here serves: how a printer is reached.
package com.printer.printertools.util;

public enum ConnMethod {
    BLUETOOTH
}
