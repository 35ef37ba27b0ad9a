package ex.swing;

import ex.Sfp;
import ex.platform.PlatformCore;

/**
 * How the updatable controls send a value: between progressStart and progressFinish, with a
 * warning naming the control when the card refuses it.
 */
final class SetterCall {
    interface Call {
        void run() throws Exception;
    }

    private SetterCall() {
    }

    static void run(Sfp sfp, String name, Call call) {
        sfp.progressStart();
        try {
            call.run();
        } catch (Exception e) {
            sfp.statusWarning("Failed to set " + name + ": " + PlatformCore.getMessage(e));
        } finally {
            sfp.progressFinish();
        }
    }
}
