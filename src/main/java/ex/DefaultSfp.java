/*
 * Builds the panel's tab pane and status line, opens and checks the instrument connection, and
 * drives each SfpPanel tab's start, visibility, stop and close. connect does its blocking network
 * work on the calling thread and hands every Swing step to the event thread, through runNow, which
 * waits, or runLater, which does not. The client field is set only after query succeeds, so
 * getConnectedClient hands out no connection whose card failed the check. The tab pane, status
 * label and progress bar are each built once, on first use.
 */
package ex;

import ex.platform.PlatformCore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Base of a soft front panel: the tabs of getTabs() above a status line, the connection to the
 * instrument, and the standalone start.
 */
public abstract class DefaultSfp extends JPanel implements Sfp {
    private static final long serialVersionUID = -1L;

    private static final String USAGE = "Usage: java -jar multifunction-sfp.jar ADDRESS[:PORT] [SLOT] [CHASSIS]";

    /**
     * Volatile so that a client set by connect is seen by the other threads that call
     * getConnectedClient; null until a connect passes query.
     */
    private volatile Client client = null;
    /**
     * Set by connect before it connects, so these keep the requested values even when the
     * connection fails.
     */
    private int slot = 1;
    private int chassis = 0;

    /**
     * progressStart calls not yet finished; only touched on the event thread.
     */
    private int progressCount = 0;

    private JTabbedPane tabbedPane = null;
    /**
     * The tab last told it is visible, kept so the change listener hides only the tab being left.
     */
    private Component shownTab = null;
    private JLabel statusLabel = null;
    private JProgressBar progressBar = null;

    /**
     * The tabs in display order; each call returns the same components.
     */
    protected abstract Component[] getTabs();

    /**
     * Must be one of getTabs(), since JTabbedPane.setSelectedComponent throws
     * IllegalArgumentException for a component it does not hold.
     */
    protected abstract Component getDefaultTab();

    @Override
    public abstract String getTitle();

    @Override
    public abstract String getVersion();

    /**
     * What the card in slot is; an IOException when the slot holds no card this panel drives.
     */
    protected abstract Slot.Type query(Client client, int slot, int chassis) throws IOException;

