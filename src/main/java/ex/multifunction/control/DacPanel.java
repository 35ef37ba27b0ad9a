/*
 * Builds a scroll pane with one sub-panel per DAC channel. Each control writes its change to the
 * device through MultifunctionCore, using the client and slot read at the moment of the change.
 * start() marks the panel started, loads every counter channel list from the device and starts a
 * MonitorThread if the panel is visible. visible() stops the monitor when the panel is hidden and
 * restarts it when shown while started; stop() ends it. While running, the monitor fetches DAC
 * state into the shared MultifunctionCore.Dac lists, sleeps a second, and runUpdate copies those
 * lists into the controls.
 */
package ex.multifunction.control;

import ex.Client;
import ex.Sfp;
import ex.SfpPanel;
import ex.multifunction.MultifunctionCore;
import ex.platform.PlatformCore;
import ex.spec.MultifunctionConstants;
import ex.swing.TitledBorder;
import ex.swing.UpdatableCheckBox;
import ex.swing.UpdatableComboBox;
import ex.swing.UpdatableNumberField;
import ex.util.MonitorThread;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DacPanel extends JScrollPane implements SfpPanel {

    /**
     * Package-visible so the inner sub-panels can reach it; getScale() reads it through parent,
     * and the other controls read it directly.
     */
    Sfp sfpCalls = null;
    private static final long serialVersionUID = -1L;
    private JPanel dpanel = null;

    /**
     * Position i holds the sub-panel for DAC number i + 1; runUpdate uses the position to index
     * the shared Dac lists.
     */
    ArrayList<DacSubPanel> dacPanels = new ArrayList<DacSubPanel>();

    private MonitorThread monitorThread = null;

    /**
     * visible(true) restarts the monitor only while this is true.
     */
    private Boolean isStarted = false;

    /**
     * Milliseconds slept in finishWait between polls, so the controls refresh about once a second
     * plus the time the device query takes.
     */
    private int MONITOR_HOLDOFF_MSEC = 1000;


    public DacPanel(Sfp sfpCalls) {
        super();

        this.sfpCalls = sfpCalls;

        dpanel = new JPanel();
        dpanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;

        c.gridx = 0;
        c.gridy = 0;


        // The first channel sits alone on row 0; at i == 1 the row advances and the column resets,
        // so the remaining channels share row 1. Example with three channels: DAC 1 at column 0
        // row 0, DAC 2 at column 0 row 1, DAC 3 at column 1 row 1.
        for (int i = 0; i < MultifunctionConstants.MAX_DAC_CHANNELS; ++i) {


            if (i == 1) {
                c.gridy++;
                c.gridx = 0;
            }

            // Passes this enclosing panel as parent, so parent.sfpCalls is the same object the
            // other controls use.
            DacSubPanel subPanel = new DacSubPanel(this, i + 1);

            // Add panel to list.
            dpanel.add(subPanel, c);
            dacPanels.add(subPanel);

            c.gridx++;
        }

        getViewport().add(dpanel);
    }

    /**
     * Panel for each DAC subpanel.
     */
    public class DacSubPanel extends JPanel {

        /**
         * Read only by getScale().
         */
        DacPanel parent = null;

        private UpdatableNumberField<Double> scale = null;
        private Integer index = null;
        private UpdatableNumberField<Double> offset = null;
        private UpdatableComboBox<String> counterCh = null;
        private UpdatableNumberField<Double> outputBox = null;
        private UpdatableCheckBox enableBox = null;
        private UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDacOutputModeEnum> outputModeBox = null;
        private UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDacDriveModeEnum> driveModeBox = null;
        private UpdatableNumberField<Double> refreshInterval;

        private static final long serialVersionUID = -1L;

        /**
         * dac_num becomes index, the DAC number shown in the border title and passed to every
         * device call from this sub-panel.
         */
        public DacSubPanel(final DacPanel dacPanel, int dac_num) {
            super();

            // Store the parent panel
            parent = dacPanel;

            index = dac_num;

            setBorder(new TitledBorder("DAC " + Integer.toString(index)));

            this.setName("GradientPanel");

            this.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1.0;
            c.weighty = 0.0;

            c.gridx = 0;
            c.gridy = 0;

            // Grid rows: row 0 holds Enabled; row 1 counter channel and output mode; row 2 drive
            // mode and output; row 3 refresh interval. Each label sits in the column before its
            // control.
            c.insets = new Insets(4, 4, 4, 4);

            //
            // Add Enabled
            //
            this.add(new JLabel("Enabled"), c);
            c.gridx++;
            this.add(getEnabledBox(), c);

            c.gridy++;
            c.gridx = 0;
            this.add(new JLabel("Counter Channel"), c);

            c.gridx++;
            this.add(getCounterChannelBox(), c);


            c.gridx++;
            this.add(new JLabel("Output Mode"), c);

            c.gridx++;

            this.add(getOutputModeBox(), c);


            c.gridy++;
            c.gridx = 0;
            this.add(new JLabel("DriveMode"), c);
            c.gridx++;
            this.add(getDriveModeBox(), c);
            c.gridx++;

            this.add(new JLabel("Output"), c);

            c.gridx++;
            this.add(getOutput(), c);

            c.gridy++;
            c.gridx = 0;
            this.add(new JLabel("Refresh Interval"), c);

            c.gridx++;
            this.add(getRefreshInterval(), c);
        }

        /**
         * Created once, listing every drive mode value; a change sends the chosen mode for this
         * DAC.
         */
        private UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDacDriveModeEnum> getDriveModeBox() {

            if (driveModeBox == null) {
                driveModeBox = new UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDacDriveModeEnum>(
                        sfpCalls,
                        MultifunctionConstants.VTEXMultifunctionDacDriveModeEnum.values(),
                        "DriveMode",
                        new UpdatableComboBox.Setter<MultifunctionConstants.VTEXMultifunctionDacDriveModeEnum>() {

                            @Override
                            public void set(MultifunctionConstants.VTEXMultifunctionDacDriveModeEnum val) throws Exception {
                                MultifunctionCore.setDacDriveMode(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index, val);
                            }
                        });
            }
            return driveModeBox;
        }

        private UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDacOutputModeEnum> getOutputModeBox() {

            if (outputModeBox == null) {
                outputModeBox = new UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDacOutputModeEnum>(
                        sfpCalls,
                        MultifunctionConstants.VTEXMultifunctionDacOutputModeEnum.values(),
                        "OutputMode",
                        new UpdatableComboBox.Setter<MultifunctionConstants.VTEXMultifunctionDacOutputModeEnum>() {

                            @Override
                            public void set(MultifunctionConstants.VTEXMultifunctionDacOutputModeEnum val) throws Exception {
                                MultifunctionCore.setDacOutputMode(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index, val);
                            }
                        });


            }
            return outputModeBox;
        }

        private UpdatableNumberField<Double> getRefreshInterval() {

            if (refreshInterval == null) {
                // GettingSetter also supplies get(), which reads the interval back from the
                // device. set() sends the value as a double, so an entry of 2 goes out as 2.0.
                refreshInterval = new UpdatableNumberField<Double>(
                        sfpCalls,
                        "RefreshInterval",
                        new UpdatableNumberField.GettingSetter() {
                            @Override
                            public void set(Number n) throws Exception {
                                MultifunctionCore.setDacRefreshInterval(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index, n.doubleValue());
                            }

                            @Override
                            public Number get() throws Exception {
                                return MultifunctionCore.getDacRefreshInterval(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index);
                            }
                        }

                );
            }

            return refreshInterval;
        }

        private UpdatableCheckBox getEnabledBox() {

            if (enableBox == null) {
                // Toggling sends setDacEnabled for this DAC; runUpdate then locks or unlocks the
                // other controls from the state the device reports.
                enableBox = new UpdatableCheckBox(
                        sfpCalls,
                        "DAC Enabled",
                        new UpdatableCheckBox.Setter() {
                            @Override
                            public void set(boolean val) throws Exception {
                                MultifunctionCore.setDacEnabled(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index, val);

                            }
                        }
                );

            }
            return enableBox;
        }

        private UpdatableNumberField<Double> getOutput() {

            if (outputBox == null) {
                outputBox = new UpdatableNumberField<Double>(
                        sfpCalls,
                        "DAC Output",
                        new UpdatableNumberField.Setter() {
                            @Override
                            public void set(Number n) throws Exception {
                                // Sends the drive mode currently selected in the drive mode box
                                // together with the value, so the output is written under the mode
                                // shown beside it.
                                MultifunctionCore.setDacOutput(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index,
                                        (MultifunctionConstants.VTEXMultifunctionDacDriveModeEnum) getDriveModeBox().getSelectedItem(),
                                        n.doubleValue());
                            }
                        }
                );
            }

            return outputBox;
        }

        private UpdatableComboBox<String> getCounterChannelBox() {
            if (counterCh == null) {


                // Starts with one empty entry; init() replaces the items with the device's channel
                // list on each start().
                String[] CounterChannels = {""};

                counterCh = new UpdatableComboBox<String>(
                        sfpCalls,
                        CounterChannels,
                        "Counter Channel",
                        new UpdatableComboBox.Setter<String>() {

                            @Override
                            public void set(String val) throws Exception {
                                // The displayed channel name is mapped back to its channel through
                                // Status.getCounterChannel before being sent.
                                MultifunctionCore.setDacCounterChannel(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index, MultifunctionCore.Status.getCounterChannel(val));
                            }
                        }
                );
            }

            return counterCh;
        }

        /**
         * Lazily created like the other controls; sends the offset as a double.
         */
        private UpdatableNumberField<Double> getOffset() {

            if (offset == null) {
                offset = new UpdatableNumberField<Double>(
                        sfpCalls,
                        "DAC Offset",
                        new UpdatableNumberField.Setter() {
                            @Override
                            public void set(Number n) throws Exception {
                                MultifunctionCore.setDacOffset(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index, n.doubleValue());
                            }
                        }
                );
            }

            return offset;
        }

        private UpdatableNumberField<Double> getScale() {

            if (scale == null) {
                scale = new UpdatableNumberField<Double>(
                        parent.sfpCalls,
                        "DAC Scale",
                        new UpdatableNumberField.Setter() {
                            @Override
                            public void set(Number n) throws Exception {
                                MultifunctionCore.setDacScale(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index, n.doubleValue());
                            }
                        }
                );
            }

            return scale;
        }
    }

    @Override
    public void close() {
        // Nothing needs to happen on close.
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
        isStarted = true;

        // Channel lists load before the monitor starts; if the tab is hidden now, the monitor
        // waits for visible(true).
        init();

        if (monitorThread == null && isVisible())
            startMonitor();
    }


    /**
     * Queries the device's counter channel list once per sub-panel and refills each box. A failing
     * query warns and leaves that box empty, and the loop moves on to the next sub-panel.
     */
    private void init() {

        for (int i = 0; i < dacPanels.size(); ++i) {
            try {

                // Clearing first keeps repeated start() calls from piling up duplicate entries.
                dacPanels.get(i).getCounterChannelBox().removeAllItems();

                for (String channel : MultifunctionCore.Status.getCounterChannelList(sfpCalls.getConnectedClient(), sfpCalls.getSlot()))
                    dacPanels.get(i).getCounterChannelBox().addItem(channel);

            } catch (IOException e) {
                sfpCalls.statusWarning("Failed to get Counter Channels:"
                        + e.getMessage());
            }
        }
    }


    @Override
    public void stop() {
        isStarted = false;

        if (monitorThread != null) {
            monitorThread.stopMonitor();
            // Dropping the handle lets a later start() or visible(true) build a fresh monitor.
            monitorThread = null;
        }
    }

    @Override
    public void visible(boolean value) {
        if (!value && monitorThread != null) {
            // stop monitor
            monitorThread.stopMonitor();
            monitorThread = null;
        }

        // startMonitor() does nothing while a monitor exists, so repeated visible(true) calls
        // never start a second thread.
        if (value && isStarted) {
            // start monitor if it is not started.
            startMonitor();
        }
    }

    private void startMonitor() {
        if (monitorThread == null) {
            try {
                monitorThread =
                        new MonitorThread(sfpCalls, new MonitorThread.MonitorCalls() {

                            @Override
                            public void finishWait(Client client, int slot)
                                    throws IOException, InterruptedException {
                                // The hold-off between polls; an interrupt during the sleep is
                                // thrown out of finishWait as InterruptedException.
                                Thread.sleep(MONITOR_HOLDOFF_MSEC);
                            }

                            @Override
                            public void getUpdate(Client client, int slot) throws IOException {
                                // Loads the device's DAC state into the shared
                                // MultifunctionCore.Dac lists that runUpdate reads.
                                MultifunctionCore.Dac.get(client, slot);
                            }

                            @Override
                            public void runUpdate() {
                                // Index i follows dacPanels order, so entry i of each Dac list
                                // belongs to DAC number i + 1.
                                for (int i = 0; i < dacPanels.size(); ++i) {

                                    DacSubPanel subPanel = dacPanels.get(i);
                                    boolean enabled = MultifunctionCore.Dac.Enabled.get(i);
                                    MultifunctionConstants.VTEXMultifunctionDacDriveModeEnum driveMode = MultifunctionCore.Dac.driveMode.get(i);
                                    Double output = MultifunctionCore.Dac.output.get(i);
                                    Double refresh = MultifunctionCore.Dac.refresh.get(i);

                                    subPanel.getEnabledBox().update(enabled);
                                    subPanel.getDriveModeBox().update(driveMode);
                                    subPanel.getOutput().update(output);
                                    subPanel.getRefreshInterval().update(refresh);

                                    // Read after the update, so the lock follows the device state
                                    // just applied. An enabled DAC disables every other control,
                                    // while the enable box stays active so the channel can be
                                    // switched off before editing.
                                    Boolean enabledSelected = subPanel.getEnabledBox().isSelected();

                                    subPanel.getCounterChannelBox().setEnabled(!enabledSelected);
                                    subPanel.getOutputModeBox().setEnabled(!enabledSelected);
                                    subPanel.getDriveModeBox().setEnabled(!enabledSelected);
                                    subPanel.getOutput().setEnabled(!enabledSelected);
                                    subPanel.getScale().setEnabled(!enabledSelected);
                                    subPanel.getOffset().setEnabled(!enabledSelected);
                                    subPanel.getRefreshInterval().setEnabled(!enabledSelected);
                                }
                            }

                            // No setup or pre-wait step is needed; all polling work is in
                            // getUpdate and finishWait.
                            @Override
                            public void start(Client client, int slot) throws IOException {
                            }

                            @Override
                            public void startWait(Client client, int slot) throws IOException {
                            }
                        });

                monitorThread.start();

            } catch (IOException e) {
                // An IOException while starting is shown as a status warning rather than thrown to
                // the caller.
                sfpCalls.statusWarning("Monitor failed to start: "
                        + PlatformCore.getMessage(e));
            }
        }
    }
}
