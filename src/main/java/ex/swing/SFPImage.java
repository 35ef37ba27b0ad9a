/*
 * Paints a round indicator in the colour of its State, or grey while disabled, and repaints when
 * setState changes the state.
 */
package ex.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A small indicator drawn in code: a round LED in its state's colour, grey while disabled.
 */
public class SFPImage extends JComponent {
    private static final long serialVersionUID = -1L;

    public enum ImageType {
        MulticolorLED
    }

    public enum State {
        Red, Green
    }

    private static final int SIZE = 14;

    private State state = State.Red;

    public SFPImage(ImageType type) {
        // The extra two pixels hold the outline, since drawOval with width 14 covers 15 pixels; at
        // 16 by 16 the circle starts at 1 and ends at 15.
        setPreferredSize(new Dimension(SIZE + 2, SIZE + 2));
        setMinimumSize(getPreferredSize());
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Drawn on a copy, so the antialiasing hint and colours do not reach other painting; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Disabled wins over the state.
        g2.setColor(!isEnabled() ? Color.GRAY : state == State.Green ? Color.GREEN : Color.RED);
        // Centres the circle: a 20-pixel-wide component gives x = (20 - 14) / 2 = 3.
        int x = (getWidth() - SIZE) / 2;
        int y = (getHeight() - SIZE) / 2;
        g2.fillOval(x, y, SIZE, SIZE);
        g2.setColor(Color.DARK_GRAY);
        g2.drawOval(x, y, SIZE, SIZE);
        g2.dispose();
    }
}
