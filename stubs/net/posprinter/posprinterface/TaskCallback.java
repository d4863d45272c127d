// Stand-in for the Xprinter SDK (net.posprinter), which no registry here serves: a task's outcome.
package net.posprinter.posprinterface;

public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
