// Stand-in for the GPrinter SDK: the command language a printer speaks.
package com.gprinter.utils;

public enum Command {
    TSC
}
