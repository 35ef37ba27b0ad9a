/*
 * STAND-IN, NOT THE CARD: a plain stand-in for the multifunction card (8 counters, 4 index
 * channels, 2 DACs, 16 DIO lines, a FIFO of counter readings) in an instrument slot, so that the
 * soft front panel can run and be tested on machines without the instrument. It speaks the wire
 * format of ex.Client on loopback and keeps its own settings; its signals are simulated.
 */
package ex.stub;

import ex.Client;
import ex.platform.PlatformCore;
import ex.spec.Multifunction;
import ex.spec.MultifunctionConstants.*;
import ex.spec.MultifunctionErrors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One card in one slot, served on 127.0.0.1. Settings are kept per 1-based channel as the panel
 * sets them. The signal on counter channel n is n kHz at 25 % duty cycle, in phase with any
 * reference (time interval reads one period), counted from mfInitiate. While acquiring on the
 * Immediate source a page joins the FIFO every 100 ms, with one entry per enabled, FIFO-enabled
 * channel. An aperture time shorter than one period of the signal sets the range error bit;
 * readings taken while waiting for a trigger carry the trigger error bit.
 */
public class MultifunctionCardStub {
    private static final int COUNTERS = 8, INDEX_CHANNELS = 4, DACS = 2, DIOS = 16;
    private static final int MAX_PAGES = 32;
    private static final int PAGES_PER_SEC = 10;
    private static final int CLOCK_HZ = 50000000;

    private static final Pattern SETTING = Pattern.compile("mf(?:Deprecated)?(Set|Get)(\\w+)");

    /**
     * The first value of each enum setting, which the card holds before any set.
     */
    private static final Map<String, Client.IntValue> ENUM_SETTINGS = Map.ofEntries(
            Map.entry("Function", VTEXMultifunctionCounterFunctionEnum.values()[0]),
            Map.entry("Polarity", VTEXMultifunctionCounterPolarityEnum.values()[0]),
            Map.entry("InputType", VTEXMultifunctionCounterInputTypeEnum.values()[0]),
            Map.entry("InputMode", VTEXMultifunctionCounterInputModeEnum.values()[0]),
            Map.entry("Slope", VTEXMultifunctionCounterSlopeEnum.values()[0]),
            Map.entry("OverflowMode", VTEXMultifunctionCounterOverflowModeEnum.values()[0]),
            Map.entry("AverageMode", VTEXMultifunctionCounterAverageModeEnum.values()[0]),
            Map.entry("RpmToothState", VTEXMultifunctionCounterRpmToothStateEnum.values()[0]),
            Map.entry("Coupling", VTEXMultifunctionCounterCouplingEnum.values()[0]),
            Map.entry("QuadratureCountMode", VTEXMultifunctionCounterQuadratureCountModeEnum.values()[0]),
            Map.entry("DioDirection", VTEXMultifunctionDioDirectionEnum.values()[0]),
            Map.entry("DioPolarity", VTEXMultifunctionDioPolarityEnum.values()[0]),
            Map.entry("DacOutputMode", VTEXMultifunctionDacOutputModeEnum.values()[0]),
            Map.entry("DacDriveMode", VTEXMultifunctionDacDriveModeEnum.values()[0]),
            Map.entry("FifoOverflowMode", VTEXMultifunctionFifoOverflowModeEnum.values()[0]),
            Map.entry("TriggerSource", VTEXMultifunctionTriggerSourceEnum.values()[0]));

    /**
     * Request and reply templates by request opcode.
     */
    private static final Map<Integer, Client.OperationTemplate[]> OPERATIONS = new HashMap<>();

    static {
        for (Multifunction.Req req : Multifunction.Req.values()) {
            OPERATIONS.put(req.getOpcode(), new Client.OperationTemplate[]{ req, Multifunction.Resp.valueOf(req.name()) });
        }
        for (PlatformCore.Req req : PlatformCore.Req.values()) {
            OPERATIONS.put(req.getOpcode(), new Client.OperationTemplate[]{ req, PlatformCore.Resp.valueOf(req.name()) });
        }
    }

    /**
     * One FIFO page: its time in seconds since the epoch and its data words.
     */
    private static class Page {
        final double time;
        final int[][] data;

