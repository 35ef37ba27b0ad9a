/*
 * Defines the request and response message templates for one family of operations as two enums,
 * Req and Resp, read through Client.OperationTemplate. Each constant carries an int opcode, the
 * ordered Java types of its arguments, a return index and a return value. Each Req constant has a
 * Resp constant of the same name whose opcode is the bitwise complement of the request opcode; for
 * example, ~0x90001 is 0xfff6fffe for mfGetNumChannels. The int constants after each enum give the
 * slot of a named argument in those type lists, so callers can index arguments by name instead of
 * by number.
 */
package ex.spec;

import ex.Client;

/**
 * Holds no state and only groups Req and Resp, which share no code, so each enum has its own copy
 * of the constructors, fields and accessors.
 */
public class Multifunction {
  /**
   * Private and empty, so no instance can be created from outside; callers reach only the static
   * nested enums.
   */
  private Multifunction() {

  }

  /**
   * Request templates whose opcodes all fall in 0x90000 to 0x906ff. The second-lowest byte is a
   * block number and the lowest byte is a running index within it; for example, mfSetDacVoltage
   * 0x9020e is block 0x02, index 0x0e. Opcodes are written out, not derived from ordinal(), so
   * reordering or removing a constant changes no other opcode. No constant passes a return index
   * or value, so every Req ends with retIndex -1 and retVal null.
   */
  public static enum Req implements Client.OperationTemplate {
    /**
     * mfNull and mfGetNumChannels form block 0x00. Both resolve to the single-int constructor,
     * which hands on a null Class array, so getArgs returns null for them, not an empty array.
     */
    mfNull(0x90000),
    mfGetNumChannels(0x90001),
    /**
     * In block 0x01, each Set sits on an even low byte and its Get on the next odd one (0x90100
     * and 0x90101). A Get sends only the channel Integer, and a Set adds the value in the type the
     * matching Resp Get returns, here Boolean.
     */
    mfSetDioData(0x90100, Integer.class, Boolean.class),
    mfGetDioData(0x90101, Integer.class),
    mfSetDioDirection(0x90102, Integer.class,Integer.class),
    mfGetDioDirection(0x90103, Integer.class),
    mfSetDioPolarity(0x90104, Integer.class,Integer.class),
    mfGetDioPolarity(0x90105, Integer.class),
    mfSetDioRange(0x90106, Integer.class, Double.class),
    mfGetDioRange(0x90107, Integer.class),
    /**
     * mfDioRead sends nothing and so has null args. mfDioWrite sends one Integer and no channel,
     * which is why mfDioWrite_data is slot 0.
     */
    mfDioRead(0x90108),
    mfDioWrite(0x90109, Integer.class),
    /**
     * Block 0x02 keeps the even Set, odd Get pairing through 0x90210 and 0x90211. Each Get sends
     * only the channel.
     */
    mfSetDacCounterChannel(0x90200, Integer.class,Integer.class),
    mfGetDacCounterChannel(0x90201, Integer.class),
    mfDeprecatedSetDacCounterChannelScale(0x90202, Integer.class,Double.class),
    mfDeprecatedGetDacCounterChannelScale(0x90203, Integer.class),
    mfDeprecatedSetDacCounterChannelOffset(0x90204, Integer.class,Double.class),
    mfDeprecatedGetDacCounterChannelOffset(0x90205, Integer.class),
    mfSetDacCurrent(0x90206, Integer.class,Double.class),
    mfGetDacCurrent(0x90207, Integer.class),
    mfSetDacOutputMode(0x90208, Integer.class,Integer.class),
    mfGetDacOutputMode(0x90209, Integer.class),
    mfSetDacDriveMode(0x9020a, Integer.class,Integer.class),
    mfGetDacDriveMode(0x9020b, Integer.class),
    mfSetDacEnabled(0x9020c, Integer.class,Boolean.class),
    mfGetDacEnabled(0x9020d, Integer.class),
    mfSetDacVoltage(0x9020e, Integer.class,Double.class),
    mfGetDacVoltage(0x9020f, Integer.class),
    mfSetDacRefreshInterval(0x90210, Integer.class,Double.class),
    mfGetDacRefreshInterval(0x90211, Integer.class),
    /**
     * Block 0x03 runs as Set/Get pairs from 0x90300 to 0x9032f. Set values are Double for aperture
     * time, hysteresis, impedance, level, limits and range; Boolean for mfSetAverageRepeat and
     * mfSetEnabled; and Integer for the rest.
     */
    mfSetApertureTime(0x90300, Integer.class,Double.class),
    mfGetApertureTime(0x90301, Integer.class),
    mfSetAverageCount(0x90302, Integer.class, Integer.class),
    mfGetAverageCount(0x90303, Integer.class),
    mfSetAverageMode(0x90304, Integer.class, Integer.class),
    mfGetAverageMode(0x90305, Integer.class),
    mfSetAverageRepeat(0x90306, Integer.class,Boolean.class),
    mfGetAverageRepeat(0x90307, Integer.class),
    mfSetCoupling(0x90308, Integer.class, Integer.class),
    mfGetCoupling(0x90309, Integer.class),
    mfSetEnabled(0x9030a, Integer.class, Boolean.class),
    mfGetEnabled(0x9030b, Integer.class),
    mfSetFunction(0x9030c, Integer.class, Integer.class),
    mfGetFunction(0x9030d, Integer.class),
    mfSetOverflowMode(0x9030e, Integer.class,Integer.class),
    mfGetOverflowMode(0x9030f, Integer.class),
    mfSetHysteresis(0x90310, Integer.class,Double.class),
    mfGetHysteresis(0x90311, Integer.class),
    mfSetIndexChannel(0x90312, Integer.class,Integer.class),
    mfGetIndexChannel(0x90313, Integer.class),
    mfSetInputImpedance(0x90314, Integer.class,Double.class),
    mfGetInputImpedance(0x90315, Integer.class),
    mfSetInputType(0x90316, Integer.class,Integer.class),
    mfGetInputType(0x90317, Integer.class),
    mfSetInputMode(0x90318, Integer.class,Integer.class),
    mfGetInputMode(0x90319, Integer.class),
    mfSetLevel(0x9031a, Integer.class,Double.class),
    mfGetLevel(0x9031b, Integer.class),
    mfSetLowerLimit(0x9031c, Integer.class,Double.class),
    mfGetLowerLimit(0x9031d, Integer.class),
    mfSetPolarity(0x9031e, Integer.class,Integer.class),
    mfGetPolarity(0x9031f, Integer.class),
    mfSetPresetCount(0x90320, Integer.class,Integer.class),
    mfGetPresetCount(0x90321, Integer.class),
    mfSetReferenceChannel(0x90322, Integer.class,Integer.class),
    mfGetReferenceChannel(0x90323, Integer.class),
    mfSetRange(0x90324, Integer.class,Double.class),
    mfGetRange(0x90325, Integer.class),
    mfSetRpmToothCount(0x90326, Integer.class,Integer.class),
    mfGetRpmToothCount(0x90327, Integer.class),
    mfSetRpmToothState(0x90328, Integer.class,Integer.class),
    mfGetRpmToothState(0x90329, Integer.class),
    mfSetSlope(0x9032a, Integer.class,Integer.class),
    mfGetSlope(0x9032b, Integer.class),
    mfSetUpperLimit(0x9032c, Integer.class,Double.class),
    mfGetUpperLimit(0x9032d, Integer.class),
    mfSetQuadratureCountMode(0x9032e, Integer.class,Integer.class),
    mfGetQuadratureCountMode(0x9032f, Integer.class),
    /**
     * Block 0x04 breaks the Set/Get parity: mfGetFifoCount is 0x90400 and mfSetFifoOverflowMode is
     * 0x90401. Eight of its twelve entries send nothing and carry null args. mfSetFifoOverflowMode
     * sends one Integer with no channel, while mfSetFifoEnabled and mfGetFifoEnabled are per
     * channel.
     */
    mfGetFifoCount(0x90400),
    mfSetFifoOverflowMode(0x90401, Integer.class),
    mfGetFifoOverflowMode(0x90402),
    mfAbort(0x90403),
    mfClearFifo(0x90404),
    mfReadLatest(0x90405),
    /**
     * Sends two Integers, named by mfReadFifo_scans (slot 0) and mfReadFifo_max_timeout (slot 1);
     * mfReadLatest, just above, sends nothing.
     */
    mfReadFifo(0x90406, Integer.class, Integer.class),
    mfInitiate(0x90407),
    mfGetFifoVersion(0x90408),
    mfGetMeasState(0x90409),
    mfSetFifoEnabled(0x9040a, Integer.class, Boolean.class),
    mfGetFifoEnabled(0x9040b, Integer.class),
    /**
     * In block 0x05 the source is a lone Integer with no channel, and mfGetTriggerSource and
     * mfSendSoftwareTrigger send nothing.
     */
    mfSetTriggerSource(0x90500, Integer.class),
    mfGetTriggerSource(0x90501),
    mfSendSoftwareTrigger(0x90502),
    /**
     * Block 0x06 mixes per-channel entries with global ones. mfSetCalMode and
     * mfSetBackplaneConnectionEnabled send a lone Boolean, and their Gets send nothing.
     */
    mfSetCalMode(0x90600, Boolean.class),
    mfGetCalMode(0x90601),
    mfLoadCalFile(0x90602, Integer.class),
    mfSaveCalFile(0x90603, Integer.class,Integer.class),
    mfReadCalFile(0x90604, Integer.class),
    /**
     * Sends calibrationSet, password and String data in slots 0 to 2. Resp.mfReadCalFile returns
     * the same type, a String, in slot 1.
     */
    mfWriteCalFile(0x90605, Integer.class, Integer.class, String.class),
    /**
     * The key is channel, a Double range and an Integer type in slots 0 to 2, with the Double data
     * in slot 3. mfGetCalConstant sends the same three key slots and gets a Double back in Resp
     * slot 1.
     */
    mfSetCalConstant(0x90606, Integer.class, Double.class,Integer.class,Double.class),
    mfGetCalConstant(0x90607, Integer.class,Double.class,Integer.class),
    /**
     * The raw entries (CounterRawDacHi, CounterRawDacLo, DacRawDac) each set a channel and an
     * Integer data value; their Gets return that Integer at Resp slot 1.
     */
    mfSetCounterRawDacHi(0x90608,Integer.class, Integer.class),
    mfGetCounterRawDacHi(0x90609, Integer.class),
    mfSetCounterRawDacLo(0x9060a, Integer.class, Integer.class),
    mfGetCounterRawDacLo(0x9060b,Integer.class),
    mfSetBackplaneConnectionEnabled(0x9060c, Boolean.class),
    mfGetBackplaneConnectionEnabled(0x9060d),
    /**
     * Sends channel and item, but mfGetBackplaneConnectedChannel sends nothing and receives both,
     * in Resp slots 1 and 2.
     */
    mfSetBackplaneConnectedChannel(0x9060e, Integer.class, Integer.class),
    mfGetBackplaneConnectedChannel(0x9060f),
    mfSetDacRawDac(0x90610, Integer.class, Integer.class),
    mfGetDacRawDac(0x90611, Integer.class);


