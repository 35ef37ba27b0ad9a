package ex.multifunction.control;

import ex.Sfp;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * The Monitor tab's place for card-wide buttons, beside the readings. The card-wide calls all have
 * their controls elsewhere, so it holds none.
 */
public class SystemButtonsPanel extends JPanel {
    private static final long serialVersionUID = -1L;

    public SystemButtonsPanel(Sfp sfpCalls) {
        super();
    }

    /**
     * Enables or disables every component the panel holds.
     */
    public void setAllEnabled(boolean value) {
        for (Component component : getComponents()) {
            component.setEnabled(value);
        }
    }
}
