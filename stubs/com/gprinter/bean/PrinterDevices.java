// Stand-in for the GPrinter SDK: the printer that a port is opened to, made by PrinterDevices.Build.
package com.gprinter.bean;

import android.content.Context;

import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.printer.printertools.util.ConnMethod;

public class PrinterDevices {
    private String macAddress;
    private Command command;
    private CallbackListener callbackListener;

    public String getMacAddress() {
        return macAddress;
    }

    public Command getCommand() {
        return command;
    }

    public CallbackListener getCallbackListener() {
        return callbackListener;
    }

    public static class Build {
        private final PrinterDevices devices = new PrinterDevices();

        /**
         * This stub drops the context here and the connection method below; the SDK's builder
         * stores both on the PrinterDevices it builds.
         */
        public Build setContext(Context context) {
            return this;
        }

        public Build setConnMethod(ConnMethod connMethod) {
            return this;
        }

        public Build setMacAddress(String macAddress) {
            devices.macAddress = macAddress;
            return this;
        }

        public Build setCommand(Command command) {
            devices.command = command;
            return this;
        }

        public Build setCallbackListener(CallbackListener callbackListener) {
            devices.callbackListener = callbackListener;
            return this;
        }

        public PrinterDevices build() {
            return devices;
        }
    }
}
