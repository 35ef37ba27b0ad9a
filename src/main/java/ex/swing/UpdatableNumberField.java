package ex.swing;

import ex.Sfp;

import javax.swing.JTextField;

/**
 * A text field bound to a numeric card setting. Enter sends the number typed through the setter;
 * update() shows the card's value, except while the field has the keyboard focus.
 */
public class UpdatableNumberField<T extends Number> extends JTextField {
    private static final long serialVersionUID = -1L;

    /**
     * Sends a number to the card.
     */
    public interface Setter {
        void set(Number n) throws Exception;
    }

    /**
     * A setter that also reads the value back, so the field shows what the card took.
     */
    public interface GettingSetter extends Setter {
        Number get() throws Exception;
    }

    public UpdatableNumberField(final Sfp sfp, String name, final Setter setter) {
        super();
        setName(name);
        addActionListener(e -> {
            Number n;
            try {
                n = Double.valueOf(getText().trim());
            } catch (NumberFormatException ex) {
                sfp.statusWarning("Not a number for " + getName() + ": " + getText());
                return;
            }
            SetterCall.run(sfp, getName(), () -> {
                setter.set(n);
                if (setter instanceof GettingSetter) setText(String.valueOf(((GettingSetter) setter).get()));
            });
        });
    }

    /**
     * Shows the card's value, unless the user is typing in the field.
     */
    public void update(T value) {
        if (!isFocusOwner()) setText(value == null ? "" : value.toString());
    }
}