    /**
     * Request identifier; the Resp constant of the same name holds its bitwise complement.
     */
    private final int opcode;
    /**
     * Argument types in send order, or null for constants declared with the opcode alone; the slot
     * constants index into this array.
     */
    private final Class<?>[] args;
    /**
     * -1 for every Req, since only the four-parameter constructor sets it and no Req constant
     * passes a value.
     */
    private final int retIndex;
    /**
     * null for every Req, for the same reason as retIndex.
     */
    private final Object retVal;

    /**
     * Chosen for constants listing no types. The cast passes null as the whole varargs array
     * rather than as one null element, so args ends up null.
     */
    Req(int opcode) {
      this(opcode, (Class<?>[])null);
    }

    /**
     * Supplies retIndex -1 and retVal null, the values every Req constant ends with.
     */
    Req(int opcode, Class<?>... args) {
      this(opcode, -1, null, args);
    }

    /**
     * Stores args exactly as listed, with no copy or check, so type order here is the slot order.
     */
    Req(int opcode, int retIndex, Object retVal, Class<?>... args) {
      this.opcode = opcode;
      this.args = args;
      this.retIndex = retIndex;
      this.retVal = retVal;
    }

    /**
     * Returns the request opcode, e.g. 0x90406 for mfReadFifo.
     */
    @Override
    public final int getOpcode() {
      return this.opcode;
    }

