/*
 * Drives MultifunctionCore against the card that StandInTest starts, through the test's own
 * client, and checks what the core's decoders make of the card's entries. It covers status bits
 * turned into fixed values, the static latest read running beside per-instance FIFO reads, FIFO
 * replies cut short by a wrapping client, and channel names in both directions. Channels are set
 * up through the core's setters before Initiate, because the card takes its list of enabled
 * channels at Initiate.
 */
package ex.multifunction;

import ex.Client;
import ex.spec.Multifunction;
import ex.spec.MultifunctionConstants.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The core's decoding rules beyond the plain values: error bits, channel names, and the latest
 * and FIFO reads at once.
 */
public class CoreRulesTest extends StandInTest {

    private static final VTEXMultifunctionCounterFunctionEnum[] FUNCTIONS = {
            VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionFrequency,
            VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPeriod,
            VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionDutyCycle,
            VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTotalize };

    /**
     * Channels 1 to 4 are each enabled and put in the FIFO, so all four appear in both the latest
     * read and the FIFO read.
     */
    private void enable(double aperture) throws Exception {
        for (int channel = 1; channel <= FUNCTIONS.length; channel++) {
            MultifunctionCore.setCounterFunction(client, 1, channel, FUNCTIONS[channel - 1]);
            MultifunctionCore.setCounterApertureTime(client, 1, channel, aperture);
            MultifunctionCore.setCounterEnabled(client, 1, channel, true);
            MultifunctionCore.setFifoEnabled(client, 1, channel, true);
        }
    }

    @Test
    public void rangeErrorGivesZeroForRatesAndInfinityForTheRest() throws Exception {
        // An aperture shorter than a period of every channel's signal: no cycle completes.
        enable(1e-4);
        MultifunctionCore.Initiate(client, 1);
        // Channel n runs at n kHz, so 1e-4 s covers 0.1 n cycles, at most 0.4 on CH4, and every
        // entry has the range bit set.
        List<Double> expected = Arrays.asList(0.0, Double.POSITIVE_INFINITY, 0.0, Double.POSITIVE_INFINITY);

        // getLatest is static and leaves its lists in static fields, while getFifo fills the
        // instance it is called on.
        MultifunctionCore.Fifo.getLatest(client, 1);
        assertEquals(expected, MultifunctionCore.Fifo.LatestChannelData);
        MultifunctionCore.Fifo fifo = new MultifunctionCore.Fifo();
        fifo.getFifo(client, 1, 1, 1000);
        assertEquals(expected, fifo.FifoChannelData);
    }

