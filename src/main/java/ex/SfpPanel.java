package ex;

/**
 * One tab of a soft front panel. start() runs once the card is connected, stop() before it goes,
 * and visible() as the tab is shown or hidden.
 */
public interface SfpPanel {
    void close();

    boolean isStarted();

    void locked(boolean value);

    void start();

    void stop();

    void visible(boolean value);
}
