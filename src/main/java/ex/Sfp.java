package ex;

import java.io.IOException;

/**
 * What a soft front panel offers its tabs: the connection, the slot it drives, and the status
 * line. The status and progress calls may come from any thread.
 */
public interface Sfp {
    /**
     * The connected client; an IOException when there is none.
     */
    Client getConnectedClient() throws IOException;

    int getSlot();

    int getChassis();

    String getVersion();

    String getTitle();

    /**
     * Shows activity until a matching progressFinish.
     */
    void progressStart();

    void progressFinish();

    void statusWarning(String message);
}
