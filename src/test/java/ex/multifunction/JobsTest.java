/*
 * Runs the program's jobs end to end. Each test connects the MultifunctionSfp to the card started
 * by the base class and works the tabs' Swing controls on the event thread. It then confirms the
 * effect on the card through the test's own client and MultifunctionCore, or checks what the
 * panels show of settings that client made first. What the panels show is checked through await
 * because they read from threads of their own, while values sent by a clicked or edited control
 * are read back from the card right after onEdt returns. Warnings reach the tests through the list
 * that the base class fills from statusWarning.
 */
package ex.multifunction;

import ex.Client;
import ex.SfpPanel;
import ex.multifunction.control.DacDataPanel;
import ex.multifunction.control.DacPanel;
import ex.multifunction.control.DioDataPanel;
import ex.multifunction.control.DioPanel;
import ex.multifunction.control.FifoPanel;
import ex.multifunction.control.MonitorPanel;
import ex.spec.Multifunction;
import ex.spec.MultifunctionConstants.*;
import ex.spec.MultifunctionErrors;
import ex.swing.SFPImage;
import ex.swing.UpdatableComboBox;
import ex.swing.UpdatableNumberField;

import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * One test a job of the program, each through the panels as the program joins them.
 */
public class JobsTest extends StandInTest {

    /**
     * Returns the first tab of the given class, which assumes one tab per panel class; when no tab
     * matches, the test fails instead of getting null.
     */
    private <T extends Component> T tab(Class<T> type) {
        for (Component tab : sfp.getTabs()) {
            if (type.isInstance(tab)) return type.cast(tab);
        }
        throw new AssertionError("No tab " + type.getSimpleName());
    }

    /**
     * Returns null when no button has exactly this text, and the waits below rely on that to tell
     * whether Initiate or Abort is on show.
     */
    private static JButton button(Component panel, String text) {
        for (JButton button : find((java.awt.Container) panel, JButton.class, null)) {
            if (text.equals(button.getText())) return button;
        }
        return null;
    }

    /**
     * Status codes appear in warnings as eight upper-case hex digits, so 31, for example, reads
     * 0x0000001F.
     */
    private static String hex(int code) {
        return String.format("0x%08X", code);
    }

    private void enableChannel(int channel, VTEXMultifunctionCounterFunctionEnum function) throws Exception {
        MultifunctionCore.setCounterFunction(client, 1, channel, function);
        MultifunctionCore.setCounterEnabled(client, 1, channel, true);
        MultifunctionCore.setFifoEnabled(client, 1, channel, true);
    }

    @Test
    public void startStartsEveryTabOnlyWhenTheSlotHoldsTheCard() throws Exception {
        // The card answers only for slot 1, and any request for slot 3 comes back with the
        // bad-module status. Connecting therefore fails with a warning that names both the slot
        // and the code.
        connect(3);
        await("warning", () -> !warnings.isEmpty());
        assertTrue(warnings.get(0), warnings.get(0).contains("slot 3")
                && warnings.get(0).contains(hex(MultifunctionErrors.FWMULTIFUNCTION_E_BAD_MODULE_NUM)));
        for (Component tab : sfp.getTabs()) assertFalse(tab.getName(), ((SfpPanel) tab).isStarted());

        // The same window connects again, this time to slot 1, and every tab must be started by
        // the time connect returns, since no wait comes before the check.
        connect(1);
        for (Component tab : sfp.getTabs()) assertTrue(tab.getName(), ((SfpPanel) tab).isStarted());
    }

    @Test
    public void deviceInformationShowsTheVersions() throws Exception {
        // The information tab already holds this version text before any connect.
        JTextPane pane = find(tab(InfoPanel.class), JTextPane.class, null).get(0);
        assertTrue(pane.getText().contains("3.14.0"));
        connect(1);
        await("versions", () -> pane.getText().contains("1.0.0 (card stand-in)")
                && pane.getText().contains("Multifunction card stand-in, chassis 0 slot 1"));
    }

