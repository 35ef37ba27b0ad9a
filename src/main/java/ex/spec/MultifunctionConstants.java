/*
 * Defines fixed limits and coded option values for multifunction devices, so callers can pass
 * typed enum constants instead of raw integers. Every enum follows one pattern: each constant
 * carries an int code, read through Client.IntValue.intValue(), and a display string returned by
 * toString(). Both are set once by a constructor that sorts its arguments by runtime type. Codes
 * restart at 0x3E8 (1000) in all but one enum, so the same number means different things in
 * different enums and only the enum type tells them apart. The class holds only static members and
 * cannot be instantiated.
 */
package ex.spec;

import ex.Client;

/** <p> <b>Title</b>: MultifunctionConstants</p>
* <p> <b>Description</b>: A class of constants specific to Multifunction DAQ devices.</p>
 */
public class MultifunctionConstants {
	/**
	 * These int limits are compile-time constants, so Java copies their values into every class
	 * that reads them; after changing one, recompile every dependent class or it keeps the old
	 * number.
	 */
	public static final int MULTIFUNCTION_MAX_TIMEOUT_SECS = 20;
	public static final int MULTIFUNCTION_MAX_SAMPLES_PER_READ = 32;
    public static final int MAX_COUNTER_CHANNELS = 8;
    public static final int MAX_DAC_CHANNELS = 2;
    public static final int MAX_DIO_CHANNELS = 16;


    /**
     * Ten counter functions with contiguous codes 0x3E8 through 0x3F1, so code = 0x3E8 + ordinal()
     * holds here; for example, Quadrature has ordinal 5 and code 0x3ED. Inserting or reordering
     * constants breaks that relation. Some display strings contain spaces and some do not, so any
     * lookup by text must match them exactly as written.
     */
    public enum VTEXMultifunctionCounterFunctionEnum implements Client.IntValue {
		VTEXMultifunctionCounterFunctionTotalize (0x3E8, "Totalize"),
		VTEXMultifunctionCounterFunctionFrequency (0x3E9, "Frequency"),
		VTEXMultifunctionCounterFunctionPulseWidth (0x3EA, "Pulse Width"),
		VTEXMultifunctionCounterFunctionTimeInterval (0x3EB, "TimeInterval"),
		VTEXMultifunctionCounterFunctionRpm (0x3EC, "Rpm"),
		VTEXMultifunctionCounterFunctionQuadrature (0x3ED, "Quadrature"),
		VTEXMultifunctionCounterFunctionDutyCycle (0x3EE, "Duty Cycle"),
		VTEXMultifunctionCounterFunctionPhase (0x3EF, "Phase"),
		VTEXMultifunctionCounterFunctionEdgeCount (0x3F0, "EdgeCount"),
		VTEXMultifunctionCounterFunctionPeriod (0x3F1, "Period");
    	
    	/**
    	 * Code returned by intValue(); it is final, so it stays fixed for the life of the
    	 * constant.
    	 */
    	private final int intValue;
		/**
		 * Display text returned by toString(); it can differ from the constant's name().
		 */
		private final String stringValue;
		
		// Takes the numeric value (Integer) and display name (String) in any order
		private VTEXMultifunctionCounterFunctionEnum(Object... objects) {
			// This sentinel is kept when no Integer argument is passed, so a constant declared
			// without a number reports Integer.MIN_VALUE instead of failing at class load.
			int i = Integer.MIN_VALUE;
			// A missing String likewise leaves the display text empty rather than null.
			String s = "";
			// Arguments are classified by runtime type, and anything that is neither Integer nor
			// String is ignored. If a type appears twice, the later argument wins; for example,
			// (1, 2, "A") yields code 2.
			for (Object object : objects) {
				// Int literals such as 0x3E8 are autoboxed to Integer by the varargs call, which
				// is why this instanceof test matches them.
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			// The final fields are assigned once, after the loop, because a final field cannot be
			// reassigned on each pass inside it.
			intValue = i;
			stringValue = s;
		}

		@Override
		public int intValue() {
			return intValue;
		}
		
		@Override
		public String toString() {
			return stringValue;
		}
    }

	
    /**
     * Two averaging modes, coded 0x3E8 and 0x3E9. The constructor, fields and accessors repeat the
     * counter function enum's pattern exactly, so any change to that pattern has to be made in
     * each enum separately.
     */
    public enum VTEXMultifunctionCounterAverageModeEnum implements Client.IntValue {
		VTEXMultifunctionCounterAverageModeApertureTime (0x3E8, "ApertureTime"),
		VTEXMultifunctionCounterAverageModeAverageCount (0x3E9, "AverageCount");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionCounterAverageModeEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }


