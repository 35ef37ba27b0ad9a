/*
 * Right-aligns table cells and formats Number values with one shared NumberFormat.
 */
package ex.util;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cells that show Numbers in one format; empty cells stay blank.
 */
public class NumberFormatRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = -1L;

    private final NumberFormat format;

    public NumberFormatRenderer(NumberFormat format) {
        this.format = format;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        // A percent format shows 0.25 as "25%"; null gives empty text rather than "null", and
        // other values show their toString().
        setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
    }
}