    @Test
    public void monitorShowsDioLinesAndDacOutputs() throws Exception {
        // Both outputs are set on the card by the test's own client before connect, so the monitor
        // tab can only show them by reading them back.
        MultifunctionCore.setDioData(client, 1, 3, 1);
        MultifunctionCore.setDacOutput(client, 1, 2, VTEXMultifunctionDacDriveModeEnum.VTEXMultifunctionDacDriveModeVoltage, 1.5);
        connect(1);
        show(tab(MonitorPanel.class));

        List<SFPImage> leds = find(find(tab(MonitorPanel.class), DioDataPanel.class, null).get(0), SFPImage.class, null);
        List<JTextField> dacs = find(find(tab(MonitorPanel.class), DacDataPanel.class, null).get(0), JTextField.class, null);
        // Only DAC2 is awaited. The LEDs and DAC1 are checked straight after, on the assumption
        // that the same refresh filled them.
        await("DAC2 output", () -> "1.500000".equals(dacs.get(1).getText()));
        assertEquals(16, leds.size());
        for (int i = 0; i < leds.size(); i++) {
            // Index 2 is DIO3, the one line set to 1. The lines never set read 0 and show red.
            assertEquals("DIO" + (i + 1), i == 2 ? SFPImage.State.Green : SFPImage.State.Red, leds.get(i).getState());
        }
        // The monitor shows DAC values with six decimals, whereas the DAC tab further down shows
        // Double's own text.
        assertEquals("0.000000", dacs.get(0).getText());
        List<javax.swing.JLabel> labels = find(find(tab(MonitorPanel.class), DacDataPanel.class, null).get(0), javax.swing.JLabel.class, null);
        assertEquals("DAC1", labels.get(0).getText());
        assertEquals("DAC2", labels.get(1).getText());
    }

    @Test
    public void initiateAndAbortMoveTheCardAndSoftwareTriggerNeedsSoftwareSource() throws Exception {
        enableChannel(1, VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionFrequency);
        connect(1);
        FifoPanel fifo = find(tab(MonitorPanel.class), FifoPanel.class, null).get(0);

        onEdt(() -> button(fifo, "Initiate").doClick());
        // The button swaps only after the card has answered, so the test waits for Abort before
        // asking the card for its state.
        await("Abort button", () -> button(fifo, "Abort") != null);
        MultifunctionCore.Status.get(client, 1);
        assertTrue(MultifunctionCore.Status.Acq);

        onEdt(() -> button(fifo, "Abort").doClick());
        await("Initiate button", () -> button(fifo, "Initiate") != null);
        MultifunctionCore.Status.get(client, 1);
        assertFalse(MultifunctionCore.Status.Acq);

        // The trigger source was never set, and the card checks the source before its state. The
        // warning is therefore about the source, even though acquisition has just been aborted.
        onEdt(() -> button(fifo, "Software Trigger").doClick());
        await("warning", () -> warnings.stream().anyMatch(
                w -> w.contains(hex(MultifunctionErrors.FWMULTIFUNCTION_E_TRIGGER_SOURCE_NOT_SOFTWARE))));
    }

