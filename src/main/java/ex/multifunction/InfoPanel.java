/*
 * Shows device information as an HTML page in a read-only text pane inside a scroll pane. start()
 * marks the panel started, shows progress and reads firmware and hardware versions on a
 * SwingWorker background thread. done() then runs on the event thread, ends the progress and
 * rebuilds the page if the panel is still started. stop() clears the stored values and redraws.
 * The version fields are written by the worker thread and read by updateTextPane on the event
 * thread.
 */
package ex.multifunction;

import ex.Client;
import ex.Sfp;
import ex.SfpPanel;
import ex.platform.PlatformCore;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.text.html.parser.ParserDelegator;

public class InfoPanel extends JPanel implements SfpPanel {
    public static final long serialVersionUID = -1L;

    /**
     * Host front panel: supplies the connected client, slot, chassis and version, and receives
     * progress calls and status warnings.
     */
    private Sfp sfpCalls = null;

    /**
     * Set by start() and cleared by stop(); done() checks it so a query that finishes after stop()
     * does not repaint old values.
     */
    private boolean isStarted = false;

    private URL logoUrl = null;

    /**
     * Filled by updateGlobals(); a null or empty value leaves its line out of the version list.
     */
    private String firmwareVersion = null;
    private String hardwareVersion = null;

    private String manufacturer = null;
    private String model = null;
    private String description = null;

    private JScrollPane scrollPane = null;

    private JTextPane textPane = null;

    /**
     * Builds the interface immediately, so a page is shown before start() is ever called.
     */
    public InfoPanel(Sfp sfpCalls) {
        super();

        this.sfpCalls = sfpCalls;

        ///////////////////////////////
        // Initialize User Interface //
        ///////////////////////////////

        initialize();
    }

    private void initialize() {
        setLayout(new BorderLayout());
        add(getScrollPane(), BorderLayout.CENTER);

        // updateTextPane() asks sfpCalls for its version, so sfpCalls must be non-null when the
        // panel is constructed.
        updateTextPane();
    }

    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(getTextPane());
        }
        return scrollPane;
    }

    private JTextPane getTextPane() {
        if (textPane == null) {
            // Load the HTML parser.
            new ParserDelegator();

            textPane = new JTextPane();
            textPane.setEditable(false);
            // With this content type, setText() renders the built markup instead of showing it as
            // plain text.
            textPane.setContentType("text/html");
        }
        return textPane;
    }

    @Override
    public void close() {
        // Nothing needs to be done when closing the GUI
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void locked(boolean value) {
        // Nothing needs to be done.
    }

    @Override
    public void start() {
        // Update Everything
        isStarted = true;
        // Paired with progressFinish() in done(), which runs whether the query succeeds or fails.
        sfpCalls.progressStart();

        new SwingWorker<Void, Void>() {
            @Override
            public Void doInBackground() throws IOException {

                // Runs off the event thread; an IOException thrown here is rethrown from get() as
                // an ExecutionException.
                updateGlobals();

                return null;
            }

            @Override
            public void done() {
                // Ended before get() is examined, so the progress indicator stops on every
                // outcome.
                sfpCalls.progressFinish();

                try {
                    get();
                    // The pane is redrawn only when the query succeeded and the panel was not
                    // stopped meanwhile. On failure the previous text stays and a warning is shown.
                    if (isStarted) updateTextPane();
                } catch (InterruptedException e) {
                    // Someone interrupted us -- ignore.
                } catch (ExecutionException e) {
                    // Something went wrong.
                    sfpCalls.statusWarning("Failed to query device information: "
                            + PlatformCore.getMessage(e));
                }
            }
        }.execute();
    }

    @Override
    public void stop() {
        // Cleared first so a worker still running skips its repaint in done().
        isStarted = false;

        firmwareVersion = null;
        hardwareVersion = null;

        manufacturer = null;
        model = null;
        description = null;

        updateTextPane();
    }

    @Override
    public void visible(boolean value) {
        // Ignore -- no need to do anything.
    }

    /**
     * Rebuilds the whole page from the current fields each time and replaces the pane's content;
     * null or empty fields simply drop their element.
     */
    private void updateTextPane() {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>\n<head>\n<title>Device Info</title>\n</head>\n<body>\n");

        // Include logo if it exists.
        if (logoUrl != null) {
            builder.append("<p><img src='" + logoUrl + "' alt='logo'></p>\n");
        }

        // Include device name if it exists.
        {
            // heading collects the names joined by <br>, and next holds what a later name is
            // appended to. Example: manufacturer "A" and model "B" give "A<br>B"; only model "B"
            // gives "B"; with neither, heading stays null and no <h2> is written.
            String heading = null;

            String next = "";

            if (manufacturer != null && !manufacturer.isEmpty()) {
                heading = next + manufacturer;
                next = heading + "<br>";
            }

            if (model != null && !model.isEmpty()) {
                heading = next + model;
                next = heading + "<br>";
            }

            if (heading != null) {
                builder.append("<h2>" + heading + "</h2>\n");
            }
        }

        if (description != null && !description.isEmpty()) {
            builder.append("<p>" + description + "</p>\n");
        }

        builder.append("<p><b><u>Version Information</u></b></p>\n"
                + "<ul>\n");

        builder.append("<li>Soft Front Panel Version: <tt>"
                + sfpCalls.getVersion() + "</tt>\n");

        if (firmwareVersion != null && !firmwareVersion.isEmpty())
            builder.append("<li>Firmware Version: <tt>" + firmwareVersion
                    + "</tt>\n");

        if (hardwareVersion != null && !hardwareVersion.isEmpty())
            builder.append("<li>Hardware Version: <tt>" + hardwareVersion
                    + "</tt>\n");

        builder.append("</ul>\n");

        builder.append("</body>\n</html>\n");

        getTextPane().setText(builder.toString());
    }

    /**
     * Called on the worker thread; client, slot and chassis are read afresh on each call.
     */
    private void updateGlobals() throws IOException {

        Client client = sfpCalls.getConnectedClient();
        int slot = sfpCalls.getSlot();
        int chassis = sfpCalls.getChassis();

        // Update Version Information
        firmwareVersion = PlatformCore.getFirmwareVersion(client, slot);

        // A failed firmware query throws out of this method before the hardware version is read,
        // leaving firmwareVersion unchanged. Only a Client.RetvalException from the module query
        // is absorbed, so in that case the firmware value still updates and the pane is still
        // redrawn.
        try {
            hardwareVersion = PlatformCore.getModuleVersion(client, slot,
                    chassis);
        } catch (Client.RetvalException e) {
            // Keep stale value.
        }
    }
}