    /**
     * Returns the stored array itself, not a copy, so every caller shares one array per constant.
     * It is null for argument-less requests such as mfAbort.
     */
    @Override
    public final Class<?>[] getArgs() {
      return this.args;
    }

    /**
     * -1 for every Req constant.
     */
    @Override
    public final int getRetIndex() {
      return this.retIndex;
    }

    /**
     * null for every Req constant.
     */
    @Override
    public final Object getRetVal() {
      return this.retVal;
    }

    /**
     * Each slot constant gives the index of a named argument in getArgs() of the constant it
     * names. For example, mfSetDioData_data = 1 points at Boolean.class in mfSetDioData(0x90100,
     * Integer.class, Boolean.class). Where a channel exists it is slot 0, and constants with null
     * args have no slot constants.
     */
    public static final int mfSetDioData_channel = 0;
    public static final int mfSetDioData_data = 1;
    public static final int mfGetDioData_channel = 0;
    public static final int mfSetDioDirection_channel = 0;
    public static final int mfSetDioDirection_direction = 1;
    public static final int mfGetDioDirection_channel = 0;
    public static final int mfSetDioPolarity_channel = 0;
    public static final int mfSetDioPolarity_polarity = 1;
    public static final int mfGetDioPolarity_channel = 0;
    public static final int mfSetDioRange_channel = 0;
    public static final int mfSetDioRange_range = 1;
    public static final int mfGetDioRange_channel = 0;
    /**
     * 0 because mfDioWrite has no channel ahead of its data.
     */
    public static final int mfDioWrite_data = 0;
    public static final int mfSetDacCounterChannel_channel = 0;
    public static final int mfSetDacCounterChannel_counter_channel = 1;
    public static final int mfGetDacCounterChannel_channel = 0;
    public static final int mfDeprecatedSetDacCounterChannelScale_channel = 0;
    public static final int mfDeprecatedSetDacCounterChannelScale_scale = 1;
    public static final int mfDeprecatedGetDacCounterChannelScale_channel = 0;
    public static final int mfDeprecatedSetDacCounterChannelOffset_channel = 0;
    public static final int mfDeprecatedSetDacCounterChannelOffset_offset = 1;
    public static final int mfDeprecatedGetDacCounterChannelOffset_channel = 0;
    public static final int mfSetDacCurrent_channel = 0;
    public static final int mfSetDacCurrent_current = 1;
    public static final int mfGetDacCurrent_channel = 0;
    public static final int mfSetDacOutputMode_channel = 0;
    public static final int mfSetDacOutputMode_mode = 1;
    public static final int mfGetDacOutputMode_channel = 0;
    public static final int mfSetDacDriveMode_channel = 0;
    public static final int mfSetDacDriveMode_mode = 1;
    public static final int mfGetDacDriveMode_channel = 0;
    public static final int mfSetDacEnabled_channel = 0;
    public static final int mfSetDacEnabled_enabled = 1;
    public static final int mfGetDacEnabled_channel = 0;
    public static final int mfSetDacVoltage_channel = 0;
    public static final int mfSetDacVoltage_voltage = 1;
    public static final int mfGetDacVoltage_channel = 0;
    public static final int mfSetDacRefreshInterval_channel = 0;
    public static final int mfSetDacRefreshInterval_interval = 1;
    public static final int mfGetDacRefreshInterval_channel = 0;
    public static final int mfSetApertureTime_channel = 0;
    public static final int mfSetApertureTime_time = 1;
    public static final int mfGetApertureTime_channel = 0;
    public static final int mfSetAverageCount_channel = 0;
    public static final int mfSetAverageCount_count = 1;
    public static final int mfGetAverageCount_channel = 0;
    public static final int mfSetAverageMode_channel = 0;
    public static final int mfSetAverageMode_mode = 1;
    public static final int mfGetAverageMode_channel = 0;
    public static final int mfSetAverageRepeat_channel = 0;
    public static final int mfSetAverageRepeat_repeat = 1;
    public static final int mfGetAverageRepeat_channel = 0;
    public static final int mfSetCoupling_channel = 0;
    public static final int mfSetCoupling_coupling = 1;
    public static final int mfGetCoupling_channel = 0;
    public static final int mfSetEnabled_channel = 0;
    public static final int mfSetEnabled_enabled = 1;
    public static final int mfGetEnabled_channel = 0;
    public static final int mfSetFunction_channel = 0;
    public static final int mfSetFunction_function = 1;
    public static final int mfGetFunction_channel = 0;
    public static final int mfSetOverflowMode_channel = 0;
    public static final int mfSetOverflowMode_mode = 1;
    public static final int mfGetOverflowMode_channel = 0;
    public static final int mfSetHysteresis_channel = 0;
    public static final int mfSetHysteresis_hysteresis = 1;
    public static final int mfGetHysteresis_channel = 0;
    public static final int mfSetIndexChannel_channel = 0;
    public static final int mfSetIndexChannel_index = 1;
    public static final int mfGetIndexChannel_channel = 0;
    public static final int mfSetInputImpedance_channel = 0;
    public static final int mfSetInputImpedance_impedance = 1;
    public static final int mfGetInputImpedance_channel = 0;
    public static final int mfSetInputType_channel = 0;
    public static final int mfSetInputType_input_type = 1;
    public static final int mfGetInputType_channel = 0;
    public static final int mfSetInputMode_channel = 0;
    public static final int mfSetInputMode_input_mode = 1;
    public static final int mfGetInputMode_channel = 0;
    public static final int mfSetLevel_channel = 0;
    public static final int mfSetLevel_level = 1;
    public static final int mfGetLevel_channel = 0;
    public static final int mfSetLowerLimit_channel = 0;
    public static final int mfSetLowerLimit_low_limit = 1;
    public static final int mfGetLowerLimit_channel = 0;
    public static final int mfSetPolarity_channel = 0;
    public static final int mfSetPolarity_polarity = 1;
    public static final int mfGetPolarity_channel = 0;
    public static final int mfSetPresetCount_channel = 0;
    public static final int mfSetPresetCount_count = 1;
    public static final int mfGetPresetCount_channel = 0;
    public static final int mfSetReferenceChannel_channel = 0;
    public static final int mfSetReferenceChannel_ref_channel = 1;
    public static final int mfGetReferenceChannel_channel = 0;
    public static final int mfSetRange_channel = 0;
    public static final int mfSetRange_range = 1;
    public static final int mfGetRange_channel = 0;
    public static final int mfSetRpmToothCount_channel = 0;
    public static final int mfSetRpmToothCount_count = 1;
    public static final int mfGetRpmToothCount_channel = 0;
    public static final int mfSetRpmToothState_channel = 0;
    public static final int mfSetRpmToothState_state = 1;
    public static final int mfGetRpmToothState_channel = 0;
    public static final int mfSetSlope_channel = 0;
    public static final int mfSetSlope_slope = 1;
    public static final int mfGetSlope_channel = 0;
    public static final int mfSetUpperLimit_channel = 0;
    public static final int mfSetUpperLimit_upper_limit = 1;
    public static final int mfGetUpperLimit_channel = 0;
    public static final int mfSetQuadratureCountMode_channel = 0;
    public static final int mfSetQuadratureCountMode_quadrature_count_mode = 1;
    public static final int mfGetQuadratureCountMode_channel = 0;
    /**
     * Slot 0 here too, since mfSetFifoOverflowMode sends only the mode.
     */
    public static final int mfSetFifoOverflowMode_mode = 0;
    public static final int mfReadFifo_scans = 0;
    public static final int mfReadFifo_max_timeout = 1;
    public static final int mfSetFifoEnabled_channel = 0;
    public static final int mfSetFifoEnabled_enabled = 1;
    public static final int mfGetFifoEnabled_channel = 0;
    /**
     * mfSetTriggerSource and mfSetCalMode each have their single argument at slot 0.
     */
    public static final int mfSetTriggerSource_source = 0;
    public static final int mfSetCalMode_mode = 0;
    /**
     * calibrationSet is slot 0 in each calibration-file request; mfSaveCalFile and mfWriteCalFile
     * follow it with password at slot 1.
     */
    public static final int mfLoadCalFile_calibrationSet = 0;
    public static final int mfSaveCalFile_calibrationSet = 0;
    public static final int mfSaveCalFile_password = 1;
    public static final int mfReadCalFile_calibrationSet = 0;
    public static final int mfWriteCalFile_calibrationSet = 0;
    public static final int mfWriteCalFile_password = 1;
    public static final int mfWriteCalFile_data = 2;
    /**
     * The Set and Get slots agree for channel, range and type, so one key fills slots 0 to 2 of
     * both requests.
     */
    public static final int mfSetCalConstant_channel = 0;
    public static final int mfSetCalConstant_range = 1;
    public static final int mfSetCalConstant_type = 2;
    public static final int mfSetCalConstant_data = 3;
    public static final int mfGetCalConstant_channel = 0;
    public static final int mfGetCalConstant_range = 1;
    public static final int mfGetCalConstant_type = 2;
    public static final int mfSetCounterRawDacHi_channel = 0;
    public static final int mfSetCounterRawDacHi_data = 1;
    public static final int mfGetCounterRawDacHi_channel = 0;
    public static final int mfSetCounterRawDacLo_channel = 0;
    public static final int mfSetCounterRawDacLo_data = 1;
    public static final int mfGetCounterRawDacLo_channel = 0;
    /**
     * Slot 0, as this request carries only the Boolean.
     */
    public static final int mfSetBackplaneConnectionEnabled_enabled = 0;
    public static final int mfSetBackplaneConnectedChannel_channel = 0;
    public static final int mfSetBackplaneConnectedChannel_item = 1;
    public static final int mfSetDacRawDac_channel = 0;
    public static final int mfSetDacRawDac_data = 1;
    public static final int mfGetDacRawDac_channel = 0;

  }