    @Test
    public void triggerErrorGivesZeroForEveryFunction() throws Exception {
        // An aperture of zero keeps the range bit clear, so any zeroing here comes from the
        // trigger bit alone.
        enable(0.0);
        // A source other than Immediate leaves the card waiting for a trigger after Initiate, and
        // entries read while it waits carry the trigger bit.
        MultifunctionCore.setTriggerSource(client, 1, VTEXMultifunctionTriggerSourceEnum.VTEXMultifunctionTriggerSourceBPL0);
        MultifunctionCore.Initiate(client, 1);

        MultifunctionCore.Fifo.getLatest(client, 1);
        assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0), MultifunctionCore.Fifo.LatestChannelData);
        // The units still follow each channel's function even though the values are zeroed.
        assertEquals(Arrays.asList("Hz", "S", "%", ""), MultifunctionCore.Fifo.LatestUnits);
    }

    @Test
    public void latestAndFifoReadsAtOnceKeepTheirOwnSamples() throws Exception {
        acquireOnChannelsOneAndTwo();
        // An assertion that fails on the poll thread would not fail the test, so failures are
        // collected here and checked after the join.
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        long end = System.currentTimeMillis() + 3000;
        // As the Monitor's poll does beside a FIFO read on the same client.
        Thread poll = new Thread(() -> {
            try {
                while (System.currentTimeMillis() < end) {
                    MultifunctionCore.Fifo.getLatest(client, 1);
                    assertEquals(Arrays.asList(1, 2), MultifunctionCore.Fifo.LatestChannels);
                }
            } catch (Throwable t) {
                failures.add(t);
            }
        });
        poll.start();
        MultifunctionCore.Fifo fifo = new MultifunctionCore.Fifo();
        try {
            while (System.currentTimeMillis() < end) {
                fifo.getFifo(client, 1, 1, 1000);
                assertEquals(Arrays.asList(1, 2), fifo.FifoChannels);
            }
        } finally {
            // The join sits in finally so that the poll thread does not outlive the test when a
            // FIFO check fails, since teardown closes the client both threads share.
            poll.join();
        }
        assertEquals("[]", failures.toString());
    }

    /**
     * A client on the stand-in that answers getFifo's page request, its second exchange after the
     * FIFO version, with only the first kept of the pages read, as a card holding fewer pages.
     */
    private Client keepingPages(int kept) throws IOException {
        return new Client("127.0.0.1", card.getPort()) {
            private int exchanges = 0;

            @Override
            public synchronized void opSendRecv(int slot, Operation[] send, Operation[] recv) throws IOException {
                super.opSendRecv(slot, send, recv);
                // Only the second exchange on this client is cut; every other exchange passes
                // through unchanged.
                if (++exchanges != 2) return;
                Operation read = recv[0];
                // Gives the entries per page. For example, three pages of CH1 and CH2 give 6 words
                // over 3 times, so the width is 2, and keeping 2 pages keeps 4 words of each array
                // and 2 times.
                int width = ((int[]) read.getArg(1)).length / ((double[]) read.getArg(4)).length;
                recv[0] = opCreate(Multifunction.Resp.mfReadFifo, read.getArg(0),
                        Arrays.copyOf((int[]) read.getArg(1), kept * width), Arrays.copyOf((int[]) read.getArg(2), kept * width),
                        Arrays.copyOf((int[]) read.getArg(3), kept * width), Arrays.copyOf((double[]) read.getArg(4), kept),
                        Arrays.copyOf((double[]) read.getArg(5), kept));
            }
        };
    }

    @Test
    public void fifoReadsKeepThePagesThatCameWhenFewerCame() throws Exception {
        acquireOnChannelsOneAndTwo();
        MultifunctionCore.Fifo fifo = new MultifunctionCore.Fifo();
        Client twoPages = keepingPages(2);
        Client noPages = keepingPages(0);
        try {
            fifo.getFifo(twoPages, 1, 3, 1000);
            assertEquals(Arrays.asList(1, 2, 1, 2), fifo.FifoChannels);
            // FifoSeconds holds one time per entry, so 2 pages of 2 channels give 4.
            assertEquals(4, fifo.FifoSeconds.size());
            // The same Fifo is read again with no pages in the reply, so it must empty its lists
            // rather than keep the four entries from the read before.
            fifo.getFifo(noPages, 1, 3, 1000);
            assertEquals(0, fifo.FifoChannelData.size());
        } finally {
            twoPages.close();
            noPages.close();
        }
    }

    @Test
    public void channelNamesMapBothWays() {
        // Counter channels run from 1 to 8 here, so 0 and 9 have no name.
        assertEquals("CH3", MultifunctionCore.Status.getCounterChannel(3));
        assertEquals("", MultifunctionCore.Status.getCounterChannel(0));
        assertEquals("", MultifunctionCore.Status.getCounterChannel(9));
        // Names map back to numbers whatever their case, and an empty name gives 0.
        assertEquals(2, MultifunctionCore.Status.getCounterChannel("ch2"));
        assertEquals(0, MultifunctionCore.Status.getCounterChannel(""));
        assertEquals("", MultifunctionCore.Status.getIndexChannel(5));
        assertEquals(4, MultifunctionCore.Status.getIndexChannel("CH4"));
    }
}
