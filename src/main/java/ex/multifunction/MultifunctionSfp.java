/*
 * Builds the multifunction soft front panel on DefaultSfp by supplying its title, version, tab
 * list, default tab and device-type query. Each tab is created on first request, named and cached.
 * Each tab receives this object as its Sfp, through which it reaches the connection and reports
 * status. main() starts the panel standalone with the command-line arguments.
 */
package ex.multifunction;

import ex.Client;
import ex.DefaultSfp;
import ex.Sfp;
import ex.Slot;
import ex.multifunction.control.CounterPanel;
import ex.multifunction.control.DacPanel;
import ex.multifunction.control.DioPanel;
import ex.multifunction.control.MonitorPanel;

import java.awt.Component;
import java.io.IOException;

/**
 * Multifunction Soft Front Panel
 */

public class MultifunctionSfp extends DefaultSfp implements Sfp {
    private static final long serialVersionUID = -1L;

    private InfoPanel infoPanel = null;

    private MonitorPanel monitorPanel = null;
    private CounterPanel counterPanel = null;

    private DioPanel dioPanel = null;

    private DacPanel dacPanel = null;

    public static void main(String[] args) {
        initStandalone(new MultifunctionSfp(), args);
    }

    /**
     * Tabs in display order: device information, monitor, counter, DIO, DAC. The cached getters
     * return the same instances on every call.
     */
    @Override
    protected Component[] getTabs() {

        // Return tabs in display order.

        return new Component[]{
                getInfoPanel(),
                getMonitorPanel(),
                getCounterPanel(),
                getDioPanel(),
                getDacPanel(),
        };

    }

    /**
     * Same lazy pattern as the other tab getters: create, name and cache on the first call.
     */
    private DacPanel getDacPanel() {
        if (this.dacPanel == null) {
            this.dacPanel = new DacPanel(this);
            this.dacPanel.setName("Dac");
        }

        return this.dacPanel;
    }

    private DioPanel getDioPanel() {
        if (this.dioPanel == null) {
            this.dioPanel = new DioPanel(this);
            this.dioPanel.setName("Dio");
        }

        return this.dioPanel;
    }

    private CounterPanel getCounterPanel() {
        if (this.counterPanel == null) {
            this.counterPanel = new CounterPanel(this);
            this.counterPanel.setName("Counter");
        }

        return this.counterPanel;
    }

    private MonitorPanel getMonitorPanel() {
        if (this.monitorPanel == null) {
            this.monitorPanel = new MonitorPanel(this);
            this.monitorPanel.setName("Monitor");
        }

        return this.monitorPanel;
    }

    @Override
    protected Component getDefaultTab() {
        // The counter tab is selected first, although it is third in tab order.
        return getCounterPanel();
    }

    @Override
    public String getTitle() {
        return "VTI Multifunction Soft Front Panel";
    }

    @Override
    public String getVersion() {
        // Shown by InfoPanel in its version list.
        return "3.14.0";
    }

    private Component getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = new InfoPanel(this);
            infoPanel.setName("Device Information");
        }

        return infoPanel;
    }

    @Override
    protected Slot.Type query(Client client, int slot, int chassis) throws IOException {
        // Identifies the module by slot alone; the chassis argument is not passed on.
        return MultifunctionCore.query(client, slot);
    }
}
