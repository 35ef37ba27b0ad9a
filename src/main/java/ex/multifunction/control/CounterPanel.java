/*
 * Builds a scrolling grid for configuring the counter channels of a multifunction card and keeps
 * it in step with the device. The constructor lays out a label column plus one CounterSubPanel
 * column per channel, with a ReadingPanel across the top row; each widget carries a setter that
 * sends edits to MultifunctionCore for the current client, slot and channel. start() makes every
 * subpanel fetch its reference and index channel lists. A MonitorThread then repeatedly reads
 * counter, status and, while acquiring, FIFO data into MultifunctionCore and copies it back into
 * the widgets, enabling only those that fit each channel's function and input type. stop() and
 * visible(false) stop and forget the monitor, and start() or visible(true) rebuild it, so the
 * monitor field never holds more than one thread.
 */
package ex.multifunction.control;

import ex.Client;
import ex.Sfp;
import ex.SfpPanel;
import ex.multifunction.MultifunctionCore;
import ex.platform.PlatformCore;
import ex.spec.MultifunctionConstants;
import ex.spec.MultifunctionConstants.VTEXMultifunctionCounterAverageModeEnum;
import ex.spec.MultifunctionConstants.VTEXMultifunctionCounterCouplingEnum;
import ex.spec.MultifunctionConstants.VTEXMultifunctionCounterFunctionEnum;
import ex.spec.MultifunctionConstants.VTEXMultifunctionCounterInputModeEnum;
import ex.spec.MultifunctionConstants.VTEXMultifunctionCounterInputTypeEnum;
import ex.spec.MultifunctionConstants.VTEXMultifunctionCounterOverflowModeEnum;
import ex.spec.MultifunctionConstants.VTEXMultifunctionCounterPolarityEnum;
import ex.spec.MultifunctionConstants.VTEXMultifunctionCounterRpmToothStateEnum;
import ex.spec.MultifunctionConstants.VTEXMultifunctionCounterSlopeEnum;
import ex.swing.UpdatableCheckBox;
import ex.swing.UpdatableComboBox;
import ex.swing.UpdatableNumberField;
import ex.util.MonitorThread;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

/**
 * Scroll pane whose viewport holds cpanel; its lifecycle is driven through the SfpPanel methods
 * start, stop, visible, locked and close.
 */
public class CounterPanel extends JScrollPane implements SfpPanel {

  /**
   * Host callbacks shared by this panel and every subpanel widget: they supply the connected
   * client and slot for each MultifunctionCore call and receive status warnings and progress
   * completion.
   */
  Sfp sfpCalls;
  private static final long serialVersionUID = -1L;
  /**
   * GridBagLayout grid that every label and channel widget is added to directly; row 0 holds the
   * reading panel and the settings rows start at row 1.
   */
  private JPanel cpanel = null;
  private ReadingPanel readingPanel=null;
  /**
   * One subpanel per counter channel in column order; position i holds channel i+1 and is matched
   * against MultifunctionCore.Counter.channels.get(i) on each refresh.
   */
  private ArrayList<CounterSubPanel> Panels = new ArrayList<CounterSubPanel>();
  /**
   * Set by start() and cleared by stop(); visible(true) only launches the monitor when this is
   * true.
   */
  private boolean isStarted = false;
  /**
   * Milliseconds the monitor's finishWait callback sleeps; 5000 gives a five-second pause each
   * time it is called.
   */
  private int MONITOR_HOLDOFF_MSEC = 5000;
  /**
   * Null whenever no monitor is running; startMonitor only creates one while this is null, and
   * stop() and visible(false) reset it.
   */
  private MonitorThread monitorThread=null;      // the thread that gets updates in the background

  @Override
  public boolean isStarted() {
    return isStarted;
  }

  // This class represents a single panel for entry of one channel. When the panel is started, it must do the initialization that can't be done at startup without a device present
  public class CounterSubPanel extends JPanel {
    private static final long serialVersionUID = -1L;
    CounterPanel parent=null;  // so that we can send messages
    Integer index=null;   // the channel number
    /**
     * Every widget field starts null and is built on first use by its lazy getter, so a getter
     * returns the same instance for this channel on every later call.
     */
    UpdatableComboBox<VTEXMultifunctionCounterFunctionEnum> functionBox=null;
    UpdatableComboBox<VTEXMultifunctionCounterInputModeEnum> inputModeBox=null;
    UpdatableCheckBox enabledBox=null;

    UpdatableNumberField<Double> impedanceBox=null;
    UpdatableNumberField<Double> levelBox=null;
    UpdatableNumberField<Double> hysteresisBox=null;
    UpdatableNumberField<Double> lowerLimitBox=null;
    UpdatableNumberField<Double> upperLimitBox=null;
    UpdatableComboBox<VTEXMultifunctionCounterPolarityEnum> polarityBox=null;
    UpdatableComboBox<VTEXMultifunctionCounterInputTypeEnum> inputType=null;
    UpdatableComboBox<VTEXMultifunctionCounterSlopeEnum> slope=null;
    UpdatableComboBox<String> refChannel=null;
    UpdatableComboBox<String> indexChannel=null;
    UpdatableNumberField<Integer> presetCount=null;
    UpdatableComboBox<VTEXMultifunctionCounterOverflowModeEnum> overflow=null;
    UpdatableComboBox<VTEXMultifunctionCounterAverageModeEnum> averageMode=null;
    UpdatableNumberField<Double> apTime=null;
    UpdatableNumberField<Integer> avgCount=null;
    UpdatableCheckBox avgRepeat=null;
    UpdatableNumberField<Integer> toothCount=null;
    UpdatableComboBox<VTEXMultifunctionCounterRpmToothStateEnum> toothState=null;
    private UpdatableComboBox<VTEXMultifunctionCounterCouplingEnum> couplingBox=null;

