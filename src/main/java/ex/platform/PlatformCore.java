package ex.platform;

import ex.Client;
import ex.Client.Operation;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import static ex.Client.opCreate;

/**
 * Calls shared by every soft front panel: enum lookup, status messages, and the version queries
 * that any card answers.
 */
public class PlatformCore {

    /**
     * Platform requests. Their opcodes sit in the 0x10000 block, outside the cards' own blocks;
     * as with the cards, each reply opcode is the bitwise complement of its request's.
     */
    public static enum Req implements Client.OperationTemplate {
        platformGetFirmwareVersion(0x10000),
        platformGetModuleVersion(0x10001, Integer.class);

        private final int opcode;
        private final Class<?>[] args;

        Req(int opcode, Class<?>... args) {
            this.opcode = opcode;
            this.args = args;
        }

        @Override
        public final int getOpcode() {
            return opcode;
        }

        @Override
        public final Class<?>[] getArgs() {
            return args;
        }

        @Override
        public final int getRetIndex() {
            return -1;
        }

        @Override
        public final Object getRetVal() {
            return null;
        }
    }

    /**
     * Platform replies: the leading Integer is the status, 0 on success, and the version string
     * follows it.
     */
    public static enum Resp implements Client.OperationTemplate {
        platformGetFirmwareVersion(~0x10000, Integer.class, String.class),
        platformGetModuleVersion(~0x10001, Integer.class, String.class);

        private final int opcode;
        private final Class<?>[] args;

        Resp(int opcode, Class<?>... args) {
            this.opcode = opcode;
            this.args = args;
        }

        @Override
        public final int getOpcode() {
            return opcode;
        }

        @Override
        public final Class<?>[] getArgs() {
            return args;
        }

        @Override
        public final int getRetIndex() {
            return 0;
        }

        @Override
        public final Object getRetVal() {
            return 0;
        }

        public static final int platformGetFirmwareVersion_version = 1;
        public static final int platformGetModuleVersion_version = 1;
    }

    private PlatformCore() {
    }

    /**
     * The value whose intValue() is intValue, or null when there is none.
     */
    public static <T extends Client.IntValue> T valueOf(T[] values, int intValue) {
        for (T value : values) {
            if (value.intValue() == intValue) return value;
        }
        return null;
    }

    /**
     * A message for the status line. An ExecutionException speaks for its cause, and an
     * exception with no message gives its class's simple name.
     */
    public static String getMessage(Throwable e) {
        if (e instanceof ExecutionException && e.getCause() != null) e = e.getCause();
        String message = e.getMessage();
        return (message == null || message.isEmpty()) ? e.getClass().getSimpleName() : message;
    }

    public static String getFirmwareVersion(Client client, int slot) throws IOException {
        Operation[] recv = { opCreate(Resp.platformGetFirmwareVersion) };
        client.opSendRecv(slot, new Operation[]{ opCreate(Req.platformGetFirmwareVersion) }, recv);
        return (String) recv[0].getArg(Resp.platformGetFirmwareVersion_version);
    }

    public static String getModuleVersion(Client client, int slot, int chassis) throws IOException {
        Operation[] recv = { opCreate(Resp.platformGetModuleVersion) };
        client.opSendRecv(slot, new Operation[]{ opCreate(Req.platformGetModuleVersion, chassis) }, recv);
        return (String) recv[0].getArg(Resp.platformGetModuleVersion_version);
    }
}
