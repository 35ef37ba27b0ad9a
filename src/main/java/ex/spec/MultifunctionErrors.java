/*
 * Collects the numeric error and warning codes for multifunction devices as plain int constants,
 * grouped into ranges under separate base values. Error codes have the top bit set and are
 * therefore negative as Java ints, while the warning bases are positive. Codes under each error
 * base are numbered upward from that base plus one.
 */
package ex.spec;

/** <p> <b>Title</b>: MultifunctionErrors</p>
* <p> <b>Description</b>: A class for specific Multifunction errors.</p>
 */
public class MultifunctionErrors {
	/**
	 * Read as a signed int, 0x80090000 is -2146893824, so sign checks see every error code here as
	 * negative. Use Integer.toHexString to show codes in their hex form.
	 */
	public static final int IVIMULTIFUNCTION_E_BASE 							= 0x80090000;
	public static final int IVIMULTIFUNCTION_W_BASE 							= 0x00090000;

	public static final int VTEXMULTIFUNCTION_E_BASE							= 0x80094000;
	/**
	 * Derived from the generic base rather than its own: 0x80090000 + 0x4001 = 0x80094001, which
	 * equals VTEXMULTIFUNCTION_E_BASE + 1. The two bases must therefore keep their 0x4000
	 * distance.
	 */
	public static final int VTEXMULTIFUNCTION_E_UNKNOWN_CHANNEL_NAME 			= IVIMULTIFUNCTION_E_BASE + 0x00004001; 
	public static final int VTEXMULTIFUNCTION_E_NO_REFERENCE_FOR_COUNTER 		= IVIMULTIFUNCTION_E_BASE + 0x00004002; 
	public static final int VTEXMULTIFUNCTION_E_NO_REFERENCE_FOR_DAC	 		= IVIMULTIFUNCTION_E_BASE + 0x00004003; 
	public static final int VTEXMULTIFUNCTION_E_DATA_LENGTH_MISMATCH			= IVIMULTIFUNCTION_E_BASE + 0x00004004; 
	public static final int VTEXMULTIFUNCTION_E_FIFO_VERSION_MISMATCH			= IVIMULTIFUNCTION_E_BASE + 0x00004005; 
	/**
	 * Positive warning base; no warning codes are defined under it here.
	 */
	public static final int VTEXMULTIFUNCTION_W_BASE							= 0x00094000;

	public static final int FWMULTIFUNCTION_E_BASE							= 0x80098000;
	/**
	 * Literal codes run upward one at a time from 0x80098001 to 0x80098019, each above
	 * FWMULTIFUNCTION_E_BASE.
	 */
	public static final int FWMULTIFUNCTION_E_NULL_POINTER_ARGUMENT			= 0x80098001;
	public static final int FWMULTIFUNCTION_E_INVALID_CHANNEL_NUMBER		= 0x80098002;
	public static final int FWMULTIFUNCTION_E_ACQUISITION_IN_PROGRESS		= 0x80098003;
	public static final int FWMULTIFUNCTION_E_INTERNAL_ERROR				= 0x80098004;
	public static final int FWMULTIFUNCTION_E_BAD_DCF				       	= 0x80098005;
	public static final int FWMULTIFUNCTION_E_NO_COUNTER_CHANNELS_ENABLED	= 0x80098006;
	public static final int FWMULTIFUNCTION_E_INVALID_NUM_SAMPLES_REQUESTED	= 0x80098007;
	public static final int FWMULTIFUNCTION_E_INVALID_TIMEOUT_VALUE	   		= 0x80098008;
	public static final int FWMULTIFUNCTION_E_MAX_TIME_EXCEEDED		   		= 0x80098009;
	public static final int FWMULTIFUNCTION_E_TRIGGER_SOURCE_NOT_SOFTWARE	= 0x8009800A;
	public static final int FWMULTIFUNCTION_E_INVALID_RANGE_VALUE		   	= 0x8009800B;
	public static final int FWMULTIFUNCTION_E_MEASUREMENT_NOT_INITATED	    = 0x8009800C;
	public static final int FWMULTIFUNCTION_E_ALREADY_INITIALIZED		   	= 0x8009800D;
	public static final int FWMULTIFUNCTION_E_MEM_ALLOC_FAILED		   		= 0x8009800E;
	public static final int FWMULTIFUNCTION_E_INVALID_CAL_SLOT		   		= 0x8009800F;
	public static final int FWMULTIFUNCTION_E_INVALID_CALIBRATION_PASSWORD	= 0x80098010;
	public static final int FWMULTIFUNCTION_E_INVALID_CALIBRATION_DATA		= 0x80098011;
	public static final int FWMULTIFUNCTION_E_INVALID_CAL_CONSTANT_TYPE		= 0x80098012;
	public static final int FWMULTIFUNCTION_E_FIFO_VERSION_MATCH_FAILED		= 0x80098013;
	public static final int FWMULTIFUNCTION_E_FPGA_INTERNAL_ERROR			= 0x80098014;
	public static final int FWMULTIFUNCTION_E_BAD_CALIBRATION_FILE			= 0x80098015;
	public static final int FWMULTIFUNCTION_E_NOT_SUPPORTED  		 		= 0x80098016;
	public static final int FWMULTIFUNCTION_E_NO_COUNTER_CHANNELS_FIFO_ENABLED	= 0x80098017;
    public static final int FWMULTIFUNCTION_E_BAD_MODULE_NUM                = 0x80098018;
    public static final int FWMULTIFUNCTION_E_INVALID_COUNTER_INPUT_MODE_TYPE = 0x80098019;
	/**
	 * Warning base for this range, also with no codes beneath it.
	 */
	public static final int FWMULTIFUNCTION_W_BASE			   		 		= 0x00098000;

	/**
	 * Cannot be instantiated; the class only carries constants.
	 */
	private MultifunctionErrors() {}
	
}