    private UpdatableCheckBox fifoEnabled=null;

    /**
     * Lays this channel's widgets into the parent's grid as one column, starting at the caller's
     * current gridy and moving one row down per widget. The order must match the row labels added
     * by the CounterPanel constructor, since only row position ties a widget to its label. The
     * caller's GridBagConstraints is changed in place, so the caller resets gridy before each
     * column.
     */
    public void getCounterSubPanel(CounterPanel parent, GridBagConstraints c, int channel_num) {
      // Set before any getter runs, because getFunctionBox reads parent.sfpCalls while building
      // its box.
      this.parent=parent;
      JPanel cpanel=parent.cpanel;  // nicknaming
      this.index=channel_num;       // set the channel number for this panel
      c.fill=GridBagConstraints.BOTH;
      // The channel label lands in the row labelled Channel Name; for channel 3 it reads CH3.
      cpanel.add(new JLabel(String.format("CH%d",index)),c);
      c.gridy++;
      cpanel.add(this.getEnabledBox(),c);
      c.gridy++;
      cpanel.add(this.getFifoEnabledBox(),c);
      c.gridy++;
      cpanel.add(this.getFunctionBox(),c);
      c.gridy++;
      cpanel.add(this.getInputModeBox(),c);
      c.gridy++;
      cpanel.add(this.getCouplingBox(),c);
      c.gridy++;
      cpanel.add(this.getImpedanceBox(),c);
      c.gridy++;
      cpanel.add(this.getLevelBox(),c);
      c.gridy++;
      cpanel.add(this.getHysteresisBox(),c);
      c.gridy++;
      cpanel.add(this.getLowerLimitBox(),c);
      c.gridy++;
      cpanel.add(this.getUpperLimitBox(),c);
      c.gridy++;
      cpanel.add(this.getPolarityBox(),c);
      c.gridy++;
      cpanel.add(this.getInputTypeBox(),c);
      c.gridy++;
      cpanel.add(this.getSlopeBox(),c);
      c.gridy++;
      cpanel.add(this.getRefChannelBox(),c);
      c.gridy++;
      cpanel.add(this.getIndexChannelBox(),c);
      c.gridy++;
      cpanel.add(this.getPresetCountBox(),c);
      c.gridy++;
      cpanel.add(this.getOverflowBox(),c);
      c.gridy++;
      cpanel.add(this.getAverageModeBox(),c);
      c.gridy++;
      cpanel.add(this.getApertureTimeBox(),c);
      c.gridy++;
      cpanel.add(this.getAverageCountBox(),c);
      c.gridy++;
      cpanel.add(this.getAverageRepeatBox(),c);
      c.gridy++;
      cpanel.add(this.getRPMToothCountBox(),c);
      c.gridy++;
      cpanel.add(this.getRPMToothStateBox(),c);
    }

    /**
     * Each lazy getter follows the same pattern: build the widget once with a setter that sends
     * the new value to MultifunctionCore for the connected client, the slot and this channel's
     * index, then return the cached widget. Because this is an inner class, sfpCalls here is the
     * outer panel's field, the same object as parent.sfpCalls.
     */
    private UpdatableCheckBox getFifoEnabledBox() {
      if (null ==fifoEnabled) {
        fifoEnabled=new UpdatableCheckBox(sfpCalls, "Fifo Enabled", new UpdatableCheckBox.Setter() {
          public void set(boolean val) throws Exception {
            MultifunctionCore.setFifoEnabled(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index, val);
          }});
      }
      return fifoEnabled;
    }

    /**
     * Coupling only takes effect for analog input: runUpdate disables this box whenever the
     * channel's input type is not Analog.
     */
    private UpdatableComboBox<VTEXMultifunctionCounterCouplingEnum> getCouplingBox() {
      if ( null == couplingBox) {
        couplingBox = new UpdatableComboBox<VTEXMultifunctionCounterCouplingEnum>(sfpCalls, VTEXMultifunctionCounterCouplingEnum.values(), "Coupling", new UpdatableComboBox.Setter<VTEXMultifunctionCounterCouplingEnum>() { 
          public void set( VTEXMultifunctionCounterCouplingEnum val) throws Exception {
            MultifunctionCore.setCounterCoupling(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index, val);
          }});
      }
      return couplingBox;
    }