    /**
     * Coupling choices: DC is 0x3E8 and AC is 0x3E9, the same codes that other enums here give to
     * unrelated options.
     */
    public enum VTEXMultifunctionCounterCouplingEnum implements Client.IntValue {
		VTEXMultifunctionCounterCouplingDC (0x3E8, "DC"),
		VTEXMultifunctionCounterCouplingAC (0x3E9, "AC");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionCounterCouplingEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}
		@Override
		public String toString() {
			return stringValue;
		}
    }

    /**
     * Three counter overflow modes, coded 0x3E8 to 0x3EA in declaration order. Compare the FIFO
     * overflow enum, where 0x3E9 means Overwrite rather than Preset.
     */
    public enum VTEXMultifunctionCounterOverflowModeEnum implements Client.IntValue {
		VTEXMultifunctionCounterOverflowModeStop (0x3E8, "Stop"),
		VTEXMultifunctionCounterOverflowModePreset (0x3E9, "Preset"),
		VTEXMultifunctionCounterOverflowModeWraparound (0x3EA, "Wraparound");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionCounterOverflowModeEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

    /**
     * Input mode codes: SingleEnded is 0x3E8 and Differential is 0x3E9.
     */
    public enum VTEXMultifunctionCounterInputModeEnum implements Client.IntValue {
		VTEXMultifunctionCounterInputModeSingleEnded (0x3E8, "SingleEnded"),
		VTEXMultifunctionCounterInputModeDifferential (0x3E9, "Differential");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionCounterInputModeEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

	
    /**
     * Input type codes: Digital is 0x3E8 and Analog is 0x3E9. This enum and the input mode enum
     * are separate types, so the compiler rejects passing one where the other is declared even
     * though their codes overlap.
     */
    public enum VTEXMultifunctionCounterInputTypeEnum implements Client.IntValue {
		VTEXMultifunctionCounterInputTypeDigital (0x3E8, "Digital"),
		VTEXMultifunctionCounterInputTypeAnalog (0x3E9, "Analog");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionCounterInputTypeEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

    /**
     * Counter polarity shares its codes and display text with the DIO polarity enum but is a
     * distinct type, so neither can stand in for the other except by converting through
     * intValue().
     */
    public enum VTEXMultifunctionCounterPolarityEnum implements Client.IntValue {
		VTEXMultifunctionCounterPolarityNormal (0x3E8, "Normal"),
		VTEXMultifunctionCounterPolarityInverse (0x3E9, "Inverse");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionCounterPolarityEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }


    /**
     * Three tooth states, coded 0x3E8 to 0x3EA in declaration order with Normal first.
     */
    public enum VTEXMultifunctionCounterRpmToothStateEnum implements Client.IntValue {
		VTEXMultifunctionCounterRpmToothStateNormal (0x3E8, "Normal"),
		VTEXMultifunctionCounterRpmToothStateExtra (0x3E9, "Extra"),
		VTEXMultifunctionCounterRpmToothStateMissing (0x3EA, "Missing");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionCounterRpmToothStateEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

    
    /**
     * Edge slope codes: Positive is 0x3E8 and Negative is 0x3E9.
     */
    public enum VTEXMultifunctionCounterSlopeEnum implements Client.IntValue {
		VTEXMultifunctionCounterSlopePositive (0x3E8, "Positive"),
		VTEXMultifunctionCounterSlopeNegative (0x3E9, "Negative");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionCounterSlopeEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

	
    /**
     * The display text names the count multiplier, but the code does not carry it: 2x is 0x3E8 and
     * 4x is 0x3E9. A multiplier must therefore be taken from the constant, not computed from
     * intValue().
     */
    public enum VTEXMultifunctionCounterQuadratureCountModeEnum implements Client.IntValue {
		VTEXMultifunctionCounterQuadratureCountMode2x (0x3E8, "2x"),
		VTEXMultifunctionCounterQuadratureCountMode4x (0x3E9, "4x");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionCounterQuadratureCountModeEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