  /**
   * Response templates, with the same names and order as Req. Each opcode is the complement of the
   * request opcode; for example, ~0x90406 = 0xfff6fbf9 for mfReadFifo. Every constant passes
   * retIndex 0 and retVal 0 and lists Integer.class first, so slot 0 of each response is an
   * Integer and the named slot constants start at 1.
   */
  public static enum Resp implements Client.OperationTemplate {
    /**
     * The leading 0, 0 select the four-parameter constructor, because an int cannot match Class.
     * retIndex becomes 0 and retVal the boxed Integer 0.
     */
    mfNull(0xfff6ffff, 0, 0, Integer.class),
    /**
     * Four Integers follow slot 0, named mfGetNumChannels_counter through mfGetNumChannels_dio
     * (slots 1 to 4).
     */
    mfGetNumChannels(0xfff6fffe, 0, 0, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class),
    /**
     * Set responses carry only the slot 0 Integer. Get responses add the value at slot 1, in the
     * type the matching Set request sends.
     */
    mfSetDioData(0xfff6feff, 0, 0, Integer.class),
    mfGetDioData(0xfff6fefe, 0, 0, Integer.class, Boolean.class),
    mfSetDioDirection(0xfff6fefd, 0, 0, Integer.class),
    mfGetDioDirection(0xfff6fefc, 0, 0, Integer.class, Integer.class),
    mfSetDioPolarity(0xfff6fefb, 0, 0, Integer.class),
    mfGetDioPolarity(0xfff6fefa, 0, 0, Integer.class, Integer.class),
    mfSetDioRange(0xfff6fef9, 0, 0, Integer.class),
    mfGetDioRange(0xfff6fef8, 0, 0, Integer.class, Double.class),
    /**
     * Returns an Integer at slot 1 (mfDioRead_data), where mfGetDioData returns a Boolean.
     */
    mfDioRead(0xfff6fef7, 0, 0, Integer.class, Integer.class),
    mfDioWrite(0xfff6fef6, 0, 0, Integer.class),
    mfSetDacCounterChannel(0xfff6fdff, 0, 0, Integer.class),
    mfGetDacCounterChannel(0xfff6fdfe, 0, 0, Integer.class, Integer.class),
    mfDeprecatedSetDacCounterChannelScale(0xfff6fdfd, 0, 0, Integer.class),
    mfDeprecatedGetDacCounterChannelScale(0xfff6fdfc, 0, 0, Integer.class, Double.class),
    mfDeprecatedSetDacCounterChannelOffset(0xfff6fdfb, 0, 0, Integer.class),
    mfDeprecatedGetDacCounterChannelOffset(0xfff6fdfa, 0, 0, Integer.class, Double.class),
    mfSetDacCurrent(0xfff6fdf9, 0, 0, Integer.class),
    mfGetDacCurrent(0xfff6fdf8, 0, 0, Integer.class, Double.class),
    mfSetDacOutputMode(0xfff6fdf7, 0, 0, Integer.class),
    mfGetDacOutputMode(0xfff6fdf6, 0, 0, Integer.class, Integer.class),
    mfSetDacDriveMode(0xfff6fdf5, 0, 0, Integer.class),
    mfGetDacDriveMode(0xfff6fdf4, 0, 0, Integer.class, Integer.class),
    mfSetDacEnabled(0xfff6fdf3, 0, 0, Integer.class),
    mfGetDacEnabled(0xfff6fdf2, 0, 0, Integer.class, Boolean.class),
    mfSetDacVoltage(0xfff6fdf1, 0, 0, Integer.class),
    mfGetDacVoltage(0xfff6fdf0, 0, 0, Integer.class, Double.class),
    mfSetDacRefreshInterval(0xfff6fdef, 0, 0, Integer.class),
    /**
     * While request low bytes count up within a block, these count down; for example, ~0x90211 =
     * 0xfff6fdee.
     */
    mfGetDacRefreshInterval(0xfff6fdee, 0,0 , Integer.class, Double.class),
    mfSetApertureTime(0xfff6fcff, 0, 0, Integer.class),
    mfGetApertureTime(0xfff6fcfe, 0, 0, Integer.class, Double.class),
    mfSetAverageCount(0xfff6fcfd, 0, 0, Integer.class),
    mfGetAverageCount(0xfff6fcfc, 0, 0, Integer.class, Integer.class),
    mfSetAverageMode(0xfff6fcfb, 0, 0, Integer.class),
    mfGetAverageMode(0xfff6fcfa, 0, 0, Integer.class, Integer.class),
    mfSetAverageRepeat(0xfff6fcf9, 0, 0, Integer.class),
    mfGetAverageRepeat(0xfff6fcf8, 0, 0, Integer.class, Boolean.class),
    mfSetCoupling(0xfff6fcf7, 0, 0, Integer.class),
    mfGetCoupling(0xfff6fcf6, 0, 0, Integer.class, Integer.class),
    mfSetEnabled(0xfff6fcf5, 0, 0, Integer.class),
    mfGetEnabled(0xfff6fcf4, 0, 0, Integer.class, Boolean.class),
    mfSetFunction(0xfff6fcf3, 0, 0, Integer.class),
    mfGetFunction(0xfff6fcf2, 0, 0, Integer.class, Integer.class),
    mfSetOverflowMode(0xfff6fcf1, 0, 0, Integer.class),
    mfGetOverflowMode(0xfff6fcf0, 0, 0, Integer.class, Integer.class),
    mfSetHysteresis(0xfff6fcef, 0, 0, Integer.class),
    mfGetHysteresis(0xfff6fcee, 0, 0, Integer.class, Double.class),
    mfSetIndexChannel(0xfff6fced, 0, 0, Integer.class),
    mfGetIndexChannel(0xfff6fcec, 0, 0, Integer.class, Integer.class),
    mfSetInputImpedance(0xfff6fceb, 0, 0, Integer.class),
    mfGetInputImpedance(0xfff6fcea, 0, 0, Integer.class, Double.class),
    mfSetInputType(0xfff6fce9, 0, 0, Integer.class),
    mfGetInputType(0xfff6fce8, 0, 0, Integer.class, Integer.class),
    mfSetInputMode(0xfff6fce7, 0, 0, Integer.class),
    mfGetInputMode(0xfff6fce6, 0, 0, Integer.class, Integer.class),
    mfSetLevel(0xfff6fce5, 0, 0, Integer.class),
    mfGetLevel(0xfff6fce4, 0, 0, Integer.class, Double.class),
    mfSetLowerLimit(0xfff6fce3, 0, 0, Integer.class),
    mfGetLowerLimit(0xfff6fce2, 0, 0, Integer.class, Double.class),
    mfSetPolarity(0xfff6fce1, 0, 0, Integer.class),
    mfGetPolarity(0xfff6fce0, 0, 0, Integer.class, Integer.class),
    mfSetPresetCount(0xfff6fcdf, 0, 0, Integer.class),
    mfGetPresetCount(0xfff6fcde, 0, 0, Integer.class, Integer.class),
    mfSetReferenceChannel(0xfff6fcdd, 0, 0, Integer.class),
    mfGetReferenceChannel(0xfff6fcdc, 0, 0, Integer.class, Integer.class),
    mfSetRange(0xfff6fcdb, 0, 0, Integer.class),
    mfGetRange(0xfff6fcda, 0, 0, Integer.class, Double.class),
    mfSetRpmToothCount(0xfff6fcd9, 0, 0, Integer.class),
    mfGetRpmToothCount(0xfff6fcd8, 0, 0, Integer.class, Integer.class),
    mfSetRpmToothState(0xfff6fcd7, 0, 0, Integer.class),
    mfGetRpmToothState(0xfff6fcd6, 0, 0, Integer.class, Integer.class),
    mfSetSlope(0xfff6fcd5, 0, 0, Integer.class),
    mfGetSlope(0xfff6fcd4, 0, 0, Integer.class, Integer.class),
    mfSetUpperLimit(0xfff6fcd3, 0, 0, Integer.class),
    mfGetUpperLimit(0xfff6fcd2, 0, 0, Integer.class, Double.class),
    mfSetQuadratureCountMode(0xfff6fcd1, 0, 0, Integer.class),
    mfGetQuadratureCountMode(0xfff6fcd0, 0, 0, Integer.class, Integer.class),
    /**
     * First reply of block 0x04: ~0x90400 = 0xfff6fbff.
     */
    mfGetFifoCount(0xfff6fbff, 0, 0, Integer.class, Integer.class),
    mfSetFifoOverflowMode(0xfff6fbfe, 0, 0, Integer.class),
    mfGetFifoOverflowMode(0xfff6fbfd, 0, 0, Integer.class, Integer.class),
    mfAbort(0xfff6fbfc, 0, 0, Integer.class),
    mfClearFifo(0xfff6fbfb, 0, 0, Integer.class),
    /**
     * Three int arrays in slots 1 to 3, then single Doubles for time and fraction in slots 4 and
     * 5.
     */
    mfReadLatest(0xfff6fbfa, 0, 0, Integer.class, int[].class, int[].class, int[].class, Double.class, Double.class),
    /**
     * Same layout and slot numbers as mfReadLatest, but time and fraction come back as double
     * arrays.
     */
    mfReadFifo(0xfff6fbf9, 0, 0, Integer.class, int[].class, int[].class, int[].class, double[].class, double[].class),
    mfInitiate(0xfff6fbf8, 0, 0, Integer.class),
    mfGetFifoVersion(0xfff6fbf7, 0, 0, Integer.class, Integer.class),
    mfGetMeasState(0xfff6fbf6, 0, 0, Integer.class, Integer.class),
    mfSetFifoEnabled(0xfff6fbf5, 0, 0, Integer.class),
    mfGetFifoEnabled(0xfff6fbf4, 0, 0, Integer.class, Boolean.class),
    mfSetTriggerSource(0xfff6faff, 0, 0, Integer.class),
    mfGetTriggerSource(0xfff6fafe, 0, 0, Integer.class, Integer.class),
    mfSendSoftwareTrigger(0xfff6fafd, 0, 0, Integer.class),
    mfSetCalMode(0xfff6f9ff, 0, 0, Integer.class),
    mfGetCalMode(0xfff6f9fe, 0, 0, Integer.class, Boolean.class),
    mfLoadCalFile(0xfff6f9fd, 0, 0, Integer.class),
    mfSaveCalFile(0xfff6f9fc, 0, 0, Integer.class),
    /**
     * The only response carrying a String, in slot 1.
     */
    mfReadCalFile(0xfff6f9fb, 0, 0, Integer.class, String.class),
    mfWriteCalFile(0xfff6f9fa, 0, 0, Integer.class),
    mfSetCalConstant(0xfff6f9f9, 0, 0, Integer.class),
    mfGetCalConstant(0xfff6f9f8, 0, 0, Integer.class, Double.class),
    mfSetCounterRawDacHi(0xfff6f9f7, 0, 0, Integer.class),
    mfGetCounterRawDacHi(0xfff6f9f6, 0, 0, Integer.class, Integer.class),
    mfSetCounterRawDacLo(0xfff6f9f5, 0, 0, Integer.class),
    mfGetCounterRawDacLo(0xfff6f9f4, 0, 0, Integer.class, Integer.class),
    mfSetBackplaneConnectionEnabled(0xfff6f9f3, 0, 0, Integer.class),
    mfGetBackplaneConnectionEnabled(0xfff6f9f2, 0, 0, Integer.class, Boolean.class),
    mfSetBackplaneConnectedChannel(0xfff6f9f1, 0, 0, Integer.class),
    /**
     * Channel at slot 1 and item at slot 2, each one higher than in the Set request.
     */
    mfGetBackplaneConnectedChannel(0xfff6f9f0, 0, 0, Integer.class, Integer.class, Integer.class),
    mfSetDacRawDac(0xfff6f9ef, 0, 0, Integer.class),
    mfGetDacRawDac(0xfff6f9ee, 0, 0, Integer.class, Integer.class);

