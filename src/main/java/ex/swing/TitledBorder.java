package ex.swing;

/**
 * The titled border of the panels' groups.
 */
public class TitledBorder extends javax.swing.border.TitledBorder {
    private static final long serialVersionUID = -1L;

    public TitledBorder(String title) {
        super(title);
    }
}
