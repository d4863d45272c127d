// Stand-in for the GPrinter SDK: what a port reports about its connection.
package com.gprinter.utils;

public interface CallbackListener {
    void onConnecting();

    void onCheckCommand();

    void onSuccess(Command command);

    void onFailure();

    void onDisconnect();
}
