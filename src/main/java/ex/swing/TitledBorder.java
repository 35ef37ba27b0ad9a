package ex.swing;

/**
 * The titled border of the panels' groups.
 */
public class TitledBorder extends javax.swing.border.TitledBorder {
    private static final long serialVersionUID = (long) (~0);

    public TitledBorder(String title) {
        super(title);
    }
}