    /**
     * runUpdate enables this box only for the RPM function, together with the tooth count.
     */
    private UpdatableComboBox<VTEXMultifunctionCounterRpmToothStateEnum> getRPMToothStateBox() {
      if ( null == toothState) {
        toothState = new UpdatableComboBox<VTEXMultifunctionCounterRpmToothStateEnum>(sfpCalls, VTEXMultifunctionCounterRpmToothStateEnum.values(), "Tooth State", new UpdatableComboBox.Setter<VTEXMultifunctionCounterRpmToothStateEnum>() { 
          public void set(VTEXMultifunctionCounterRpmToothStateEnum val) throws Exception {
            MultifunctionCore.setCounterRPMToothState(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, val);
          }});
      }
      return toothState;
    }

    /**
     * The entered Number is narrowed with intValue before it is sent; runUpdate makes this
     * editable only for the RPM function.
     */
    private UpdatableNumberField<Integer> getRPMToothCountBox() {
      if (null == toothCount) {
        toothCount = new UpdatableNumberField<Integer>(sfpCalls, "Tooth Count", new UpdatableNumberField.Setter() { 
          public void set(Number n) throws Exception {
            MultifunctionCore.setCounterRPMToothCount(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index,n.intValue());
          }});
      }
      return toothCount;
    }

    /**
     * Editable only when averaging applies to the function and the average mode is AverageCount.
     */
    private UpdatableCheckBox getAverageRepeatBox() {
      if ( null == avgRepeat) {
        avgRepeat=new UpdatableCheckBox(sfpCalls, "Average Repeat", new UpdatableCheckBox.Setter() {
          public void set(boolean val) throws Exception {
            MultifunctionCore.setCounterAverageRepeat(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, val);
          }});
      }
      return avgRepeat;
    }

    /**
     * Sent as an int; shares its enable rule with the Average Repeat box.
     */
    private UpdatableNumberField<Integer> getAverageCountBox() {
      if ( null == avgCount) {
        avgCount = new UpdatableNumberField<Integer>(sfpCalls, "Average Count", new UpdatableNumberField.Setter() { 
          public void set(Number n) throws Exception {
            MultifunctionCore.setCounterAverageCount(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, n.intValue());
          }});
      }
      return avgCount;
    }

    /**
     * Editable when averaging applies and the selected mode is anything other than AverageCount,
     * the opposite of the count and repeat boxes; the value goes out as a double.
     */
    private UpdatableNumberField<Double> getApertureTimeBox() {
      if (null == apTime) {
        apTime = new UpdatableNumberField<Double>(sfpCalls, "Aperture Time", new UpdatableNumberField.Setter() { 
          public void set(Number n) throws Exception {
            MultifunctionCore.setCounterApertureTime(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, n.doubleValue());
          }});
      }
      return apTime;
    }

    /**
     * Its current selection decides, in runUpdate, whether average count and repeat or the
     * aperture time is editable.
     */
    private UpdatableComboBox<VTEXMultifunctionCounterAverageModeEnum> getAverageModeBox() {
      if ( null == averageMode) {
        averageMode = new UpdatableComboBox<VTEXMultifunctionCounterAverageModeEnum>(sfpCalls, VTEXMultifunctionCounterAverageModeEnum.values(), "Average Mode", new UpdatableComboBox.Setter<VTEXMultifunctionCounterAverageModeEnum>() { 
          public void set(VTEXMultifunctionCounterAverageModeEnum val) throws Exception {
            MultifunctionCore.setCounterAverageMode(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, val);
          }});
      }
      return averageMode;
    }

    /**
     * Editable only for Totalize, Quadrature and EdgeCount, the same functions that allow a preset
     * count.
     */
    private UpdatableComboBox<VTEXMultifunctionCounterOverflowModeEnum> getOverflowBox() {
      if (null == overflow) {
        overflow = new UpdatableComboBox<VTEXMultifunctionCounterOverflowModeEnum>(sfpCalls, VTEXMultifunctionCounterOverflowModeEnum.values(), "Overflow", new UpdatableComboBox.Setter<VTEXMultifunctionCounterOverflowModeEnum>() { 
          public void set(VTEXMultifunctionCounterOverflowModeEnum val) throws Exception {
            MultifunctionCore.setCounterOverflowMode(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, val);
          }});
      }
      return overflow;
    }

    /**
     * Shares the overflow box's enable rule and is sent as an int.
     */
    private UpdatableNumberField<Integer> getPresetCountBox() {
      if (null == presetCount) {
        presetCount = new UpdatableNumberField<Integer>(sfpCalls, "Preset Count", new UpdatableNumberField.Setter() { 
          public void set(Number n) throws Exception {
            MultifunctionCore.setCounterPreset(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index,n.intValue());
          }});
      }
      return presetCount;
    }

    /**
     * Starts with a single empty entry until init() replaces the items with the device's index
     * channel list; the chosen string is turned back into a channel value by
     * MultifunctionCore.Status.getIndexChannel before it is sent.
     */
    private UpdatableComboBox<String> getIndexChannelBox() {
      String[] placeholderItems={""};
      if (null == indexChannel) {
        indexChannel = new UpdatableComboBox<String>(sfpCalls, placeholderItems,"Idx Channel",new UpdatableComboBox.Setter<String>() { 
          public void set(String val) throws Exception {
            MultifunctionCore.setCounterIndexChannel(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, MultifunctionCore.Status.getIndexChannel(val));
          }});
      }
      return indexChannel;
    }

