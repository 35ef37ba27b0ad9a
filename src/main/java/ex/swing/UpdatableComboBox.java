package ex.swing;

import ex.Sfp;

import javax.swing.JComboBox;

/**
 * A combo box bound to a card setting. A pick, by the user or by setSelectedItem, that differs
 * from the box's value becomes the value and is sent through the setter; update(), addItem and
 * removeAllItems send nothing.
 */
public class UpdatableComboBox<T> extends JComboBox<T> {
    private static final long serialVersionUID = -1L;

    /**
     * Sends a value to the card.
     */
    public interface Setter<T> {
        void set(T val) throws Exception;
    }

    /**
     * A setter that also reads the value back, so the box shows what the card took.
     */
    public interface GettingSetter<T> extends Setter<T> {
        T get() throws Exception;
    }

    private final Sfp sfp;
    private final Setter<T> setter;
    private T value;

    public UpdatableComboBox(Sfp sfp, T[] items, String name, Setter<T> setter) {
        super(items);
        this.sfp = sfp;
        this.setter = setter;
        setName(name);
        value = getItemAt(getSelectedIndex());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setSelectedItem(Object item) {
        super.setSelectedItem(item);
        // The value is taken before the setter runs, so a setter that moves a paired box, which
        // moves this one back, finds nothing new here.
        if (item == null || item.equals(value) || !item.equals(getSelectedItem())) return;
        value = (T) item;
        SetterCall.run(sfp, getName(), () -> {
            setter.set(value);
            if (setter instanceof GettingSetter) update(((GettingSetter<T>) setter).get());
        });
    }

    /**
     * Shows value as read from the card.
     */
    public void update(T value) {
        super.setSelectedItem(value);
        this.value = value;
    }
}
