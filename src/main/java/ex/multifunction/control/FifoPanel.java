/*
 * Swing panel for one multifunction instrument slot. It can initiate or abort acquisition, send a
 * software trigger, set the trigger source, clear the device FIFO, pull FIFO samples into a table
 * and save that table as CSV. Each device call runs in a SwingWorker's doInBackground, and its
 * result is applied in done() on the event thread. The table model reads a Vector of Object[]
 * rows, and tableDataTopElementIndex marks the next free row. update() copies the static
 * MultifunctionCore status into the Initiate/Abort button, trigger source and FIFO COUNT field,
 * and readFifoData later parses that field to decide how much to read.
 */
package ex.multifunction.control;

import ex.Client;
import ex.Sfp;
import ex.multifunction.MultifunctionCore;
import ex.platform.PlatformCore;
import ex.spec.MultifunctionConstants;
import ex.swing.UpdatableComboBox;
import ex.util.MyFileFilter;
import ex.util.NumberFormatRenderer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Allows the retrieval of data from the instrument FIFO.
 */
public class FifoPanel extends JPanel {
	
	// Utility
	private static final long serialVersionUID = -1;
	/**
	 * Gives every device call its connected client and slot, and drives the shared progress
	 * indicator and status warnings.
	 */
	private Sfp sfpCalls;
	
	// Reading Table
	private JScrollPane scrollPane = null;
	private JPanel readingInfoPanel = null;
	private JTable table = null;
	/**
	 * Column order is fixed. getColumnClass and addReadings index cells by position, so a change
	 * here must be matched in both.
	 */
	private String[] columnNames = { "No.", "Time", "Channel", "Function", "Data", "Units" };
	/**
	 * Created in getTable. It always holds at least TABLEDATA_INITIAL_SIZE rows, and rows at or
	 * past tableDataTopElementIndex are blank arrays.
	 */
	private Vector<Object[]> tableData = null;
	
	// GUI Components
	private JCheckBox getAllCheckBox = null;
	private JCheckBox getContinuousCheckBox = null;
	private JButton getReading = null;
	private JButton saveToFile = null;
	private JButton initButton = null;  // We use this for two things, so we name it 'init', but its text can change to Abort.
	private JButton clearFIFO = null;
	private JButton clearTable = null;
	private JFileChooser saveFileChooser = null;
	private Action fileSaveAction = null;
	private JTextField count = null;
	private JTextField remaining = null; // FIFO count.
	private Action readingAction = null;
	private Action clearFifoAction = null;
	private Action clearTableAction = null;
	private Action InitAction = null;
	private Action AbortAction = null;
	/**
	 * Set by a Stop click, by a failed read or when nothing is left to read. done() checks it
	 * between chunks, so a stop takes effect only after the chunk in flight.
	 */
	private boolean stopFifoRead = false;
	/**
	 * Blank rows pre-filled so the table shows an empty grid. Clear Table restores the same count.
	 */
	private static final int TABLEDATA_INITIAL_SIZE = 25;
	/**
	 * Only the height is used. Each button keeps its own preferred width.
	 */
	private static final Dimension buttonSize = new Dimension(0, 20);
	/**
	 * Index of the next row to fill, and so the number of filled rows. Save Data writes only rows
	 * below it, and a new row's "No." cell takes this value.
	 */
	private int tableDataTopElementIndex = 0;
	/**
	 * Largest sample count asked for in one FIFO request. Larger requests are split into chained
	 * reads.
	 */
	private static final int FIFO_READ_COUNT_MAX = MultifunctionConstants.MULTIFUNCTION_MAX_SAMPLES_PER_READ;
	/**
	 * Timeout handed to each getFifo call.
	 */
	private static final int FIFO_READ_TIMEOUT_MSEC = 10000;
	private static final String TOOLTIP_TEXT_INIT = "Initiates Measurement";
	private static final String TOOLTIP_TEXT_ABORT = "Aborts Measurement";
	
