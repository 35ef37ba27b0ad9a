/*
 * Builds the multifunction monitor view: a counter readings panel and system buttons on the top
 * row, then DIO data, DAC data and FIFO panels below. The sub-panels are created lazily by
 * getters, so the constructor and the layout share the same instances. While the view is started
 * and visible, a MonitorThread reads FIFO count, monitor values and status about once a second. It
 * also fetches the latest readings during acquisition and drains the FIFO when continuous reading
 * is selected. runUpdate then has each sub-panel redraw from MultifunctionCore's shared state.
 */
package ex.multifunction.control;

import ex.Client;
import ex.Sfp;
import ex.SfpPanel;
import ex.multifunction.MultifunctionCore;
import ex.multifunction.MultifunctionSfp;
import ex.platform.PlatformCore;
import ex.util.MonitorThread;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Implements the Multifunction Monitor Panel.
 * 
 */
public class MonitorPanel extends JScrollPane implements SfpPanel {
	private static final long serialVersionUID = -1L;
	private JPanel monitorPanel ;

	private Sfp sfpCalls;
	private ReadingPanel counter;
	private DioDataPanel dio;
	private DacDataPanel dac;
	private boolean isStarted = false; 
    private MonitorThread monitorThread = null;  
    private int MONITOR_HOLDOFF_MSEC = 1000;
	private FifoPanel fifo;
	protected boolean initiated = false;
	private SystemButtonsPanel sysPanel = null;


	public MonitorPanel(MultifunctionSfp sfpCalls) {
		this.sfpCalls = sfpCalls;
		getSubPanels();
		getViewport().add(getMonitorPanel());
	}

	/**
	 * Creates the four data panels before layout; the system buttons panel is created later, on
	 * first use in getMonitorPanel.
	 */
	private void getSubPanels() {
		getReadingPanel();
		getDioDataPanel();
		getDacDataPanel();
		getFifoPanel();
	}

	/**
	 * Row 0 holds the reading panel (weight 1) and the system buttons (weight 0, so the buttons
	 * keep their size). Rows 1-3 span both columns through gridwidth 2.
	 */
	private JPanel getMonitorPanel() {
		if(monitorPanel == null)
		{
			monitorPanel = new JPanel();
			monitorPanel.setLayout(new GridBagLayout());
			monitorPanel.setPreferredSize(new Dimension(1000,700));
			GridBagConstraints c = new GridBagConstraints();	
			c.insets=new Insets(4, 0, 0, 0);
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			c.gridheight = 1;
			c.gridx = 0;
			c.gridy = 0;
			monitorPanel.add(getReadingPanel(), c);
			c.gridx++;
			c.weightx = 0;
			c.weighty = 0;
			monitorPanel.add(getSystemButtonsPanel(), c);
			c.weightx = 1;
			c.weighty = 1;
			c.gridx = 0;
			c.gridwidth = 2;
			c.gridy++;
			monitorPanel.add(getDioDataPanel(), c);
			c.gridy++;
			monitorPanel.add(getDacDataPanel(), c);
			c.gridy++;
			monitorPanel.add(getFifoPanel(), c);	
		}
		return monitorPanel;
	}

	private SystemButtonsPanel getSystemButtonsPanel() {
		if (sysPanel == null) {
			sysPanel = new SystemButtonsPanel(sfpCalls);
		}
		return sysPanel;
	}

	private FifoPanel getFifoPanel() {
		if(fifo == null)
		{			
			// The FIFO panel is given this panel as well as sfpCalls.
			fifo = new FifoPanel(sfpCalls, this);
		} 
		return fifo;
	}

	private DacDataPanel getDacDataPanel() 
	{
		if(dac == null)
		{
			dac = new DacDataPanel(sfpCalls);
		}
		return dac;
	}
	private DioDataPanel getDioDataPanel() 
	{
		if(dio == null)
		{
			dio = new DioDataPanel(sfpCalls);
		}
		return dio;
	}

	private ReadingPanel getReadingPanel() {
		if(counter == null)
		{
			counter = new ReadingPanel(sfpCalls);            
		}
		return counter;
	}

	@Override public void close()
	{

	}

	@Override public boolean isStarted() {
		return this.isStarted;
	}
	@Override public void locked(boolean val) 
	{
	}

	/**
	 * Buttons are enabled even when hidden, but the monitor thread starts only if the panel is
	 * visible.
	 */
	@Override public void start() {
		this.isStarted = true;  
		getSystemButtonsPanel().setAllEnabled(true);
		if(this.monitorThread == null && this.isVisible())
		{
			startMonitor();
		}
	}

	private void startMonitor()
	{
		if(this.monitorThread == null)
		{
			try {
				this.monitorThread =
						new MonitorThread(this.sfpCalls, 
								new MonitorThread.MonitorCalls() {

									@Override
									public void startWait(Client client,
											int slot) throws IOException
											{                		
									}

									@Override
									public void start(Client client, int slot)
											throws IOException {
									}

									@Override
									public void runUpdate() 
									{

										getReadingPanel().update();     
										getDioDataPanel().update();
										getDacDataPanel().update();
										getFifoPanel().update();
									}

									@Override
									public void getUpdate(Client client, int slot)
											throws IOException 
											{                		
										// Status.get must come before the Acq check below, and
										// FifoCount is read before the continuous-read test, so
										// both reflect this cycle's fetch.
										MultifunctionCore.Fifo.getFifoCount(client, slot);
										MultifunctionCore.MonitorPanel.get(client, slot);
										MultifunctionCore.Status.get(client, slot);
										if (MultifunctionCore.Status.Acq == true )
									{
										MultifunctionCore.Fifo.getLatest(client, slot);                    
									}
									int fifoCount = MultifunctionCore.Fifo.FifoCount;

											// Reads exactly the number of entries reported, and
											// only when there is at least one and the continuous
											// checkbox is ticked.
											if (fifoCount > 0 && getFifoPanel().getGetContinuousCheckBox().isSelected()) {
												getFifoPanel().readFifoData(fifoCount);
											}

											}

									@Override
									public void finishWait(Client client, int slot) throws IOException, InterruptedException 
									{                		
										// This sleep sets the polling period.
										Thread.sleep(MONITOR_HOLDOFF_MSEC);
									}
								});
				this.monitorThread.start();
			} catch(IOException e) {

				this.sfpCalls.statusWarning("Monitor failed to start: " + PlatformCore.getMessage(e));
			}
		}
	}

	/**
	 * Disables the buttons and stops the thread, so visible(true) will not restart it until start
	 * is called again.
	 */
	@Override public void stop() {
		this.isStarted = false;
		getSystemButtonsPanel().setAllEnabled(false);
		if(this.monitorThread != null)
		{
			this.monitorThread.stopMonitor();
			this.monitorThread = null;
		}
	}
	@Override public void visible(boolean val) 
	{
		if(val == false && this.monitorThread != null)
		{
			this.monitorThread.stopMonitor();
			this.monitorThread = null;
		}
		if(val == true && this.isStarted == true)
		{
			startMonitor();
		}
	}
}
