package ex.multifunction.control;

import ex.Sfp;
import ex.multifunction.MultifunctionCore;
import ex.spec.MultifunctionConstants;
import ex.swing.TitledBorder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * DAC Panel showing status of the DACs on the device
 */

public class DacDataPanel extends JPanel {

    private static final long serialVersionUID = -1L;
    private ArrayList<JTextField> outputs = new ArrayList<JTextField>();


    public DacDataPanel(Sfp sfpCalls) {
        super();
        this.setBorder(new TitledBorder("DAC"));

        this.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(6, 6, 6, 6);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 0.0;

        c.gridx = 0;
        c.gridy = 0;
        // One column per DAC, with the label in row 0 and the read-only field in row 1. gridy is
        // reset on each pass so both DACs share those rows.
        for (int i = 0; i < MultifunctionConstants.MAX_DAC_CHANNELS; i++) {
            c.gridy = 0;
            JTextField output = new JTextField("");
            output.setEditable(false);
            outputs.add(output);

            this.add(new JLabel(String.format("DAC%d", i + 1)), c);
            c.gridy++;
            this.add(output, c);
            c.gridx++;
        }
    }


    public void update() {
        // The count must match the fields built in the constructor. %f gives six decimals,
        // e.g. 1.5 shows as "1.500000", and a null value shows as "null".
        for (int i = 0; i < MultifunctionConstants.MAX_DAC_CHANNELS; ++i) {
            Double value = MultifunctionCore.MonitorPanel.Dac.get(i);
            String text = String.format("%f", value);
            outputs.get(i).setText(text);
        }
    }
}