	/**
	 * Its initiated flag is set true after a successful Initiate and false after a successful
	 * Abort.
	 */
	private MonitorPanel parent = null;
	
	/**
	 * True only while the Get click's call to readFifoData runs. That call returns once the first
	 * worker is scheduled, so the background read continues after this is false again.
	 */
	protected boolean reading = false;
	
	private UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionTriggerSourceEnum> trigSrc = null;
	private JButton swTrigButton;
	private Action swTriggerAction;



	
	/**
	 * Puts the reading controls in column 1 with no extra width and the table in column 0 taking
	 * all spare width. The final setEnabled(true) brings the lazily built controls into one
	 * consistent enabled state, since several of them are created disabled.
	 */
	public FifoPanel(Sfp SfpCalls, MonitorPanel parent) {
		sfpCalls = SfpCalls;
		this.parent = parent;
		
		setLayout(new GridBagLayout());
		setName("BluePanel");
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 0, 0);
		c.gridx = 1;
		c.gridy = 0;
		c.weighty = 0;
		c.weightx = 0;
		add(getReadingInfoPanel(), c);
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(10, 10, 10, 10);
		add(getScrollPane(), c);
		
		setEnabled(true);

	}
	
	/**
	 * Updates the enabled state of all GUI components in this panel and its children.
	 * @param value Whether to enable or disable the components.
	 */
	@Override
	public void setEnabled(boolean value) {
		getInitButton().setEnabled(value);
		// Get All and Get stay disabled while Get Continuous is selected, matching that check
		// box's listener. The count field stays disabled while Get All is selected.
		getGetAllCheckBox().setEnabled(value && !getGetContinuousCheckBox().isSelected());
		getGetContinuousCheckBox().setEnabled(value);
		getClearFIFOButton().setEnabled(value);
		getClearTableButton().setEnabled(value);
		getGetReadingButton().setEnabled(value && !getGetContinuousCheckBox().isSelected());
		getSaveToFileButton().setEnabled(value);
		getCountTextField().setEnabled(value && !getGetAllCheckBox().isSelected());
		getRemainingTextField().setEnabled(value);
		getScrollPane().setEnabled(value);
	}
	
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getTable());
			scrollPane.setName("ReadingScroll");
			scrollPane.setPreferredSize(new Dimension(150, 100));
		}
		return scrollPane;
	}
	
	/**
	 * The Vector is created before the model because getRowCount and getValueAt read it directly.
	 * The model has no storage of its own.
	 */
	private JTable getTable() {
		if (table == null) {
			tableData = new Vector<Object[]>();
			table = new JTable(new AbstractTableModel() {
				public static final long serialVersionUID = -1;
				public String getColumnName(int col) {
					return columnNames[col];
				}
				public int getRowCount() {
					return tableData.size();
				}
				public int getColumnCount() {
					return columnNames.length;
				}
				public Object getValueAt(int row, int col) {
					return tableData.elementAt(row)[col];
				}
				public boolean isCellEditable(int row, int col) {
					return false;
				}
				// Writes outside the current rows are ignored, but a full data-changed event still
				// fires.
				public void setValueAt(Object value, int row, int col) {
					if (row < getRowCount() && col < getColumnCount())
						tableData.elementAt(row)[col] = value;
					fireTableDataChanged();
				}
				// The classes let JTable pick default renderers per column. The Data column gets
				// its own renderer below.
				public Class<?> getColumnClass(int col) {
					switch(col) {
					case 0:
						return Integer.class;
					case 1:
						return MultifunctionCore.Timestamp.class;
					case 2:
						return Integer.class;
					case 3:
						return MultifunctionConstants.VTEXMultifunctionCounterFunctionEnum.class;
					case 4:
						return Double.class;
					case 5:
						return String.class;
					default:
						return Integer.class;
					}
				}
			});
			table.getTableHeader().setReorderingAllowed(false);
			// Shows data in scientific notation; for example 0.0123 renders as 1.230000E-002.
			table.getColumn("Data").setCellRenderer(new NumberFormatRenderer(new DecimalFormat("0.000000E000")));
			TableColumn column = null;
			// Only the "No." column is capped at 50 px. The others get 50 px as a preferred width
			// and can still grow.
			for (int i = 0; i < table.getColumnCount(); i++) {
				column = table.getColumnModel().getColumn(i);
				if (i == 0) {
					column.setPreferredWidth(50);
					column.setMaxWidth(50);
				}
				else
					column.setPreferredWidth(50);
			}
			for (int i = 0; i < TABLEDATA_INITIAL_SIZE; i++) tableData.add(new Object[columnNames.length]);
		}
		return table;
	}
	
	
	
	/**
	 * Two-column grid built top to bottom by stepping gridy. gridwidth 2 makes Initiate, SW Trig
	 * and Save Data span both columns.
	 */
	private JPanel getReadingInfoPanel() {
		JLabel l = null;
		if (readingInfoPanel == null) {
			readingInfoPanel = new JPanel();
			readingInfoPanel.setLayout(new GridBagLayout());
			readingInfoPanel.setName("BlackPanel");
			
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			c.insets = new Insets(4, 4, 4, 4);
			readingInfoPanel.add(getInitButton(), c);
			
			c.gridwidth = 1;
			c.gridy++;
			l = new JLabel("Trig Source");
			l.setName("BlackPanel");
			readingInfoPanel.add(l, c);
			l = null;
			c.gridx++;
			readingInfoPanel.add(getTriggerSourceComboBox(), c);
			
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = 2;
			readingInfoPanel.add(getSwTriggerButton(), c);
			
			c.gridy++;
			c.gridwidth = 1;
			readingInfoPanel.add(getGetContinuousCheckBox(), c);
			c.gridy++;
			readingInfoPanel.add(getGetReadingButton(), c);
			c.gridx++;
			readingInfoPanel.add(getGetAllCheckBox(), c);
			
			c.gridx = 0;
			c.gridy++;
			l = new JLabel("GET COUNT");
			l.setName("BlackPanel");
			readingInfoPanel.add(l, c);
			l = null;
			c.gridx++;
			readingInfoPanel.add(getCountTextField(), c);
			
			c.gridx = 0;
			c.gridy++;
			l = new JLabel("FIFO COUNT");
			l.setName("BlackPanel");
			readingInfoPanel.add(l, c);
			c.gridx++;
			readingInfoPanel.add(getRemainingTextField(), c);
			
			c.gridx = 0;
			c.gridy++;
			readingInfoPanel.add(getClearTableButton(), c);
			c.gridx++;
			readingInfoPanel.add(getClearFIFOButton(), c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 2;
			readingInfoPanel.add(getSaveToFileButton(), c);
		}
		return readingInfoPanel;
	}
	
	private JCheckBox getGetAllCheckBox() {
		if (getAllCheckBox == null) {
			getAllCheckBox = new JCheckBox("GET ALL");
			getAllCheckBox.setName("BlackPanel");
			getAllCheckBox.setVerticalTextPosition(SwingConstants.CENTER);
			getAllCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
			getAllCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Get All means the count is ignored, so its field is greyed while checked.
					getCountTextField().setEnabled(!getAllCheckBox.isSelected());
				}
			});
			getAllCheckBox.setToolTipText("When enabled, all available data will be retrieved from the instrument's FIFO when the Get button is clicked.");
		}
		return getAllCheckBox;
	}
	
	protected JCheckBox getGetContinuousCheckBox() {
		if (getContinuousCheckBox == null) {
			getContinuousCheckBox = new JCheckBox("GET CONTINUOUS");
			getContinuousCheckBox.setName("BlackPanel");
			getContinuousCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// While continuous is selected the manual Get button and Get All are disabled.
					getGetAllCheckBox().setEnabled(!getContinuousCheckBox.isSelected());
					getGetReadingButton().setEnabled(!getContinuousCheckBox.isSelected());
				}
			});
			getContinuousCheckBox.setToolTipText("When enabled, data will be retrieved from the instrument's FIFO as soon as it is available.");
		}
		return getContinuousCheckBox;
	}
	
	/**
	 * initButton must be assigned before getInitAction runs, because getInitAction dereferences
	 * initButton when it first builds the action.
	 */
	private JButton getInitButton() {
		if (initButton == null) {
			initButton = new JButton("InitButton");
			initButton.setPreferredSize(new Dimension(initButton.getPreferredSize().width, buttonSize.height));
			initButton.setAction(getInitAction());
			// Set after setAction, because setAction replaces the button's tooltip with the
			// action's description.
			initButton.setToolTipText(TOOLTIP_TEXT_INIT);
		}
		return initButton;
	}
	
	/**
	 * Inside these anonymous actions an unqualified setEnabled is the action's own method, so it
	 * disables the action and any button bound to it, not the panel. On success, done() swaps the
	 * button to Abort and re-enables both the button and this action so it works when swapped
	 * back. On failure only the button is re-enabled and a warning is shown.
	 */
	private Action getInitAction() {
		if (InitAction == null) {
			InitAction = new AbstractAction("Initiate") {
				public static final long serialVersionUID = -1;
				public void actionPerformed(ActionEvent event) {
					setEnabled(false);
					sfpCalls.progressStart();
					new SwingWorker<Void, Void>() {
						public Void doInBackground() throws IOException {
							Client client = sfpCalls.getConnectedClient();
							int slot = sfpCalls.getSlot();
							MultifunctionCore.Initiate(client, slot);
							return null;
						}
						
						public void done() {
							sfpCalls.progressFinish();
							try {
								get();
								parent.initiated = true;
								// setAction copies the enabled state of the new action, and Abort
								// is created disabled, so the button is re-enabled explicitly just
								// after.
								initButton.setAction(getAbortAction());
								initButton.setToolTipText(TOOLTIP_TEXT_ABORT);
								getInitButton().setEnabled(true);
								getInitAction().setEnabled(true);
							} catch (InterruptedException e) {
								
							} catch (ExecutionException e) {
								getInitButton().setEnabled(true);
								sfpCalls.statusWarning("Failed to initaite acquisition: " + PlatformCore.getMessage(e));
							}
						}
					}.execute();
				}
			};
			initButton.setEnabled(false);
		}
		return InitAction;
	}
	
	/**
	 * Mirrors Initiate. On success it clears parent.initiated and swaps the button back to the
	 * Initiate action with its tooltip. On failure only a warning is shown.
	 */
	private Action getAbortAction() {
		if (AbortAction == null) {
			AbortAction = new AbstractAction("Abort") {
				public static final long serialVersionUID = -1;
				public void actionPerformed(ActionEvent event) {
					setEnabled(false);
					sfpCalls.progressStart();
					new SwingWorker<Void, Void> () {
						public Void doInBackground() throws IOException {
							Client client = sfpCalls.getConnectedClient();
							int slot = sfpCalls.getSlot();
							MultifunctionCore.Abort(client, slot);
							return null;
						}
						public void done() {
							sfpCalls.progressFinish();
							try {
								get();
								parent.initiated = false;
								initButton.setAction(getInitAction());
								getInitButton().setEnabled(true);
								getInitAction().setEnabled(true);
								initButton.setToolTipText(TOOLTIP_TEXT_INIT);
							} catch (InterruptedException e) {
								
							} catch (ExecutionException e) {
								sfpCalls.statusWarning("Failed to abort measurement: " + PlatformCore.getMessage(e));
							}
						}
					}.execute();
				}
			};
			AbortAction.setEnabled(false);
		}
		return AbortAction;
	}
	
	private JButton getGetReadingButton() {
		if (getReading == null) {
			getReading = new JButton("Get");
			getReading.setAction(getReadingAction());
			getReading.setPreferredSize(new Dimension(getReading.getPreferredSize().width, buttonSize.height));
			getReading.setToolTipText("Retrieves up to the below number of samples from the instrument's FIFO.");
		}
		return getReading;
	}
	
	/**
	 * The button text tells start from stop. While a read chain runs the text is "Stop", and a
	 * second click only sets stopFifoRead, which done() honours after the current chunk.
	 */
	private Action getReadingAction() {
		if (readingAction == null) {
			readingAction = new AbstractAction("Get") {
				public static final long serialVersionUID = -1;
				public void actionPerformed(ActionEvent e) {
					if (getGetReadingButton().getText() == "Get") {
						getGetReadingButton().setText("Stop");
						stopFifoRead = false;
						reading = true;
						readFifoData();
						reading = false;
					} else stopFifoRead = true;
				}
			};
			readingAction.setEnabled(false);
		}
		return readingAction;
	}
	protected void readFifoData() {
		// progressStart is called once per run. readFifoData(int) chains without calling it again
		// and calls progressFinish when the chain ends.
		sfpCalls.progressStart();
		// A count that is not a decimal integer is warned of and taken as 0. Without GET ALL, the
		// run then ends as it does on an empty FIFO.
		int toGet = 0;
		try {
			toGet = Integer.parseInt(getCountTextField().getText());
		} catch (NumberFormatException e) {
			sfpCalls.statusWarning("Not a number for GET COUNT: " + getCountTextField().getText());
		}
		readFifoData(toGet);
	}
	
	/**
	 * Chooses how many samples to read, asks for at most FIFO_READ_COUNT_MAX of them, and from
	 * done() calls itself with the remainder. For example, with 50 in the FIFO and GET COUNT 10
	 * without Get All, it reads 10. With GET COUNT 80 it reads the 50 available. A count below 1
	 * ends the run at once and restores the Get text.
	 */
	protected void readFifoData(final int toGet) {
		System.out.println(String.format("Fifo retrieval: Asked for %d pages", toGet));
		// The FIFO size comes from the FIFO COUNT field, which update() fills and each chunk
		// lowers. It starts at "0", so nothing is read before an update. Non-numeric text throws
		// NumberFormatException here.
		final int inFifo = Integer.parseInt(getRemainingTextField().getText());
		final boolean all = getGetAllCheckBox().isSelected();
		int samplesToRead = toGet;
		if (all || inFifo < toGet) samplesToRead = inFifo;
		if (samplesToRead < 1) {
			sfpCalls.progressFinish();
			getGetReadingButton().setText("Get");
			stopFifoRead = true;
			return;
		}
		
		final int sampleCount;
		if (samplesToRead > FIFO_READ_COUNT_MAX) sampleCount = FIFO_READ_COUNT_MAX;
		else sampleCount = samplesToRead; 
		new SwingWorker<Void, Void>() {
			// Filled in doInBackground and read only in done(), after get() has confirmed the
			// background call finished.
			MultifunctionCore.Fifo readings = new MultifunctionCore.Fifo();
			public Void doInBackground() throws Exception {
				Client client = sfpCalls.getConnectedClient();
				int slot = sfpCalls.getSlot();
				readings.getFifo(client, slot, sampleCount, FIFO_READ_TIMEOUT_MSEC);
				
				return null;
			}
			public void done() {
				int more = 0;
				try {
					get();
					addReadings(readings);
					// Lowered by the number requested, not by the rows returned. The next chained
					// call parses this value as its FIFO size.
					getRemainingTextField().setText(Integer.toString(inFifo - sampleCount));
					// With all set, this is inFifo minus the pages read (50 available, 32 read,
					// 18 more). Otherwise it is toGet minus the pages read. addReadings counts
					// rows, one per channel of each page, so it is not the measure here.
					more = (all ? inFifo : toGet) - sampleCount;
					if (more < 1) stopFifoRead = true;
				} catch (InterruptedException e1) {
					
				} catch (ExecutionException ex) {
					sfpCalls.statusWarning("Failed to get FIFO Data: " + PlatformCore.getMessage(ex));
					stopFifoRead = true;
				}
				
				// The next chunk takes the remainder as its requested count. Chaining from done()
				// means each request starts only after the previous one's rows are in the table.
				if (stopFifoRead) {
					getGetReadingButton().setText("Get");
					sfpCalls.progressFinish();
				} else readFifoData(more);
			}
		}.execute();
	}
	
	/**
	 * Adds one row per FifoSeconds entry. If FifoChannelData is shorter, the extra rows keep only
	 * their number. A NaN reading adds a warning for that channel. Afterwards it selects and
	 * scrolls to the last filled row. It returns the row count.
	 */
	private int addReadings(MultifunctionCore.Fifo readings) {
		int sampleCount = readings.FifoSeconds.size();
		for (int i = 0; i < sampleCount; i++) {
			Object[] entry = new Object[columnNames.length];
			// Row number equals the row index, so numbering restarts at 0 after Clear Table.
			entry[0] = tableDataTopElementIndex;
			if (readings.FifoChannelData.size() > i) { 
				entry[1] = new MultifunctionCore.Timestamp(readings.FifoSeconds.get(i), readings.FifoNanoseconds.get(i));
				entry[2] = readings.FifoChannels.get(i);
				entry[3] = readings.FifoFunctions.get(i);
				entry[4] = readings.FifoChannelData.get(i);
				entry[5] = readings.FifoUnits.get(i);
				
				if(readings.FifoChannelData.get(i).isNaN())
					sfpCalls.statusWarning(String.format("No signal detected on channel %d - is your signal plugged in?", readings.FifoChannels.get(i)));
			}
			addTableElement(entry);
		}
		int lastRow = tableDataTopElementIndex - 1;
		table.getSelectionModel().setSelectionInterval(lastRow, lastRow);
		table.scrollRectToVisible(table.getCellRect(lastRow, 0, true));
		return sampleCount;
	}
	
	/**
	 * Keeps tableData's size at max(25, tableDataTopElementIndex) before filling. For example, at
	 * index 25 it appends a blank row 25 and then fills it. Each cell goes through the model's
	 * setValueAt, so every cell write fires a full data-changed event.
	 */
	private void addTableElement(Object[] entry) {
		if (tableDataTopElementIndex >= TABLEDATA_INITIAL_SIZE) tableData.add(new Object[columnNames.length]);
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (i < entry.length) table.setValueAt(entry[i], tableDataTopElementIndex, i);
		}
		tableDataTopElementIndex++;
	}
	
	private JTextField getCountTextField() {
		if (count == null) {
			// Starts at 10 and disabled. setEnabled and the Get All listener enable it while Get
			// All is clear.
			count = new JTextField("10");
			count.setEnabled(false);
			count.setToolTipText("The number of samples to retrieve from the instrument's FIFO.");
		}
		return count;
	}
	
	/**
	 * Read-only for the user. update() and each finished read write it, and readFifoData parses
	 * it.
	 */
	protected JTextField getRemainingTextField() {
		if (remaining == null) {
			remaining = new JTextField("0");
			remaining.setEditable(false);
			remaining.setEnabled(false);
			remaining.setToolTipText("The number of samples remaining in the instrument's FIFO");
		}
		return remaining;
	}
	
	private JButton getSaveToFileButton() {
		if (saveToFile == null) {
			saveToFile = new JButton("Save Data");
			saveToFile.setAction(getFileSaveAction());
			saveToFile.setPreferredSize(new Dimension(saveToFile.getPreferredSize().width, buttonSize.height));
			saveToFile.setToolTipText("Saves all data displayed in the table to a file.");
		}
		return saveToFile;
	}
	
	/**
	 * Acts only for clicks from the Save Data button. It writes a line with the client address and
	 * local time, then the column names, then only the filled rows, with every value followed by a
	 * comma. Files are UTF-8, and try-with-resources closes the writer even when a write fails. An
	 * IOException becomes a status warning, and progressFinish runs on both paths.
	 */
	private Action getFileSaveAction() {
		if (fileSaveAction == null) {
			fileSaveAction = new AbstractAction("Save Data") {
				public static final long serialVersionUID = -1;
				
				public void actionPerformed(ActionEvent e) {
					if (e.getSource() == saveToFile) {
						try {
							sfpCalls.progressStart();
							File f = MyFileFilter.getFile(getSaveFileChooser(), "dmm data.csv", "csv");
							// if f is null, the user cancelled the save operation.
							if (f == null) {
								sfpCalls.progressFinish();
								return;
							}
							
							try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF8"))) {
								out.write(String.format("Exported data from DMM %s at %s\n\n", sfpCalls.getConnectedClient().getInetAddress(), DateFormat.getInstance().format(Calendar.getInstance().getTime())));
							
								// Write the column headers.
								for (int col = 0; col < table.getColumnCount(); col++) out.write(table.getColumnName(col) + ",");
								out.write("\n");
							
								// Write the filled table rows to the file.
								for (int row = 0; row < table.getRowCount() && row < tableDataTopElementIndex; row++) {
									for (int col = 0; col < table.getColumnCount(); col++) 
										out.write(table.getValueAt(row, col) + ",");
									out.write("\n");
								}
							}
							
						} catch (IOException ioe) {
							sfpCalls.statusWarning("Error while saving file: " + ioe.getMessage());
						}
						sfpCalls.progressFinish();
					}
				}
			};
			fileSaveAction.setEnabled(false);
		}
		return fileSaveAction;
	}
	
	/**
	 * Built once, so the chooser keeps its last folder between saves.
	 */
	private JFileChooser getSaveFileChooser() {
		if (saveFileChooser == null) {
			saveFileChooser = new JFileChooser();
			saveFileChooser.addChoosableFileFilter(new MyFileFilter("csv", "CSV files"));
		}
		return saveFileChooser;
	}
	
	private JButton getClearFIFOButton() {
		if (clearFIFO == null) {
			clearFIFO = new JButton("Clear FIFO");
			clearFIFO.setAction(getClearFifoAction());
			clearFIFO.setPreferredSize(new Dimension(clearFIFO.getPreferredSize().width, buttonSize.height));
			clearFIFO.setToolTipText("Clears all data from the instrument's FIFO.");
		}
		return clearFIFO;
	}
	
	/**
	 * The action is re-enabled in done() whatever the outcome, before get() reports any failure.
	 * The FIFO COUNT field is left as is until the next update().
	 */
	private Action getClearFifoAction() {
		if (clearFifoAction == null) {
			clearFifoAction = new AbstractAction("Clear Fifo") {
				public static final long serialVersionUID = -1;
				public void actionPerformed(ActionEvent event) {
					setEnabled(false);
					sfpCalls.progressStart();
					new SwingWorker<Void, Void>() {
						public Void doInBackground() throws IOException {
							Client client = sfpCalls.getConnectedClient();
							int slot = sfpCalls.getSlot();
							MultifunctionCore.FifoClear(client, slot);
							return null;
						}
						
						public void done() {
							sfpCalls.progressFinish();
							setEnabled(true);
							try {
								get();
							} catch (InterruptedException e) {
								
							} catch (ExecutionException e) {
								sfpCalls.statusWarning("Failed to clear FIFO: " + PlatformCore.getMessage(e));
							}
						}
					}.execute();
				}
			};
			clearFifoAction.setEnabled(false);
		}
		return clearFifoAction;
	}
	
	private JButton getClearTableButton() {
		if (clearTable == null) {
			clearTable = new JButton("Clear Table");
			clearTable.setAction(getClearTableAction());
			clearTable.setPreferredSize(new Dimension(clearTable.getPreferredSize().width, buttonSize.height));
			clearTable.setToolTipText("Clears all data from the display table.");
		}
		return clearTable;
	}
	
	/**
	 * Runs on the event thread with no device call. It rebuilds the 25 blank rows and resets the
	 * top index so numbering restarts at 0, then selects and scrolls to the first row.
	 */
	private Action getClearTableAction() {
		if (clearTableAction == null) {
			clearTableAction = new AbstractAction("Clear Table") {
				public static final long serialVersionUID = -1;
				
				public void actionPerformed(ActionEvent event) {
					tableData.clear();
					tableDataTopElementIndex = 0;
					for (int i = 0; i < TABLEDATA_INITIAL_SIZE; i++) tableData.add(new Object[columnNames.length]);
					((AbstractTableModel) table.getModel()).fireTableDataChanged();
					table.getSelectionModel().setSelectionInterval(0, 0);
					getScrollPane().repaint();
					table.scrollRectToVisible(table.getCellRect(0, 0, true));
				}
			};
			clearTableAction.setEnabled(false);
		}
		return clearTableAction;
	}

	/**
	 * The setter sends the chosen source to the device on the connected slot. update() passes in
	 * the device's current source through the combo box's update method.
	 */
	private UpdatableComboBox<MultifunctionConstants.VTEXMultifunctionTriggerSourceEnum> getTriggerSourceComboBox() {
		if (trigSrc == null) {
			trigSrc = new UpdatableComboBox<>(sfpCalls, MultifunctionConstants.VTEXMultifunctionTriggerSourceEnum.values(), "Trigger Source",
					new UpdatableComboBox.Setter<MultifunctionConstants.VTEXMultifunctionTriggerSourceEnum>() {

						@Override
						public void set(MultifunctionConstants.VTEXMultifunctionTriggerSourceEnum val) throws Exception {
							MultifunctionCore.setTriggerSource(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), val);
						}
					});
		}
		return trigSrc;
	}
	
	private JButton getSwTriggerButton() {
		if (swTrigButton == null) {
			swTrigButton = new JButton("SW Trig");
			swTrigButton.setAction(getSwTriggerAction());
		}
		return swTrigButton;
	}
	
	/**
	 * Unlike the other actions this one is not created disabled. done() re-enables it on both
	 * success and failure.
	 */
	private Action getSwTriggerAction() {
		if (swTriggerAction == null) {
			swTriggerAction = new AbstractAction("Software Trigger") {
				private static final long serialVersionUID = -1;

				public void actionPerformed(ActionEvent event) {
					setEnabled(false);
					sfpCalls.progressStart();
					new SwingWorker<Void, Void>() {
						public Void doInBackground() throws IOException {
							Client client = sfpCalls.getConnectedClient();
							int slot = sfpCalls.getSlot();
							MultifunctionCore.SoftwareTrigger(client, slot);
							return null;
						}

						public void done() {
							sfpCalls.progressFinish();
							try {
								get();
								setEnabled(true);
							} catch (InterruptedException e) {

							} catch (ExecutionException e) {
								sfpCalls.statusWarning("Failed to software trigger: " + PlatformCore.getMessage(e));
								setEnabled(true);
							}
						}
					}.execute();
				}
			};
		}
		return swTriggerAction;
	}

	/**
	 * Swaps the button only when it is out of step with MultifunctionCore.Status.Acq, so a
	 * matching state leaves it untouched. It then shows Fifo.FifoCount in the FIFO COUNT field,
	 * which readFifoData parses as the number available.
	 */
	public void update() {
		if (getInitButton().getAction() == getInitAction() && MultifunctionCore.Status.Acq) {
			getInitButton().setAction(getAbortAction());
			getInitButton().setEnabled(true);
		} else if (getInitButton().getAction() == getAbortAction() && !MultifunctionCore.Status.Acq) {
			getInitButton().setAction(getInitAction());
			getInitButton().setEnabled(true);
		}
		getTriggerSourceComboBox().update(MultifunctionCore.Status.TriggerSource);
		getRemainingTextField().setText(String.format("%d", MultifunctionCore.Fifo.FifoCount));
	}
}