    /**
     * Starts with a single empty entry until init() loads the counter channel list; the chosen
     * name is converted with MultifunctionCore.Status.getCounterChannel before it is sent.
     */
    private UpdatableComboBox<String> getRefChannelBox() {
      String[] placeholderItems={""};
      if (null == refChannel) {
        refChannel = new UpdatableComboBox<String>(sfpCalls, placeholderItems,"Ref Channel",new UpdatableComboBox.Setter<String>() { 
          public void set(String val) throws Exception {
            MultifunctionCore.setCounterReferenceChannel(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, MultifunctionCore.Status.getCounterChannel(val));
          }});
      }
      return refChannel;
    }

    /**
     * runUpdate first enables this box and later rules turn it off again for Period, Totalize,
     * Frequency, RPM and Quadrature.
     */
    private UpdatableComboBox<VTEXMultifunctionCounterSlopeEnum> getSlopeBox() {
      if (null == slope) {
        slope = new UpdatableComboBox<VTEXMultifunctionCounterSlopeEnum>(sfpCalls, VTEXMultifunctionCounterSlopeEnum.values(), "Slope", new UpdatableComboBox.Setter<VTEXMultifunctionCounterSlopeEnum>() { 
          public void set(VTEXMultifunctionCounterSlopeEnum val) throws Exception {
            MultifunctionCore.setCounterSlope(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, val);
          }});
      }
      return slope;
    }

    /**
     * Selecting Analog here also selects Differential in the input mode box, and any other type
     * selects SingleEnded; the input mode box maps Differential back to Analog and any other mode
     * to Digital.
     */
    private UpdatableComboBox<VTEXMultifunctionCounterInputTypeEnum> getInputTypeBox() {
      if (null == inputType) {
        inputType = new UpdatableComboBox<VTEXMultifunctionCounterInputTypeEnum>(sfpCalls,VTEXMultifunctionCounterInputTypeEnum.values(), "Input Type", new UpdatableComboBox.Setter<VTEXMultifunctionCounterInputTypeEnum>() { 
          public void set(VTEXMultifunctionCounterInputTypeEnum val) throws Exception {
            // If this write throws, the input mode box is left alone, because the pairing below
            // only runs after the call returns.
            MultifunctionCore.setCounterInputType(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, val);
            // keep the input mode consistent with the chosen input type
            if (val==VTEXMultifunctionCounterInputTypeEnum.VTEXMultifunctionCounterInputTypeAnalog )
              getInputModeBox().setSelectedItem(VTEXMultifunctionCounterInputModeEnum.VTEXMultifunctionCounterInputModeDifferential);
            else 
              getInputModeBox().setSelectedItem(VTEXMultifunctionCounterInputModeEnum.VTEXMultifunctionCounterInputModeSingleEnded);
          }});
      }
      return inputType;
    }

    /**
     * Editable for every function except Period, Totalize and Frequency.
     */
    private UpdatableComboBox<VTEXMultifunctionCounterPolarityEnum> getPolarityBox() {
      if (null == polarityBox) {
        polarityBox = new UpdatableComboBox<VTEXMultifunctionCounterPolarityEnum>(sfpCalls, VTEXMultifunctionCounterPolarityEnum.values(), "Polarity", new UpdatableComboBox.Setter<VTEXMultifunctionCounterPolarityEnum>() { 
          public void set(VTEXMultifunctionCounterPolarityEnum val) throws Exception {
            MultifunctionCore.setCounterPolarity(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, val);
          }});
      }
      return polarityBox;
    }

    /**
     * Like the lower limit, editable only for functions outside Totalize, Quadrature and
     * EdgeCount; sent as a double.
     */
    private UpdatableNumberField<Double> getUpperLimitBox() {
      if (null == upperLimitBox) {
        upperLimitBox = new UpdatableNumberField<Double>(sfpCalls, "UpperLimit", new UpdatableNumberField.Setter() { 
          public void set(Number n) throws Exception {
            MultifunctionCore.setCounterUpperLimit(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, n.doubleValue());
          }});
      }
      return upperLimitBox;
    }

    private UpdatableNumberField<Double> getLowerLimitBox() {
      if (null == lowerLimitBox) {
        lowerLimitBox = new UpdatableNumberField<Double>(sfpCalls, "LowerLimit", new UpdatableNumberField.Setter() { 
          public void set(Number n) throws Exception {
            MultifunctionCore.setLowerLimit(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, n.doubleValue());
          }});
      }
      return lowerLimitBox;
    }

    /**
     * runUpdate makes this editable on every pass, whatever the function or input type.
     */
    private UpdatableCheckBox getEnabledBox() {
      if (null == enabledBox) {
        enabledBox=new UpdatableCheckBox(sfpCalls, "Enabled", new UpdatableCheckBox.Setter() {
          public void set(boolean val) throws Exception {
            MultifunctionCore.setCounterEnabled(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, val);
          }});
      } 
      return enabledBox;
    }

    /**
     * Editable only while the channel's input type is Analog, together with level and coupling.
     */
    private UpdatableNumberField<Double> getHysteresisBox() {
      if (null == hysteresisBox) {
        hysteresisBox = new UpdatableNumberField<Double>(sfpCalls, "Hysteresis", new UpdatableNumberField.Setter() { 
          public void set(Number n) throws Exception {
            MultifunctionCore.setCounterHysteresis(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, n.doubleValue());
          }});
      }
      return hysteresisBox;
    }