    @Test
    public void getReadsFifoPagesIntoTheTable() throws Exception {
        enableChannel(1, VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionFrequency);
        enableChannel(2, VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionDutyCycle);
        // Initiate runs before connect, so pages are already building up when the tab first reads
        // the count.
        MultifunctionCore.Initiate(client, 1);
        connect(1);
        show(tab(MonitorPanel.class));
        FifoPanel fifo = find(tab(MonitorPanel.class), FifoPanel.class, null).get(0);
        // The first read-only field in the panel is the FIFO count, and the editable field holds
        // the Get count.
        JTextField fifoCount = find(fifo, JTextField.class, null).stream().filter(f -> !f.isEditable()).findFirst().get();
        await("10 pages", () -> number(fifoCount) >= 10);

        onEdt(() -> button(fifo, "Get").doClick());
        JTable table = find(fifo, JTable.class, null).get(0);
        // Ten pages of two channels fill rows 0 to 19. Column 5 of row 19 is awaited because the
        // table is filled after the read returns.
        await("20 rows", () -> table.getValueAt(19, 5) != null);
        // Each page lists CH1 and then CH2, so even rows hold CH1 at 1 kHz and odd rows hold CH2
        // at 25 % duty cycle. Columns 2 to 5 are the channel, function, value and unit.
        for (int row = 0; row < 20; row += 2) {
            assertEquals(1, table.getValueAt(row, 2));
            assertEquals(VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionFrequency, table.getValueAt(row, 3));
            assertEquals(1000.0, (Double) table.getValueAt(row, 4), 1e-6);
            assertEquals("Hz", table.getValueAt(row, 5));
            assertEquals(2, table.getValueAt(row + 1, 2));
            assertEquals(25.0, (Double) table.getValueAt(row + 1, 4), 1e-9);
            assertEquals("%", table.getValueAt(row + 1, 5));
        }
        // Row 20 holds no value, so Get read no more than ten pages.
        assertNull(table.getValueAt(20, 4));

        // A count that is not a number is warned of and leaves Get ready for the next run.
        JTextField getCount = find(fifo, JTextField.class, null).stream().filter(JTextField::isEditable).findFirst().get();
        onEdt(() -> {
            getCount.setText("ten");
            button(fifo, "Get").doClick();
        });
        // No await is needed, because the warning is raised during the click, inside the same
        // event-thread task.
        assertTrue(warnings.contains("Not a number for GET COUNT: ten"));
        assertNotNull(button(fifo, "Get"));
    }

    @Test
    public void counterTabSendsChangesAndPairsInputTypeWithInputMode() throws Exception {
        connect(1);
        // Controls are found by component name, one per counter channel, in the order they were
        // added.
        List<UpdatableComboBox> functions = find(tab(ex.multifunction.control.CounterPanel.class), UpdatableComboBox.class, "Function");
        List<UpdatableComboBox> inputTypes = find(tab(ex.multifunction.control.CounterPanel.class), UpdatableComboBox.class, "Input Type");
        List<UpdatableComboBox> inputModes = find(tab(ex.multifunction.control.CounterPanel.class), UpdatableComboBox.class, "InputMode");
        assertEquals(8, functions.size());

        onEdt(() -> functions.get(1).setSelectedItem(VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPeriod));
        Object[] modeShown = new Object[1];
        // The mode is read in the same event-thread task as the type change, so the box must show
        // the paired mode as soon as the type is chosen.
        onEdt(() -> {
            inputTypes.get(2).setSelectedItem(VTEXMultifunctionCounterInputTypeEnum.VTEXMultifunctionCounterInputTypeAnalog);
            modeShown[0] = inputModes.get(2).getSelectedItem();
        });

        MultifunctionCore.Counter.get(client, 1);
        assertEquals(VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPeriod,
                MultifunctionCore.Counter.channels.get(1).Function);
        assertEquals(VTEXMultifunctionCounterInputTypeEnum.VTEXMultifunctionCounterInputTypeAnalog,
                MultifunctionCore.Counter.channels.get(2).InputType);
        // The card now holds Differential although only the input type was chosen, so choosing
        // Analog also sent the matching input mode.
        assertEquals(VTEXMultifunctionCounterInputModeEnum.VTEXMultifunctionCounterInputModeDifferential,
                MultifunctionCore.Counter.channels.get(2).InputMode);
        assertEquals(VTEXMultifunctionCounterInputModeEnum.VTEXMultifunctionCounterInputModeDifferential, modeShown[0]);
        assertTrue(warnings.isEmpty());
    }

