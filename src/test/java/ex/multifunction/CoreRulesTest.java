package ex.multifunction;

import ex.spec.MultifunctionConstants.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The core's decoding rules beyond the plain values: error bits and channel names.
 */
public class CoreRulesTest extends StandInTest {

    private static final VTEXMultifunctionCounterFunctionEnum[] FUNCTIONS = {
            VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionFrequency,
            VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPeriod,
            VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionDutyCycle,
            VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTotalize };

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
        List<Double> expected = Arrays.asList(0.0, Double.POSITIVE_INFINITY, 0.0, Double.POSITIVE_INFINITY);

        MultifunctionCore.Fifo.getLatest(client, 1);
        assertEquals(expected, MultifunctionCore.Fifo.LatestChannelData);
        MultifunctionCore.Fifo fifo = new MultifunctionCore.Fifo();
        fifo.getFifo(client, 1, 1, 1000);
        assertEquals(expected, fifo.FifoChannelData);
    }

    @Test
    public void triggerErrorGivesZeroForEveryFunction() throws Exception {
        enable(0.0);
        MultifunctionCore.setTriggerSource(client, 1, VTEXMultifunctionTriggerSourceEnum.VTEXMultifunctionTriggerSourceBPL0);
        MultifunctionCore.Initiate(client, 1);

        MultifunctionCore.Fifo.getLatest(client, 1);
        assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0), MultifunctionCore.Fifo.LatestChannelData);
        assertEquals(Arrays.asList("Hz", "S", "%", ""), MultifunctionCore.Fifo.LatestUnits);
    }

    @Test
    public void channelNamesMapBothWays() {
        assertEquals("CH3", MultifunctionCore.Status.getCounterChannel(3));
        assertEquals("", MultifunctionCore.Status.getCounterChannel(0));
        assertEquals("", MultifunctionCore.Status.getCounterChannel(9));
        assertEquals(2, MultifunctionCore.Status.getCounterChannel("ch2"));
        assertEquals(0, MultifunctionCore.Status.getCounterChannel(""));
        assertEquals("", MultifunctionCore.Status.getIndexChannel(5));
        assertEquals(4, MultifunctionCore.Status.getIndexChannel("CH4"));
    }
}
