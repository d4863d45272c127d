// Stand-in for the GPrinter SDK's Bluetooth port, to the printer stand-in at the device's address.
// It reports as a real port would: onConnecting, then onSuccess or onFailure; onDisconnect when an
// open port is closed.
package com.gprinter.io;

import com.gprinter.bean.PrinterDevices;

import java.io.IOException;
import java.util.Vector;

import device.BluetoothPrinters;

public class BluetoothPort extends PortManager {
    private final PrinterDevices devices;
    private boolean open;

    public BluetoothPort(PrinterDevices devices) {
        this.devices = devices;
    }

    @Override
    public boolean openPort() {
        devices.getCallbackListener().onConnecting();
        open = BluetoothPrinters.answers(devices.getMacAddress());
        if (open) {
            devices.getCallbackListener().onSuccess(devices.getCommand());
        } else {
            devices.getCallbackListener().onFailure();
        }
        return open;
    }

    @Override
    public boolean closePort() {
        if (!open) {
            return false;
        }
        open = false;
        devices.getCallbackListener().onDisconnect();
        return true;
    }

    @Override
    public boolean writeDataImmediately(Vector<Byte> data) throws IOException {
        if (!open) {
            throw new IOException("the port is not open");
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        BluetoothPrinters.receive(devices.getMacAddress(), bytes);
        return true;
    }
}
