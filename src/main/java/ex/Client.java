package ex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connection to an instrument over TCP. Each exchange sends a slot number and a list of request
 * operations, and reads back one reply operation per request, in order.
 * <p>
 * Wire format, all big-endian as written by DataOutputStream: the request is the slot, the number
 * of operations, then per operation its opcode and each argument by its template's class. The
 * reply is, per operation, its opcode and its arguments by the reply template's classes. Integer
 * is an int, Double a double, Boolean a boolean, String UTF, and int[] and double[] a length
 * followed by the values.
 */
public class Client {

    /**
     * Port used when an address names none.
     */
    public static final int DEFAULT_PORT = 9002;

    private static final int CONNECT_TIMEOUT_MSEC = 5000;

    /**
     * A value that travels as an int, such as the constants of MultifunctionConstants.
     */
    public interface IntValue {
        int intValue();
    }

    /**
     * Opcode and argument classes of one operation. A reply template also names the argument that
     * must hold retVal; a retIndex below 0 checks nothing.
     */
    public interface OperationTemplate {
        int getOpcode();

        Class<?>[] getArgs();

        int getRetIndex();

        Object getRetVal();
    }

    /**
     * One request, carrying its arguments, or one reply, which starts empty and takes its
     * arguments from the instrument.
     */
    public static class Operation {
        private final OperationTemplate template;
        private Object[] args;

        private Operation(OperationTemplate template, Object[] args) {
            this.template = template;
            this.args = args;
        }

        public Object getArg(int index) {
            return args[index];
        }
    }

    /**
     * A reply whose return value is not the expected one: the instrument's error code.
     */
    public static class RetvalException extends IOException {
        private static final long serialVersionUID = 1L;

        private final Object retval;

        public RetvalException(Object retval) {
            super(String.format("Instrument error 0x%08X", retval));
            this.retval = retval;
        }

        public Object getRetval() {
            return retval;
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    public Client(String host, int port) throws IOException {
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MSEC);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    public static Operation opCreate(OperationTemplate template, Object... args) {
        return new Operation(template, args);
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    /**
     * Sends every request to the card in slot in one exchange and fills each reply from the
     * answer. A reply whose return value differs from its template's ends in a RetvalException,
     * after the whole answer has been read.
     */
    public synchronized void opSendRecv(int slot, Operation[] send, Operation[] recv) throws IOException {
        out.writeInt(slot);
        out.writeInt(send.length);
        for (Operation op : send) {
            out.writeInt(op.template.getOpcode());
            writeArgs(out, op.template.getArgs(), op.args);
        }
        out.flush();

        for (Operation op : recv) {
            int opcode = in.readInt();
            if (opcode != op.template.getOpcode()) {
                throw new IOException(String.format("Unexpected reply opcode 0x%08X, expected 0x%08X",
                        opcode, op.template.getOpcode()));
            }
            op.args = readArgs(in, op.template.getArgs());
        }

        for (Operation op : recv) {
            int index = op.template.getRetIndex();
            if (index >= 0 && !op.template.getRetVal().equals(op.args[index])) {
                throw new RetvalException(op.args[index]);
            }
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // Nothing left to release.
        }
    }

    /**
     * Writes args by classes; null classes write nothing.
     */
    public static void writeArgs(DataOutputStream out, Class<?>[] classes, Object[] args) throws IOException {
        if (classes == null) return;
        for (int i = 0; i < classes.length; i++) {
            Object arg = args[i];
            if (classes[i] == Integer.class) {
                out.writeInt((Integer) arg);
            } else if (classes[i] == Double.class) {
                out.writeDouble((Double) arg);
            } else if (classes[i] == Boolean.class) {
                out.writeBoolean((Boolean) arg);
            } else if (classes[i] == String.class) {
                out.writeUTF((String) arg);
            } else if (classes[i] == int[].class) {
                int[] values = (int[]) arg;
                out.writeInt(values.length);
                for (int value : values) out.writeInt(value);
            } else if (classes[i] == double[].class) {
                double[] values = (double[]) arg;
                out.writeInt(values.length);
                for (double value : values) out.writeDouble(value);
            } else {
                throw new IOException("Unsupported argument class " + classes[i].getName());
            }
        }
    }

    /**
     * Reads one value per class; null classes read nothing.
     */
    public static Object[] readArgs(DataInputStream in, Class<?>[] classes) throws IOException {
        if (classes == null) return new Object[0];
        Object[] args = new Object[classes.length];
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] == Integer.class) {
                args[i] = in.readInt();
            } else if (classes[i] == Double.class) {
                args[i] = in.readDouble();
            } else if (classes[i] == Boolean.class) {
                args[i] = in.readBoolean();
            } else if (classes[i] == String.class) {
                args[i] = in.readUTF();
            } else if (classes[i] == int[].class) {
                int[] values = new int[in.readInt()];
                for (int j = 0; j < values.length; j++) values[j] = in.readInt();
                args[i] = values;
            } else if (classes[i] == double[].class) {
                double[] values = new double[in.readInt()];
                for (int j = 0; j < values.length; j++) values[j] = in.readDouble();
                args[i] = values;
            } else {
                throw new IOException("Unsupported argument class " + classes[i].getName());
            }
        }
        return args;
    }
}