        Page(double time, int[][] data) {
            this.time = time;
            this.data = data;
        }
    }

    private final ServerSocket server;
    private final int slot;

    // Card state, guarded by this.
    private final Map<String, Object> settings = new HashMap<>();
    private VTEXMultifunctionMeasurementStateEnum state = VTEXMultifunctionMeasurementStateEnum.VTEXMultifunctionMeasurementStateIdle;
    private final ArrayDeque<Page> fifo = new ArrayDeque<>();
    private double initiateTime = 0;
    private long pagesDue = 0;
    private int[] latestChannels = new int[0];
    private int[] fifoChannels = new int[0];

    /**
     * Listens on 127.0.0.1:port (0 for a free port) for the card in slot.
     */
    public MultifunctionCardStub(int port, int slot) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.slot = slot;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Client.DEFAULT_PORT;
        int slot = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        MultifunctionCardStub card = new MultifunctionCardStub(port, slot);
        System.out.println("Multifunction card stand-in in slot " + slot + " on 127.0.0.1:" + card.getPort());
        card.accept();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Serves connections on a background thread.
     */
    public void start() {
        Thread thread = new Thread(this::accept, "card stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket), "card stand-in connection");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // Closed.
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                int requestSlot = in.readInt();
                int count = in.readInt();
                List<Client.OperationTemplate[]> ops = new ArrayList<>();
                List<Object[]> args = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    int opcode = in.readInt();
                    Client.OperationTemplate[] op = OPERATIONS.get(opcode);
                    // The arguments of an unknown request cannot be read past.
                    if (op == null) throw new IOException(String.format("Unknown opcode 0x%08X", opcode));
                    ops.add(op);
                    args.add(Client.readArgs(in, op[0].getArgs()));
                }
                for (int i = 0; i < count; i++) {
                    Client.OperationTemplate[] op = ops.get(i);
                    Object[] reply = blank(op[1].getArgs());
                    reply[0] = requestSlot == slot
                            ? answer(((Enum<?>) op[0]).name(), op[0], args.get(i), reply)
                            : MultifunctionErrors.FWMULTIFUNCTION_E_BAD_MODULE_NUM;
                    out.writeInt(op[1].getOpcode());
                    Client.writeArgs(out, op[1].getArgs(), reply);
                }
                out.flush();
            }
        } catch (IOException e) {
            // The panel went away.
        }
    }

    private static Object[] blank(Class<?>[] classes) {
        Object[] values = new Object[classes.length];
        for (int i = 0; i < classes.length; i++) {
            values[i] = classes[i] == Double.class ? (Object) 0.0 : classes[i] == Boolean.class ? (Object) false
                    : classes[i] == String.class ? "" : classes[i] == int[].class ? new int[0]
                    : classes[i] == double[].class ? new double[0] : (Object) 0;
        }
        return values;
    }

    /**
     * Carries out one request and fills reply from index 1; returns the status for index 0.
     */
    private synchronized int answer(String name, Client.OperationTemplate request, Object[] args, Object[] reply) {
        double now = System.currentTimeMillis() / 1000.0;
        produce(now);
        switch (name) {
            case "platformGetFirmwareVersion":
                reply[1] = "1.0.0 (card stand-in)";
                return 0;
            case "platformGetModuleVersion":
                reply[1] = "Multifunction card stand-in, chassis " + args[0] + " slot " + slot;
                return 0;
            case "mfNull":
                return 0;
            case "mfGetNumChannels":
                reply[1] = COUNTERS;
                reply[2] = INDEX_CHANNELS;
                reply[3] = DACS;
                reply[4] = DIOS;
                return 0;
            case "mfInitiate":
                return initiate(now);
            case "mfAbort":
                state = VTEXMultifunctionMeasurementStateEnum.VTEXMultifunctionMeasurementStateIdle;
                return 0;
            case "mfGetMeasState":
                reply[1] = state.intValue();
                return 0;
            case "mfSendSoftwareTrigger":
                if (setting("TriggerSource") != VTEXMultifunctionTriggerSourceEnum.VTEXMultifunctionTriggerSourceSoftware.intValue())
                    return MultifunctionErrors.FWMULTIFUNCTION_E_TRIGGER_SOURCE_NOT_SOFTWARE;
                if (state == VTEXMultifunctionMeasurementStateEnum.VTEXMultifunctionMeasurementStateIdle)
                    return MultifunctionErrors.FWMULTIFUNCTION_E_MEASUREMENT_NOT_INITATED;
                addPage(now - initiateTime);
                return 0;
            case "mfGetFifoVersion":
                reply[1] = 1;
                return 0;
            case "mfGetFifoCount":
                reply[1] = fifo.size();
                return 0;
            case "mfClearFifo":
                fifo.clear();
                return 0;
            case "mfReadFifo":
                return readFifo((Integer) args[0], (Integer) args[1], now, reply);
            case "mfReadLatest": {
                boolean waiting = state == VTEXMultifunctionMeasurementStateEnum.VTEXMultifunctionMeasurementStateWaitingForTrigger;
                int[][] data = entries(latestChannels, now - initiateTime, waiting);
                reply[1] = data[0];
                reply[2] = data[1];
                reply[3] = data[2];
                reply[4] = Math.floor(now);
                reply[5] = (now - Math.floor(now)) * 1e9;
                return 0;
            }
            default:
                return setOrGet(request, args, reply);
        }
    }

    /**
     * The plain settings: mfSetX keeps a value, per channel where the request names one, and
     * mfGetX returns it.
     */
    private int setOrGet(Client.OperationTemplate request, Object[] args, Object[] reply) {
        Matcher matcher = SETTING.matcher(((Enum<?>) request).name());
        int block = (request.getOpcode() >> 8) & 0xF;
        if (!matcher.matches() || block < 1 || block > 5) return MultifunctionErrors.FWMULTIFUNCTION_E_NOT_SUPPORTED;
        boolean set = matcher.group(1).equals("Set");
        String key = matcher.group(2);
        if (args.length == (set ? 2 : 1)) {
            int channels = block == 1 ? DIOS : block == 2 ? DACS : COUNTERS;
            int channel = (Integer) args[0];
            if (channel < 1 || channel > channels) return MultifunctionErrors.FWMULTIFUNCTION_E_INVALID_CHANNEL_NUMBER;
            key += ":" + channel;
        }
        if (set) {
            settings.put(key, args[args.length - 1]);
        } else {
            Object initial = reply[1];
            Client.IntValue first = ENUM_SETTINGS.get(matcher.group(2));
            reply[1] = settings.getOrDefault(key, first != null ? (Object) first.intValue() : initial);
        }
        return 0;
    }

    private Object setting(String key, Object initial) {
        return settings.getOrDefault(key, initial);
    }

    private int setting(String key) {
        Client.IntValue first = ENUM_SETTINGS.get(key.replaceFirst(":.*", ""));
        return (Integer) setting(key, first != null ? first.intValue() : 0);
    }

    private int initiate(double now) {
        List<Integer> enabled = new ArrayList<>();
        List<Integer> fifoEnabled = new ArrayList<>();
        for (int channel = 1; channel <= COUNTERS; channel++) {
            if ((Boolean) setting("Enabled:" + channel, false)) {
                enabled.add(channel);
                if ((Boolean) setting("FifoEnabled:" + channel, false)) fifoEnabled.add(channel);
            }
        }
        if (enabled.isEmpty()) return MultifunctionErrors.FWMULTIFUNCTION_E_NO_COUNTER_CHANNELS_ENABLED;
        latestChannels = enabled.stream().mapToInt(Integer::intValue).toArray();
        fifoChannels = fifoEnabled.stream().mapToInt(Integer::intValue).toArray();
        initiateTime = now;
        pagesDue = 0;
        state = setting("TriggerSource") == VTEXMultifunctionTriggerSourceEnum.VTEXMultifunctionTriggerSourceImmediate.intValue()
                ? VTEXMultifunctionMeasurementStateEnum.VTEXMultifunctionMeasurementStateAcquiring
                : VTEXMultifunctionMeasurementStateEnum.VTEXMultifunctionMeasurementStateWaitingForTrigger;
        return 0;
    }

    /**
     * Adds the pages that fell due up to now while acquiring.
     */
    private void produce(double now) {
        while (state == VTEXMultifunctionMeasurementStateEnum.VTEXMultifunctionMeasurementStateAcquiring
                && initiateTime + (pagesDue + 1.0) / PAGES_PER_SEC <= now) {
            pagesDue++;
            addPage((double) pagesDue / PAGES_PER_SEC);
        }
    }

    /**
     * Adds a page taken elapsed seconds after mfInitiate.
     */
    private void addPage(double elapsed) {
        if (fifoChannels.length > 0) fifo.add(new Page(initiateTime + elapsed, entries(fifoChannels, elapsed, false)));
    }

    /**
     * Takes pages off the FIFO, waiting up to timeout milliseconds for them to come.
     */
    private int readFifo(int pages, int timeout, double now, Object[] reply) {
        if (pages < 1 || pages > MAX_PAGES) return MultifunctionErrors.FWMULTIFUNCTION_E_INVALID_NUM_SAMPLES_REQUESTED;
        double deadline = now + timeout / 1000.0;
        while (fifo.size() < pages) {
            now = System.currentTimeMillis() / 1000.0;
            if (now >= deadline) return MultifunctionErrors.FWMULTIFUNCTION_E_MAX_TIME_EXCEEDED;
            try {
                wait(10);
            } catch (InterruptedException e) {
                return MultifunctionErrors.FWMULTIFUNCTION_E_INTERNAL_ERROR;
            }
            produce(System.currentTimeMillis() / 1000.0);
        }
        int width = fifo.peek().data[0].length;
        int[][] data = new int[3][pages * width];
        double[] seconds = new double[pages];
        double[] fraction = new double[pages];
        for (int i = 0; i < pages; i++) {
            Page page = fifo.poll();
            for (int word = 0; word < 3; word++) System.arraycopy(page.data[word], 0, data[word], i * width, width);
            seconds[i] = Math.floor(page.time);
            fraction[i] = page.time - seconds[i];
        }
        reply[1] = data[0];
        reply[2] = data[1];
        reply[3] = data[2];
        reply[4] = seconds;
        reply[5] = fraction;
        return 0;
    }

    /**
     * The data1, data2 and data3 words of the given channels, elapsed seconds after mfInitiate.
     * data1 packs the function code, the channel, clock bit 0 (50 MHz) and the tooth count as PPR;
     * data2 and data3 are the raw counts that give the signal's value for that function.
     */
    private int[][] entries(int[] channels, double elapsed, boolean triggerError) {
        int[][] data = new int[3][channels.length];
        for (int i = 0; i < channels.length; i++) {
            int channel = channels[i];
            int frequency = 1000 * channel;
            // Function codes follow the order of the function enum, from Totalize at 0.
            int function = setting("Function:" + channel)
                    - VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTotalize.intValue();
            double aperture = (Double) setting("ApertureTime:" + channel, 0.0);
            boolean rangeError = aperture > 0 && aperture * frequency < 1;
            data[0][i] = (rangeError ? 1 << 31 : 0) | (triggerError ? 1 << 30 : 0) | (function << 24) | (channel << 16)
                    | (setting("RpmToothCount:" + channel) & 0x7FFF);
            switch (function) {
                case 0: // totalize
                case 5: // quadrature
                case 8: // edge count: the cycles since mfInitiate
                    data[1][i] = (int) Math.floor(elapsed * frequency + 1e-9);
                    data[2][i] = 0;
                    break;
                case 2: // pulse width: high ticks over a second, and the pulses in it
                    data[1][i] = CLOCK_HZ / 4;
                    data[2][i] = frequency;
                    break;
                case 6: // duty cycle: high ticks of a second's ticks
                    data[1][i] = CLOCK_HZ;
                    data[2][i] = CLOCK_HZ / 4;
                    break;
                case 7: // phase: in phase, half of the span
                    data[1][i] = CLOCK_HZ;
                    data[2][i] = CLOCK_HZ / 2;
                    break;
                default: // frequency, period, time interval and rpm: a second's ticks and its cycles
                    data[1][i] = CLOCK_HZ;
                    data[2][i] = frequency;
                    break;
            }
        }
        return data;
    }
}