    private UpdatableNumberField<Double> getLevelBox() {
      if (null == levelBox) {
        levelBox = new UpdatableNumberField<Double>(sfpCalls, "Level", new UpdatableNumberField.Setter() { 
          public void set(Number n) throws Exception {
            MultifunctionCore.setCounterLevel(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, n.doubleValue());
          }});
      }
      return levelBox;
    }

    /**
     * Always editable after a refresh; the value is sent as a double.
     */
    private UpdatableNumberField<Double> getImpedanceBox() {
      if (null == impedanceBox) {
        impedanceBox = new UpdatableNumberField<Double>(sfpCalls, "Impedance", new UpdatableNumberField.Setter() { 
          public void set(Number n) throws Exception {
            MultifunctionCore.setCounterImpedance(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, n.doubleValue());
          }});
      }
      return impedanceBox;
    }

    private UpdatableComboBox<VTEXMultifunctionCounterInputModeEnum> getInputModeBox() {
      if (null == inputModeBox) {
        inputModeBox = new UpdatableComboBox<VTEXMultifunctionCounterInputModeEnum>(sfpCalls,VTEXMultifunctionCounterInputModeEnum.values(), "InputMode", new UpdatableComboBox.Setter<VTEXMultifunctionCounterInputModeEnum>() { 
          public void set(VTEXMultifunctionCounterInputModeEnum val) throws Exception {
            MultifunctionCore.setCounterInputMode(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, val);
            // Runs only after the device accepted the mode; if setCounterInputMode throws, the
            // input type box keeps its current selection.
            if (val==VTEXMultifunctionCounterInputModeEnum.VTEXMultifunctionCounterInputModeDifferential)
              getInputTypeBox().setSelectedItem(VTEXMultifunctionCounterInputTypeEnum.VTEXMultifunctionCounterInputTypeAnalog);
            else
              getInputTypeBox().setSelectedItem(VTEXMultifunctionCounterInputTypeEnum.VTEXMultifunctionCounterInputTypeDigital);
          }});
      }
      return inputModeBox;
    }

    /**
     * Passes parent.sfpCalls to the widget, so parent must already be set; getCounterSubPanel
     * assigns it before calling here. The chosen function drives most of the enable rules in
     * runUpdate.
     */
    private UpdatableComboBox<VTEXMultifunctionCounterFunctionEnum> getFunctionBox() {
      if (null == functionBox) {
        functionBox = new UpdatableComboBox<VTEXMultifunctionCounterFunctionEnum>(parent.sfpCalls,VTEXMultifunctionCounterFunctionEnum.values(), "Function", new UpdatableComboBox.Setter<VTEXMultifunctionCounterFunctionEnum>() { 
          public void set(VTEXMultifunctionCounterFunctionEnum val) throws Exception {
            MultifunctionCore.setCounterFunction(parent.sfpCalls.getConnectedClient(), parent.sfpCalls.getSlot(), index, val);
          }});
      }
      return functionBox;
    }
    //----- channel selection worker ----
    // Get the lists of available reference and index channels and put them in the dropdown boxes.
    protected void init() {
      // move the retrieval of the possible channels into the background
      (new SwingWorker<Void,Void>() {
        // Filled on the worker thread in doInBackground and read in done(), which SwingWorker runs
        // on the event dispatch thread after the background work ends.
        String[] channels;
        String[] indexChannels;
        @Override
        protected Void doInBackground() throws Exception {
          // retrieve the channel lists for this panel in the background
          channels=MultifunctionCore.Status.getCounterChannelList(sfpCalls.getConnectedClient(), sfpCalls.getSlot());
          // Both lists come from the same client and slot; if either call throws, get() in done()
          // rethrows the failure as an ExecutionException.
          indexChannels=MultifunctionCore.Status.getIndexChannelList(sfpCalls.getConnectedClient(), sfpCalls.getSlot());
          return null;
        }
        @Override
        protected void done() {
          // get() comes first so a background failure jumps to the catch blocks before any items
          // are removed, leaving each box with its single empty placeholder.
          try {
                get();
                // The old items, including the placeholder, are removed before the device lists
                // are added, so calling start() again does not duplicate entries.
                getRefChannelBox().removeAllItems();
                getIndexChannelBox().removeAllItems();
                for (String a:channels) {
                  getRefChannelBox().addItem(a);
                }
                for (String b:indexChannels) {
                  getIndexChannelBox().addItem(b);
                }
          } catch (InterruptedException e) {
            // Both failure kinds are reported as warnings instead of being thrown, so the lines
            // after the try block still run.
            sfpCalls.statusWarning("Interrupted while getting channel counts: "+e.getMessage());
            e.printStackTrace();
          } catch (ExecutionException e) {
            sfpCalls.statusWarning("Error getting channel counts: "+PlatformCore.getMessage(e));
            e.printStackTrace();
          }
          // Reached on success and failure alike, so the subpanel is enabled and the host's
          // progressFinish is called either way.
          setEnabled(true);
          sfpCalls.progressFinish();
        }
      }).execute();
    }
  }

