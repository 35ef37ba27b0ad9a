package ex.swing;

import ex.Sfp;

import javax.swing.JCheckBox;

/**
 * A check box bound to a card setting: a click sends the new state through the setter, and
 * update() shows the card's state without sending it.
 */
public class UpdatableCheckBox extends JCheckBox {
    private static final long serialVersionUID = -1L;

    /**
     * Sends a state to the card.
     */
    public interface Setter {
        void set(boolean val) throws Exception;
    }

    public UpdatableCheckBox(final Sfp sfp, String name, final Setter setter) {
        super();
        setName(name);
        addActionListener(e -> SetterCall.run(sfp, getName(), () -> setter.set(isSelected())));
    }

    /**
     * Shows the card's state; null shows unchecked.
     */
    public void update(Boolean value) {
        setSelected(value != null && value);
    }
}