    @Test
    public void dioOutputStateIsSentAndReadBack() throws Exception {
        connect(1);
        List<UpdatableComboBox> data = find(tab(DioPanel.class), UpdatableComboBox.class, "Data");
        assertEquals(16, data.size());
        onEdt(() -> data.get(4).setSelectedItem(DioPanel.DataValues.DataValueHigh));

        MultifunctionCore.Dio.get(client, 1);
        // Only the line that was clicked changes; the line before it keeps the card's default of
        // 0.
        assertEquals(Integer.valueOf(1), MultifunctionCore.Dio.Data.get(4));
        assertEquals(Integer.valueOf(0), MultifunctionCore.Dio.Data.get(3));
        assertEquals(DioPanel.DataValues.DataValueHigh, data.get(4).getSelectedItem());
    }

    @Test
    public void dacRefreshIntervalIsSentAndOutputFollowsDriveMode() throws Exception {
        // DAC2 is put in current mode and enabled, while DAC1 stays in its default mode and is
        // never enabled.
        MultifunctionCore.setDacOutput(client, 1, 1, VTEXMultifunctionDacDriveModeEnum.VTEXMultifunctionDacDriveModeVoltage, 3.0);
        MultifunctionCore.setDacOutput(client, 1, 2, VTEXMultifunctionDacDriveModeEnum.VTEXMultifunctionDacDriveModeCurrent, 0.02);
        MultifunctionCore.setDacDriveMode(client, 1, 2, VTEXMultifunctionDacDriveModeEnum.VTEXMultifunctionDacDriveModeCurrent);
        MultifunctionCore.setDacEnabled(client, 1, 2, true);
        connect(1);
        DacPanel dac = tab(DacPanel.class);
        List<UpdatableNumberField> intervals = find(dac, UpdatableNumberField.class, "RefreshInterval");
        // postActionEvent sends the typed value as Enter would, and the interval is read back from
        // the card once the task has returned.
        onEdt(() -> {
            intervals.get(0).setText("2.5");
            intervals.get(0).postActionEvent();
        });
        assertEquals(2.5, MultifunctionCore.getDacRefreshInterval(client, 1, 1), 0);
        assertEquals("2.5", intervals.get(0).getText());

        show(dac);
        List<UpdatableNumberField> outputs = find(dac, UpdatableNumberField.class, "DAC Output");
        List<UpdatableComboBox> driveModes = find(dac, UpdatableComboBox.class, "DriveMode");
        // The values arrive in Double's own text, which is unlike the monitor's six decimals.
        await("DAC outputs", () -> "3.0".equals(outputs.get(0).getText()) && "0.02".equals(outputs.get(1).getText()));
        // DAC2, which is enabled and in current mode, has its drive-mode box greyed out, while
        // DAC1 keeps its box editable.
        await("DAC2 greyed", () -> !driveModes.get(1).isEnabled());
        assertTrue(driveModes.get(0).isEnabled());
    }