  /**
   * No action on close; the monitor is only stopped through stop() or visible(false).
   */
  @Override
  public void close() {
    return;
  }


  /**
   * Lock changes are ignored; editability is set only by runUpdate.
   */
  @Override
  public void locked(boolean value) {
    return;
  }


  /**
   * Each start re-fetches the channel lists for every subpanel. The monitor is launched here only
   * if none exists and the panel is visible; otherwise a later visible(true) launches it.
   */
  @Override
  public void start() {
    // iterate through our panel and call the init() routine in each subpanel so the device can be interrogated
    for (CounterSubPanel a: Panels) {
      a.init();
    }
    isStarted = true;
    if(null == monitorThread && isVisible())
      startMonitor();
  }

  @Override
  public void stop() {
    // Cleared first so a later visible(true) will not restart monitoring, then any running monitor
    // is stopped and forgotten.
    isStarted = false;
    if(null != monitorThread) {
      monitorThread.stopMonitor();
      monitorThread = null;
    }
  }

  @Override
  public void visible(boolean value) {
    // Hiding stops and forgets the monitor, so no updates run for a hidden panel; showing restarts
    // it only after start(), and startMonitor ignores the call when a monitor already exists.
    if (!value && null != monitorThread) {
      monitorThread.stopMonitor();
      monitorThread=null;
    }
    if (value && isStarted) 
      startMonitor();
  }