    /**
     * Same fields as in Req; here retIndex is 0 and retVal the Integer 0 on every constant.
     */
    private final int opcode;
    private final Class<?>[] args;
    private final int retIndex;
    private final Object retVal;

    /**
     * Chains to null args, retIndex -1 and retVal null, the same path as Req's single-int
     * constructor.
     */
    Resp(int opcode) {
      this(opcode, (Class<?>[])null);
    }

    /**
     * Defaults retIndex to -1 and retVal to null.
     */
    Resp(int opcode, Class<?>... args) {
      this(opcode, -1, null, args);
    }

    /**
     * Used by every Resp constant listed; stores args as given, with no copy.
     */
    Resp(int opcode, int retIndex, Object retVal, Class<?>... args) {
      this.opcode = opcode;
      this.args = args;
      this.retIndex = retIndex;
      this.retVal = retVal;
    }

    /**
     * Response opcode, e.g. 0xfff6fffe for mfGetNumChannels.
     */
    @Override
    public final int getOpcode() {
      return this.opcode;
    }

    /**
     * Returns the stored array, not a copy. Its length is one more than the number of named value
     * slots.
     */
    @Override
    public final Class<?>[] getArgs() {
      return this.args;
    }

    /**
     * 0 for every constant here, matching the Integer.class each lists first.
     */
    @Override
    public final int getRetIndex() {
      return this.retIndex;
    }

