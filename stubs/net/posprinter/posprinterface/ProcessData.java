// Stand-in for the Xprinter SDK (net.posprinter): builds the commands of one send.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