  /**
   * Builds a MonitorThread whose callbacks split each cycle into fetching from the device in
   * getUpdate, which is given a client and slot, and applying the cached values to widgets in
   * runUpdate, which takes none. An IOException while creating or starting the thread becomes a
   * status warning.
   */
  private void startMonitor() {
    if (null == monitorThread) {
      try {
        monitorThread = new MonitorThread(sfpCalls,new MonitorThread.MonitorCalls()
          { public void finishWait(Client client, int slot) throws IOException, InterruptedException {
            // An interrupt during this sleep ends the wait with InterruptedException, which
            // finishWait declares.
            Thread.sleep(MONITOR_HOLDOFF_MSEC);
          }
          public void getUpdate(Client client,int slot) throws IOException {
            // Refreshes the cached counter settings and status for this slot; runUpdate later
            // reads Counter.channels, and the Acq check below reads the status just fetched.
            MultifunctionCore.Counter.get(client, slot);
            MultifunctionCore.Status.get(client, slot);
            if (MultifunctionCore.Status.Acq)  // only get fifo data while acquiring
                MultifunctionCore.Fifo.getLatest(client,slot);
          }
          // Copies each channel's cached settings into its widgets, then recomputes which widgets
          // are editable; later rules in the loop override earlier ones, so their order matters.
          public void runUpdate() {
            getReadingPanel().update(); // refresh the reading panel
            // now update the individual panels of settings
            for (int i=0;i<Panels.size();i++) {
              CounterSubPanel a=Panels.get(i);
              // collect all variables from Multifunction core
              Boolean enabled = MultifunctionCore.Counter.channels.get(i).Enabled;
              VTEXMultifunctionCounterFunctionEnum function=MultifunctionCore.Counter.channels.get(i).Function;
              Double impedance=MultifunctionCore.Counter.channels.get(i).Impedance;
              Double level=MultifunctionCore.Counter.channels.get(i).Level;
              Double hysteresis=MultifunctionCore.Counter.channels.get(i).Hysteresis;
              Double lowerLimit=MultifunctionCore.Counter.channels.get(i).LowerLimit;
              Double upperLimit=MultifunctionCore.Counter.channels.get(i).UpperLimit;
              VTEXMultifunctionCounterPolarityEnum polarity=MultifunctionCore.Counter.channels.get(i).Polarity;
              VTEXMultifunctionCounterInputTypeEnum inputType=MultifunctionCore.Counter.channels.get(i).InputType;
              VTEXMultifunctionCounterInputModeEnum inputMode=MultifunctionCore.Counter.channels.get(i).InputMode;
              VTEXMultifunctionCounterSlopeEnum slope=MultifunctionCore.Counter.channels.get(i).Slope;
              String refChannel=MultifunctionCore.Counter.channels.get(i).RefChannel;
              String idxChannel=MultifunctionCore.Counter.channels.get(i).IndexChannel;
              Integer presetCount=MultifunctionCore.Counter.channels.get(i).PresetCount;
              VTEXMultifunctionCounterOverflowModeEnum overflow=MultifunctionCore.Counter.channels.get(i).Overflow;
              VTEXMultifunctionCounterAverageModeEnum avg=MultifunctionCore.Counter.channels.get(i).AvgMode;
              Double apTime=MultifunctionCore.Counter.channels.get(i).ApTime;
              Integer avgCount=MultifunctionCore.Counter.channels.get(i).AvgCount;
              Boolean avgRepeat=MultifunctionCore.Counter.channels.get(i).AvgRepeat;
              Integer toothCount=MultifunctionCore.Counter.channels.get(i).ToothCount;
              VTEXMultifunctionCounterRpmToothStateEnum toothState=MultifunctionCore.Counter.channels.get(i).ToothState;
              VTEXMultifunctionCounterCouplingEnum coupling=MultifunctionCore.Counter.channels.get(i).Coupling;
              Boolean fifoEnabled=MultifunctionCore.Counter.channels.get(i).FifoEnabled;

              // update the contents of the boxes
              a.getFifoEnabledBox().update(fifoEnabled);
              a.getEnabledBox().update(enabled);
              a.getFunctionBox().update(function);
              a.getImpedanceBox().update(impedance);
              a.getLevelBox().update(level);
              a.getHysteresisBox().update(hysteresis);
              a.getLowerLimitBox().update(lowerLimit);
              a.getUpperLimitBox().update(upperLimit);
              a.getPolarityBox().update(polarity);
              a.getInputTypeBox().update(inputType);
              a.getInputModeBox().update(inputMode);
              a.getSlopeBox().update(slope);
              a.getRefChannelBox().update(refChannel);
              a.getIndexChannelBox().update(idxChannel);
              a.getPresetCountBox().update(presetCount);
              a.getOverflowBox().update(overflow);
              a.getAverageModeBox().update(avg);
              a.getApertureTimeBox().update(apTime);
              a.getAverageCountBox().update(avgCount);
              a.getAverageRepeatBox().update(avgRepeat);
              a.getRPMToothCountBox().update(toothCount);
              a.getRPMToothStateBox().update(toothState);
              a.getCouplingBox().update(coupling);

              // These widgets are made editable on every pass; the function rules below may switch
              // polarity and slope back off.
              a.getEnabledBox().setEnabled(true);
              a.getFifoEnabledBox().setEnabled(true);
              a.getInputTypeBox().setEnabled(true);
              a.getInputModeBox().setEnabled(true);
              a.getFunctionBox().setEnabled(true);
              a.getImpedanceBox().setEnabled(true);
              a.getPolarityBox().setEnabled(true);
              a.getSlopeBox().setEnabled(true);
              // Level, hysteresis and coupling only apply to analog input; for any other input
              // type all three are disabled.
              if(inputType==VTEXMultifunctionCounterInputTypeEnum.VTEXMultifunctionCounterInputTypeAnalog) {
                a.getHysteresisBox().setEnabled(true);
                a.getLevelBox().setEnabled(true);
                a.getCouplingBox().setEnabled(true);
              } else {
                a.getHysteresisBox().setEnabled(false);
                a.getLevelBox().setEnabled(false);
                a.getCouplingBox().setEnabled(false);
              }
              // For Totalize, Quadrature and EdgeCount the preset count and overflow mode are
              // editable while the averaging fields and both limits are off; every other function
              // gets the reverse, with average count, repeat and aperture time settled by the last
              // rule.
              if (function!=VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTotalize &&
                   function!=VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionQuadrature && 
                   function!=VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionEdgeCount ) {
                 a.getAverageModeBox().setEnabled(true);
                 a.getLowerLimitBox().setEnabled(true);
                 a.getUpperLimitBox().setEnabled(true);
                 a.getPresetCountBox().setEnabled(false);
                 a.getOverflowBox().setEnabled(false);
              } else {
                a.getAverageModeBox().setEnabled(false);
                a.getAverageCountBox().setEnabled(false);
                a.getAverageRepeatBox().setEnabled(false);
                a.getApertureTimeBox().setEnabled(false);
                a.getUpperLimitBox().setEnabled(false);
                a.getLowerLimitBox().setEnabled(false);
                a.getPresetCountBox().setEnabled(true);
                a.getOverflowBox().setEnabled(true);
              }
              // Polarity and slope are off for Period, Totalize and Frequency; a Frequency channel
              // disables both here even though they were enabled above.
              if (function!=VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPeriod &&
                   function!=VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTotalize &&
                   function!=VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionFrequency ) {
                 a.getPolarityBox().setEnabled(true);
                 a.getSlopeBox().setEnabled(true);
              } else {
                a.getPolarityBox().setEnabled(false);
                a.getSlopeBox().setEnabled(false);
              }
              // The reference channel is only editable for TimeInterval, Quadrature and Phase.
              if (function!=VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTimeInterval &&
                   function!=VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionQuadrature &&
                   function!=VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionPhase ) {
                a.getRefChannelBox().setEnabled(false);
              } else {
                a.getRefChannelBox().setEnabled(true);
              }
              // RPM enables tooth count and state and also turns slope off, overriding the rule
              // just above, which enabled slope for RPM.
              if (function==VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionRpm) {
                a.getRPMToothCountBox().setEnabled(true);
                a.getRPMToothStateBox().setEnabled(true);
                a.getSlopeBox().setEnabled(false);
              } else {
                a.getRPMToothCountBox().setEnabled(false);
                a.getRPMToothStateBox().setEnabled(false);
              }
              // Quadrature enables the index channel and turns slope off; traced through every
              // rule, a Quadrature channel ends with preset, overflow, polarity, reference and
              // index editable, and slope, limits and all averaging fields off.
              if (function==VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionQuadrature) {
                a.getIndexChannelBox().setEnabled(true);
                a.getSlopeBox().setEnabled(false);
              } else {
                a.getIndexChannelBox().setEnabled(false);
              }
              // Reads the box's selection just set by update(avg). When the average mode box is
              // disabled neither branch runs, and the three fields keep the off state from the
              // first function rule. A Frequency channel with AverageCount selected ends with
              // count and repeat on and aperture time off.
              if (a.getAverageModeBox().getSelectedItem()==VTEXMultifunctionCounterAverageModeEnum.VTEXMultifunctionCounterAverageModeAverageCount 
                  && a.getAverageModeBox().isEnabled()) {
                a.getAverageCountBox().setEnabled(true);
                a.getAverageRepeatBox().setEnabled(true);
                a.getApertureTimeBox().setEnabled(false);
              } else if (a.getAverageModeBox().isEnabled()) {
                a.getAverageCountBox().setEnabled(false);
                a.getAverageRepeatBox().setEnabled(false);
                a.getApertureTimeBox().setEnabled(true);
              }

            }
          }
          // Both hooks are empty; only finishWait adds a pause to the cycle.
          public void start(Client client, int slot) throws IOException {}
          public void startWait(Client client, int slot) throws IOException {} } );
        monitorThread.start();
      } catch (IOException e) {
        sfpCalls.statusWarning("Monitor failed to start: "+PlatformCore.getMessage(e));
      }
    }
  }

