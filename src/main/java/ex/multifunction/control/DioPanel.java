/*
 * Shows a scrollable grid of digital I/O channel controls, one sub-panel per channel, four per
 * row. Each sub-panel sends the data, direction and polarity the user picks through
 * MultifunctionCore, using the slot and client from sfpCalls. While the panel is both started and
 * visible, a MonitorThread calls MultifunctionCore.Dio.get about once a second. runUpdate then
 * copies the shared static Dio.Data, Direction and Polarity lists into each sub-panel's LED and
 * combo boxes. start, stop and visible together decide when that thread exists, and startMonitor
 * only creates one when the field is null.
 */
package ex.multifunction.control;

import ex.Client;
import ex.Sfp;
import ex.SfpPanel;
import ex.multifunction.MultifunctionCore;
import ex.platform.PlatformCore;
import ex.spec.MultifunctionConstants;
import ex.swing.SFPImage;
import ex.swing.TitledBorder;
import ex.swing.UpdatableComboBox;
import ex.util.MonitorThread;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DioPanel extends JScrollPane implements SfpPanel {

	private Sfp sfpCalls = null;
	private static final long serialVersionUID = -1L;
	private JPanel dpanel = null;
	/**
	 * Pause in finishWait between polling cycles, so the hardware is read about once per second.
	 */
	private int MONITOR_HOLDOFF_MSEC = 1000;
	private MonitorThread monitorThread = null;
	/**
	 * Records whether start was called, so that visible(true) restarts the monitor only for a
	 * panel that is still started.
	 */
	private Boolean isStarted = false;

	/**
	 * Sub-panels in channel order, so entry i matches element i of the MultifunctionCore.Dio lists
	 * in runUpdate.
	 */
	private ArrayList<DioSubPanel> dioPanels = new ArrayList<DioSubPanel>();

	/**
	 * The two data states, carrying the 0/1 value passed to setDioData and the text shown in the
	 * combo box.
	 */
	public enum DataValues implements Client.IntValue {
		DataValueLow(0,"Low"),
		DataValueHigh(1,"High");

		private final int intValue;
		private final String stringValue;
		/**
		 * Arguments may come in any order; the last Integer and the last String win. If no Integer
		 * is given, the value stays Integer.MIN_VALUE, and if no String is given, the text is "".
		 */
		DataValues(Object ... objects) {
			int intVal = Integer.MIN_VALUE;
			String stringVal = "";
			for (Object obj : objects) {
				if (obj instanceof Integer) {
					intVal = (Integer) obj;
				} else if (obj instanceof String) {
					stringVal = (String) obj;
				}
			}
			intValue = intVal;
			stringValue = stringVal;
		}

		@Override public int intValue() {
			return intValue;
		}

		@Override public String toString() {
			return stringValue;
		}
	}

	public DioPanel(Sfp sfpCalls){
		this.sfpCalls = sfpCalls;
		dpanel = new JPanel();
		dpanel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;

		// gridx wraps at 4, so channels 1-4 fill row 0, 5-8 fill row 1, and so on; channel numbers
		// passed to sub-panels are 1-based (i+1).
		for (int i = 0; i<MultifunctionConstants.MAX_DIO_CHANNELS; i++) {
			if (gbc.gridx == 4) {
				gbc.gridx = 0;
				gbc.gridy++;
			}
			DioSubPanel sub = new DioSubPanel(this, i+1);
			dpanel.add(sub, gbc);
			dioPanels.add(sub);
			gbc.gridx++;
		}
		getViewport().add(dpanel);
	}

    /**
     * Controls for one channel. index is the 1-based channel number, used as-is in
     * MultifunctionCore setters and minus one when reading the zero-based Dio lists.
     */
    public class DioSubPanel extends JPanel {
    	DioPanel parent = null;
		private UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDioDirectionEnum> direction = null;
		private Integer index = null;
		private SFPImage image = null;
		private UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDioPolarityEnum> polarity = null;
		private UpdatableComboBox<DataValues> dataComboBox = null;
		private static final long serialVersionUID = -1L;

		public DioSubPanel(DioPanel dioPanel, int channel_num) {
			parent = dioPanel;
			index = channel_num;
			setBorder( new TitledBorder( "DIO " + Integer.toString(index)));
			setName("GradientPanel");
			setLayout(new GridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints();
	        gbc.gridx = 0;
	        gbc.gridy = 0;
	        gbc.weightx = 1.0;
	        gbc.weighty = 0.0;
	        gbc.insets=new Insets(4, 0, 4, 0);
	        gbc.fill = GridBagConstraints.BOTH;

	        add(new JLabel("Data"), gbc);
	        gbc.gridx++;
	        add(getSfpImage(), gbc);
	        gbc.gridy++;
	        gbc.gridx=0;
	        gbc.fill = GridBagConstraints.BOTH;
	        gbc.gridy++;
	        add(new JLabel("Output State"), gbc);
	        gbc.gridx++;
	        add(getDataComboBox(), gbc);
	        gbc.gridx=0;
	        gbc.gridy++;
	        add(new JLabel("Direction"), gbc);
	        gbc.gridx++;
	        add(getDirectionBox(), gbc);
	        gbc.gridy++;
	        gbc.gridx=0;
	        add(new JLabel("Polarity"), gbc);
	        gbc.gridx++;
	        add(getPolarityBox(), gbc);
		}

		/**
		 * The setter writes this channel with the 1-based index. The getter first refreshes the
		 * shared Dio state, then reads Data[index-1], and any nonzero value shows as High.
		 */
		private UpdatableComboBox<DataValues> getDataComboBox() {
			if (dataComboBox == null) {
				dataComboBox = new UpdatableComboBox<DataValues>(sfpCalls,DataValues.values(),"Data", new UpdatableComboBox.GettingSetter<DataValues>() {

					@Override public void set(DataValues val) throws Exception {
						MultifunctionCore.setDioData(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), index, val.intValue());
					}

					@Override public DataValues get() throws Exception {
						MultifunctionCore.Dio.get(sfpCalls.getConnectedClient(), sfpCalls.getSlot());
						return MultifunctionCore.Dio.Data.get(index-1).intValue() != 0 ? DataValues.DataValueHigh : DataValues.DataValueLow;
					}

				});
			}
			return dataComboBox;
		}

		/**
		 * Only a setter is supplied, so the shown polarity comes from the monitor's update calls
		 * in runUpdate.
		 */
		private UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDioPolarityEnum> getPolarityBox() {
			if (polarity == null) {
				polarity = new UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDioPolarityEnum>(sfpCalls, MultifunctionConstants.VTEXMultifunctionDioPolarityEnum.values(), "Polarity", new UpdatableComboBox.Setter<MultifunctionConstants.VTEXMultifunctionDioPolarityEnum>() {

					@Override public void set(MultifunctionConstants.VTEXMultifunctionDioPolarityEnum val) throws Exception {
						MultifunctionCore.setDioPolarity(sfpCalls.getConnectedClient(),sfpCalls.getSlot(),index,val);
					}
				});
			}
			return polarity;
		}

		/**
		 * The LED is created lazily and starts Green. If construction throws, the stack trace is
		 * printed and null is returned, so the next call tries again.
		 */
		private SFPImage getSfpImage() {
			if (this.image == null) {
				try {
					this.image = new SFPImage(SFPImage.ImageType.MulticolorLED);
					this.image.setState(SFPImage.State.Green);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return this.image;
		}

		private UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDioDirectionEnum> getDirectionBox() {
			if (direction == null) {
				direction = new UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionDioDirectionEnum>(sfpCalls, MultifunctionConstants.VTEXMultifunctionDioDirectionEnum.values(),"Direction", new UpdatableComboBox.Setter<MultifunctionConstants.VTEXMultifunctionDioDirectionEnum>(){

					@Override
					public void set(MultifunctionConstants.VTEXMultifunctionDioDirectionEnum val) throws Exception {
						MultifunctionCore.setDioDirection(sfpCalls.getConnectedClient(),sfpCalls.getSlot(), index, val);
					}
				});
			}
			return direction;
		}
	}

	@Override public void close() {

	}

	@Override public boolean isStarted() {
		return isStarted;
	}

	@Override public void locked(boolean val) {

	}

	/**
	 * The monitor starts here only if the panel is already visible; otherwise visible(true) starts
	 * it later because isStarted is now true.
	 */
	@Override public void start() {
		isStarted = true;
		if (this.monitorThread == null && isVisible()) {
			startMonitor();
		}
	}

	@Override public void stop() {
		isStarted = false;
		if (this.monitorThread != null) {
			this.monitorThread.stopMonitor();
			this.monitorThread = null;
		}
	}

	/**
	 * Hiding stops and drops the thread, while showing a started panel restarts it. startMonitor's
	 * null check stops a second thread when visible(true) repeats.
	 */
	@Override public void visible(boolean val) {
		if (val == false && this.monitorThread != null) {
			this.monitorThread.stopMonitor();
			this.monitorThread = null;
		}
		if (val == true && isStarted == true) {
			startMonitor();
		}
	}

	/**
	 * Any IOException from creating or starting the thread is shown as a status warning instead of
	 * being thrown to the caller.
	 */
	private void startMonitor(){
		if(this.monitorThread == null)
		{
			try {
				this.monitorThread =
						new MonitorThread(sfpCalls,
								new MonitorThread.MonitorCalls() {

									@Override
									public void startWait(Client client,
											int slot) throws IOException {
									}


									@Override
									public void start(Client client, int slot)
											throws IOException {
									}


									@Override
									public void runUpdate()
									{
										// For each channel, a data value of 0 turns the LED Red
										// and any other value turns it Green. For example,
										// Data[2]=1 gives channel 3 a Green LED and High in its
										// combo box.
										for (int i = 0; i< dioPanels.size();i++) {
											DioSubPanel subPanel = dioPanels.get(i);
											Integer data = MultifunctionCore.Dio.Data.get(i);
											MultifunctionConstants.VTEXMultifunctionDioDirectionEnum direction = MultifunctionCore.Dio.Direction.get(i);
											MultifunctionConstants.VTEXMultifunctionDioPolarityEnum polarity = MultifunctionCore.Dio.Polarity.get(i);
											try {
												subPanel.getSfpImage().setEnabled(true);
												if (data == 0) {
													subPanel.getSfpImage().setState(SFPImage.State.Red);
												} else {
													subPanel.getSfpImage().setState(SFPImage.State.Green);
												}
											} catch (Exception ex) {
												// A failure in the LED update only raises a warning,
												// and the combo box updates below still run for this
												// channel.
												sfpCalls.statusWarning("Could not update DIO Data");
											}
											subPanel.getDirectionBox().update(direction);
											subPanel.getPolarityBox().update(polarity);
											// Only the value 0 (Low's intValue) maps to Low; every
											// other value shows High, matching the getter's
											// nonzero rule.
											DataValues dv = (data == DataValues.DataValueLow.intValue()) ? DataValues.DataValueLow : DataValues.DataValueHigh;
											subPanel.getDataComboBox().update(dv);
										}
									}


									@Override
									public void getUpdate(Client client, int slot)
											throws IOException {
										// Refreshes the shared static Dio lists that runUpdate
										// reads next.
										MultifunctionCore.Dio.get(client, slot);
									}

									@Override
									public void finishWait(Client client, int slot)
											throws IOException,
											InterruptedException {
										Thread.sleep(MONITOR_HOLDOFF_MSEC);
									}
								});
				this.monitorThread.start();
			} catch (IOException e) {

				sfpCalls.statusWarning("Monitor failed to start: " + PlatformCore.getMessage(e));
			}
		}
	}
}
