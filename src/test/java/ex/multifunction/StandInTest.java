package ex.multifunction;

import ex.Client;
import ex.SfpPanel;
import ex.stub.MultifunctionCardStub;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import static org.junit.Assert.fail;

/**
 * Starts the card stand-in in slot 1 on a free port for each test, with a client of the test's
 * own for setting up and checking the card.
 */
public abstract class StandInTest {
    protected MultifunctionCardStub card;
    protected Client client;
    protected MultifunctionSfp sfp;
    protected final List<String> warnings = new CopyOnWriteArrayList<>();

    @Before
    public void startCard() throws Exception {
        card = new MultifunctionCardStub(0, 1);
        card.start();
        client = new Client("127.0.0.1", card.getPort());
        sfp = new MultifunctionSfp() {
            private static final long serialVersionUID = 1L;

            @Override
            public void statusWarning(String message) {
                warnings.add(message);
                super.statusWarning(message);
            }
        };
    }

    @After
    public void stopCard() throws Exception {
        onEdt(() -> {
            for (Component tab : sfp.getTabs()) ((SfpPanel) tab).stop();
        });
        try {
            sfp.getConnectedClient().close();
        } catch (java.io.IOException e) {
            // Never connected.
        }
        client.close();
        card.close();
    }

    /**
     * CH1 and CH2 enabled and in the FIFO, and the card acquiring.
     */
    protected void acquireOnChannelsOneAndTwo() throws Exception {
        for (int channel = 1; channel <= 2; channel++) {
            MultifunctionCore.setCounterEnabled(client, 1, channel, true);
            MultifunctionCore.setFifoEnabled(client, 1, channel, true);
        }
        MultifunctionCore.Initiate(client, 1);
    }

    /**
     * The program's connect-and-query step, against the stand-in.
     */
    protected void connect(int slot) {
        sfp.connect("127.0.0.1:" + card.getPort(), slot, 0);
    }

    protected void show(Component tab) throws Exception {
        onEdt(() -> find(sfp, JTabbedPane.class, null).get(0).setSelectedComponent(tab));
    }

    protected static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * The components of type below root, in the order they were added; name null matches any.
     */
    protected static <T extends Component> List<T> find(Container root, Class<T> type, String name) {
        List<T> found = new ArrayList<>();
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) found.addAll(find((Container) component, type, name));
        }
        return found;
    }

    /**
     * The number a field shows, read on the event thread; -1 while the field is still empty.
     */
    protected static int number(JTextField field) {
        String[] text = new String[1];
        try {
            onEdt(() -> text[0] = field.getText());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return text[0].isEmpty() ? -1 : Integer.parseInt(text[0]);
    }

    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting: " + what);
            Thread.sleep(50);
        }
    }
}