  /**
   * Built lazily so the constructor and runUpdate share one ReadingPanel; runUpdate refreshes it
   * before the channel widgets.
   */
  private ReadingPanel getReadingPanel() {
    if (null == readingPanel) {
      readingPanel=new ReadingPanel(sfpCalls);
    }
    return readingPanel;
  }

  /**
   * Builds the whole grid at once: labels in column 0, one subpanel column per channel, and the
   * reading panel in row 0 across every column.
   */
  public CounterPanel(Sfp sfpCalls) {
    this.sfpCalls=sfpCalls;
    // build a display panel with one subpanel for each counter channel
    cpanel = new JPanel();
    cpanel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.fill=GridBagConstraints.BOTH;
    c.weightx=1.0;
    c.weighty=1.0;
    c.gridx=0;c.gridy=0;c.gridwidth=1;
    // gridy moves from 0 to 1, leaving row 0 for the reading panel; default_yval records row 1 as
    // the top of each channel column.
    c.gridy++;
    int default_yval=c.gridy;
    // create the first column that contains names of fields
    c.insets=new Insets(0,1,0,1);
    cpanel.add(new JLabel("Channel Name"),c);
    c.gridy++;
    cpanel.add(new JLabel("Enabled"),c);
    c.gridy++;
    cpanel.add(new JLabel("Fifo Enabled"),c);
    c.gridy++;
    cpanel.add(new JLabel("Function"),c);
    c.gridy++;
    cpanel.add(new JLabel("Input Mode"),c);
    c.gridy++;
    cpanel.add(new JLabel("Coupling"),c);
    c.gridy++;
    cpanel.add(new JLabel("Impedance"),c);
    c.gridy++;
    cpanel.add(new JLabel("Level"),c);
    c.gridy++;
    cpanel.add(new JLabel("Hysteresis"),c);
    c.gridy++;
    cpanel.add(new JLabel("Lower Limit"),c);
    c.gridy++;
    cpanel.add(new JLabel("Upper Limit"),c);
    c.gridy++;
    cpanel.add(new JLabel("Polarity"),c);
    c.gridy++;
    cpanel.add(new JLabel("Input Type"),c);
    c.gridy++;
    cpanel.add(new JLabel("Slope"),c);
    c.gridy++;
    cpanel.add(new JLabel("Ref Channel"),c);
    c.gridy++;
    cpanel.add(new JLabel("Index Channel"),c);
    c.gridy++;
    cpanel.add(new JLabel("Preset Count"),c);
    c.gridy++;
    cpanel.add(new JLabel("Overflow Mode"),c);
    c.gridy++;
    cpanel.add(new JLabel("Averaging Mode"),c);
    c.gridy++;
    cpanel.add(new JLabel("Aperture Time"),c);
    c.gridy++;
    cpanel.add(new JLabel("Average Count"),c);
    c.gridy++;
    cpanel.add(new JLabel("Average Repeat"),c);
    c.gridy++;
    cpanel.add(new JLabel("Tooth Count"),c);
    c.gridy++;
    cpanel.add(new JLabel("Tooth State"),c);

    // Channels are numbered from 1 to MAX_COUNTER_CHANNELS, and channel i goes in grid column i,
    // right of the label column.
    int counters=MultifunctionConstants.MAX_COUNTER_CHANNELS;  // the number of counter channels to support
    for (int i=1;i<=counters;i++) {
      c.gridx++;       // move to next channel column
      c.gridy=default_yval;             // go to top of the next column
      CounterSubPanel a = new CounterSubPanel();
      // getCounterSubPanel advances c.gridy as it adds widgets, which is why gridy is reset above
      // for every column.
      a.getCounterSubPanel(this,c,i);
      Panels.add(a);
    }
    // After the loop gridx equals the channel count N, so a width of N+1 spans the label column
    // and all N channel columns.
    c.gridwidth=c.gridx+1;
    c.gridx=0;c.gridy=0;
    cpanel.add(getReadingPanel(),c);
    // The grid becomes the scroll pane's view, so columns and rows that do not fit can be
    // scrolled.
    getViewport().add(cpanel);
  }
}