    /**
     * DAC output modes: Static is 0x3E8 and Dynamic is 0x3E9.
     */
    public enum VTEXMultifunctionDacOutputModeEnum implements Client.IntValue {
		VTEXMultifunctionDacOutputModeStatic (0x3E8, "Static"),
		VTEXMultifunctionDacOutputModeDynamic (0x3E9, "Dynamic");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionDacOutputModeEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

	
    /**
     * DAC drive modes: Voltage is 0x3E8 and Current is 0x3E9.
     */
    public enum VTEXMultifunctionDacDriveModeEnum implements Client.IntValue {
		VTEXMultifunctionDacDriveModeVoltage (0x3E8, "Voltage"),
		VTEXMultifunctionDacDriveModeCurrent (0x3E9, "Current");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionDacDriveModeEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

    /**
     * DIO direction codes: Input is 0x3E8 and Output is 0x3E9.
     */
    public enum VTEXMultifunctionDioDirectionEnum implements Client.IntValue {
		VTEXMultifunctionDioDirectionInput (0x3E8, "Input"),
		VTEXMultifunctionDioDirectionOutput (0x3E9, "Output");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionDioDirectionEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

    /**
     * Codes match the counter polarity enum (Normal 0x3E8, Inverse 0x3E9), but values of the two
     * types are not interchangeable.
     */
    public enum VTEXMultifunctionDioPolarityEnum implements Client.IntValue {
		VTEXMultifunctionDioPolarityNormal (0x3E8, "Normal"),
		VTEXMultifunctionDioPolarityInverse (0x3E9, "Inverse");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionDioPolarityEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

    /**
     * FIFO overflow modes. Stop is 0x3E8, as in the counter overflow enum, but 0x3E9 here is
     * Overwrite, so decoding a raw code needs the right enum type.
     */
    public enum VTEXMultifunctionFifoOverflowModeEnum implements Client.IntValue {
		VTEXMultifunctionFifoOverflowModeStop (0x3E8, "Stop"),
		VTEXMultifunctionFifoOverflowModeOverwrite (0x3E9, "Overwrite");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionFifoOverflowModeEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

    /**
     * Measurement states in declaration order: Idle is 0x3E8, WaitingForTrigger is 0x3E9 and
     * Acquiring is 0x3EA.
     */
    public enum VTEXMultifunctionMeasurementStateEnum implements Client.IntValue {
		VTEXMultifunctionMeasurementStateIdle (0x3E8, "Idle"),
		VTEXMultifunctionMeasurementStateWaitingForTrigger (0x3E9, "WaitingForTrigger"),
		VTEXMultifunctionMeasurementStateAcquiring (0x3EA, "Acquiring");   	
    	private final int intValue;
		private final String stringValue;
		private VTEXMultifunctionMeasurementStateEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}
		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }
    
    
    /**
     * Ten trigger sources: Immediate is 0x3E8, Software is 0x3E9, and BPL0 to BPL7 follow at 0x3EA
     * + n. So BPL3 is 0x3EA + 3 = 0x3ED and BPL7 is 0x3F1.
     */
    public enum VTEXMultifunctionTriggerSourceEnum implements Client.IntValue {
		VTEXMultifunctionTriggerSourceImmediate (0x3E8, "Immediate"),
		VTEXMultifunctionTriggerSourceSoftware (0x3E9, "Software"),
		VTEXMultifunctionTriggerSourceBPL0 (0x3EA, "BPL0"),
		VTEXMultifunctionTriggerSourceBPL1 (0x3EB, "BPL1"),
		VTEXMultifunctionTriggerSourceBPL2 (0x3EC, "BPL2"),
		VTEXMultifunctionTriggerSourceBPL3 (0x3ED, "BPL3"),
		VTEXMultifunctionTriggerSourceBPL4 (0x3EE, "BPL4"),
		VTEXMultifunctionTriggerSourceBPL5 (0x3EF, "BPL5"),
		VTEXMultifunctionTriggerSourceBPL6 (0x3F0, "BPL6"),
		VTEXMultifunctionTriggerSourceBPL7 (0x3F1, "BPL7");
    	
