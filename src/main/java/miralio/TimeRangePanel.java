/*
 * Shows a story's characters as stacked EventPanel rows in a scrolling chart, all drawn against
 * one time window, with a toolbar for stepping through characters, panning, zooming, autoscaling
 * and printing. The window is held in the static minTime and maxTime, so every instance of this
 * panel shares it, along with a per-instance center. setStory seeds the center from the story
 * date, reloadRows builds one row per character and fits the window to their relationship dates,
 * and refreshRows reconfigures every row with the current story and window before laying them out.
 * The slider position is turned into a span in minutes, and updateBounds sets the window to that
 * span around center. Character navigation first reloads all rows and then narrows the list to the
 * selected character.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import javax.help.CSH;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TimeRangePanel extends JPanel {
    /**
     * Static, so the window bounds are shared by every TimeRangePanel; fitToData replaces these
     * objects, updateBounds sets new dates on them, and refreshRows hands the current objects to
     * each row.
     */
    private static StoryDate minTime = new StoryDate();
    private static StoryDate maxTime = new StoryDate();
    /**
     * Slider labels keyed by slider position; the constructor fills it and buildLayout installs it
     * on rangeSlider.
     */
    private Hashtable labelTable = new Hashtable();
    private Story story = null;
    /**
     * Midpoint of the displayed window; null until setStory runs. Panning and fitting read and
     * replace its date.
     */
    private StoryDate center = null;
    private JScrollPane scrollPane = new JScrollPane();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel toolbar = new JPanel(true);
    private JButton lastButton = new JButton();
    private JButton firstButton = new JButton();
    private JButton nextButton = new JButton();
    private JButton printButton = new JButton();
    private JButton previousButton = new JButton();
    private JPanel chartPanel = new JPanel(true);
    /**
     * EventPanel rows in display order; refreshRows uses each row's index as its grid row.
     */
    private List rows = new ArrayList();
    private JButton showAllButton = new JButton();
    private GridBagLayout rowLayout = new GridBagLayout();
    private JButton backButton = new JButton();
    private JButton forwardButton = new JButton();
    private JSlider rangeSlider = new JSlider();
    private JButton autoScaleButton = new JButton();
    private FlowLayout toolbarLayout = new FlowLayout();
    private FlowLayout sliderLayout = new FlowLayout();
    private JPanel sliderPanel = new JPanel(true);
    private BorderLayout sliderPanelLayout = new BorderLayout();

    /**
     * Any exception from label setup or buildLayout is printed and swallowed, so construction
     * always returns, possibly with a partly built panel.
     */
    public TimeRangePanel() {
        try {
            // Keys fall every 10 positions, one per band of sliderToMinutes, so each label marks
            // where its band starts; for example position 20 is exactly one day.
            labelTable.put(new Integer(10), new JLabel("1 hour"));
            labelTable.put(new Integer(20), new JLabel("1 day"));
            labelTable.put(new Integer(30), new JLabel("1 week"));
            labelTable.put(new Integer(40), new JLabel("1 month"));
            labelTable.put(new Integer(50), new JLabel("1 year"));
            labelTable.put(new Integer(60), new JLabel("10s"));
            labelTable.put(new Integer(70), new JLabel("100"));
            labelTable.put(new Integer(80), new JLabel("1000"));
            labelTable.put(new Integer(90), new JLabel("2000"));
            buildLayout();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the context help IDs, sizes and icons, connects each control to its handler, then
     * assembles the toolbar (north) above the scrolling chart (center).
     */
    private final void buildLayout() throws Exception {
        CSH.setHelpIDString(this.chartPanel, "charts");
        CSH.setHelpIDString(this.toolbar, "charts");
        CSH.setHelpIDString(this.printButton, "charts");
        CSH.setHelpIDString(this.autoScaleButton, "charts");
        CSH.setHelpIDString(this.backButton, "charts");
        CSH.setHelpIDString(this.forwardButton, "charts");
        CSH.setHelpIDString(this.rangeSlider, "charts");
        CSH.setHelpIDString(this.showAllButton, "charts");
        this.rangeSlider.setLabelTable(labelTable);
        this.setLayout(this.mainLayout);
        this.setMinimumSize(new Dimension(450, 72));
        this.setPreferredSize(new Dimension(450, 200));
        // Each time the pointer enters the panel the rows are rebuilt and reconfigured with the
        // current window.
        this.addMouseListener(new MouseAdapter() {
            public final void mouseEntered(MouseEvent event) {
                TimeRangePanel.this.onMouseEntered();
            }
        });
        this.toolbar.setLayout(this.toolbarLayout);
        this.lastButton.setMaximumSize(new Dimension(28, 29));
        this.lastButton.setMinimumSize(new Dimension(28, 29));
        this.lastButton.setPreferredSize(new Dimension(28, 29));
        this.lastButton.setToolTipText("Go to last character");
        this.lastButton.setIcon(IconLoader.loadIcon("FastForward24.gif"));
        this.lastButton.setMargin(new Insets(2, 2, 2, 2));
        this.lastButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                TimeRangePanel.this.goToLast();
            }
        });
        this.toolbar.setMinimumSize(new Dimension(350, 50));
        this.toolbar.setPreferredSize(new Dimension(35, 52));
        this.firstButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                TimeRangePanel.this.goToFirst();
            }
        });
        this.firstButton.setIcon(IconLoader.loadIcon("Rewind24.gif"));
        this.firstButton.setMargin(new Insets(2, 2, 2, 2));
        this.firstButton.setPreferredSize(new Dimension(28, 29));
        this.firstButton.setToolTipText("Go to first character");
        this.firstButton.setMinimumSize(new Dimension(28, 29));
        this.firstButton.setMaximumSize(new Dimension(28, 29));
        this.nextButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                TimeRangePanel.this.goToNext();
            }
        });
        this.nextButton.setIcon(IconLoader.loadIcon("StepForward24.gif"));
        this.nextButton.setMargin(new Insets(2, 2, 2, 2));
        this.nextButton.setPreferredSize(new Dimension(28, 29));
        this.nextButton.setToolTipText("Go to next character");
        this.nextButton.setMinimumSize(new Dimension(28, 29));
        this.nextButton.setMaximumSize(new Dimension(28, 29));
        this.printButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                TimeRangePanel.this.printChart();
            }
        });
        this.printButton.setIcon(IconLoader.loadIcon("Print24.gif"));
        this.printButton.setMargin(new Insets(2, 2, 2, 2));
        this.printButton.setMnemonic('0');
        this.printButton.setPreferredSize(new Dimension(28, 29));
        this.printButton.setToolTipText("Print Chart");
        this.printButton.setMinimumSize(new Dimension(28, 29));
        this.printButton.setMaximumSize(new Dimension(28, 29));
        this.previousButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                TimeRangePanel.this.goToPrevious();
            }
        });
        this.previousButton.setIcon(IconLoader.loadIcon("StepBack24.gif"));
        this.previousButton.setMargin(new Insets(2, 2, 2, 2));
        this.previousButton.setPreferredSize(new Dimension(28, 29));
        this.previousButton.setToolTipText("Go to previous character");
        this.previousButton.setMinimumSize(new Dimension(28, 29));
        this.previousButton.setMaximumSize(new Dimension(28, 29));
        this.chartPanel.setLayout(this.rowLayout);
        this.showAllButton.setMaximumSize(new Dimension(28, 29));
        this.showAllButton.setMinimumSize(new Dimension(28, 29));
        this.showAllButton.setPreferredSize(new Dimension(28, 29));
        this.showAllButton.setToolTipText("Show all characters");
        this.showAllButton.setIcon(IconLoader.loadIcon("ShowAll24.gif"));
        this.showAllButton.setMargin(new Insets(2, 2, 2, 2));
        this.showAllButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                TimeRangePanel.this.showAll();
            }
        });
        this.backButton.setMaximumSize(new Dimension(28, 29));
        this.backButton.setMinimumSize(new Dimension(28, 29));
        this.backButton.setPreferredSize(new Dimension(28, 29));
        this.backButton.setToolTipText("Move back in time");
        this.backButton.setIcon(IconLoader.loadIcon("TimeBack24.gif"));
        this.backButton.setMargin(new Insets(2, 2, 2, 2));
        this.backButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                TimeRangePanel.this.moveBack();
            }
        });
        this.forwardButton.setIcon(IconLoader.loadIcon("TimeForward24.gif"));
        this.forwardButton.setMargin(new Insets(2, 2, 2, 2));
        this.forwardButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                TimeRangePanel.this.moveForward();
            }
        });
        this.forwardButton.setToolTipText("Move forward in time");
        this.forwardButton.setPreferredSize(new Dimension(28, 29));
        this.forwardButton.setMinimumSize(new Dimension(28, 29));
        this.forwardButton.setLocation(new Point(120, 13));
        this.forwardButton.setMaximumSize(new Dimension(28, 29));
        // The slider runs from 10 (one hour) to 80 (a thousand years in sliderToMinutes), with a
        // major tick per band and minor ticks every fifth of a band.
        this.rangeSlider.setMajorTickSpacing(10);
        this.rangeSlider.setMinorTickSpacing(2);
        this.rangeSlider.setMaximum(80);
        this.rangeSlider.setMinimum(10);
        this.rangeSlider.setPaintLabels(true);
        this.rangeSlider.setPaintTicks(true);
        this.rangeSlider.setFont(new Font("Dialog", 0, 7));
        this.rangeSlider.setMaximumSize(new Dimension(32767, 16));
        this.rangeSlider.setMinimumSize(new Dimension(200, 16));
        this.rangeSlider.setToolTipText("Range displayed");
        this.rangeSlider.setLayout(this.sliderLayout);
        // Every value change, including the setValue call in fitToData, recomputes the window
        // around center and redraws the rows.
        this.rangeSlider.addChangeListener(new ChangeListener() {
            public final void stateChanged(ChangeEvent event) {
                TimeRangePanel.this.onRangeChanged();
            }
        });
        this.rangeSlider.addPropertyChangeListener(new PropertyChangeListener() {
            public final void propertyChange(PropertyChangeEvent event) {
            }
        });
        this.autoScaleButton.setMaximumSize(new Dimension(28, 29));
        this.autoScaleButton.setMinimumSize(new Dimension(28, 29));
        this.autoScaleButton.setPreferredSize(new Dimension(28, 29));
        this.autoScaleButton.setToolTipText("Automatically scale graph");
        this.autoScaleButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                TimeRangePanel.this.autoScale();
            }
        });
        this.autoScaleButton.setIcon(IconLoader.loadIcon("AutoScale24.gif"));
        this.autoScaleButton.setMargin(new Insets(2, 2, 2, 2));
        // Alignment 0 is FlowLayout.LEFT, so the buttons pack from the left with 2-pixel gaps.
        this.toolbarLayout.setAlignment(0);
        this.toolbarLayout.setHgap(2);
        this.sliderPanel.setLayout(this.sliderPanelLayout);
        this.sliderPanel.setMinimumSize(new Dimension(340, 16));
        this.sliderPanel.setPreferredSize(new Dimension(340, 45));
        toolbar.add(this.firstButton);
        toolbar.add(this.previousButton);
        toolbar.add(this.printButton, null);
        toolbar.add(this.showAllButton);
        toolbar.add(this.nextButton);
        toolbar.add(this.lastButton);
        toolbar.add(this.backButton);
        toolbar.add(this.autoScaleButton);
        toolbar.add(this.forwardButton);
        toolbar.add(this.sliderPanel, null);
        this.sliderPanel.add(this.rangeSlider, "Center");
        // The chart panel is the scroll pane's view; refreshRows adds it again after resizing it.
        scrollPane.getViewport().add(this.chartPanel);
        scrollPane.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
        add(scrollPane, "Center");
        this.add(toolbar, "North");
    }

    /**
     * Replaces the story and starts a fresh center holding a clone of the story date, so panning
     * center later never changes the story's own Calendar. Rows are rebuilt only when center ends
     * up with a date; otherwise the existing rows stay as they are.
     */
    public final void setStory(Story story) {
        this.story = story;
        this.center = new StoryDate();
        // Each link is checked, so a null story or a story without a date leaves center as a
        // freshly constructed StoryDate.
        if (this.story != null && this.story.getStoryDate() != null && this.story.getStoryDate().getDate() != null) {
            this.center.setDate((Calendar)this.story.getStoryDate().getDate().clone());
        }
        if (this.center.getDate() != null) {
            Calendar endCal = (Calendar)this.center.getDate().clone();
            // Field 1 is Calendar.YEAR: one year after center, and startCal below one year before,
            // are used only when a bound is null.
            endCal.add(1, 1);
            String PATTERN = new StringBuffer().append(DateTimeDialog.DAY_PATTERN).append(" ").append(DateTimeDialog.MONTH_PATTERN).append(" ").append(DateTimeDialog.YEAR_PATTERN).toString();
            if (maxTime == null) {
                maxTime = new StoryDate(PATTERN, endCal);
            }
            Calendar startCal = (Calendar)this.center.getDate().clone();
            startCal.add(1, -1);
            if (minTime == null) {
                minTime = new StoryDate(PATTERN, startCal);
            }
            // reloadRows replaces both bounds through fitToData; refreshRows then lays the rows
            // out again.
            this.reloadRows();
            this.refreshRows();
        }
    }

    final void goToLast() {
        this.story.selectCharacter(this.story.getCharacters().size() - 1);
        // Order matters: setStory reloads every character and fits the window to all of them;
        // addRow then cuts the list down to the selected one, keeping that wider window.
        this.setStory(this.story);
        this.addRow(this.story.getSelectedCharacter());
    }

    /**
     * Rebuilds the chart from rows: each row is reconfigured with the current story and window,
     * placed in column 0 at grid row i, and given vertical weight equal to its preferred height,
     * so taller rows take more of any spare space.
     */
    private final void refreshRows() {
        chartPanel.removeAll();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.weightx = 100.0D;
        // Fill 1 is GridBagConstraints.BOTH, stretching each row across the column.
        constraints.fill = 1;
        int totalHeight = 0;
        int totalWidth = 0;
        for (int i = 0; i < this.rows.size(); ++i) {
            constraints.gridy = i;
            EventPanel cp = (EventPanel)this.rows.get(i);
            cp.configure(this.story, minTime, maxTime);
            constraints.weighty = cp.preferredHeight();
            // Heights add up, so rows of 40 and 60 give a chart 100 pixels tall.
            totalHeight += cp.preferredHeight();
            // Overwritten each pass, so the chart takes the width of the last row; with no rows
            // the chart is sized 0 by 0.
            totalWidth = cp.getWidth();
            chartPanel.add(cp, constraints);
        }
        chartPanel.setSize(totalWidth, totalHeight);
        chartPanel.setPreferredSize(new Dimension(totalWidth, totalHeight));
        scrollPane.getViewport().add(chartPanel, null);
    }

    /**
     * Replaces all rows with a single row for the given character, keeping the current window, and
     * redraws.
     */
    private final void addRow(Character character) {
        EventPanel cp = new EventPanel(character);
        cp.configure(this.story, minTime, maxTime);
        cp.setCharacter(character);
        // Calling removeAll with the list itself empties it.
        this.rows.removeAll(rows);
        this.rows.add(cp);
        this.refreshRows();
    }

    /**
     * Dereferences chartModel, so a model must already be set; refresh calls this before
     * setStory.
     */
    final void reloadRows() {
        // One row per character in story order; each reload builds fresh EventPanel objects and
        // drops the old ones.
        List cs = this.story.getCharacters();
        this.rows.removeAll(rows);
        for (Character character : (List<Character>) cs) {
            EventPanel cp = new EventPanel(character);
            cp.configure(this.story, minTime, maxTime);
            cp.setCharacter(character);
            this.rows.add(cp);
        }
        this.refreshRows();
        // Fitting runs after the first layout, and its own refreshRows redraws with the fitted
        // window; if either fitted bound has no date, no second redraw happens.
        this.fitToData();
    }

    /**
     * Same select, reload-and-fit, then narrow sequence as goToLast, for index 0.
     */
    final void goToFirst() {
        this.story.selectCharacter(0);
        this.setStory(this.story);
        this.addRow(this.story.getSelectedCharacter());
    }

    /**
     * Steps to the next character, staying on the last one at the end: with 3 characters and index
     * 2 selected, 2 + 1 < 3 fails and index 2 is selected again.
     */
    final void goToNext() {
        int inc = Story.indexOf(this.story.getCharacters(), this.story.getSelectedCharacter());
        if (inc + 1 < this.story.getCharacters().size()) {
            ++inc;
        }
        this.story.selectCharacter(inc);
        this.setStory(this.story);
        this.addRow(this.story.getSelectedCharacter());
    }

    /**
     * Prints only the chart panel, without the toolbar.
     */
    final void printChart() {
        ComponentPrinter.printComponent(this.chartPanel);
    }

    /**
     * Steps back one character, staying at index 0 when the first is already selected.
     */
    final void goToPrevious() {
        int dec = Story.indexOf(this.story.getCharacters(), this.story.getSelectedCharacter());
        if (dec > 0) {
            --dec;
        }
        this.story.selectCharacter(dec);
        this.setStory(this.story);
        this.addRow(this.story.getSelectedCharacter());
    }

    /**
     * Shows every character again by rebuilding all rows and refitting the window, replacing the
     * single-row view left by the navigation buttons.
     */
    final void showAll() {
        this.refresh();
    }

    /**
     * Reloads and fits the rows, then calls setStory with the same story, which resets center from
     * the story date and reloads and fits a second time.
     */
    public final void refresh() {
        this.reloadRows();
        this.setStory(this.story);
    }

    /**
     * Pans earlier by a tenth of the displayed span.
     */
    final void moveBack() {
        this.shiftBack();
    }

    /**
     * Sets both bounds to the slider's span split evenly around center, writing fresh Calendar
     * copies; nothing changes while center or its date is null. Field 12 is Calendar.MINUTE.
     * Example: slider 20 gives 1440 minutes, so the window runs 720 minutes on each side of
     * center. An odd span loses a minute to integer halving.
     */
    private final void updateBounds() {
        int range = TimeRangePanel.sliderToMinutes(this.rangeSlider.getValue());
        int halfRange = range / 2;
        if (this.center != null && this.center.getDate() != null) {
            Calendar daysBefore = (Calendar)this.center.getDate().clone();
            daysBefore.add(12, -halfRange);
            minTime.setDate(daysBefore);
            Calendar daysAfter = (Calendar)this.center.getDate().clone();
            daysAfter.add(12, halfRange);
            maxTime.setDate(daysAfter);
        }
    }

    /**
     * Recenters on the midpoint of the current bounds before stepping, so the pan starts from what
     * is displayed. The step is a tenth of the span and at least one minute: at slider 10 the span
     * is 60 minutes and the step is 6.
     */
    private final void shiftForward() {
        int range = TimeRangePanel.sliderToMinutes(this.rangeSlider.getValue());
        int step = range / 10;
        if (step <= 0) {
            step = 1;
        }
        this.centerOnRange();
        Calendar c;
        // The step is added to the calendar that center.getDate() returns, and updateBounds reads
        // center again to rebuild both bounds.
        if ((c = this.center.getDate()) != null) {
            c.add(12, step);
            this.updateBounds();
            this.refreshRows();
        }
    }

    /**
     * Mirror of shiftForward, stepping center earlier by the same tenth of the span.
     */
    private final void shiftBack() {
        int range = TimeRangePanel.sliderToMinutes(this.rangeSlider.getValue());
        int step = range / 10;
        if (step <= 0) {
            step = 1;
        }
        this.centerOnRange();
        Calendar c;
        if ((c = this.center.getDate()) != null) {
            c.add(12, -step);
            this.updateBounds();
            this.refreshRows();
        }
    }

    /**
     * Pans later by a tenth of the displayed span.
     */
    final void moveForward() {
        this.shiftForward();
    }

    /**
     * Handler for every slider change; center stays put and only the span around it changes.
     */
    final void onRangeChanged() {
        this.updateBounds();
        this.refreshRows();
    }

    // Maps a slider position to the displayed time span in minutes.
    private static int sliderToMinutes(int value) {
        // Each band of ten positions interpolates linearly between two spans: 10-19 hour to day,
        // 20-29 day to week, 30-39 week to a 31-day month, 40-49 month to year, then year to
        // decade, decade to century, century to a thousand years, and 80-89 a thousand to two
        // thousand years. The fixed steps make bands meet: 60 + 10×138 = 1440 and 1440 + 10×864 =
        // 10080. Example: 25 gives 1440 + 5×864 = 5760 minutes, four days. Any value outside 10-89
        // yields the two-thousand-year span.
        int hour = 60;
        int day = hour * 24;
        int month = day * 31;
        // A year here is 365 days plus 240 minutes, 525840 minutes in all.
        int year = day * 365 + 240;
        int decade = year * 10;
        int century = decade * 10;
        int millenium = century * 10;
        int twoKyr = century * 20;
        int minutes = 0;
        minutes = value >= 10 && value < 20 ? hour + (value - 10) * 138
                : (value >= 20 && value < 30 ? day + (value - 20) * 864
                : (value >= 30 && value < 40 ? day * 7 + (value - 30) * 3456
                : (value >= 40 && value < 50 ? month + (value - 40) * ((year - month) / 10)
                : (value >= 50 && value < 60 ? year + (value - 50) * ((decade - year) / 10)
                : (value >= 60 && value < 70 ? decade + (value - 60) * ((century - decade) / 10)
                : (value >= 70 && value < 80 ? century + (value - 70) * ((millenium - century) / 10)
                : (value >= 80 && value < 90 ? millenium + (value - 80) * ((twoKyr - millenium) / 2) : twoKyr)))))));
        return minutes;
    }

    final void onMouseEntered() {
        this.refreshRows();
    }

    /**
     * Refits the window to the relationship dates of the rows currently shown, so after a
     * navigation button it fits only the selected character.
     */
    final void autoScale() {
        this.fitToData();
    }

    /**
     * Moves center to the millisecond midpoint of the current bounds; for example, midnight and
     * the following midnight give noon. It leaves center untouched when center, a bound or a
     * bound's date is null, and the new calendar is a GregorianCalendar in the default time zone.
     */
    private final void centerOnRange() {
        if (minTime != null && maxTime != null && this.center != null) {
            if (minTime.getDate() != null && maxTime.getDate() != null) {
                Date startDate = minTime.getDate().getTime();
                Date endDate = maxTime.getDate().getTime();
                Date centerDate = new Date((endDate.getTime() + startDate.getTime()) / 2L);
                GregorianCalendar c = new GregorianCalendar();
                c.setTime(centerDate);
                this.center.setDate(c);
            }
        }
    }

    /**
     * Replaces both shared bounds with the earliest and latest relationship dates of the current
     * rows, then centers on their midpoint and chooses the slider position for their span. center
     * must already exist when the bounds have dates, because its date is set directly.
     */
    private final void fitToData() {
        minTime = this.computeMinBound();
        maxTime = this.computeMaxBound();
        if (minTime.getDate() != null && maxTime.getDate() != null) {
            Date startDate = minTime.getDate().getTime();
            Date endDate = maxTime.getDate().getTime();
            Date centerDate = new Date((endDate.getTime() + startDate.getTime()) / 2L);
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(centerDate);
            this.center.setDate(c);
            long range = Math.abs(endDate.getTime() - startDate.getTime());
            // Dividing by 55000 instead of the 60000 milliseconds in a minute makes the count
            // about 9% larger: a one-day span gives 86400000 / 55000 = 1570 minutes, which
            // minutesToSlider maps to position 20.
            long minutes = range / 55000L;
            // setValue clamps to the slider's 10-80 range and fires the change listener only when
            // the value actually changes.
            this.rangeSlider.setValue(TimeRangePanel.minutesToSlider((int)minutes));
            // Needed even when the listener has run, because an unchanged position fires no event.
            // The computed bounds are replaced by the slider's span around the new center, so the
            // final window is the quantised slider span, not the exact data range.
            this.updateBounds();
            this.refreshRows();
        }
    }

    // Maps a time span in minutes back to a slider position.
    private static int minutesToSlider(int minutes) {
        // Inverts the band mapping: a span falls in a band and gives that band's base position
        // plus the covered fraction of the band, truncated. Spans under an hour give minutes / 6,
        // so 30 minutes gives 5. Example: 720 minutes gives 10 + 660×10/1380 = 14. The century
        // band multiplies in long because (minutes - century) × 10 can pass the int limit near a
        // thousand years.
        int value = 0;
        int hour = 60;
        int day = hour * 24;
        int month = day * 31;
        int year = day * 365 + 360;
        int decade = year * 10;
        int century = decade * 10;
        int millenium = century * 10;
        int twoKyr = century * 20;
        value = minutes >= twoKyr ? 90 : (minutes >= millenium ? 80 + (minutes - millenium) * 2 / (twoKyr - millenium) : (minutes >= century ? 70 + (int)((minutes - century) * 10L / (millenium - century)) : (minutes >= decade ? 60 + (minutes - decade) * 10 / (century - decade) : (minutes >= year ? 50 + (minutes - year) * 10 / (decade - year) : (minutes >= month ? 40 + (minutes - month) * 10 / (year - month) : (minutes >= day * 7 ? 30 + (minutes - day * 7) * 10 / (month - day * 7) : (minutes >= day ? 20 + (minutes - day) * 10 / (day * 7 - day) : (minutes >= hour ? 10 + (minutes - hour) * 10 / (day - hour) : minutes / 6))))))));
        return value;
    }

    /**
     * Gathers every non-null start and end date from the relationships of each row's character
     * into one unordered list, skipping rows without a character and null relationships.
     * Duplicates are kept, which does not change the min and max scans.
     */
    private List collectRanges() {
        List allDates = new ArrayList();
        for (int i = 0; i < this.rows.size(); ++i) {
            EventPanel row = (EventPanel)this.rows.get(i);
            if (row.getCharacter() == null) continue;
            List chapterRelationships = row.getCharacter().getRelationships();
            for (int j = 0; j < chapterRelationships.size(); ++j) {
                Relationship r;
                if ((r = (Relationship)chapterRelationships.get(j)) == null) continue;
                if (r.getStartDate() != null) {
                    allDates.add(r.getStartDate());
                }
                if (r.getEndDate() == null) continue;
                allDates.add(r.getEndDate());
            }
        }
        return allDates;
    }

    /**
     * Scans all collected dates and keeps a clone of the earliest by StoryDate.isBefore, starting
     * from a freshly constructed StoryDate; dates without a Calendar are skipped. With no dates,
     * that fresh StoryDate is returned unchanged.
     */
    private final StoryDate computeMinBound() {
        StoryDate date;
        StoryDate min = new StoryDate();
        List allRanges = this.collectRanges();
        for (int i = 0; i < allRanges.size(); ++i) {
            Calendar d;
            date = (StoryDate)allRanges.get(i);
            if (date == null || !date.isBefore(min) || (d = date.getDate()) == null) continue;
            // Cloning keeps the bound from sharing a Calendar object with the relationship's date.
            d = (Calendar)d.clone();
            min.setDate(d);
        }
        return min;
    }

    /**
     * Same scan as computeMinBound, keeping a clone of the latest date by isAfter.
     */
    private final StoryDate computeMaxBound() {
        StoryDate date;
        StoryDate max = new StoryDate();
        List allRanges = this.collectRanges();
        for (int i = 0; i < allRanges.size(); ++i) {
            Calendar d;
            date = (StoryDate)allRanges.get(i);
            if (date == null || !date.isAfter(max) || (d = date.getDate()) == null) continue;
            d = (Calendar)d.clone();
            max.setDate(d);
        }
        return max;
    }
}
