/*
 * Shows a toolbar (print, pan back, auto-scale, pan forward and a range slider) above a scrollable
 * timeline chart for one story. setStory records the story and a center time, then refreshChart
 * builds an EventTimeline from the story and the range bounds, and autoScale fits the range to the
 * story's events. sliderToMinutes turns the slider value into a span in minutes, updateRangeBounds
 * places that span evenly around centerTime, and each pan moves centerTime by a tenth of the span
 * before rebuilding. The slider and pan actions dereference centerTime, which stays null until
 * setStory sets it. rangeStart and rangeEnd are static, so every ChartPanel shares them.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;

import javax.help.CSH;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with controls and chart.
 * 
 */

public final class ChartPanel extends javax.swing.JPanel
	{

	  /**
	   * Maps slider values to tick captions. Each key is the slider value where sliderToMinutes
	   * starts that unit's band, e.g. 20 gives exactly 1440 minutes (one day).
	   */
	  private Hashtable labelTable = new Hashtable();


	  private Story story = null;
	  /**
	   * Middle of the displayed range; updateRangeBounds puts half the slider span on each side of
	   * it, and the pan methods move it.
	   */
	  private StoryDate centerTime = null;
	  private javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
	  private java.awt.BorderLayout mainLayout = new java.awt.BorderLayout();
	  private javax.swing.JPanel toolbarPanel = new javax.swing.JPanel(true);
	  private javax.swing.JPanel chartContainer = new javax.swing.JPanel(true); // holds the chart
	  private GridBagLayout chartLayout = new GridBagLayout();
	  private EventTimeline chartView;
	  /**
	   * Static and shared by all panels; autoScale replaces these objects, while updateRangeBounds
	   * changes their dates in place.
	   */
	  private static StoryDate rangeStart = new StoryDate(); 
	  private static StoryDate rangeEnd = new StoryDate();
	  private javax.swing.JButton printButton = new javax.swing.JButton();
	  private javax.swing.JSlider rangeSlider = new javax.swing.JSlider();
	  private javax.swing.JButton backButton = new javax.swing.JButton();
	  private javax.swing.JButton forwardButton = new javax.swing.JButton();
	  private javax.swing.JButton autoScaleButton = new javax.swing.JButton();
	  private java.awt.FlowLayout toolbarLayout = new java.awt.FlowLayout();
	  private java.awt.FlowLayout sliderLayout = new java.awt.FlowLayout();
	  private javax.swing.JPanel sliderPanel = new javax.swing.JPanel(true);
	  private java.awt.BorderLayout sliderPanelLayout = new java.awt.BorderLayout();

	  
	  
	  /**
	   * Default constructor
	   */
	  public ChartPanel()
		  {
		  super();
		  try 
		  {
			  labelTable.put( new Integer( 10 ), new JLabel( "1 hour" ) );
			  labelTable.put( new Integer( 20 ), new JLabel( "1 day" ) );
			  labelTable.put( new Integer( 30 ), new JLabel( "" ) );
			  labelTable.put( new Integer( 40 ), new JLabel( "1 month" ) );
			  labelTable.put( new Integer( 50 ), new JLabel( "1 year" ) );
			  labelTable.put( new Integer( 60 ), new JLabel( "10" ) );
			  labelTable.put( new Integer( 70 ), new JLabel( "100" ) );
			  labelTable.put( new Integer( 80 ), new JLabel( "1000" ) );
			  labelTable.put( new Integer( 90 ), new JLabel( "2000" ) );
			  // buildLayout declares Exception; a failure is only printed, leaving the panel
			  // partly built.
			  buildLayout();
			}
		  catch (Exception exception)
			{
			exception.printStackTrace();
			}
		}

	  /**
	   * Create panel layout
	   *  
	   */
	  private void buildLayout() throws Exception
		{
		
		  // Gives every control the same JavaHelp ID, so context-sensitive help opens one topic
		  // for the whole panel.
		  CSH.setHelpIDString(chartContainer, "charts");
		  CSH.setHelpIDString(toolbarPanel, "charts");
		  CSH.setHelpIDString(printButton, "charts");
		  CSH.setHelpIDString(autoScaleButton, "charts");
		  CSH.setHelpIDString(backButton, "charts");
		  CSH.setHelpIDString(forwardButton, "charts");
		  CSH.setHelpIDString(rangeSlider, "charts");
		  
		  this.setLayout(mainLayout);
		  this.setMinimumSize(new Dimension(550, 72));
		  this.setPreferredSize(new Dimension(455, 200));
		  scrollPane.setPreferredSize(new Dimension(18, 18));
		  scrollPane.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
		  toolbarPanel.setLayout(toolbarLayout);
		  toolbarPanel.setMinimumSize(new Dimension(350, 50));
		  toolbarPanel.setPreferredSize(new Dimension(35, 50));
		  chartContainer.setLayout(chartLayout);
		  printButton.addActionListener(new java.awt.event.ActionListener()
			  {
			  public void actionPerformed(ActionEvent e)
				  {
				  printButton_actionPerformed();
				}
			});
		  printButton.setIcon( IconLoader.load("Print24.gif") );
		  printButton.setPreferredSize(new Dimension(35, 29));
		  printButton.setToolTipText("Print chart");
		  printButton.setMinimumSize(new Dimension(35, 29));
		  printButton.setMaximumSize(new Dimension(35, 29));
		  // rangeSlider
		  rangeSlider.setLabelTable( labelTable );
		  rangeSlider.setMajorTickSpacing( 10 );
		  rangeSlider.setMinorTickSpacing( 2 );
		  // Values 10 to 80 span one hour (sliderToMinutes(10) = 60) to one millennium
		  // (sliderToMinutes(80) = 525,960,000 minutes).
		  rangeSlider.setMaximum(80);
		  rangeSlider.setMinimum(10);
		  rangeSlider.setPaintLabels(true);
		  rangeSlider.setPaintTicks(true);
		  rangeSlider.setFont(new java.awt.Font("Dialog", 0, 7));
		  rangeSlider.setMinimumSize(new Dimension(350, 16));
		  rangeSlider.setToolTipText("Range displayed");
		  rangeSlider.setLayout(sliderLayout);
		  // Every value change, including autoScale's setValue, recomputes the bounds and rebuilds
		  // the chart; the listener is added after setMinimum/setMaximum, so those calls do not
		  // fire it before a story exists.
		  rangeSlider.addChangeListener( new ChangeListener() {
		          public void stateChanged(ChangeEvent e) {
		        	  rangeChanged();
		          }
		      });
		  rangeSlider.addPropertyChangeListener(new java.beans.PropertyChangeListener()
			  {
			  public void propertyChange(PropertyChangeEvent e)
				  {
				}
			});
		  backButton.setMaximumSize(new Dimension(35, 29));
		  backButton.setMinimumSize(new Dimension(35, 29));
		  backButton.setPreferredSize(new Dimension(35, 29));
		  backButton.setToolTipText("Move back in time");
		  backButton.setIcon( IconLoader.load("TimeBack24.gif") );
		  backButton.addActionListener(new java.awt.event.ActionListener()
			  {
			  public void actionPerformed(ActionEvent e)
				  {
				  backButton_actionPerformed();
				}
			});
		  forwardButton.setIcon( IconLoader.load("TimeForward24.gif") );
		  forwardButton.addActionListener(new java.awt.event.ActionListener()
			  {
			  public void actionPerformed(ActionEvent e)
				  {
				  // The static handler is given the panel explicitly and pans it forward.
				  forwardButton_actionPerformed(ChartPanel.this, e);
				}
			});
		  forwardButton.setToolTipText("Move forward in time");
		  forwardButton.setPreferredSize(new Dimension(35, 29));
		  forwardButton.setMinimumSize(new Dimension(35, 29));
		  forwardButton.setMaximumSize(new Dimension(35, 29));
		  autoScaleButton.setMaximumSize(new Dimension(35, 29));
		  autoScaleButton.setMinimumSize(new Dimension(35, 29));
		  autoScaleButton.setPreferredSize(new Dimension(35, 29));
		  autoScaleButton.setToolTipText("Automatically scale graph");
		  autoScaleButton.addActionListener(new java.awt.event.ActionListener()
			  {
			  public void actionPerformed(ActionEvent e)
				  {
				  autoScale();
				}
			});
		  autoScaleButton.setIcon( IconLoader.load("AutoScale24.gif") );
		  toolbarLayout.setAlignment(java.awt.FlowLayout.LEFT);
		  toolbarLayout.setHgap(2);
		  sliderPanel.setLayout(sliderPanelLayout);
		  sliderPanel.setPreferredSize(new Dimension(400, 45));
		  scrollPane.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
		  this.add(scrollPane, BorderLayout.CENTER);
		  this.add(toolbarPanel, java.awt.BorderLayout.NORTH);
		  toolbarPanel.add(printButton, null);
		  toolbarPanel.add(backButton, null);
		  toolbarPanel.add(autoScaleButton, null);
		  toolbarPanel.add(forwardButton, null);
		  toolbarPanel.add(sliderPanel, null);
		  sliderPanel.add(rangeSlider,  BorderLayout.CENTER);
		  // Swing takes a component from its old parent when it is added to another, so
		  // refreshChart later moves chartContainer from this east slot into the scroll pane's
		  // viewport.
		  this.add(chartContainer,  BorderLayout.EAST);
		}

	  /**
	   * Show the chart for the specified story.
	   * 
	   * @param doc object representing the story.
	   */
	  public final void setStory(Story story)
		{
		this.story = story;
		// A null story is stored but leaves the chart and range untouched.
		if (story == null)
			return;  
		// Fills in a missing story date or calendar with the current time; this changes the story
		// itself.
		if (story.getStoryDate() == null) {
			story.setStoryDate(new StoryDate());
		}
		if (story.getStoryDate().getDate() == null) {
			story.getStoryDate().setDate(new GregorianCalendar());
		}
		// init
		centerTime = new StoryDate(); 
		// A clone, so panning centerTime later never moves the story's own date.
		centerTime.setDate((Calendar) story.getStoryDate().getDate().clone());
		// pad with a year on each side
		Calendar calendar = ((Calendar)centerTime.getDate().clone());
		calendar.add(Calendar.YEAR, 1);
		String sd = DateTimeDialog.DAY_PATTERN + " " + DateTimeDialog.MONTH_PATTERN + " " + DateTimeDialog.YEAR_PATTERN;
		// The one-year padding is only applied when the shared bound is null; otherwise the
		// existing bound stays until autoScale below replaces it.
		if (rangeEnd == null) {
			rangeEnd = new StoryDate(sd, calendar);
		}
		calendar = ((Calendar)centerTime.getDate().clone());
		calendar.add(Calendar.YEAR, -1);
		if (rangeStart == null) {
			rangeStart = new StoryDate(sd, calendar);
		}
		// Builds the chart with the current bounds, then autoScale fits and rebuilds it with the
		// events' own range.
		refreshChart();
		autoScale();
		}

	  
	  /**
	   * Update the chart.
	   */
	  private void refreshChart()
		{
		// Remove whatever was there
		this.chartContainer.removeAll();
		// Add new content
		GridBagConstraints gridBagConstraints;
		// One cell at (0,0) that fills in both directions; weighty takes the chart's preferred
		// height.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = 100.0D;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridy = 0;
		// A new timeline each time, so the chart reflects the current story and shared bounds.
		chartView = new EventTimeline();
		chartView.configure(story, rangeStart, rangeEnd);
		gridBagConstraints.weighty = chartView.preferredHeight();
		this.chartContainer.add(chartView, gridBagConstraints);
		this.chartContainer.setSize(EventTimeline.preferredWidth(), chartView.preferredHeight());
		this.chartContainer.setPreferredSize(new java.awt.Dimension(EventTimeline.preferredWidth(), chartView.preferredHeight()));
		// Adding to the viewport makes chartContainer the scrolled view, replacing the previous
		// one.
		this.scrollPane.getViewport().add(this.chartContainer, null);
		this.scrollPane.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
		}

	  /**
	   * Print the chart
	   */
	  void printButton_actionPerformed()
		{
	    // Prints only the chart container, not the toolbar.
	    ComponentPrinter.printComponent(this.chartContainer);
		}

	  /**
	   * Convert a slider value to the number of minutes of the displayed range.
	   * 
	   * @param n slider value
	   * @return minutes
	   */	
	  private static int sliderToMinutes(int n) {
		  int minutesInHour = 60;
		  int minutesInDay = 24 * minutesInHour;
		  // A year here is 365 days plus 360 minutes (525,960), and a month is 31 days (44,640).
		  int minutesInYear = 365 * minutesInDay + (360);
		  int minutesInMonth = 31 * minutesInDay;
		  int minutesInDecade = 10 * minutesInYear;
		  int minutesInCentury = 10 * minutesInDecade;
		  int minutesInMillennium = 10 * minutesInCentury;
		  int maxMinutes = 2 * minutesInMillennium;
		  int result = 0;
		  // Each band of ten slider steps interpolates linearly from one unit to the next; e.g. n
		  // = 15 gives 60 + 5 * 1380 / 10 = 750 minutes.
		  if (n >= 10 && n < 20) {
			  // hour to day
			  result = minutesInHour + (n - 10) * (minutesInHour*23) / 10;
		  } 
		  else if (n >= 20 && n < 30) {
			  // day to week; 8640 = 6 days of adding
			  result = minutesInDay + (n - 20) * ( 8640 ) / 10;
		  } 
		  else if (n >= 30 && n < 40) {
			  // week to month 
			  result = minutesInDay*7 + (n - 30) * ( 34560 ) / 10;
		  } 
		  else if (n >= 40 && n < 50) {
			  // month to year 
			  result = minutesInMonth + (n - 40) * ((minutesInYear - minutesInMonth)/10);
		  } 
		  else if (n >= 50 && n < 60) {
			  // year to decade 
			  result = minutesInYear + (n - 50) * ((minutesInDecade - minutesInYear)/10);
		  } 
		  else if (n >= 60 && n < 70) {
			  // decade to century 
			  result = minutesInDecade + (n - 60) * ((minutesInCentury - minutesInDecade)/10);
		  } 
		  else if (n >= 70 && n < 80) {
			  // century to millennium 
			  result = minutesInCentury + (n - 70) * ((minutesInMillennium - minutesInCentury)/10);
		  } 
		  else if (n >= 80 && n < 90) {
			  // millenium and up
			  result = minutesInMillennium + (n - 80) * ((maxMinutes - minutesInMillennium)/2);
		  } 
		  else result = maxMinutes;
		  return result;
	  }

	  /**
	   * Slider value for minutes.
	   * @param n minutes
	   * @return slider value
	   */
	  private static int minutesToSlider(int n) {
		  // Inverse of sliderToMinutes. Integer division truncates, so the result is the position
		  // at or below the span; e.g. 2880 minutes gives 20 + 1440 * 10 / 8640 = 21, and
		  // sliderToMinutes(21) = 2304.
		  int minutesInHour = 60;
		  int minutesInDay = 24 * minutesInHour;
		  int minutesInWeek = 7 * minutesInDay;
		  int minutesInYear = 365 * minutesInDay + (360);
		  int minutesInMonth = 31 * minutesInDay;
		  int minutesInDecade = 10 * minutesInYear;
		  int minutesInCentury = 10 * minutesInDecade;
		  int minutesInMillennium = 10 * minutesInCentury;
		  int slider = 0;
		  // 90 is above the slider maximum; the slider model clamps values outside 10 to 80 when
		  // this is passed to setValue.
		  if (n >= minutesInMillennium*2) {
			  slider = 90;
		  } else if (n >= minutesInMillennium) {
			  slider = 80;
		  } else if (n >= minutesInCentury) {
			  // Long arithmetic, because (n - minutesInCentury) * 10 can reach about 4.7 billion,
			  // beyond int; the lower bands stay under the int limit.
			  slider = 70 + (int)((n - minutesInCentury)*10L / (minutesInMillennium - minutesInCentury));
		  } else if (n >= minutesInDecade) {
			  slider = 60 + (n - minutesInDecade)*10 / (minutesInCentury - minutesInDecade);
		  } else if (n >= minutesInYear) {
			  slider = 50 + (n - minutesInYear)*10 / (minutesInDecade - minutesInYear);
		  } else if (n >= minutesInMonth) {
			  slider = 40 + (n - minutesInMonth)*10 / (minutesInYear - minutesInMonth);
		  } else if (n >= minutesInWeek) {
			  slider = 30 + (n - minutesInWeek)*10 / (minutesInMonth - minutesInWeek);
		  } else if (n >= minutesInDay) {
			  slider = 20 + (n - minutesInDay)*10 / (minutesInWeek - minutesInDay);
		  } else if (n >= minutesInHour) {
			  slider = 10 + (n - minutesInHour)*10 / (minutesInDay - minutesInHour);
		  } else {
			  // Below an hour this gives 0 to 9, under the slider minimum, so the model clamps it
			  // to 10.
			  slider = n / 6;
		  }
		  return slider;
	  }

	  /**
	   * Refresh the chart on range change.
	   */
	  void rangeChanged()
		{
		  // Bounds first, because refreshChart reads the shared bounds when building the timeline.
		  updateRangeBounds();
		  refreshChart();
		}

	  private void stepForward() {
		  shiftForward();
	  }

	  /**
	   * Calculate new range bound
	   */
	  private void updateRangeBounds() {
		  int minutes = sliderToMinutes(rangeSlider.getValue());
		  // Integer halving drops one minute from odd spans; e.g. slider 20 gives 1440, so the
		  // range is center minus 12 hours to center plus 12 hours.
		  int half = minutes / 2;
		  if (centerTime.getDate() != null) {
			  // Each bound gets its own clone of the center, so the two bounds and the center
			  // share no calendar.
			  Calendar calendar = ((Calendar)centerTime.getDate().clone());
			  calendar.add(Calendar.MINUTE, -half);
			  rangeStart.setDate(calendar);
			  calendar = ((Calendar)centerTime.getDate().clone());
			  calendar.add(Calendar.MINUTE, half);
			  rangeEnd.setDate(calendar);
		  }
	  }


	  /**
	   * Set the center to the middle of the range endpoints
	   */
	  private void updateCenterFromRange() {
		  // Leaves the center unchanged when any bound, its calendar or the center is missing.
		  if (rangeEnd == null || rangeStart == null || centerTime == null) return;
		  if (rangeEnd.getDate() == null || rangeStart.getDate() == null) return;
		  Date end = rangeEnd.getDate().getTime();
		  Date start = rangeStart.getDate().getTime();
		  GregorianCalendar center = new GregorianCalendar();
		  // Midpoint of the epoch milliseconds; e.g. bounds at 0 and 86,400,000 give 43,200,000,
		  // twelve hours in.
		  center.setTime(new Date((end.getTime()+start.getTime())/2));
		  centerTime.setDate(center);
	  }


	  /**
	   * New range centered on newer date
	   */
	  private void shiftForward() {
		  long minutes = sliderToMinutes(rangeSlider.getValue());
		  // E.g. slider 20 gives 1440 minutes and a 144-minute step; the minimum of 1 keeps very
		  // small spans moving.
		  long shift = minutes / 10; // pan 10%
		  if (shift <= 0) shift = 1;
		  // Re-centers on the current bounds first, so the step starts from the range actually
		  // shown.
		  updateCenterFromRange();
		  Calendar calendar = centerTime.getDate();
		  if (calendar != null) {
			  // The step is added to the calendar returned by getDate; updateRangeBounds then
			  // reads centerTime to place the new bounds.
			  calendar.add(Calendar.MINUTE, (int)shift);
			  updateRangeBounds();
			  refreshChart();
		  }
	  }
	  /**
	   * New range centered on older date
	   */
	  private void shiftBack() {
		  long minutes = sliderToMinutes(rangeSlider.getValue());
		  long shift = minutes / 10; // pan 10%
		  if (shift <= 0) shift = 1;
		  updateCenterFromRange();
		  Calendar calendar = centerTime.getDate();
		  if (calendar != null) {
			  // Same as shiftForward, with the step negated.
			  calendar.add(Calendar.MINUTE, (int)-shift);
			  updateRangeBounds();
			  refreshChart();
		  }
	  }

		/**
		 * Move back in time.
		 */
		void backButton_actionPerformed()
		{
			shiftBack();
		}
		
	  /**
	   * Adjust range to include the full event range. 
	   */
		void autoScale() {
		  // Replaces the shared bound objects with fresh ones built from the events, which
		  // findEarliest and findLatest read from story.
		  rangeStart = findEarliest();
		  rangeEnd = findLatest();
		  if (rangeEnd == null || rangeStart == null) return;
		  if (rangeEnd.getDate() == null || rangeStart.getDate() == null) return;
		  Date end = rangeEnd.getDate().getTime();
		  Date start = rangeStart.getDate().getTime();
		  // set center
		  GregorianCalendar center = new GregorianCalendar();
		  center.setTime(new Date((end.getTime()+start.getTime())/2));
		  // centerTime must already exist, which setStory ensures.
		  centerTime.setDate(center);
		  // twice the span in minutes, so the range shown has room around the events
		  long minutes = (Math.abs(end.getTime()-start.getTime()) / 30000);
		  // E.g. events ten days apart give 864,000,000 / 30000 = 28800 minutes, slider 30 + 18720
		  // * 10 / 34560 = 35, a span of 27,360 minutes.
		  rangeSlider.setValue(minutesToSlider((int)minutes));
		  // setValue only fires the change listener when the value changes, so these calls rebuild
		  // the chart in any case.
		  updateRangeBounds();
		  refreshChart();
		}

		/**
		 * Pick earliest
		 * 
		 * @return earliest date of the story's events.
		 */
		private StoryDate findEarliest() {
			// Considers both the start and end dates of each non-null event, skipping null or
			// invalid ones; what the fresh starting value compares as is decided by
			// StoryDate.isBefore.
			StoryDate earliest = new StoryDate();
			Iterator j = story.getEvents().iterator();
			while  (j.hasNext()) {
				Event event = (Event) j.next();
				if  (event != null) {
					StoryDate sd = event.getStartDate();
					if (sd!= null && sd.isValid() && sd.isBefore(earliest)) {
						// A clone, so the result shares no calendar with the event.
						earliest.setDate((Calendar)sd.getDate().clone());
					}
					sd = event.getEndDate();
					if (sd!= null && sd.isValid() && sd.isBefore(earliest)) {
						earliest.setDate((Calendar)sd.getDate().clone());
						}
				}
			}
			return earliest;
		}

		
		/**
		 * Pick latest
		 * 
		 * @return latest date of the story's events.
		 */
		private StoryDate findLatest() {
			// Mirror of findEarliest, keeping whatever isAfter reports as later.
			StoryDate latest = new StoryDate();
			Iterator j = story.getEvents().iterator();
			while  (j.hasNext()) {
				Event event = (Event) j.next();
				if  (event != null) {
					StoryDate sd = event.getStartDate();
					if (sd!= null && sd.isValid() && sd.isAfter(latest)) {
						latest.setDate((Calendar)sd.getDate().clone()); 
					}
					sd = event.getEndDate();
					if (sd!= null && sd.isValid() && sd.isAfter(latest)) {
						latest.setDate((Calendar)sd.getDate().clone());
						}
				}
			}
			return latest;
		}


		/**
		 * Move forward in time.
		 * 
		 * @param p panel to move
		 * @param e button event
		 */
		static void forwardButton_actionPerformed(ChartPanel p, ActionEvent e)
		{
			// Pans by a tenth of the current span.
			p.stepForward();
		}
	}