    	private final int intValue;
		private final String stringValue;
		
		private VTEXMultifunctionTriggerSourceEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}

		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

    /**
     * Codes here start at 0x3E9 and skip 0x3EB, so code = 0x3E8 + ordinal() does not hold. Signal
     * has ordinal 1 and code 0x3EA, and DacHi has ordinal 2 and code 0x3EC, so convert only
     * through intValue().
     */
    public enum VTEXMultifunctionCalibrationCounterBackplaneConnectionItemEnum implements Client.IntValue {
		VTEXMultifunctionCalibrationCounterBackplaneConnectionItemRawDacLo (0x3E9, "DacLo"),
		VTEXMultifunctionCalibrationCounterBackplaneConnectionItemSignal (0x3EA, "Signal"),
		VTEXMultifunctionCalibrationCounterBackplaneConnectionItemRawDacHi (0x3EC, "DacHi");

    	private final int intValue;
		private final String stringValue;
		
		private VTEXMultifunctionCalibrationCounterBackplaneConnectionItemEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}

		@Override
		public int intValue() {
			return intValue;
		}		
		@Override
		public String toString() {
			return stringValue;
		}
    }

    /**
     * Twelve calibration constants with contiguous codes 0x3E8 through 0x3F3, ending with Date and
     * DueDate. The display text drops the name prefixes; for example, CounterRawDacHiGain shows as
     * "DacHiGain".
     */
    public enum VTEXMultifunctionCalibrationConstantEnum implements Client.IntValue {
		VTEXMultifunctionCalibrationConstantCounterGain (0x3E8, "CounterGain"),
		VTEXMultifunctionCalibrationConstantCounterOffset (0x3E9, "CounterOffset"),
		VTEXMultifunctionCalibrationConstantCounterRawDacHiGain (0x3EA, "DacHiGain"),
		VTEXMultifunctionCalibrationConstantCounterRawDacHiOffset (0x3EB, "DacHiOffset"),
		VTEXMultifunctionCalibrationConstantCounterRawDacLoGain (0x3EC, "DacLoGain"),
		VTEXMultifunctionCalibrationConstantCounterRawDacLoOffset (0x3ED, "DacLoOffset"),
		VTEXMultifunctionCalibrationConstantDACVoltageGain (0x3EE, "VoltageGain"),
		VTEXMultifunctionCalibrationConstantDACVoltageOffset (0x3EF, "VoltageOffset"),
		VTEXMultifunctionCalibrationConstantDACCurrentGain (0x3F0, "CurrentGain"),
		VTEXMultifunctionCalibrationConstantDACCurrentOffset (0x3F1, "CurrentOffset"),
		VTEXMultifunctionCalibrationConstantDate (0x3F2, "Date"),
		VTEXMultifunctionCalibrationConstantDueDate (0x3F3, "DueDate");
    	
    	private final int intValue;
		private final String stringValue;
		
		private VTEXMultifunctionCalibrationConstantEnum(Object... objects) {
			int i = Integer.MIN_VALUE;
			String s = "";
			for (Object object : objects) {
				if (object instanceof Integer)
					i = (Integer)object;
				else if (object instanceof String)
					s = (String)object;
			}
			intValue = i;
			stringValue = s;
		}

		@Override
		public int intValue() {
			return intValue;
		}		
		
		@Override
		public String toString() {
			return stringValue;
		}
    }
	
	/**
	 * The private constructor means only the static constants and nested enums are used, never an
	 * instance.
	 */
	private MultifunctionConstants() {}
}
