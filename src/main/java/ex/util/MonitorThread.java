package ex.util;

import ex.Client;
import ex.Sfp;
import ex.platform.PlatformCore;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Polls the card for a panel until stopMonitor(): getUpdate reads on this thread, runUpdate shows
 * the result on the event thread, and finishWait paces the loop.
 */
public class MonitorThread extends Thread {

    /**
     * The steps of one monitor, called with the client and slot taken at construction.
     */
    public interface MonitorCalls {
        void start(Client client, int slot) throws IOException;

        void startWait(Client client, int slot) throws IOException;

        void getUpdate(Client client, int slot) throws IOException;

        void runUpdate();

        void finishWait(Client client, int slot) throws IOException, InterruptedException;
    }

    private final Sfp sfp;
    private final MonitorCalls calls;
    private final Client client;
    private final int slot;
    private volatile boolean running = true;

    /**
     * Throws when sfp is not connected.
     */
    public MonitorThread(Sfp sfp, MonitorCalls calls) throws IOException {
        super("Monitor");
        this.sfp = sfp;
        this.calls = calls;
        this.client = sfp.getConnectedClient();
        this.slot = sfp.getSlot();
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            calls.start(client, slot);
            while (running) {
                calls.startWait(client, slot);
                try {
                    calls.getUpdate(client, slot);
                    // Waits for the event thread, so the next getUpdate does not change the lists
                    // runUpdate is reading.
                    if (running) SwingUtilities.invokeAndWait(calls::runUpdate);
                } catch (IOException | InvocationTargetException e) {
                    if (running) sfp.statusWarning("Monitor update failed: "
                            + PlatformCore.getMessage(e instanceof InvocationTargetException ? e.getCause() : e));
                }
                calls.finishWait(client, slot);
            }
        } catch (InterruptedException e) {
            // stopMonitor() ended the wait.
        } catch (IOException e) {
            sfp.statusWarning("Monitor stopped: " + PlatformCore.getMessage(e));
        }
    }

    /**
     * Ends the loop without waiting for it.
     */
    public void stopMonitor() {
        running = false;
        interrupt();
    }
}