    @Test
    public void coreDecodesEachFunctionToTheSignal() throws Exception {
        // The function's ordinal indexes each row of expected, so the columns follow the enum's
        // order. NaN marks the counting functions, whose value grows with time.
        VTEXMultifunctionCounterFunctionEnum[] functions = VTEXMultifunctionCounterFunctionEnum.values();
        // Channel n carries n kHz at 25 % duty cycle, in phase with its reference.
        double[][] expected = {
                { Double.NaN, 1000, 0.25 / 1000, 1.0 / 1000, 1000 * 60.0 / 30, Double.NaN, 25, 0, Double.NaN, 1.0 / 1000 },
                { Double.NaN, 2000, 0.25 / 2000, 1.0 / 2000, 2000 * 60.0 / 30, Double.NaN, 25, 0, Double.NaN, 1.0 / 2000 } };
        // With a tooth count of 30, the rpm entry is 60 × f / 30, which is 2000 on CH1 and 4000 on
        // CH2.
        for (int channel = 1; channel <= 2; channel++) {
            MultifunctionCore.setCounterRPMToothCount(client, 1, channel, 30);
            MultifunctionCore.setCounterEnabled(client, 1, channel, true);
            MultifunctionCore.setFifoEnabled(client, 1, channel, true);
        }
        for (VTEXMultifunctionCounterFunctionEnum function : functions) {
            // Abort comes before the clear so that no page joins the FIFO between the two.
            // Initiate then restarts the cycle count and the page timing from zero, and the
            // counting check below depends on that.
            MultifunctionCore.Abort(client, 1);
            MultifunctionCore.FifoClear(client, 1);
            for (int channel = 1; channel <= 2; channel++) MultifunctionCore.setCounterFunction(client, 1, channel, function);
            MultifunctionCore.Initiate(client, 1);
            MultifunctionCore.Fifo fifo = new MultifunctionCore.Fifo();
            fifo.getFifo(client, 1, 3, 2000);
            MultifunctionCore.Fifo.getLatest(client, 1);

            assertEquals(6, fifo.FifoChannelData.size());
            for (int i = 0; i < 6; i++) {
                // Entries alternate CH1 and CH2 page by page, so i from 0 to 5 covers pages 1 to 3
                // of each channel.
                int channel = i % 2 + 1;
                assertEquals(Integer.valueOf(channel), fifo.FifoChannels.get(i));
                assertEquals(function, fifo.FifoFunctions.get(i));
                double value = fifo.FifoChannelData.get(i);
                double want = expected[channel - 1][function.ordinal()];
                // Counting functions: the cycles since initiate, 100 per 100 ms page per kHz.
                if (Double.isNaN(want)) want = 100 * channel * (i / 2 + 1);
                // The tolerance is relative, plus 1e-9 absolute so that the phase value of 0 still
                // compares.
                assertEquals(function + " CH" + channel, want, value, Math.abs(want) * 1e-9 + 1e-9);
            }
            assertEquals(2, MultifunctionCore.Fifo.LatestChannelData.size());
            assertEquals(function, MultifunctionCore.Fifo.LatestFunctions.get(1));
            // Counting functions are left out of the latest check, because their value depends on
            // when the read was taken.
            if (!Double.isNaN(expected[1][function.ordinal()])) {
                assertEquals(function.toString(), expected[1][function.ordinal()], MultifunctionCore.Fifo.LatestChannelData.get(1), 1e-9);
            }
        }

        // The DAC offset and scale, which no tab lays out, reach the card too.
        MultifunctionCore.setDacOffset(client, 1, 2, 0.5);
        MultifunctionCore.setDacScale(client, 1, 2, 2.0);
        // Offset and scale are read back with raw deprecated requests, sent as two operations in
        // one exchange. Each reply holds its status in argument 0 and its value in argument 1.
        Client.Operation[] recv = { Client.opCreate(Multifunction.Resp.mfDeprecatedGetDacCounterChannelOffset),
                Client.opCreate(Multifunction.Resp.mfDeprecatedGetDacCounterChannelScale) };
        client.opSendRecv(1, new Client.Operation[]{ Client.opCreate(Multifunction.Req.mfDeprecatedGetDacCounterChannelOffset, 2),
                Client.opCreate(Multifunction.Req.mfDeprecatedGetDacCounterChannelScale, 2) }, recv);
        assertEquals(0.5, recv[0].getArg(1));
        assertEquals(2.0, recv[1].getArg(1));

        try {
            // Counter channels stop at 8, so the card refuses channel 9. The core turns that
            // nonzero status into a RetvalException that carries the code and shows it in hex in
            // its message.
            MultifunctionCore.setCounterFunction(client, 1, 9, functions[0]);
            fail("channel 9 accepted");
        } catch (Client.RetvalException e) {
            assertEquals(MultifunctionErrors.FWMULTIFUNCTION_E_INVALID_CHANNEL_NUMBER, e.getRetval());
            assertTrue(e.getMessage().contains(hex(MultifunctionErrors.FWMULTIFUNCTION_E_INVALID_CHANNEL_NUMBER)));
        }
    }
}