    /**
     * Runs sfp in a window of its own. args are ADDRESS[:PORT] [SLOT] [CHASSIS].
     */
    public static void initStandalone(final DefaultSfp sfp, String[] args) {
        // Without an address the JVM exits with status 2 before any window is made.
        if (args.length < 1) {
            System.err.println(USAGE);
            System.exit(2);
        }
        // A slot or chassis that is not a number throws NumberFormatException here; for example
        // "inst:9003 3" gives slot 3 and chassis 0.
        int slot = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        int chassis = args.length > 2 ? Integer.parseInt(args[2]) : 0;

        // runNow waits, so the window is up before connect starts its blocking calls on this
        // thread.
        runNow(() -> {
            JFrame frame = new JFrame(sfp.getTitle());
            // Closing is left to windowClosing below, which ends only through System.exit.
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Each SfpPanel tab is stopped, then closed, before the connection is closed
                    // and the JVM exits with status 0.
                    for (Component tab : sfp.getTabs()) {
                        if (tab instanceof SfpPanel) {
                            ((SfpPanel) tab).stop();
                            ((SfpPanel) tab).close();
                        }
                    }
                    if (sfp.client != null) sfp.client.close();
                    System.exit(0);
                }
            });
            sfp.initialize();
            frame.setContentPane(sfp);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });

        // Runs on the starting thread, not the event thread.
        sfp.connect(args[0], slot, chassis);
    }

    /**
     * Connects to address (HOST or HOST:PORT), checks the card in slot with query, and starts
     * every tab. A failure leaves a warning on the status line and no tab started.
     */
    public void connect(String address, int slot, int chassis) {
        this.slot = slot;
        this.chassis = chassis;
        // initialize returns at once when the tab pane exists, so a window built by initStandalone
        // gets no second layout.
        runNow(this::initialize);

        Client newClient;
        try {
            // The port follows the last colon: "inst:9003" gives host "inst" and port 9003, and
            // "inst" gives port 9002.
            int colon = address.lastIndexOf(':');
            String host = colon < 0 ? address : address.substring(0, colon);
            int port = colon < 0 ? Client.DEFAULT_PORT : Integer.parseInt(address.substring(colon + 1));
            newClient = new Client(host, port);
        } catch (IOException | NumberFormatException e) {
            statusWarning("Failed to connect to " + address + ": " + PlatformCore.getMessage(e));
            return;
        }

        try {
            // Only the exception matters; the returned type is not used.
            query(newClient, slot, chassis);
        } catch (IOException e) {
            // The socket is closed here, since nothing else holds newClient.
            newClient.close();
            statusWarning("No card for this panel in slot " + slot + ": " + PlatformCore.getMessage(e));
            return;
        }
        client = newClient;

        // Every tab is started before any is told whether it is visible, and only the selected tab
        // gets visible(true).
        runNow(() -> {
            for (Component tab : getTabs()) {
                if (tab instanceof SfpPanel) ((SfpPanel) tab).start();
            }
            shownTab = getTabbedPane().getSelectedComponent();
            for (Component tab : getTabs()) {
                if (tab instanceof SfpPanel) ((SfpPanel) tab).visible(tab == shownTab);
            }
        });
    }

    private void initialize() {
        if (tabbedPane != null) return;
        setLayout(new BorderLayout());
        add(getTabbedPane(), BorderLayout.CENTER);
        JPanel statusLine = new JPanel(new BorderLayout());
        statusLine.add(getStatusLabel(), BorderLayout.CENTER);
        statusLine.add(getProgressBar(), BorderLayout.EAST);
        add(statusLine, BorderLayout.SOUTH);
    }

    /**
     * The listener is added after the default tab is selected, so that first selection sends it no
     * event.
     */
    private JTabbedPane getTabbedPane() {
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();
            for (Component tab : getTabs()) {
                tabbedPane.addTab(tab.getName(), tab);
            }
            tabbedPane.setSelectedComponent(getDefaultTab());
            shownTab = tabbedPane.getSelectedComponent();

            // The tab left is told it is hidden before the tab shown is told it is visible.
            tabbedPane.addChangeListener(e -> {
                Component shown = tabbedPane.getSelectedComponent();
                // Change events that leave the same tab selected do nothing.
                if (shown == shownTab) return;
                if (shownTab instanceof SfpPanel) ((SfpPanel) shownTab).visible(false);
                shownTab = shown;
                if (shown instanceof SfpPanel) ((SfpPanel) shown).visible(true);
            });
        }
        return tabbedPane;
    }

    private JLabel getStatusLabel() {
        if (statusLabel == null) {
            // A space keeps the label's height, so the status line does not collapse when no
            // warning is shown.
            statusLabel = new JLabel(" ");
        }
        return statusLabel;
    }

    private JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar();
        }
        return progressBar;
    }

    @Override
    public Client getConnectedClient() throws IOException {
        // One read of the volatile field, so the null check and the return see the same client.
        Client connected = client;
        if (connected == null) throw new IOException("Not connected");
        return connected;
    }

    @Override
    public int getSlot() {
        return slot;
    }

    @Override
    public int getChassis() {
        return chassis;
    }

    @Override
    public void progressStart() {
        runLater(() -> {
            // Two starts and one finish leave the count at 1 and the bar still moving.
            progressCount++;
            getProgressBar().setIndeterminate(true);
        });
    }

    /**
     * Some panels finish more often than they start, so the count stops at 0.
     */
    @Override
    public void progressFinish() {
        runLater(() -> {
            if (progressCount > 0) progressCount--;
            // The bar moves only while some start has no finish.
            getProgressBar().setIndeterminate(progressCount > 0);
        });
    }

    @Override
    public void statusWarning(final String message) {
        // Each warning replaces the last and stays until the next.
        runLater(() -> getStatusLabel().setText(message));
    }

    private static void runLater(Runnable runnable) {
        // On the event thread the work runs at once; from any other thread it is queued and the
        // caller goes on.
        if (SwingUtilities.isEventDispatchThread()) runnable.run();
        else SwingUtilities.invokeLater(runnable);
    }

    private static void runNow(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            // Blocks until the event thread has run runnable.
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            // An interrupt restores the flag and returns without waiting, though runnable stays
            // queued and may still run.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // An exception thrown by runnable reaches the caller unchecked, carrying the original
            // cause.
            throw new RuntimeException(e.getCause());
        }
    }
}
