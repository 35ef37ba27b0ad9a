/*
 * Shows one labelled multicolor LED per DIO channel. update() colors each LED from the shared
 * MultifunctionCore.MonitorPanel.Dio state: 0 gives red, and any other value gives green.
 */
package ex.multifunction.control;

import ex.Sfp;
import ex.multifunction.MultifunctionCore;
import ex.spec.MultifunctionConstants;
import ex.swing.SFPImage;
import ex.swing.TitledBorder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Generate DIO view
 */
public class DioDataPanel extends JPanel {

    private Sfp sfpCalls;
    private ArrayList<SFPImage> images = new ArrayList<SFPImage>();

    @SuppressWarnings("unused")
    private static final long serialVersionUID = -1L;

    public DioDataPanel(final Sfp sfpCalls) {
        super();

        this.sfpCalls = sfpCalls;

        this.setBorder(new TitledBorder("DIO"));

        this.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.weightx = 1.0;
        constraints.weighty = 1.0;

        constraints.gridx = 0;
        constraints.gridy = 0;

        // The column advances before the label and after the LED, so each label and its LED share
        // a column and channels use odd columns: DIO1 in column 1, DIO2 in column 3.
        for (int i = 0; i < MultifunctionConstants.MAX_DIO_CHANNELS; ++i) {
            constraints.gridx++;
            constraints.gridy = 0;

            this.add(new JLabel(String.format(" DIO%d ", i + 1)), constraints);

            constraints.gridy++;

            try {

                SFPImage image = new SFPImage(
                        SFPImage.ImageType.MulticolorLED);

                images.add(image);

                this.add(image, constraints);
                constraints.gridx++;
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void update() {
        for (int i = 0; i < MultifunctionConstants.MAX_DIO_CHANNELS; ++i) {
            SFPImage image = images.get(i);
            // Re-enabled on every update, before the state is applied.
            image.setEnabled(true);

            // Read from MonitorPanel.Dio, which update() does not fetch itself.
            int state = MultifunctionCore.MonitorPanel.Dio.get(i);

            try {
                if (state == 0)
                    image.setState(SFPImage.State.Red);
                else
                    image.setState(SFPImage.State.Green);
            } catch (Exception e) {
                // A failing setState raises a warning, and the loop goes on with the next channel.
                sfpCalls.statusWarning("Failed to update DIO state");
            }
        }
    }
}