    /**
     * The boxed Integer 0 for every constant here.
     */
    @Override
    public final Object getRetVal() {
      return this.retVal;
    }

    /**
     * Slot constants start at 1 because slot 0 is the Integer at retIndex 0. Responses that return
     * only that Integer have none.
     */
    public static final int mfGetNumChannels_counter = 1;
    public static final int mfGetNumChannels_ctr_index= 2;
    public static final int mfGetNumChannels_dac = 3;
    public static final int mfGetNumChannels_dio = 4;
    public static final int mfGetDioData_data = 1;
    public static final int mfGetDioDirection_direction = 1;
    public static final int mfGetDioPolarity_polarity = 1;
    public static final int mfGetDioRange_range = 1;
    public static final int mfDioRead_data = 1;
    public static final int mfGetDacCounterChannel_counter_channel = 1;
    public static final int mfDeprecatedGetDacCounterChannelScale_scale = 1;
    public static final int mfDeprecatedGetDacCounterChannelOffset_offset = 1;
    public static final int mfGetDacCurrent_current = 1;
    public static final int mfGetDacOutputMode_mode = 1;
    public static final int mfGetDacDriveMode_mode = 1;
    public static final int mfGetDacEnabled_enabled = 1;
    public static final int mfGetDacVoltage_voltage = 1;
    public static final int mfGetDacRefreshInterval_interval = 1;
    public static final int mfGetApertureTime_time = 1;
    public static final int mfGetAverageCount_count = 1;
    public static final int mfGetAverageMode_mode = 1;
    public static final int mfGetAverageRepeat_repeat = 1;
    public static final int mfGetCoupling_domain = 1;
    public static final int mfGetEnabled_enabled = 1;
    public static final int mfGetFunction_function = 1;
    public static final int mfGetOverflowMode_mode = 1;
    public static final int mfGetHysteresis_hysteresis = 1;
    public static final int mfGetIndexChannel_index = 1;
    public static final int mfGetInputImpedance_impedance = 1;
    public static final int mfGetInputType_input_type = 1;
    public static final int mfGetInputMode_input_mode = 1;
    public static final int mfGetLevel_level = 1;
    public static final int mfGetLowerLimit_low_limit = 1;
    public static final int mfGetPolarity_polarity = 1;
    public static final int mfGetPresetCount_count = 1;
    public static final int mfGetReferenceChannel_ref_channel = 1;
    public static final int mfGetRange_range = 1;
    public static final int mfGetRpmToothCount_count = 1;
    public static final int mfGetRpmToothState_state = 1;
    public static final int mfGetSlope_slope = 1;
    public static final int mfGetUpperLimit_upper_limit = 1;
    public static final int mfGetQuadratureCountMode_quadrature_count_mode = 1;
    public static final int mfGetFifoCount_count = 1;
    public static final int mfGetFifoOverflowMode_mode = 1;
    /**
     * mfReadLatest and mfReadFifo share slots 1 to 5, so one index reads the same field from
     * either; only slots 4 and 5 differ in element type.
     */
    public static final int mfReadLatest_data1 = 1;
    public static final int mfReadLatest_data2 = 2;
    public static final int mfReadLatest_data3 = 3;
    public static final int mfReadLatest_time = 4;
    public static final int mfReadLatest_fraction = 5;
    public static final int mfReadFifo_data1 = 1;
    public static final int mfReadFifo_data2 = 2;
    public static final int mfReadFifo_data3 = 3;
    public static final int mfReadFifo_time = 4;
    public static final int mfReadFifo_fraction = 5;
    public static final int mfGetFifoVersion_version = 1;
    public static final int mfGetMeasState_state = 1;
    public static final int mfGetFifoEnabled_enabled = 1;
    public static final int mfGetTriggerSource_source = 1;
    public static final int mfGetCalMode_mode = 1;
    public static final int mfReadCalFile_data = 1;
    /**
     * The single Double returned for whatever channel, range and type the request sent.
     */
    public static final int mfGetCalConstant_data = 1;
    public static final int mfGetCounterRawDacHi_data = 1;
    public static final int mfGetCounterRawDacLo_data = 1;
    public static final int mfGetBackplaneConnectionEnabled_enabled = 1;
    /**
     * Channel and item sit at 1 and 2 here, while the Set request uses 0 and 1.
     */
    public static final int mfGetBackplaneConnectedChannel_channel = 1;
    public static final int mfGetBackplaneConnectedChannel_item = 2;
    /**
     * Reads the Integer at slot 1, the value that mfSetDacRawDac sends at request slot 1.
     */
    public static final int mfGetDacRawDac_data = 1;

  }



}
