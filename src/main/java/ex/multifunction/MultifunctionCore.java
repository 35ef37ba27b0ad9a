/*
 * Talks to a multifunction card in a slot through Client.opSendRecv, pairing each request
 * Operation with a response Operation of the same kind and reading results from getArg(1) onward.
 * Status caches the channel counts that MonitorPanel, Dac, Dio and Counter use to size their
 * batched reads, so populateChannels (or one of the get*Channels helpers) should run before those
 * batches, otherwise the MAX_* defaults are used. Fifo reads the latest or buffered counter
 * samples, decodes each packed option word with API_V1 and turns raw counts into engineering
 * values through Calculate, storing the results in parallel vectors. Each static set* method sends
 * a single request and waits for its reply, and many read results land in static fields shared by
 * every caller.
 */
package ex.multifunction;

import ex.Client;
import ex.Client.Operation;
import ex.Slot;
import ex.platform.PlatformCore;
import ex.spec.Multifunction;
import ex.spec.MultifunctionConstants;
import ex.spec.MultifunctionConstants.*;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import static ex.Client.opCreate;
import static ex.spec.Multifunction.Req.*;

// Multifunction card access: counters, DIO, DAC, trigger and FIFO handling.
public class MultifunctionCore
{
	// -----------------------------------------------------------------------------------------

	// Protocol private, shared only by FIFO functions
	private static class API_V1
	{
		/**
		 * Codes held in bits 24-29 of an option word; GetFunction and getUnits map them to counter
		 * functions and unit strings.
		 */
		static private final int TOTALIZE			=	0;
		static private final int FREQUENCY			=	1;
		static private final int PULSE_PARAMETER		=	2;
		static private final int PULSE_EDGE_SEPARATION	=	3;
		static private final int RPM					=	4;
		static private final int QUADRATURE			=	5;
		static private final int DUTY_CYCLE			=	6;
		static private final int PHASE				=	7;
		static private final int EDGE_COUNT			=	8;
		static private final int PERIOD				=	9;

		/**
		 * Bit 31 flags an out-of-range reading. Because the mask sets the sign bit, the arithmetic
		 * shift in getError yields -1 rather than 1, so the result is only tested against zero.
		 */
		static private final int ERR_OFFSET	= 31;
		static private final int ERR_MASK	= 0x80000000;

		/**
		 * Bit 30 flags a trigger error; getLatest and getFifo report such a reading as 0.0 unless
		 * bit 31 is also set.
		 */
		static private final int ERR_OFFSET_TRIGGER	= 30;
		static private final int ERR_MASK_TRIGGER	= (0x1<< ERR_OFFSET_TRIGGER);

		/**
		 * Six function bits, 24-29, allow codes 0 to 63, but GetFunction gives a meaning only to
		 * 0-9.
		 */
		static private final int FN_OFFSET	= 24;
		static private final int FN_MASK	= (0x3F<< FN_OFFSET);

		/**
		 * Eight channel bits, 16-23. Example: the word 0x01038004 decodes to function 1
		 * (frequency), channel 3, clock bit 1 (1 MHz) and PPR 4.
		 */
		static private final int CH_OFFSET	= 16;
		static private final int CH_MASK	= (0xFF<< CH_OFFSET);

		/**
		 * One bit selects the counter timebase; ClockRateEnum maps 0 to 50 MHz and 1 to 1 MHz.
		 */
		static private final int CLK_OFFSET	= 15;
		static private final int CLK_MASK	= (0x1<< CLK_OFFSET);

		/**
		 * The low 15 bits carry the pulses-per-revolution count used by the RPM formula, 0 to
		 * 32767.
		 */
		static private final int PPR_OFFSET	= 0;
		static private final int PPR_MASK	= (0x7FFF<<PPR_OFFSET);

		// -----------------------------------------------------------------------------------------

		 private enum ClockRateEnum
		 {
			 /**
			  * enumVal matches the decoded clock bit, so getClk finds a rate by comparing the bit
			  * against intValue().
			  */
			 ClockRate50Mhz (50000000, 0),
			 ClockRate1Mhz (1000000, 1);

			 private final double clockRate;
			 private final int enumVal;

			 ClockRateEnum(double rate, int val)
			 {
				 clockRate = rate;
				 enumVal = val;
			 }
			 public double clockRate() { return clockRate; }
			 public int intValue() { return enumVal; }
		 }

		// -----------------------------------------------------------------------------------------

		static private int getPPR(Integer options)
		{
			return (options & PPR_MASK) >> PPR_OFFSET;
		}

		static private double getClk(Integer options)
		{
			// Isolates bit 15 as 0 or 1, then returns the rate of the enum constant whose intValue
			// equals it; for example, bit 1 gives 1,000,000.0.
			int clk = (options & CLK_MASK) >> CLK_OFFSET;
			
			for (ClockRateEnum rateEnum : ClockRateEnum.values())
	        {
				if (clk == rateEnum.intValue())
				return rateEnum.clockRate();
			}
			// A bit with no matching constant is printed to standard output and yields a rate of
			// 0.0.
			System.out.println(String.format("Clock rate not found, was %d", clk));
			return 0.0;
		}

		static private int getChannel(Integer options)
		{
			// Returns the 8-bit channel field, e.g. 3 for the word 0x01038004.
			return (options & CH_MASK ) >> CH_OFFSET;
		}

		static private VTEXMultifunctionCounterFunctionEnum GetFunction(Integer options)
		{
			// Extracts the six function bits; the switch unboxes this Integer and compares it with
			// the API_V1 codes. Codes 10-63 fall to default and return null, which getLatest and
			// getFifo turn into an IOException.
			Integer function = (options & FN_MASK) >> FN_OFFSET;
			switch (function)
			{
				case TOTALIZE:
					return VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTotalize;
				case FREQUENCY:
					return VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionFrequency;
				// The wire codes and enum names differ here: code 2 (pulse parameter) is reported
				// as pulse width, and code 3 (edge separation) as time interval.
				case PULSE_PARAMETER:
					return VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPulseWidth;
				case PULSE_EDGE_SEPARATION:
					return VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTimeInterval;
				case RPM:
					return VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionRpm;
				case QUADRATURE:
					return VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionQuadrature;
				case DUTY_CYCLE:
					return VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionDutyCycle;
				case PHASE:
					return VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPhase;
				case EDGE_COUNT:
					return VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionEdgeCount;
				case PERIOD:
					return VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPeriod;
				default:
					return null;
			}
		}

		// -----------------------------------------------------------------------------------------

		static private String getUnits(Integer options)
		{
			// Decodes the same function bits as GetFunction. Totalize, edge separation,
			// quadrature, edge count and any undefined code get the empty string.
			Integer function = (options & FN_MASK) >> FN_OFFSET;
			switch (function)
			{
				case FREQUENCY:
					return "Hz";
				case RPM:
					return "rpm";
				case DUTY_CYCLE:
					return "%";
				// Period and pulse width are both times in seconds, so they share one case.
				case PERIOD:
				case PULSE_PARAMETER:
					return "S";
				case PHASE:
					return "Deg";
				default:
					return "";
			}
		}

		static private boolean getError(Integer options)
		{
			int err = (options & ERR_MASK) >> ERR_OFFSET;
			return err != 0;
		}

		static private boolean getErrorTrigger(Integer options)
		{
			int err = (options & ERR_MASK_TRIGGER) >> ERR_OFFSET_TRIGGER;
			return err != 0;
		}
	}

