/*
 * Checks the behaviour beneath the jobs: the FIFO panel's GET ALL, the rule that Updatable
 * controls send only what the user changes, warnings for failed or unreadable input, the progress
 * count, the MonitorThread loop, and a hidden tab pausing its reads. Controls are either made
 * directly on the window or found in its tabs, which are taken by position (monitor at 1, counter
 * at 2, DAC at 4). Their effects show up in the warnings list or on the card.
 */
package ex.multifunction;

import ex.Client;
import ex.multifunction.control.DacPanel;
import ex.multifunction.control.FifoPanel;
import ex.multifunction.control.MonitorPanel;
import ex.platform.PlatformCore;
import ex.spec.MultifunctionConstants.*;
import ex.swing.UpdatableCheckBox;
import ex.swing.UpdatableComboBox;
import ex.swing.UpdatableNumberField;
import ex.util.MonitorThread;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules of the panels and their framework that the jobs rest on.
 */
public class PanelRulesTest extends StandInTest {

    @Test
    public void getAllReadsEveryPageWithTwoChannels() throws Exception {
        acquireOnChannelsOneAndTwo();
        connect(1);
        MonitorPanel monitor = (MonitorPanel) sfp.getTabs()[1];
        show(monitor);
        FifoPanel fifo = find(monitor, FifoPanel.class, null).get(0);
        JTextField fifoCount = find(fifo, JTextField.class, null).stream().filter(f -> !f.isEditable()).findFirst().get();
        // More pages than one read takes, and fewer rows than they fill.
        await("40 pages", () -> number(fifoCount) >= 40);
        // Aborting stops new pages, so the count read next stays fixed and the table can be
        // checked against it.
        MultifunctionCore.Abort(client, 1);
        MultifunctionCore.Fifo.getFifoCount(client, 1);
        int pages = MultifunctionCore.Fifo.FifoCount;
        await("stable count", () -> number(fifoCount) == pages);

        onEdt(() -> {
            // Both clicks run in one event-thread task, so Get already runs with GET ALL ticked.
            find(fifo, JCheckBox.class, null).stream().filter(b -> "GET ALL".equals(b.getText())).findFirst().get().doClick();
            find(fifo, JButton.class, null).stream().filter(b -> "Get".equals(b.getText())).findFirst().get().doClick();
        });
        JTable table = find(fifo, JTable.class, null).get(0);
        // Two filled rows per page, down to the last one, mean that every page came through.
        await("all pages", () -> table.getRowCount() >= 2 * pages && table.getValueAt(2 * pages - 1, 4) != null);
        MultifunctionCore.Fifo.getFifoCount(client, 1);
        // The card's FIFO is empty afterwards, so the reads went on until every page was taken,
        // not just one read's worth.
        assertEquals(Integer.valueOf(0), MultifunctionCore.Fifo.FifoCount);
        assertTrue(warnings.toString(), warnings.isEmpty());
    }

    @Test
    public void controlsSendOnlyWhatTheUserChanges() throws Exception {
        List<Object> sent = new CopyOnWriteArrayList<>();
        String[] items = { "A", "B", "C" };
        // Every control sends through the callback it is given, so the sent list shows exactly
        // which calls would reach the card.
        UpdatableComboBox<String> box = new UpdatableComboBox<>(sfp, items, "Box", sent::add);
        UpdatableCheckBox check = new UpdatableCheckBox(sfp, "Check", sent::add);
        UpdatableNumberField<Double> field = new UpdatableNumberField<>(sfp, "Field", new UpdatableNumberField.GettingSetter() {
            @Override
            public void set(Number n) {
                sent.add(n);
            }

            @Override
            public Number get() {
                return 7.5;
            }
        });
        String[] shown = new String[1];
        onEdt(() -> {
            // update only shows a value and sends nothing. Selecting the B that is already shown
            // and replacing the items add nothing to sent either.
            box.update("B");
            box.setSelectedItem("B");
            box.removeAllItems();
            box.addItem("C");
            box.setSelectedItem("C");
            check.update(true);
            // The click toggles the box off from the true that update set, so false is sent.
            check.doClick();
            field.update(1.0);
            field.setText("2");
            // Enter on "2" sends 2.0, after which the field shows what the getter returns, 7.5,
            // not the text that was typed.
            field.postActionEvent();
            shown[0] = field.getText();
            field.setText("two");
            // Text that cannot be parsed sends nothing and is warned of instead.
            field.postActionEvent();
        });
        assertEquals(List.of("C", false, 2.0), sent);
        assertEquals("7.5", shown[0]);
        await("warning", () -> warnings.contains("Not a number for Field: two"));
    }

