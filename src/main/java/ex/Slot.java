package ex;

/**
 * A slot of the instrument.
 */
public final class Slot {
    /**
     * The kinds of card a slot can hold.
     */
    public enum Type {
        Multifunction
    }

    private Slot() {
    }
}
