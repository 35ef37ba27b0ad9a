/*
 * Shows one black text pane per counter channel, each with a channel label, a large reading and
 * the counter function name. update fills the panes from MultifunctionCore's latest FIFO readings
 * while acquisition runs, and resets them to dashes otherwise. Each DisplayPane draws its four
 * text lines itself, on top of JTextPane's own painting.
 */
package ex.multifunction.control;

import ex.Sfp;
import ex.multifunction.MultifunctionCore;
import ex.spec.MultifunctionConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class ReadingPanel extends  JPanel
{
	private static final long serialVersionUID = -1L;
	private Vector<DisplayPane> ChannelPanels = new Vector<DisplayPane>();
	
	public ReadingPanel(Sfp sfpCalls)
	{
		ChannelPanels.clear();
		setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new GridBagLayout());
		setPreferredSize(new Dimension(600, 200));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

		gbc.weightx = 10; gbc.weighty = 10;
		gbc.gridy = 0;
		gbc.gridx = 0;
		// Channels are numbered from 1. The row break happens only after channel 4, so channels
		// 1-4 fill row 0 and every later channel goes on row 1.
		for(int i =1; i <=MultifunctionConstants.MAX_COUNTER_CHANNELS; i++)
		{
			DisplayPane dspnl = new DisplayPane();
			ChannelPanels.add(dspnl);
			add(dspnl, gbc);
			gbc.gridx++;
			if(i == 4)
			{
				gbc.gridy++;
				gbc.gridx = 0;				
			}
			dspnl.displayLines[0] = String.format("CH%d",i);
		}
	}

	public class DisplayPane extends JTextPane {
		public static final long serialVersionUID = -1L;
		private String[] displayLines = new String[] {"----", "------","----",""};

		public DisplayPane()
		{
			setEditable(false);
			setBackground(Color.BLACK);
			setForeground(Color.WHITE);
			setMargin(new Insets(4, 4, 4, 4));
			setBorder(null);
			setMinimumSize(new Dimension(60, 85));
			setPreferredSize(new Dimension(60, 85));
			setVisible(true);
			setName("DisplayBox");
		}
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			float m_leftIndent = 1;
			float m_rightIndent = 1;
			float lineSpace = 1;
			int m_scaleY = 1;
			int m_scaleX = 1;
			int xMarg = 20;

			Font m_smallFont = new Font("Courier New",
					Font.PLAIN, 15);
			g.setFont(m_smallFont);
			FontMetrics fm_smallFont = g.getFontMetrics();


			int h = fm_smallFont.getAscent();
			int s = Math.max((int)(lineSpace * m_scaleY),1);
			int y = 5 + h;
			int x1 = Math.max((int)(m_leftIndent * m_scaleX) + xMarg, 3);
			int x2 = Math.max((int)(m_rightIndent * m_scaleX) + xMarg, 3);
			int x, xm0 = getWidth() - xMarg, xm1 = getWidth() - x2;

			g.setColor(new Color(9948533));
			x = xMarg;
			drawLine(g, displayLines[0], x1, y, xm0, xm0, fm_smallFont, 0);

			Font m_largeFont = new Font("Courier New",
					Font.PLAIN, 35);
			g.setFont(m_largeFont);
			FontMetrics fm_largeFont = g.getFontMetrics();


			h = fm_largeFont.getAscent();
			xm0 = getWidth() - xMarg;
			xm1 = getWidth() - x2;
			y += h + s;

			drawLine(g, displayLines[1], x, y, xm0, xm1, fm_largeFont, 1);

			g.setFont(m_smallFont);
			h = fm_smallFont.getAscent();
			xm0 = getWidth() - xMarg;
			xm1 = getWidth() - x2;
			y += h + s;

			drawLine(g, displayLines[2], x, y, xm0, xm0, fm_smallFont, 0);
			drawLine(g, displayLines[3], x, y, xm0, xm0, fm_smallFont, 2);			
		}

		/**
		 * Lines whose baseline falls within 3 pixels of the bottom are not drawn. Alignment 0 is
		 * left at x, and 1 centres between x and xMax: x=20, xMax=100 and a width of 40 give
		 * (100+20-40)/2=40. Alignment 2 ends at xMax, and 3 pads with "a" until the text reaches
		 * xMax.
		 */
		protected void drawLine(Graphics g, String s, int x, int y, int xMax, int xLen, FontMetrics fm, int alignment) {
			if (y > getHeight() - 3) return;
			int xx = s.length();

			switch (alignment) {
			case 1:
				xx = (xMax + x - fm.stringWidth(s)) / 2;
				g.drawString(s, xx, y);
				break;
			case 0:
				g.drawString(s, x, y);
				break;
			case 2:
				xx = xMax - fm.stringWidth(s);
				g.drawString(s, xx, y);
				break;
			case 3:
				while (x + fm.stringWidth(s) < xMax)
				{
					s = s+ "a";
				}
				g.drawString(s, x, y);
				break;
			}
		}
	}	
	
	/**
	 * Values strictly between 1 and 99999 get 7 significant digits and all others get 5. The space
	 * flag reserves a sign column, so 12.5 becomes " 12.50000".
	 */
	public String precision(Number data) {
		if(data.doubleValue() > 1 && data.doubleValue() < 99999){
			 return String.format("% .7g", data.doubleValue());
		 }else if (data.doubleValue() < 1){
			 return String.format("% .5g", data.doubleValue());
		 }else{
			 return String.format("% .5g", data.doubleValue());
		 }

	}

	/**
	 * Only panels for channels listed in LatestChannels change, and ch is 1-based. Totalize and
	 * edge-count readings are truncated to whole numbers before formatting, so 42.9 becomes 42 and
	 * then " 42.00000".
	 */
	public void update() {
		if (MultifunctionCore.Status.Acq == true) {
			for (int i = 0; i < MultifunctionCore.Fifo.LatestChannels.size(); i++) {
				Integer ch = MultifunctionCore.Fifo.LatestChannels.get(i);
				Double data = MultifunctionCore.Fifo.LatestChannelData.get(i);
				MultifunctionConstants.VTEXMultifunctionCounterFunctionEnum function = MultifunctionCore.Fifo.LatestFunctions.get(i);
				if (function == MultifunctionConstants.VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionTotalize ||
					function == MultifunctionConstants.VTEXMultifunctionCounterFunctionEnum.VTEXMultifunctionCounterFunctionEdgeCount) {
					ChannelPanels.get(ch-1).displayLines[1] = precision(data.intValue());
				} else {				
					ChannelPanels.get(ch-1).displayLines[1] = precision(data);
				}
				ChannelPanels.get(ch-1).displayLines[2] = function.toString();
				ChannelPanels.get(ch-1).repaint();
			}
		} else {
			// When acquisition is off, every pane's reading and function lines go back to the
			// placeholder dashes.
			for (int i = 0; i<ChannelPanels.size(); i++) {
				ChannelPanels.get(i).displayLines[1] = "------";
				ChannelPanels.get(i).displayLines[2] = "----";
				ChannelPanels.get(i).repaint();
			}
		}
		
	}
}