	// -----------------------------------------------------------------------------------------

	private static Double Calculate(VTEXMultifunctionCounterFunctionEnum function, Integer data1, Integer data2, Integer data3)
	{
		// Both values come from the option word (data1). data2 and data3 are the raw count pair,
		// whose meaning depends on the function, as each branch shows. Only RPM uses ppr, and
		// totalize, quadrature and edge count ignore the clock.
		double clock = API_V1.getClk(data1);
		Integer ppr = API_V1.getPPR(data1);

		if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTotalize)
		{
			// Totalize, quadrature and edge count pass data2 through as a plain count.
			return (double)data2;
		}
		else if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionFrequency)
		{
			// The zero guard returns 0.0 instead of dividing. Example: a clock of 50 MHz, data3 of
			// 1,000 and data2 of 50,000,000 give 50e6 * 0.00002 = 1,000 Hz.
			if (data3 != 0 && data2 != 0)
			{
				return clock * ((double)data3 / data2);
			}
			else
			{
				return 0.0;
			}
		}
		else if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPulseWidth)
		{
			// data2 ticks divided by the clock rate gives seconds, further divided by data3.
			// Example: data2 of 500, a 50 MHz clock and data3 of 1 give 500 / 50e6 = 0.00001 s.
			return data2 / (clock * data3);
		}
		else if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionDutyCycle)
		{
			// Ratio of data3 to data2 as a percentage; for example, data3 of 25 over data2 of 100
			// gives 25.0.
			return (((double)data3 / data2) * 100);
		}
		else if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionRpm)
		{
			if (data3 != 0 && data2 != 0)
			{
				// Frequency times 60 seconds, divided by pulses per revolution. Example: a 1 MHz
				// clock, ppr 4, data3 of 200 and data2 of 1,000,000 give 1e6 * 15 * 0.0002 = 3,000
				// rpm.
				return clock * (60.0 / ppr) * ((double)data3 / data2);
			}
			else
			{
				return 0.0;
			}
		}
		else if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionQuadrature)
		{
			return (double)data2;
		}
		else if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPhase)
		{
			// Maps the data3/data2 ratio from 0..1 onto -180..+180 degrees: a ratio of 0 gives
			// -180, 0.25 gives -90 and 0.5 gives 0.
			return (((double)data3 / data2) * 360.0) - 180.0;
		}
		else if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionEdgeCount)
		{
			return (double)data2;
		}
		else if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPeriod)
		{
			// Reciprocal of the frequency formula; with the numbers from the frequency example it
			// gives 1 / 1,000 = 0.001 s.
			return 1.0 / (clock * ((double)data3 / data2));
		}
		else if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTimeInterval)
		{
			// Same arithmetic as pulse width, data2 / (data3 * clock), so both return seconds.
			return (double)data2 / (data3 * clock);
		}
		else
		{
			// Reached for a null function or any enum constant without a branch above.
			return Double.NaN;
		}
	}

	// -----------------------------------------------------------------------------------------

	public static class Timestamp
	{
		/**
		 * Both constructors read seconds as seconds since the Unix epoch when they build the
		 * calendar.
		 */
		public int seconds;
		/**
		 * Nanoseconds past the whole second, 0 to 999,999,999; toString and localTime pad it to
		 * nine digits.
		 */
		public int nanoseconds;

		/**
		 * Each constructor builds this from seconds alone, so it has whole-second precision; the
		 * sub-second part lives only in nanoseconds.
		 */
		public Calendar calendar = null;

		public Timestamp(int seconds, int nanoseconds)
		{
			this.seconds = seconds;
			this.nanoseconds = nanoseconds;

			// GregorianCalendar() uses the default time zone and locale, so localTime prints
			// wall-clock time in that zone.
			calendar = new GregorianCalendar();
			// The long 1000L widens the product before multiplying; in int arithmetic a value such
			// as 2,000,000,000 seconds would overflow.
			calendar.setTimeInMillis( seconds * 1000L );
		}

		public Timestamp(Double seconds, Double fraction)
		{
			// intValue truncates toward zero, so 12.9 seconds becomes 12; the fraction argument
			// supplies the sub-second part instead.
			this.seconds = seconds.intValue();

			calendar = new GregorianCalendar();
			calendar.setTimeInMillis( this.seconds * 1000L );

			// fraction is a part of a second; for example, 0.25 becomes 250,000,000 ns after
			// truncation by intValue.
			Double nanos = fraction * 1e9;

			this.nanoseconds = nanos.intValue();
		}

		@Override public String toString()
		{
			// Zero-pads nanoseconds, so 12 s and 50 ns print as 12.000000050.
			return String.format("%d.%09d", seconds, nanoseconds);
		}
		public String localTime()
		{
			// Calendar.MONTH counts from 0, hence the +1. The seconds come from the calendar and
			// the nine-digit fraction from nanoseconds.
			return String.format("%04d/%02d/%02d %02d:%02d:%02d.%09d",
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE),
					calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), nanoseconds);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------

	public static class Fifo
	{
		/**
		 * Set only by getFifoCount and shared by all Fifo instances; holds the last count the card
		 * reported.
		 */
		public static Integer FifoCount = 0;

		public boolean acq = false;
		/**
		 * Set by getLatest. Seconds is the whole-second timestamp of the latest reading, and
		 * Nanoseconds holds the fraction of a second left after dividing the card's value by 1e9.
		 */
		public static Double Seconds = 0.0;
		public static Double Nanoseconds = 0.0;

        /**
         * Filled by getLatest with one element per returned channel entry, at the same index in
         * all four vectors. Being static, they are shared by every caller.
         */
        public static Vector<VTEXMultifunctionCounterFunctionEnum> LatestFunctions = new Vector<VTEXMultifunctionCounterFunctionEnum>();
        public static Vector<Double> LatestChannelData = new Vector<Double>();
        public static Vector<Integer> LatestChannels = new Vector<Integer>();
        public static Vector<String> LatestUnits = new Vector<String>();

        /**
         * Per-instance results of getFifo. The six vectors are parallel, so element k of each
         * describes the same page-channel entry.
         */
        public Vector<VTEXMultifunctionCounterFunctionEnum> FifoFunctions = new Vector<VTEXMultifunctionCounterFunctionEnum>();
        public Vector<Double> FifoChannelData = new Vector<Double>();
        public Vector<Integer> FifoChannels = new Vector<Integer>();
        public Vector<String> FifoUnits = new Vector<String>();
        public Vector<Double> FifoSeconds = new Vector<Double>();
        public Vector<Double> FifoNanoseconds = new Vector<Double>();

        // Temp/scratch storage
		private static Vector<Integer> Data1 = new Vector<Integer>();
		/**
		 * The scratch vectors are static and cleared by both getLatest and getFifo, so the two
		 * hold one lock, the Fifo class, while they use them (getLatest is static synchronized,
		 * getFifo synchronizes on Fifo.class) and never run at once, even on different instances.
		 */
		private static Vector<Integer> Data2 = new Vector<Integer>();
		private static Vector<Integer> Data3 = new Vector<Integer>();

		// latest-only
		private static Operation[] latestreq = { opCreate( mfReadLatest ) };
		private static Operation[] latestresp = { opCreate( Multifunction.Resp.mfReadLatest ) };

		public static synchronized void getLatest(Client client, int slot) throws IOException
		{
			// Each call first asks for the FIFO protocol version. Versions 1 and 2 are decoded the
			// same way, and any other version raises an IOException before the stored latest data
			// is touched.
			Operation[] versionreq = { opCreate( mfGetFifoVersion ) };
			Operation[] versionresp = { opCreate( Multifunction.Resp.mfGetFifoVersion ) };
			client.opSendRecv(slot, versionreq, versionresp);
			int version = (Integer)versionresp[0].getArg(1);

			if (version == 1 || version == 2)
			{
				// Response arguments 1-3 are int arrays (option words, data2, data3), and
				// arguments 4-5 carry the timestamp, as read below.
				client.opSendRecv(slot, latestreq, latestresp);

				// Cleared only after the version check passes, so a version mismatch leaves the
				// previous latest values in place.
				LatestFunctions.clear();
				LatestChannelData.clear();
				LatestChannels.clear();
				LatestUnits.clear();

				Data1.clear();
				Data2.clear();
				Data3.clear();

				Seconds = (Double)latestresp[0].getArg(4);
				Nanoseconds = (Double)latestresp[0].getArg(5) / 1e9;

				int[] d1 = (int[])latestresp[0].getArg(1);
				for (int value : d1) { Data1.add(value); }
				int[] d2 = (int[])latestresp[0].getArg(2);
				for (int value : d2) { Data2.add(value); }
				int[] d3 = (int[])latestresp[0].getArg(3);
				for (int value : d3) { Data3.add(value); }

				// Entry i of each array describes one channel, so the three lengths must match; a
				// mismatch throws after the Latest vectors have already been cleared.
				if (Data1.size() != Data2.size() || Data1.size() != Data3.size()) {
					throw new IOException("Data array mismatch");
				}

				for (int i = 0; i < Data1.size(); i++)
				{
					// The channel is recorded before the function is validated, so an unknown
					// function code leaves LatestChannels one element longer than LatestFunctions
					// when the IOException propagates.
					Integer num_channel = API_V1.getChannel(Data1.elementAt(i));
					LatestChannels.add(num_channel);

					VTEXMultifunctionCounterFunctionEnum function = API_V1.GetFunction(Data1.elementAt(i));
					if (function != null)
					{
						LatestFunctions.add(function);
					}
					else
					{
						throw new IOException("Unrecognized function returned from firmware");
					}

					LatestUnits.add(API_V1.getUnits(Data1.elementAt(i)));

					// Bit 31 takes precedence over the trigger bit. Frequency, RPM and duty cycle
					// report an out-of-range reading as 0.0, and every other function reports
					// positive infinity.
					if (API_V1.getError(Data1.elementAt(i))) // if true, error = out of range
					{
						if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionFrequency ||
							function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionRpm ||
							function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionDutyCycle)
						{
							LatestChannelData.add(0.0);
						}
						else
						{
							LatestChannelData.add(Double.POSITIVE_INFINITY);
						}
					}
					else if (API_V1.getErrorTrigger(Data1.elementAt(i)))
					{
						// A trigger error without the range error yields 0.0 for every function.
						LatestChannelData.add(0.0);
					}
					else
					{
						// Only readings with neither error bit reach Calculate. It receives the
						// raw option word so it can read the clock and PPR fields itself.
						Double result = Calculate(function, Data1.elementAt(i), Data2.elementAt(i), Data3.elementAt(i));
						if (result != Double.NaN) {
							LatestChannelData.add(result);
						} else {
							throw new IOException(String.format("Failed to calculate data for channel %i", num_channel));
						}
					}
				}
			}
			else
			{
				throw new IOException("Fifo version mismatch! Please upgrade your card");
			}
		}

		/**
		 * pages and timeout go unchanged into the mfReadFifo request. Unlike getLatest, this
		 * clears the instance and scratch vectors before the version check, so a version mismatch
		 * leaves this instance empty.
		 */
		public void getFifo(Client client, int slot, int pages, int timeout) throws IOException
		{
			synchronized (Fifo.class) {
			// Flush before processing
			FifoChannels.clear();
			FifoChannelData.clear();
			FifoFunctions.clear();
			FifoUnits.clear();
			FifoSeconds.clear();
			FifoNanoseconds.clear();

			Data1.clear();
			Data2.clear();
			Data3.clear();

			// Check version compatibility
			Operation[] versionreq = { opCreate( mfGetFifoVersion ) };
			Operation[] versionresp = { opCreate( Multifunction.Resp.mfGetFifoVersion ) };
			client.opSendRecv(slot, versionreq, versionresp);
			int version = (Integer)versionresp[0].getArg(1);

			if (version == 1 || version == 2)
			{
				// The reply may contain fewer pages than were requested; the loop below uses the
				// number of timestamps actually returned.
				Operation[] fiforeq = { opCreate( mfReadFifo, pages, timeout ) };
				Operation[] fiforesp = { opCreate( Multifunction.Resp.mfReadFifo ) };
				client.opSendRecv( slot, fiforeq, fiforesp );

				// seconds and fraction hold one value per page, while data1-3 hold every page's
				// channel entries back to back.
				double[] seconds = (double[])fiforesp[0].getArg(4);
				double[] fraction = (double[])fiforesp[0].getArg(5);
				int[] data1 = (int[])fiforesp[0].getArg(1);
				int[] data2 = (int[])fiforesp[0].getArg(2);
				int[] data3 = (int[])fiforesp[0].getArg(3);

				// Only pairwise lengths are checked here; the relation between page count and
				// entry count is derived below.
				if (seconds.length != fraction.length || data1.length != data2.length || data1.length != data3.length) {
					throw new IOException("Unrecognized Fifo Format");
				}

				// Each page holds one entry per enabled channel; a reply of no pages has none.
				int numEnabledChannels = seconds.length == 0 ? 0 : (data1.length / seconds.length);
				// Iterates over the pages that came back, which may be fewer than were requested.
				for (int i = 0; i < seconds.length; i++) {
					// Entries are page-major: with 3 pages and 12 entries numEnabledChannels is 4,
					// and page 1, channel slot 2 sits at index 1*4+2 = 6. Integer division drops
					// any remainder, so 10 entries over 3 pages uses 3 per page and ignores entry
					// 9.
					for (int j = 0; j < numEnabledChannels; j++) {
						// The page timestamp is copied once per channel entry, so FifoSeconds and
						// FifoNanoseconds stay index-aligned with the data vectors built below.
						FifoSeconds.add(seconds[i]);
						// The fraction is stored as the card returned it, with no scaling.
						FifoNanoseconds.add(fraction[i]);
						if (data1.length <= (i * numEnabledChannels) + j) {
							throw new IOException("Error calculating fifo page lengths");
						} else {
							Data1.add(data1[(i * numEnabledChannels) + j]);
							Data2.add(data2[(i * numEnabledChannels) + j]);
							Data3.add(data3[(i * numEnabledChannels) + j]);
						}
					}
				}

				// Decodes every collected entry with the same precedence as getLatest: range error
				// first, then trigger error, then Calculate.
				for (int i = 0; i < Data1.size(); i++)
				{
					Integer num_channel = API_V1.getChannel(Data1.elementAt(i));
					VTEXMultifunctionCounterFunctionEnum function = API_V1.GetFunction(Data1.elementAt(i));
					// An unknown function code throws before anything for this entry is appended.
					// Entries decoded earlier stay in the instance vectors, and FifoSeconds and
					// FifoNanoseconds already hold every entry.
					if (function == null) {
						throw new IOException("Unrecognized function");
					}

					Double result;
					if (API_V1.getError(Data1.elementAt(i))) // if true, error = out of range
					{
						if (function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionFrequency ||
								function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionRpm ||
								function == VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionDutyCycle)
						{
							result = 0.0;
						}
						else
						{
							result = Double.POSITIVE_INFINITY;
						}
					}
					else if (API_V1.getErrorTrigger(Data1.elementAt(i)))
					{
						result = 0.0;
					}
					else
					{
						result = Calculate(function, Data1.elementAt(i), Data2.elementAt(i), Data3.elementAt(i));
						if (result == Double.NaN) {
							throw new IOException(String.format("Failed to calculate data value for fifo iteration %i", i));
						}
					}

					// The four appends happen together after the result is known, so all six
					// instance vectors end up the same length when the call succeeds.
					FifoChannelData.add(result);
					FifoFunctions.add(function);
					FifoChannels.add(num_channel);
					FifoUnits.add(API_V1.getUnits(Data1.elementAt(i)));
				}
			}
			else
			{
				throw new IOException("Fifo version mismatch! Please upgrade your card");
			}
			}
		}

		/**
		 * Not synchronized and not tied to an instance: the count goes into the static FifoCount
		 * for every caller to read.
		 */
		public static void getFifoCount(Client client, int slot) throws IOException
		{
			Operation[] attrreq = { opCreate( mfGetFifoCount ) };
			Operation[] attrresp = { opCreate( Multifunction.Resp.mfGetFifoCount ) };
			client.opSendRecv( slot, attrreq, attrresp );

			FifoCount = (Integer)attrresp[0].getArg(1);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------

	public static class Status
	{
		/**
		 * Set by get: true for any measurement state other than idle.
		 */
		public static Boolean Acq = false;

		/**
		 * These hold defaults from MultifunctionConstants until populateChannels replaces them
		 * with the card's counts. MonitorPanel, Dac, Dio and Counter size their requests from
		 * these values.
		 */
		public static Integer numCounterChannels = MultifunctionConstants.MAX_COUNTER_CHANNELS;
		public static Integer numDioChannels = MultifunctionConstants.MAX_DIO_CHANNELS;
		public static Integer numDacChannels = MultifunctionConstants.MAX_DAC_CHANNELS;
		/**
		 * The index channel default is a literal 4 rather than a constant like the other three.
		 */
		public static Integer numIndexChannels = 4;

		/**
		 * Once true, populateChannels stops querying the card. Nothing in this class sets it back
		 * to false, so the counts are fetched successfully at most once.
		 */
		private static boolean populated = false;

		/**
		 * Holds the trigger source last read by get; it starts as immediate.
		 */
		public static VTEXMultifunctionTriggerSourceEnum TriggerSource = VTEXMultifunctionTriggerSourceEnum.VTEXMultifunctionTriggerSourceImmediate;

		public static void get(Client client, int slot) throws IOException
		{
			// Both queries travel in one exchange: response index 0 is the trigger source and
			// index 1 the measurement state.
			Operation[] attrreq = { opCreate( mfGetTriggerSource ), opCreate( mfGetMeasState ) };
			Operation[] attrresp = { opCreate( Multifunction.Resp.mfGetTriggerSource ), opCreate( Multifunction.Resp.mfGetMeasState ) };
			client.opSendRecv(slot, attrreq, attrresp);

			Integer intValue = (Integer) attrresp[0].getArg(1);
			TriggerSource = PlatformCore.valueOf(VTEXMultifunctionTriggerSourceEnum.values(), intValue);

			intValue = (Integer) attrresp[1].getArg(1);
			VTEXMultifunctionMeasurementStateEnum measState = PlatformCore.valueOf(VTEXMultifunctionMeasurementStateEnum.values(), intValue);
			if (measState == VTEXMultifunctionMeasurementStateEnum.VTEXMultifunctionMeasurementStateIdle) {
				Acq = false;
			} else {
				Acq = true;
			}
		}

		public static void populateChannels(Client client, int slot) throws IOException
		{
			// A null client returns at once, leaving the counts at their defaults or earlier
			// values.
			if(client == null) return;

			if(!populated)
			{
				Operation[] attrreq = { opCreate( mfGetNumChannels ) };
				Operation[] attrresp = { opCreate( Multifunction.Resp.mfGetNumChannels ) };
				// An IOException here propagates before populated is set, so the next call asks
				// the card again.
				client.opSendRecv(slot, attrreq, attrresp);

				// The response argument order is counter, index, DAC, DIO (arguments 1-4), which
				// is not the order of these assignments.
				numCounterChannels = (Integer)attrresp[0].getArg(1);
				numDioChannels     = (Integer)attrresp[0].getArg(4);
				numDacChannels     = (Integer)attrresp[0].getArg(3);
				numIndexChannels   = (Integer)attrresp[0].getArg(2);
				populated = true;
			}
		}

		public static int getCounterChannels(Client client, int slot)
		{
			// Errors are printed and swallowed, so the method returns the cached or default count
			// even when the card cannot be reached. The other three count getters behave the same
			// way.
			try { populateChannels(client, slot); } catch(IOException e) { e.printStackTrace(); }
			return numCounterChannels;
		}

		public static int getDioChannels(Client client, int slot)
		{
			try { populateChannels(client, slot); } catch(IOException e) { e.printStackTrace(); }
			return numDioChannels;
		}

		public static int getDacChannels(Client client, int slot)
		{
			try { populateChannels(client, slot); } catch(IOException e) { e.printStackTrace(); }
			return numDacChannels;
		}

		public static int getIndexChannels(Client client, int slot)
		{
			try { populateChannels(client, slot); } catch(IOException e) { e.printStackTrace(); }
			return numIndexChannels;
		}

		public static String[] getCounterChannelList(Client client, int slot) throws IOException
		{
			  populateChannels(client, slot);
			  Vector<String> ret = new Vector<String>();
			  // Names are 1-based: with 4 counter channels the list is CH1 to CH4.
			  for(int i = 0; i< numCounterChannels; i++)
			  {
			    ret.add( String.format( "CH%d",i+1 ) );
			  }
			  return ret.toArray(new String[0]);
		}

		public static String getCounterChannel(int val)
		{
		  // 0 means no channel and maps to "". Values above the counter count also give "", e.g. 9
		  // with 8 channels. Negative values are not filtered and format as CH-1 and so on.
		  if(val == 0) return "";
		  if(val > numCounterChannels) return "";
		  return String.format( "CH%d" ,val);
		}

		public static String getIndexChannel(int val)
		{
			// Same mapping as getCounterChannel(int), but bounded by the index channel count.
			if(val == 0) return "";
			if(val > numIndexChannels) return "";
			return String.format( "CH%d" ,val);
		}

		/**
		 * Inverse of getCounterChannel(int): a case-insensitive scan from 1 upward, so "ch2" gives
		 * 2 and anything unmatched, including "", gives 0. A null val throws NullPointerException
		 * when the count is at least 1.
		 */
		public static int getCounterChannel(String val)
		{
			for(int i = 1; i<=numCounterChannels; i++)
			{
				if (val.equalsIgnoreCase(getCounterChannel(i)))
				{
					return i;
				}
			}
			return 0;
		}

		public static int getIndexChannel(String val)
		{
			// Scans 1 to numIndexChannels, comparing against the CH names that
			// getCounterChannel(int) produces, and returns 0 when nothing matches.
			for(int i = 1; i<=numIndexChannels; i++)
			{
				if (val.equalsIgnoreCase(getCounterChannel(i)))
				{
					return i;
				}
			}
			return 0;
		}

		public static String[] getIndexChannelList(Client client, int slot) throws IOException
		{
			// Populates the counts first, then lists CH1 up to the index channel count.
			populateChannels(client, slot);
			Vector<String> ret = new Vector<String>();
			for(int i = 0; i<numIndexChannels; i++)
			{
				ret.add(String.format( "CH%d",i+1));
			}
			return ret.toArray(new String[0]);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------

	public static class MonitorPanel
	{
		/**
		 * One 0/1 value per DIO channel, in channel order, replaced on every get.
		 */
		public static Vector<Integer> Dio = new Vector<Integer>();
		/**
		 * For each DAC channel, the current when that channel's drive mode is current, otherwise
		 * the voltage.
		 */
		public static Vector<Double> Dac = new Vector<Double>();

		public static Vector<VTEXMultifunctionDacDriveModeEnum> DacDrive = new Vector<VTEXMultifunctionDacDriveModeEnum>();

		/**
		 * Requests are laid out as all DIO reads, then all drive modes, then a voltage/current
		 * pair per DAC channel. The decoding loops walk the replies with one counter in the same
		 * order, so the three request loops and the three decode loops must stay in step.
		 */
		public static void get(Client client, int slot) throws IOException
		{
			Vector<Operation> sendVector = new Vector<Operation>();
			Vector<Operation> recvVector = new Vector<Operation>();

			// Get DIO
			for (int i = 0; i < Status.numDioChannels; i++) {
				// The card's channels are addressed from 1, hence i+1.
				sendVector.add(opCreate( mfGetDioData, i+1 ));
				recvVector.add(opCreate( Multifunction.Resp.mfGetDioData ));
			}

			// Get DAC DriveMode
			for (int i = 0; i < Status.numDacChannels; i++) {
				sendVector.add(opCreate( mfGetDacDriveMode, i+1 ));
				recvVector.add(opCreate( Multifunction.Resp.mfGetDacDriveMode ));
			}

			// Get DAC Voltage & Current
			for (int i = 0; i < Status.numDacChannels; i++) {
				sendVector.add(opCreate( mfGetDacVoltage, i+1 ));
				recvVector.add(opCreate( Multifunction.Resp.mfGetDacVoltage ));

				sendVector.add(opCreate( mfGetDacCurrent, i+1  ));
				recvVector.add(opCreate( Multifunction.Resp.mfGetDacCurrent ));
			}

			Operation[] sendOps = sendVector.toArray(new Operation[0]);
			Operation[] recvOps = recvVector.toArray(new Operation[0]);
			client.opSendRecv( slot, sendOps, recvOps );

			// Cleared only after the exchange succeeds, so an IOException from opSendRecv leaves
			// the previous values.
			Dio.clear();
			Dac.clear();
			DacDrive.clear();

			// DIO Data
			int counter = 0;
			for (int i = 0; i < Status.numDioChannels; i++)
			{
				Boolean bit = (Boolean) recvOps[counter].getArg(1);
				// A true bit is stored as 1 and false as 0.
				Dio.add(bit ? 1 : 0);
				counter++;
			}

			// DAC Drive
			for (int i = 0; i < Status.numDacChannels; i++)
			{
				int mode = (Integer) recvOps[counter].getArg(1);
				DacDrive.add(PlatformCore.valueOf(VTEXMultifunctionDacDriveModeEnum.values(), mode));
				counter++;
			}

			// DAC Output
			for (int i = 0; i < Status.numDacChannels; i++)
			{
				// Example with 2 DIO and 2 DAC channels: replies 0-1 are DIO, 2-3 drive modes, 4/5
				// the voltage/current of DAC 1 and 6/7 those of DAC 2. For DAC 1 in current mode
				// the counter steps from 4 to 5 and reads the current; otherwise it reads 4 and
				// then steps to 5. Either way the final increment lands on 6.
				if (DacDrive.get(i) == VTEXMultifunctionDacDriveModeEnum.VTEXMultifunctionDacDriveModeCurrent)
				{
					counter++;
					Dac.add( (Double)recvOps[counter].getArg(1));
				}
				else
				{
					Dac.add( (Double)recvOps[counter].getArg(1));
					counter++;
				}
				counter++;
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------

	public static class Dac
	{
		public static Vector<Integer> Counter = new Vector<Integer>();
		public static Vector<Boolean> Enabled = new Vector<Boolean>();
		public static Vector<VTEXMultifunctionDacOutputModeEnum> outputMode = new Vector<VTEXMultifunctionDacOutputModeEnum>();
		public static Vector<VTEXMultifunctionDacDriveModeEnum> driveMode = new Vector<VTEXMultifunctionDacDriveModeEnum>();
		public static Vector<Double> output = new Vector<Double>();
		public static Vector<Double> offset = new Vector<Double>();
		public static Vector<Double> scale = new Vector<Double>();
		public static Vector<Double> refresh = new Vector<Double>();

		/**
		 * Sends five requests per channel, numbered from 1: enabled, drive mode, current, voltage
		 * and refresh interval. The decode loop consumes the replies in that same order, five per
		 * channel, so channel n starts at reply 5*(n-1).
		 */
		public static void get(Client client, int slot) throws IOException
		{
			Vector<Operation> sendVector = new Vector<Operation>();
			Vector<Operation> recvVector = new Vector<Operation>();

			for (int i = 1; i <= Status.numDacChannels; i++)
			{
				sendVector.add(opCreate( mfGetDacEnabled, i ));
				sendVector.add(opCreate( mfGetDacDriveMode, i ));
				sendVector.add(opCreate( mfGetDacCurrent, i ));
				sendVector.add(opCreate( mfGetDacVoltage, i ));
				sendVector.add(opCreate( mfGetDacRefreshInterval, i ));

				recvVector.add(opCreate( Multifunction.Resp.mfGetDacEnabled ));
				recvVector.add(opCreate( Multifunction.Resp.mfGetDacDriveMode ));
				recvVector.add(opCreate( Multifunction.Resp.mfGetDacCurrent ));
				recvVector.add(opCreate( Multifunction.Resp.mfGetDacVoltage ));
				recvVector.add(opCreate( Multifunction.Resp.mfGetDacRefreshInterval ));
			}

			Operation[] sendOps = sendVector.toArray(new Operation[0]);
			Operation[] recvOps = recvVector.toArray(new Operation[0]);
			client.opSendRecv( slot, sendOps, recvOps );

			int counter = 0;
			int intValue = 0;

			// Cleared only after the exchange succeeds, so a failed exchange keeps the previous
			// lists.
			Counter.clear();
			Enabled.clear();
			outputMode.clear();
			driveMode.clear();
			output.clear();
			offset.clear();
			scale.clear();
			refresh.clear();

			for (int i = 1; i <= Status.numDacChannels; i++)
			{
				Enabled.add((Boolean)recvOps[counter].getArg(1));
				counter++;

				intValue = (Integer)recvOps[counter].getArg(1);
				VTEXMultifunctionDacDriveModeEnum mode = PlatformCore.valueOf(VTEXMultifunctionDacDriveModeEnum.values(), intValue);
				driveMode.add(mode);
				counter++;
				// In current mode the counter reads the current and then moves past it onto the
				// voltage; in voltage mode it first skips the current and reads the voltage. Both
				// paths end on the voltage slot, so the next increment reaches the refresh
				// interval.
				if (mode == VTEXMultifunctionDacDriveModeEnum.VTEXMultifunctionDacDriveModeCurrent)
				{
					output.add((Double)recvOps[counter].getArg(1));
					counter++;
				}
				else
				{
					counter++;
					output.add((Double)recvOps[counter].getArg(1));
				}
				counter++;
				refresh.add((Double)recvOps[counter].getArg(1));
				counter++;
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------

	public static class Dio
	{
		public static Vector<Integer> Data = new Vector<Integer>();
		public static Vector<VTEXMultifunctionDioPolarityEnum> Polarity = new Vector<VTEXMultifunctionDioPolarityEnum>();
		public static Vector<VTEXMultifunctionDioDirectionEnum> Direction = new Vector<VTEXMultifunctionDioDirectionEnum>();

		/**
		 * Three requests per channel, numbered from 1: data, polarity and direction. Channel n's
		 * replies sit at 3*(n-1), +1 and +2, and the decoding counter follows that layout.
		 */
		public static void get(Client client, int slot) throws IOException
		{
			Vector<Operation> sendVector = new Vector<Operation>();
			Vector<Operation> recvVector = new Vector<Operation>();

			for (int i = 1; i <= Status.numDioChannels; i++)
			{
				sendVector.add(opCreate( mfGetDioData, i ));
				sendVector.add(opCreate( mfGetDioPolarity, i ));
				sendVector.add(opCreate( mfGetDioDirection, i ));

				recvVector.add(opCreate( Multifunction.Resp.mfGetDioData ));
				recvVector.add(opCreate( Multifunction.Resp.mfGetDioPolarity ));
				recvVector.add(opCreate( Multifunction.Resp.mfGetDioDirection ));
			}

			Operation[] sendOps = sendVector.toArray(new Operation[0]);
			Operation[] recvOps = recvVector.toArray(new Operation[0]);
			client.opSendRecv( slot, sendOps, recvOps );

			int counter = 0;

			// Cleared after the exchange, so a failed exchange keeps the old lists.
			Data.clear();
			Polarity.clear();
			Direction.clear();

			for (int i = 1; i <= Status.numDioChannels; i++)
			{
				Boolean data = (Boolean) recvOps[counter].getArg(1);
				// The boolean data bit is stored as 1 or 0, the same encoding MonitorPanel uses
				// for its Dio vector.
				Data.add( data ? 1 : 0 );
				counter++;

				Integer intValue = (Integer)recvOps[counter].getArg(1);
				Polarity.add( PlatformCore.valueOf(VTEXMultifunctionDioPolarityEnum.values(), intValue) );
				counter++;

				intValue = (Integer)recvOps[counter].getArg(1);
				Direction.add( PlatformCore.valueOf(VTEXMultifunctionDioDirectionEnum.values(), intValue) );
				counter++;
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------

	public static class Counter
	{
		public static class CounterChannel
		{
			/**
			 * Set by Counter.get right after construction; every request in get is addressed with
			 * it.
			 */
			private int c;	// 1-based channel number

			/**
			 * The public fields are filled by get from the card's replies and overwritten on each
			 * call; the setters in the outer class take explicit values rather than reading these.
			 */
			public Boolean Enabled;
			public VTEXMultifunctionCounterFunctionEnum Function;
			public Double Impedance;
			public Double Level;
			public Double Hysteresis;
			public Double LowerLimit;
			public Double UpperLimit;
			public VTEXMultifunctionCounterPolarityEnum Polarity;
			public VTEXMultifunctionCounterInputTypeEnum InputType;
			public VTEXMultifunctionCounterInputModeEnum InputMode;
			public VTEXMultifunctionCounterSlopeEnum Slope;
			public Double Range;
			public String RefChannel;
			public String IndexChannel;
			public Integer PresetCount;
			public VTEXMultifunctionCounterOverflowModeEnum Overflow;
			public VTEXMultifunctionCounterAverageModeEnum AvgMode;
			public Double ApTime;
			public Integer AvgCount;
			public Boolean AvgRepeat;
			public Integer ToothCount;
			public VTEXMultifunctionCounterRpmToothStateEnum ToothState;
			public VTEXMultifunctionCounterCouplingEnum Coupling;
			public Boolean FifoEnabled;

			public void get(Client client, int slot) throws IOException
			{
				// Twenty-four attribute queries for this channel go out in one exchange. attrresp
				// must list the matching response kinds in the same order, because replies are
				// read back by position, index 0 to 23.
				Operation[] attrreq =
				{
					opCreate( mfGetEnabled, c ),
					opCreate( mfGetFunction, c ),
					opCreate( mfGetInputImpedance, c ),
					opCreate( mfGetLevel, c ),
					opCreate( mfGetHysteresis, c ),
					opCreate( mfGetLowerLimit, c ),
					opCreate( mfGetUpperLimit, c ),
					opCreate( mfGetPolarity, c ),
					opCreate( mfGetInputType, c ),
					opCreate( mfGetInputMode, c ),
					opCreate( mfGetSlope, c  ),
					opCreate( mfGetRange, c ),
					opCreate( mfGetReferenceChannel, c ),
					opCreate( mfGetIndexChannel, c ),
					opCreate( mfGetPresetCount, c ),
					opCreate( mfGetOverflowMode, c ),
					opCreate( mfGetAverageMode, c ),
					opCreate( mfGetAverageCount, c ),
					opCreate( mfGetAverageRepeat, c ),
					opCreate( mfGetRpmToothCount, c ),
					opCreate( mfGetRpmToothState, c ),
					opCreate( mfGetApertureTime, c  ),
					opCreate( mfGetCoupling, c ),
					opCreate( mfGetFifoEnabled, c )
				};
				Operation[] attrresp =
				{
					opCreate( Multifunction.Resp.mfGetEnabled ),
					opCreate( Multifunction.Resp.mfGetFunction ),
					opCreate( Multifunction.Resp.mfGetInputImpedance ),
					opCreate( Multifunction.Resp.mfGetLevel ),
					opCreate( Multifunction.Resp.mfGetHysteresis ),
					opCreate( Multifunction.Resp.mfGetLowerLimit ),
					opCreate( Multifunction.Resp.mfGetUpperLimit ),
					opCreate( Multifunction.Resp.mfGetPolarity ),
					opCreate( Multifunction.Resp.mfGetInputType ),
					opCreate( Multifunction.Resp.mfGetInputMode ),
					opCreate( Multifunction.Resp.mfGetSlope ),
					opCreate( Multifunction.Resp.mfGetRange ),
					opCreate( Multifunction.Resp.mfGetReferenceChannel ),
					opCreate( Multifunction.Resp.mfGetIndexChannel ),
					opCreate( Multifunction.Resp.mfGetPresetCount ),
					opCreate( Multifunction.Resp.mfGetOverflowMode ),
					opCreate( Multifunction.Resp.mfGetAverageMode ),
					opCreate( Multifunction.Resp.mfGetAverageCount ),
					opCreate( Multifunction.Resp.mfGetAverageRepeat ),
					opCreate( Multifunction.Resp.mfGetRpmToothCount ),
					opCreate( Multifunction.Resp.mfGetRpmToothState ),
					opCreate( Multifunction.Resp.mfGetApertureTime ),
					opCreate( Multifunction.Resp.mfGetCoupling ),
					opCreate( Multifunction.Resp.mfGetFifoEnabled )
				};
				int intValue = 0;
				client.opSendRecv( slot, attrreq, attrresp );
				Enabled = (Boolean)attrresp[0].getArg(1);

				intValue = (Integer)attrresp[1].getArg(1);
				// Integer codes are turned into enum constants with PlatformCore.valueOf and the
				// enum's values array; the other enum fields below follow the same pattern.
				Function = PlatformCore.valueOf( VTEXMultifunctionCounterFunctionEnum.values(), intValue );

				Impedance = (Double)attrresp[2].getArg(1);
				Level = (Double)attrresp[3].getArg(1);
				Hysteresis = (Double)attrresp[4].getArg(1);
				LowerLimit = (Double)attrresp[5].getArg(1);
				UpperLimit = (Double)attrresp[6].getArg(1);

				intValue = (Integer)attrresp[7].getArg(1);
				Polarity = PlatformCore.valueOf (VTEXMultifunctionCounterPolarityEnum.values(), intValue);

				intValue = (Integer)attrresp[8].getArg(1);
				InputType = PlatformCore.valueOf (VTEXMultifunctionCounterInputTypeEnum.values(), intValue);

				intValue = (Integer)attrresp[9].getArg(1);
				InputMode = PlatformCore.valueOf(VTEXMultifunctionCounterInputModeEnum.values(), intValue);

				intValue = (Integer)attrresp[10].getArg(1);
				Slope = PlatformCore.valueOf(VTEXMultifunctionCounterSlopeEnum.values(), intValue);

				Range = (Double)attrresp[11].getArg(1);

				// The reference channel arrives as a number and is stored as a name such as "CH2",
				// with 0 or an out-of-range number becoming "". This relies on Status holding the
				// real channel counts.
				intValue = (Integer)attrresp[12].getArg(1);
				RefChannel = Status.getCounterChannel(intValue);

				intValue = (Integer)attrresp[13].getArg(1);
				// The index channel becomes a name the same way, bounded by the index channel
				// count.
				IndexChannel = Status.getIndexChannel(intValue);

				PresetCount = (Integer)attrresp[14].getArg(1);

				Overflow = PlatformCore.valueOf(VTEXMultifunctionCounterOverflowModeEnum.values(), (Integer)attrresp[15].getArg(1) ) ;
				AvgMode = PlatformCore.valueOf(VTEXMultifunctionCounterAverageModeEnum.values(), (Integer)attrresp[16].getArg(1));
				AvgCount = (Integer)attrresp[17].getArg(1);

				AvgRepeat = (Boolean)attrresp[18].getArg(1);
				ToothCount = (Integer)attrresp[19].getArg(1);

				intValue = (Integer)attrresp[20].getArg(1);
				ToothState = PlatformCore.valueOf(VTEXMultifunctionCounterRpmToothStateEnum.values(), intValue);

				// Aperture time is reply 21 even though the fields are declared in a different
				// order; the mapping follows the request array, not the field list.
				ApTime = (Double)attrresp[21].getArg(1);
				intValue = (Integer)attrresp[22].getArg(1);
				Coupling = PlatformCore.valueOf(VTEXMultifunctionCounterCouplingEnum.values(), intValue);
				FifoEnabled = (Boolean)attrresp[23].getArg(1);
			}
		};

		/**
		 * MAX_COUNTER_CHANNELS is the initial capacity only. The vector starts empty.
		 */
		public static Vector<CounterChannel> channels = new Vector<CounterChannel>(MultifunctionConstants.MAX_COUNTER_CHANNELS); // default num channels

		public static void get(Client client, int slot) throws IOException
		{
			int sz = channels.size();
			// Status.getCounterChannels populates the counts on first use and falls back to the
			// cached value on error; sz was read beforehand to decide whether channel objects
			// still need creating.
			int chans = Status.getCounterChannels(client,slot);

			// Channel objects are created only once
			for(int i = 0; i<chans && sz == 0; i++)
			{
				// The sz == 0 test stops creation once the vector holds channels, so later changes
				// to the channel count do not add or remove CounterChannel objects.
				CounterChannel channel = new CounterChannel();
				// Channel numbers start at 1 to match the card's addressing.
				channel.c = i+1;
				channels.add(channel);
			}

			// get batches by channel
			for (CounterChannel channel : channels)
			{
				// One exchange per channel. An IOException from any channel stops the loop,
				// leaving earlier channels updated and later ones with their old values.
				channel.get(client, slot);
			}
		}
	}

	// =============================================================================================

	public static void setDioPolarity(Client client, int slot, int index, VTEXMultifunctionDioPolarityEnum val) throws IOException
	{
		// Like each set* method below, this sends one request and blocks for its single reply;
		// enum arguments go out as intValue(), and the index is passed through unchanged.
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetDioPolarity, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetDioPolarity ) } );
	}

	public static void setDioDirection(Client client, int slot, Integer index, VTEXMultifunctionDioDirectionEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetDioDirection, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetDioDirection ) } );
	}

	public static void setDacDriveMode(Client client, int slot, int index, VTEXMultifunctionDacDriveModeEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetDacDriveMode, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetDacDriveMode ) } );
	}

	public static void setDacOutputMode(Client client, int slot, int index, VTEXMultifunctionDacOutputModeEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetDacOutputMode, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetDacOutputMode ) } );
	}

	public static void setDacEnabled(Client client, int slot, int index, boolean val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetDacEnabled, index, val ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetDacEnabled ) } );
	}

	public static void setDacOutput(Client client, int slot, int index, VTEXMultifunctionDacDriveModeEnum function, Double val) throws IOException
	{
		// The drive mode argument only chooses which request is sent: current mode sends
		// mfSetDacCurrent, and any other mode, including null, sends mfSetDacVoltage. The DAC's
		// own drive mode is not changed here.
		if (function == VTEXMultifunctionDacDriveModeEnum.VTEXMultifunctionDacDriveModeCurrent)
		{
			client.opSendRecv( slot,
					new Operation[]{ opCreate( mfSetDacCurrent, index, val ) },
					new Operation[]{ opCreate( Multifunction.Resp.mfSetDacCurrent ) } );
		}
		else
		{
			client.opSendRecv( slot,
					new Operation[]{ opCreate( mfSetDacVoltage, index, val ) },
					new Operation[]{ opCreate( Multifunction.Resp.mfSetDacVoltage ) } );
		}
	}

	public static void setDacCounterChannel(Client client, int slot, int index, int channel) throws IOException
	{
		// channel is a counter channel number; Status.getCounterChannel(String) can turn a name
		// such as "CH3" into this number, returning 0 for no match.
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetDacCounterChannel, index, channel ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetDacCounterChannel ) } );
	}

	public static void setDacOffset(Client client, int slot, int index, double val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfDeprecatedSetDacCounterChannelOffset, index, val ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfDeprecatedSetDacCounterChannelOffset ) } );
	}

	public static void setDacScale(Client client, int slot, int index, double val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfDeprecatedSetDacCounterChannelScale, index, val ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfDeprecatedSetDacCounterChannelScale ) } );
	}

	public static void setCounterApertureTime(Client client, int slot, int index, double val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetApertureTime, index, val ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetApertureTime ) } );
	}

	public static void setCounterRPMToothState(Client client, int slot, int index, VTEXMultifunctionCounterRpmToothStateEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetRpmToothState, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetRpmToothState ) } );
	}

	public static void setCounterRPMToothCount(Client client, int slot, int index, int val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetRpmToothCount, index, val ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetRpmToothCount ) } );
	}

	public static void setCounterAverageRepeat(Client client, int slot, int index, boolean val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetAverageRepeat, index, val ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetAverageRepeat ) } );
	}

	public static void setCounterAverageCount(Client client, int slot, int index, int n) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetAverageCount, index, n ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetAverageCount ) } );
	}

	public static void setCounterAverageMode(Client client, int slot, int index, VTEXMultifunctionCounterAverageModeEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetAverageMode, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetAverageMode ) } );
	}

	public static void setCounterOverflowMode(Client client, int slot, int index, VTEXMultifunctionCounterOverflowModeEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetOverflowMode, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetOverflowMode ) } );
	}

	public static void setCounterPreset(Client client, int slot, int index, int val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetPresetCount, index, val ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetPresetCount ) } );
	}

	public static void setCounterIndexChannel(Client client, int slot, int index, int channel) throws IOException
	{
		// channel is a number, while CounterChannel.get stores the index channel as a name;
		// Status.getIndexChannel(String) converts a name back to a number, giving 0 when nothing
		// matches.
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetIndexChannel, index, channel ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetIndexChannel ) } );
	}

	public static void setCounterReferenceChannel(Client client, int slot, int index, int channel) throws IOException
	{
		// channel is a number, while CounterChannel.get stores the reference channel as a name;
		// Status.getCounterChannel(String) converts a name such as "CH2" back to 2, or to 0 when
		// nothing matches.
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetReferenceChannel, index, channel ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetReferenceChannel ) } );
	}

	public static void setCounterSlope(Client client, int slot, int index, VTEXMultifunctionCounterSlopeEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetSlope, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetSlope ) } );
	}

	public static void setCounterInputType(Client client, int slot, int index, VTEXMultifunctionCounterInputTypeEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetInputType, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetInputType ) } );
	}

	public static void setCounterPolarity(Client client, int slot, int index, VTEXMultifunctionCounterPolarityEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetPolarity, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetPolarity ) } );
	}

	public static void setCounterUpperLimit(Client client, int slot, int index, double n) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetUpperLimit, index, n ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetUpperLimit ) } );
	}

	public static void setLowerLimit(Client client, int slot, int index, double n) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetLowerLimit, index, n ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetLowerLimit ) } );
	}

	public static void setCounterEnabled(Client client, int slot, int index, boolean val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetEnabled, index, val ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetEnabled ) } );
	}

	public static void setCounterHysteresis(Client client, int slot, int index, double n) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetHysteresis, index, n ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetHysteresis ) } );
	}

	public static void setCounterLevel(Client client, int slot, int index, double n) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetLevel, index, n ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetLevel ) } );
	}

	public static void setCounterImpedance(Client client, int slot, int index, double n) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetInputImpedance, index, n ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetInputImpedance ) } );
	}

	public static void setCounterInputMode(Client client, int slot, int index, VTEXMultifunctionCounterInputModeEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetInputMode, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetInputMode ) } );
	}

	public static void setCounterFunction(Client client, int slot, int index, VTEXMultifunctionCounterFunctionEnum val) throws IOException
	{
		// The code sent is the enum's intValue(). FIFO readings report functions with the separate
		// API_V1 codes decoded by GetFunction, which this method does not use.
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetFunction, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetFunction ) } );
	}

	public static Slot.Type query(Client client, int slot) throws IOException
	{
		// Succeeds when the slot answers an mfNull request without an IOException; the returned
		// type is fixed rather than read from the reply.
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfNull ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfNull ) } );
		return Slot.Type.Multifunction;
  	}

	public static void setDioData(Client client, int slot, int channel, int val) throws IOException
	{
		// val gets converted to boolean
		boolean send = (val == 1) ? true : false;
		// Only 1 maps to true; 0, 2, -1 and every other value send false.
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetDioData, channel, send ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetDioData ) } );
	}

  	public static void Initiate( Client client, int slot  ) throws IOException
  	{
  		// Sends mfInitiate with no arguments; Abort, FifoClear and SoftwareTrigger below follow
  		// the same single-request pattern with their own request kinds.
  		client.opSendRecv( slot,
  				new Operation[] { opCreate( mfInitiate ) },
  				new Operation[] { opCreate( Multifunction.Resp.mfInitiate ) } );
  	}

  	public static void Abort( Client client, int slot  ) throws IOException
  	{
  		client.opSendRecv( slot,
  				new Operation[] { opCreate( mfAbort ) },
  				new Operation[] { opCreate( Multifunction.Resp.mfAbort ) } );
  	}

	public static void FifoClear( Client client, int slot  ) throws IOException
	{
		client.opSendRecv( slot,
			new Operation[] { opCreate( mfClearFifo ) },
			new Operation[] { opCreate( Multifunction.Resp.mfClearFifo ) } );
	}

  	public static void SoftwareTrigger( Client client, int slot  ) throws IOException
  	{
  		client.opSendRecv( slot,
  				new Operation[] { opCreate( mfSendSoftwareTrigger ) },
  				new Operation[] { opCreate( Multifunction.Resp.mfSendSoftwareTrigger ) } );
  	}

  	public static void setCounterCoupling(Client client, int slot, int index, VTEXMultifunctionCounterCouplingEnum val) throws IOException
	{
		client.opSendRecv( slot,
				new Operation[]{ opCreate( mfSetCoupling, index, val.intValue() ) },
				new Operation[]{ opCreate( Multifunction.Resp.mfSetCoupling ) } );
	}

	public static void setTriggerSource(Client client, int slot, VTEXMultifunctionTriggerSourceEnum val) throws IOException
	{
		// No channel index is sent, only the source code from intValue(). Status.get reads the
		// setting back into TriggerSource.
		client.opSendRecv(slot,
				new Operation[] { opCreate( mfSetTriggerSource, val.intValue() ) },
				new Operation[] { opCreate( Multifunction.Resp.mfSetTriggerSource  ) } );
	}

	public static void setFifoEnabled(Client client, int slot, Integer index, boolean val) throws IOException
	{
		// CounterChannel.get reads the matching mfGetFifoEnabled value back into its FifoEnabled
		// field.
		client.opSendRecv(slot,
				new Operation[] { opCreate( mfSetFifoEnabled, index, val ) },
				new Operation[] { opCreate( Multifunction.Resp.mfSetFifoEnabled  ) } );
	}

	public static Double getDacRefreshInterval(Client client, int slot, Integer index) throws IOException
	{
		// Returns the reply's first argument directly instead of storing it in a static field.
		// Dac.get reads the same value for every channel as part of its batch.
		Operation[] sendOps = {	opCreate( mfGetDacRefreshInterval, index ) };
		Operation[] recvOps = { opCreate( Multifunction.Resp.mfGetDacRefreshInterval ) };
		client.opSendRecv( slot, sendOps, recvOps );

		return (Double)recvOps[0].getArg(1);
	}

	public static void setDacRefreshInterval(	Client client, int slot, Integer index, double doubleValue ) throws IOException
	{
        // Pairs with getDacRefreshInterval above; the value is sent as a double for the given
        // channel index.
        client.opSendRecv( slot,
                new Operation[]{ opCreate( mfSetDacRefreshInterval, index, doubleValue ) },
                new Operation[]{ opCreate( Multifunction.Resp.mfSetDacRefreshInterval ) } );
	}
}
