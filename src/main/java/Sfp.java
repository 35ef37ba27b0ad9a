/*
 * Exposes the multifunction front panel under a top-level name, adding nothing.
 */
import ex.multifunction.MultifunctionSfp;

public class Sfp extends MultifunctionSfp {

}
