// Stand-in for the Xprinter SDK's PosprinterService (net.posprinter), which no registry here
// serves: its binder holds one port at a time, to the printer stand-in at the given address.
package net.posprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;

import device.BluetoothPrinters;
import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

public class PosprinterService extends Service {
    private final PortBinder binder = new PortBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static final class PortBinder extends Binder implements IMyBinder {
        private String currentAddress;

        /**
         * This stub calls the callback at once on the caller's thread; the SDK's binder connects
         * in a background task and calls back from there.
         */
        @Override
        public void ConnectBtPort(String bluetoothAddress, TaskCallback callback) {
            if (BluetoothPrinters.answers(bluetoothAddress)) {
                currentAddress = bluetoothAddress;
                callback.OnSucceed();
            } else {
                callback.OnFailed();
            }
        }

        @Override
        public void DisconnectCurrentPort(TaskCallback callback) {
            if (currentAddress == null) {
                callback.OnFailed();
            } else {
                currentAddress = null;
                callback.OnSucceed();
            }
        }

        @Override
        public void WriteSendData(TaskCallback callback, ProcessData processData) {
            if (currentAddress == null) {
                callback.OnFailed();
                return;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (byte[] command : processData.processDataBeforeSend()) {
                data.write(command, 0, command.length);
            }
            BluetoothPrinters.receive(currentAddress, data.toByteArray());
            callback.OnSucceed();
        }
    }
}
