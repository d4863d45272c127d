// Stand-in for the Xprinter SDK (net.posprinter): what PosprinterService's binder offers.
package net.posprinter.posprinterface;

public interface IMyBinder {
    void ConnectBtPort(String bluetoothAddress, TaskCallback callback);

    void DisconnectCurrentPort(TaskCallback callback);

    void WriteSendData(TaskCallback callback, ProcessData processData);
}