    @Test
    public void aFailedSetWarnsWithTheControlsName() throws Exception {
        // The setter's exception becomes a warning made of the control's name and the exception's
        // message.
        UpdatableComboBox<String> box = new UpdatableComboBox<>(sfp, new String[]{ "A", "B" }, "Box", val -> {
            throw new IOException("refused");
        });
        onEdt(() -> box.setSelectedItem("B"));
        await("warning", () -> warnings.contains("Failed to set Box: refused"));
    }

    @Test
    public void progressRunsWhileStartsOutnumberFinishes() throws Exception {
        // No card in slot 3: the window is built and no tab starts work of its own.
        connect(3);
        JProgressBar bar = find(sfp, JProgressBar.class, null).get(0);
        onEdt(() -> {
            // Finishes with nothing started must not drive the count below zero. If they did, two
            // starts and one finish would leave it at -1 and the bar would stop. Counted from
            // zero, it stays at 1 and the bar keeps running.
            sfp.progressFinish();
            sfp.progressFinish();
            sfp.progressStart();
            sfp.progressStart();
            sfp.progressFinish();
        });
        assertTrue(bar.isIndeterminate());
        // The last finish brings the count to zero, which stops the bar.
        onEdt(sfp::progressFinish);
        assertFalse(bar.isIndeterminate());
    }

    @Test
    public void messagesNameTheCause() {
        // The message comes from the ExecutionException's cause, and a cause without a message
        // gives its simple class name.
        assertEquals("refused", PlatformCore.getMessage(new ExecutionException(new IOException("refused"))));
        assertEquals("NullPointerException", PlatformCore.getMessage(new ExecutionException(new NullPointerException())));
        // No DIO direction has the code 0, so valueOf returns null.
        assertNull(PlatformCore.valueOf(VTEXMultifunctionDioDirectionEnum.values(), 0));
    }

    @Test
    public void monitorGoesOnAfterAFailedUpdateAndStops() throws Exception {
        connect(1);
        AtomicInteger updates = new AtomicInteger();
        MonitorThread monitor = new MonitorThread(sfp, new MonitorThread.MonitorCalls() {
            @Override
            public void start(Client client, int slot) {
            }

            @Override
            public void startWait(Client client, int slot) {
            }

            @Override
            public void getUpdate(Client client, int slot) throws IOException {
                // Only the very first update fails, and each later cycle runs normally.
                if (updates.incrementAndGet() == 1) throw new IOException("lost");
            }

            @Override
            public void runUpdate() {
                updates.incrementAndGet();
            }

            @Override
            public void finishWait(Client client, int slot) throws InterruptedException {
                Thread.sleep(20);
            }
        });
        monitor.start();
        // A count of 1 is the failing getUpdate, 2 is the next cycle's getUpdate and 3 is its
        // runUpdate, so reaching 3 shows the loop went on after the exception.
        await("second cycle", () -> updates.get() >= 3);
        assertTrue(warnings.toString(), warnings.stream().anyMatch(w -> w.contains("lost")));
        // stopMonitor must end the thread, and join waits up to 2 s for that.
        monitor.stopMonitor();
        monitor.join(2000);
        assertFalse(monitor.isAlive());
    }

    @Test
    public void aHiddenTabStopsReading() throws Exception {
        connect(1);
        DacPanel dac = (DacPanel) sfp.getTabs()[4];
        List<UpdatableNumberField> outputs = find(dac, UpdatableNumberField.class, "DAC Output");
        show(dac);
        await("DAC1 output", () -> "0.0".equals(outputs.get(0).getText()));
        // Showing the counter tab hides the DAC tab.
        Component counter = sfp.getTabs()[2];
        show(counter);
        // The value is changed on the card while the tab is hidden, and the field must not pick it
        // up.
        MultifunctionCore.setDacOutput(client, 1, 1, VTEXMultifunctionDacDriveModeEnum.VTEXMultifunctionDacDriveModeVoltage, 4.0);
        // A fixed sleep is used here, since the check is that nothing happens during it.
        Thread.sleep(2500);
        assertEquals("0.0", outputs.get(0).getText());
        show(dac);
        // Showing the tab again resumes reading, and the field picks up the new value.
        await("DAC1 output read again", () -> "4.0".equals(outputs.get(0).getText()));
    }
}
