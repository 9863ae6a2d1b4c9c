/*
 * Shows two charts, an events chart and a relationships chart, as tabs in a JTabbedPane nested
 * inside helper panels. setStory hands the same story to both charts. After that, focus on the tab
 * strip re-sends the story and autoscales the events chart, and a click on it reloads the
 * relationship rows before re-sending the story. Until setStory is called the shared story field
 * is null, and these listeners pass null to the charts.
 */
package miralio;

import java.awt.BorderLayout;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public final class ChartsPanel extends JPanel
{
	private Story story = null;
	
	private Border panelBorder;
	private BorderLayout spareLayout = new BorderLayout();
	private BorderLayout panelLayout = new BorderLayout();
	private JPanel chartsPanel = new JPanel(true);
	private JTabbedPane chartTabs = new JTabbedPane();
	private BorderLayout relationshipsLayout = new BorderLayout();
	private JPanel eventsPanel = new JPanel(true);
	private BorderLayout tabHolderLayout = new BorderLayout();
	private JPanel tabHolder = new JPanel(true);
	private BorderLayout chartsLayout = new BorderLayout();
	private JPanel relationshipsPanel = new JPanel(true);
	private TimeRangePanel relationshipChart = new TimeRangePanel();
	private ChartPanel eventChart = new ChartPanel();
	private BorderLayout eventsLayout = new BorderLayout();
	
	
	/** Create a panel to hold the charts
	 */
	public ChartsPanel()
	{
		super();
		// Exceptions from buildUI are only printed, so a failure leaves the panel partly assembled
		// but still constructed.
		try
		{
			this.buildUI();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
	public final void setStory(Story story)
	{
		this.story = story;
		// Only the relationship chart gets an explicit refresh here; the events chart just
		// receives the story.
		relationshipChart.setStory(story);
		relationshipChart.refresh();	
		eventChart.setStory(story);
	}

	private void buildUI() throws Exception
	{
		
		CSH.setHelpIDString(chartsPanel,"charts");
		this.panelBorder = BorderFactory.createEmptyBorder();
		chartsPanel.setBorder(panelBorder);
		chartsPanel.setLayout(chartsLayout);
		this.setLayout(panelLayout);
		chartTabs.addFocusListener(new java.awt.event.FocusAdapter()
		{
			public void focusGained(java.awt.event.FocusEvent e)
			{
				// Runs on every focus gain, so both charts get the current story again before the
				// events chart rescales.
				refreshCharts();
				getEventChart(ChartsPanel.this).autoScale();
			}
			
		});
		tabHolder.setLayout(tabHolderLayout);
		tabHolder.setMaximumSize(new java.awt.Dimension(200, 200));
		tabHolder.setMinimumSize(new java.awt.Dimension(100, 100));
		tabHolder.setPreferredSize(new java.awt.Dimension(100, 100));
		relationshipsPanel.setLayout(spareLayout);
		relationshipsPanel.setLayout(relationshipsLayout);
		eventsPanel.setLayout(eventsLayout);
		chartTabs.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent e)
			{
				resetRelationshipChart();
			}
		});
		// Tabs appear in insertion order, so Events Chart is the first tab and is selected by
		// default.
		chartTabs.add(eventsPanel, "Events Chart");
		eventsPanel.add(eventChart, "Center");
		chartTabs.add(relationshipsPanel, "Relationships Chart");
		relationshipsPanel.add(relationshipChart, "Center");
		// The nesting that results is this panel, then chartsPanel, then tabHolder, then the tab
		// pane.
		this.add(chartsPanel, "Center");
		chartsPanel.add(tabHolder, "Center");
		tabHolder.add(chartTabs, "Center");
	}
	
	final void refreshCharts()
	{
		relationshipChart.setStory(story);
		eventChart.setStory(story);
	
	}

	final void resetRelationshipChart()
	{

		// Rows are reloaded first, and then the story is sent to both charts again.
		relationshipChart.reloadRows();
		relationshipChart.setStory(story);
		eventChart.setStory(story);
	
	}
	
	final void refreshChartsAfterClick()
	{
		relationshipChart.setStory(story);
		eventChart.setStory(story);
	
	}
	
	/**
	 * Static accessor that lets the anonymous focus listener reach the private events chart
	 * through the outer instance.
	 */
	static ChartPanel getEventChart(ChartsPanel chartPanel)
	{
		return chartPanel.eventChart;
	}
}
