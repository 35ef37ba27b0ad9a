/*
 * Provides an SfpPanel whose calls all do nothing: the constructor ignores its argument,
 * isStarted() always returns false, and the scroll pane is given no view.
 */
package ex.multifunction.calibration;

import ex.Sfp;
import ex.SfpPanel;

import javax.swing.JScrollPane;

public class CalibrationPanel extends JScrollPane implements SfpPanel {
    private static final long serialVersionUID = -1L;

    public CalibrationPanel(Sfp sfpCalls) {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void locked(boolean value) {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void visible(boolean value) {

    }

}
