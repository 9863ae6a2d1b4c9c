/*
 * Dialog that renders a story's events, characters and notes as one HTML page in a read-only
 * editor pane. Each checkbox, font-size button, print or date change calls refreshContent, which
 * rebuilds the whole HTML string from the story and puts a new JEditorPane in the scroll viewport.
 * The event table and the details section number event notes by the same rule, so a table's [n]
 * marker matches note n below. Font size is a static field, so it carries over to later dialogs in
 * the same run.
 */
package miralio;

import icons.IconLoader;
import messages.ErrorDialog;
import printing.EditorPanePrinter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;

/**
 * Dialog showing an HTML summary of a story's events, characters and notes
 */
public final class EventSummaryDialog extends PersistentDialog {

  private BorderLayout mainLayout = new BorderLayout();
  private JPanel centerPanel = new JPanel(true);
  private JPanel toolbarPanel = new JPanel(true);
  private JButton exitButton = new JButton();
  private BorderLayout centerLayout = new BorderLayout();
  private Story story = null;
  private FlowLayout toolbarLayout = new FlowLayout();
  private JButton adjustDateButton = new JButton();
  private JButton printButton = new JButton();
  private JPanel tablePanel = new JPanel(true);
  private JScrollPane scrollPane = new JScrollPane();
  private BorderLayout tableLayout = new BorderLayout();
  private JEditorPane editorPane = new JEditorPane();
  /**
   * Row and header colours are inserted into bgcolor attributes as they stand.
   */
  private String evenRowColor = "#FFFFFF";
  private String oddRowColor = "#EEEEFF";
  private String headerColor = "#CCCCEE";
  private JCheckBox eventsBox = new JCheckBox();
  private JCheckBox charactersBox = new JCheckBox();
  private JCheckBox notesBox = new JCheckBox();
  private Border viewportBorder;
  /**
   * HTML font size used in every font tag; static, so shared by all instances and kept between
   * openings. Shrinking stops at 0, while growing has no upper bound.
   */
  private static int fontSize=3;
  private JButton smallerButton = new JButton();
  private JButton biggerButton = new JButton();

  public EventSummaryDialog(Story story) 
  {
    super("EVENT_SUMMARY",600,350);
    this.story = story;
    // Gives the story date a day-month-year format so the title and heading show no time; a story
    // without a date is left alone.
    if (this.story.getStoryDate() != null) this.story.getStoryDate().setFormat("dd MMM yyyy");
    updateTitle();
    buildUi();
  }

  private void updateTitle()
  {
      super.setTitle("Summary of Events on "+story.getStoryDateText());
  }

  private void buildUi()
  {
    // Two-pixel border drawn around the viewport, with the scroll pane's own border removed below.
    viewportBorder = 
    BorderFactory.createLineBorder(SystemColor.controlLtHighlight,2);

    editorPane.setBorder(null);
    editorPane.setCaretPosition(0);
    getContentPane().setLayout(mainLayout);
    toolbarPanel.setLayout(toolbarLayout);
    exitButton.setMaximumSize(new Dimension(36, 31));
    exitButton.setMinimumSize(new Dimension(36, 31));
    exitButton.setOpaque(true);
    exitButton.setPreferredSize(new Dimension(36, 31));
    exitButton.setRequestFocusEnabled(true);
    exitButton.setToolTipText("");
    exitButton.setIcon(IconLoader.loadIcon("Exit24.gif"));
    exitButton.setText("");
    exitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeWindow();
      }
    });
    centerPanel.setLayout(centerLayout);
        adjustDateButton.setMaximumSize(new Dimension(132
                                                      , 31));
        adjustDateButton.setMinimumSize(new Dimension(132
                                                      , 31));
        adjustDateButton.setPreferredSize(new Dimension(132
                                                        , 31));
    adjustDateButton.setSelected(false);
    adjustDateButton.setText("Adjust Story Date");
    adjustDateButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        adjustDateButton_actionPerformed();
      }
    });
        printButton.setMaximumSize(new Dimension(61
                                                      , 31));
        printButton.setMinimumSize(new Dimension(61
                                                      , 31));
        printButton.setPreferredSize(new Dimension(61
                                                        , 31));
    printButton.setToolTipText("");
    printButton.setText("Print");
    printButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printButton_actionPerformed();
      }
    });
    toolbarLayout.setAlignment(FlowLayout.RIGHT);
    tablePanel.setPreferredSize(new Dimension(10, 250));
    tablePanel.setLayout(tableLayout);
    editorPane.setText("");
    scrollPane.setViewportBorder(viewportBorder);
    scrollPane.setBorder(null);
    eventsBox.setSelected(true);
    eventsBox.setText("Events");
    eventsBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        eventsBox_actionPerformed();
      }
    });
    charactersBox.setSelected(true);
    charactersBox.setText("Characters");
    charactersBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        charactersBox_actionPerformed();
      }
    });
    notesBox.setSelected(true);
    notesBox.setText("Notes");
    notesBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        notesBox_actionPerformed();
      }
    });
    smallerButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        smallerButton_actionPerformed();
      }
    });
    biggerButton.setMaximumSize(new Dimension(34
                                                      , 31));
        biggerButton.setMinimumSize(new Dimension(34
                                                      , 31));
        biggerButton.setPreferredSize(new Dimension(34
                                                        , 31));
    biggerButton.setToolTipText("Bigger");
    biggerButton.setIcon(IconLoader.loadIcon("Plus24.gif"));
    biggerButton.setText("");
    biggerButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        biggerButton_actionPerformed();
      }
    });
    smallerButton.setMaximumSize(new Dimension(34
                                                      , 31));
        smallerButton.setMinimumSize(new Dimension(34
                                                      , 31));
        smallerButton.setPreferredSize(new Dimension(34
                                                        , 31));
    smallerButton.setToolTipText("Smaller");
    smallerButton.setIcon(IconLoader.loadIcon("Minus24.gif"));
    smallerButton.setText("");
    toolbarPanel.add(eventsBox, null);
    toolbarPanel.add(charactersBox, null);
    toolbarPanel.add(notesBox, null);
    toolbarPanel.add(smallerButton, null);
    toolbarPanel.add(biggerButton, null);
    getContentPane().add(centerPanel,  BorderLayout.CENTER);
    centerPanel.add(tablePanel, BorderLayout.CENTER);
    getContentPane().add(toolbarPanel, BorderLayout.SOUTH);
    toolbarPanel.add(printButton, null);
    toolbarPanel.add(adjustDateButton, null);
    toolbarPanel.add(exitButton, null);
    tablePanel.add(scrollPane, BorderLayout.CENTER);
    // Builds the first page once the components are in place; all three checkboxes start selected,
    // so every section appears.
    refreshContent();
  }

  private static String getFontName()
  {
    // Font stored under DISPLAY_FONT_FONT_NAME, falling back to Courier when unset.
    return PersistentSettings.getString("DISPLAY_FONT_FONT_NAME","Courier");
  }

  // Method to bring display contents up to date
  private void refreshContent()
  {
    // Rebuilt from nothing on each call, so checkbox state and fontSize take effect at once.
    String contents = "<html>";
    contents += "<body>" ;   
    contents += "<font face="+getFontName()+
                " size="+getFontSize()+">";
    contents += "<b><u>Event Summary for '"+story.getDisplayName()+
                "' "+story.getStoryDateText()+"</u></b><br>";
    // Sections always appear in this order (events, characters, notes), each only when its
    // checkbox is selected.
    if (eventsBox.isSelected())
    {
      contents += buildEventTable()+"<br>";
    }
    if (charactersBox.isSelected())
    {
      contents += buildCharacterSummary();
    }
    if (notesBox.isSelected())
    {
      contents += buildDetails()+"<br>";
    }
    contents += "</font>";
    contents += "</body></html>"; 

    // A new pane is created on every refresh and the editorPane field is repointed to it, which
    // printButton_actionPerformed relies on.
    editorPane = new JEditorPane("text/html", contents);
    scrollPane.getViewport().remove(editorPane); 
    // A JViewport holds a single view, so adding the new pane replaces the one shown before.
    scrollPane.getViewport().add(editorPane); 
    editorPane.setEditable(false);
    // Puts the caret at the start so the viewport opens at the top of the page.
    editorPane.setCaretPosition(0);
  }

  /**
   * Returns a birth, age or death phrase for the character whose nickname matches name ignoring
   * case and surrounding spaces, or an empty string when no character matches or eventDate is
   * null. Characters with blank nicknames never match, and the first match wins.
   */
  private String characterAgeText(StoryDate eventDate, String name)
  {
    String ret = "";
    // Get correct character
    name = name.toUpperCase().trim();
    List chars = this.story.getCharacters();
    Character chToSearch = null;
    for (int i=0;i<chars.size();i++)
    {
        Character p = (Character)chars.get(i);
        String nick = p.getNickname().toUpperCase().trim();
        if (nick.length()>0 &&
            name.equals(nick))
        {
            chToSearch = p;
            break;
        }
    }
    if (chToSearch!=null && eventDate!=null)
    {
        StoryDate sd = chToSearch.getStartDate(); 
        StoryDate ed = chToSearch.getEndDate();
        // Whole minutes since the epoch; dividing by 24*60 gives whole days and by 365*24*60 whole
        // years, leap days ignored.
        long startMin = WriteItUtils.toEpochMinutes(sd);
        long endMin = WriteItUtils.toEpochMinutes(ed);
        long nowMin = WriteItUtils.toEpochMinutes(eventDate);

        // Event before birth: e.g. a start 4320 minutes after the event gives 4320/1440 = 3 days
        // to go.
        if (sd.isValid() && 
            eventDate.isBefore(sd))
        {
          ret = "born "+
              WriteItUtils.describeFutureDuration(
                 (startMin-nowMin)/(24L*60L));
        }
        else
        if (sd.isValid() && 
            eventDate.isAfter(sd) && 
            eventDate.isBefore(ed))
        {
          ret = "aged "+
                (nowMin-startMin)/
                ((365L*24L*60L));
        }
        else
        if (ed.isValid() &&
            ed.isBefore(eventDate))
        {
          ret = "died "+
            WriteItUtils.describeDaysAgo(
               (nowMin-endMin)/(24L*60L));
        }
    }
    return ret;
  }

  /**
   * Yields "-" when neither date formats to text, the single text when only one side does or both
   * give the same text, and "start-end" otherwise, e.g. "01 Jan 2000-05 Jan 2000". Two times on
   * one day in a date-only format therefore show as one date.
   */
  private static String formatDateRange(StoryDate start,
                                        StoryDate end)
  {
    String ret = null;

    String startDate = "";
    String endDate = "";

    if (start!=null)
    {
      startDate = start.formatDate();
    }
    
    if (end!=null)
    {
      endDate = end.formatDate();
    }
    
    if (startDate.equals("") &&
        endDate.equals(""))
    {
      ret = "-"; 
    }
    else
    if (!startDate.equals("") &&
        endDate.equals(""))
    {
      ret = startDate;
    }
    else
    if (startDate.equals("") &&
        !endDate.equals(""))
    {
     ret = endDate; 
    }
    else
    if (!startDate.equals(endDate))
    {
     ret = startDate+"-"+endDate;
    }
    else
    {
     ret = startDate;   
    }

    return ret;
  }

  /**
   * With no story date, shows an error instead of a picker. Otherwise opens a DateTimeDialog
   * seeded with the current story date and placed using the button's position converted to screen
   * coordinates. Once it reports done, the result becomes the story date and the main window's
   * date field, this page and the title are refreshed.
   */
  final void adjustDateButton_actionPerformed()
  {
    if (story.getStoryDate()==null)
    {
      new ErrorDialog("Need to set story date on Overview Tab");
    }
    else
    {
    Point p = new Point();
    p.x = adjustDateButton.getX();
    p.y = adjustDateButton.getY();
    SwingUtilities.convertPointToScreen(p, this);
    
    StoryDate sd = story.getStoryDate();

    DateTimeDialog pdlg = new DateTimeDialog(sd,sd,
                                             "Change Story Date",
                                              p,false,false);
    pdlg.setVisible(true);
    if (pdlg.isDone())
    {
     // Change the date.
     story.setStoryDate(pdlg.getResult());
     StoryWindow.getInstance().refreshDateField();
     refreshContent();
     updateTitle();
    }
    // Disposed whether or not a new date was chosen.
    pdlg.dispose();
    }
  }

  /**
   * Prints one size smaller than on screen: lowers the static fontSize, rebuilds, prints, then
   * restores and rebuilds. For example, size 3 on screen prints at size 2. printPane must follow
   * the first rebuild, because refreshContent replaces the editorPane field with a new pane.
   */
  private void printButton_actionPerformed()
  {
    EditorPanePrinter printer = new EditorPanePrinter();
    printer.setFitToWidth(true);
    // print one smaller font than appears
    fontSize--;
    refreshContent();
    printer.printPane(editorPane);
    fontSize++;
    refreshContent();
    
  }  
  
  final void eventsBox_actionPerformed()
  {
    refreshContent();    
  }

  /**
   * Reads the static size shared with the button handlers and printing.
   */
  private static int getFontSize()
  {
    return fontSize;
  }
  
  /**
   * Returns an empty string when the story has no events, so neither the table nor its header row
   * is emitted. Every header and cell opens its own font tag so the table text follows the chosen
   * face and size.
   */
  private String buildEventTable() 
  { 
    if (this.story == null)
    {
      throw new IllegalArgumentException("Cannot create event table. "+
                                          "Story is not valid");
    }

    String ret = "";  
    List events = this.story.getEvents();
    int noteNum = 0;
    
    if (events.size()>0)
    {
     ret += "<table width=98% border=0>"+
            "<th bgColor="+headerColor+
            "width=25%>"+
            "<font face="+getFontName()+
            " size="+getFontSize()+">"+
            "Event</th>"+
            "<th bgColor="+headerColor+
            "width=25%>"+
            "<font face="+getFontName()+
            " size="+getFontSize()+">"+
            "Date"+
            "</th><th bgColor="+headerColor+
            "width=20%>"+
            "<font face="+getFontName()+
            " size="+getFontSize()+">"+
            "When</th>"+
            "<th bgColor="+headerColor+
            "width=25%>"+
            "<font face="+getFontName()+
            " size="+getFontSize()+">"+
            "Characters"+
            "</th><th bgColor="+headerColor+
            "width=5%>"+
            "<font face="+getFontName()+
            " size="+getFontSize()+">"+
            "Detail</th>";
            
      // One row per event, in list order. Rows alternate colour by index, with index 0, 2, 4 using
      // evenRowColor. The Detail cell gets [n] only when the event text is not blank, n counting
      // such events. buildDetails numbers them by the same rule, so the second event with text is
      // [2] in both places.
      for (int ii=0;ii<events.size();ii++)
      {
        // Display an entry in the table
        String bgcolor = (ii%2==0)?evenRowColor:oddRowColor;
        Event e = (Event)events.get(ii);
        
        ret += "<tr bgcolor="+bgcolor+">";
          
        // Event
        ret += "<td><font face="+getFontName()+
               " size="+getFontSize()+">"+
               e.getDisplayName()+
               "</td>";
            
        // Date Range
        ret += "<td><font face="+getFontName()+
               " size="+getFontSize()+">"+
               formatDateRange(e.getStartDate(), 
                               e.getEndDate())+
               "</td>";

        // When Text
        ret += "<td><font face="+getFontName()+
               " size="+getFontSize()+">"+
               WriteItUtils.describeEventDates(this.story.getStoryDate(), 
                                               e.getStartDate(),
                                               e.getEndDate())+
               "</td>";
        // Characters
        ret += "<td><font face="+getFontName()+
               " size="+getFontSize()+">"+
               joinCharacterNames(e)+
               "</td>"+
               "<td><font face="+getFontName()+
               " size="+getFontSize()+">"+
               ((e.getText().trim().length()>0)?"["+(++noteNum)+"]":"")+
               "</td>";

        ret += "</tr>";
      }

      ret += "</table>";
    }
    
    return ret;
  } 

  /**
   * Joins an event's character nicknames with ", " and no trailing separator; an empty list gives
   * an empty string.
   */
  private static String joinCharacterNames(Event e)
  {
    String ret = "";
    List chars = e.getCharacters();
    
    for (int ii=0;ii<chars.size();ii++)
    {
      Character ch = (Character)chars.get(ii);
      ret += ch.getNickname();
      if (ii+1<chars.size())
      {
        ret += ", ";
      }
    }

    return ret;
  }

  /**
   * Heading followed by the collected character list and a line break.
   */
  private String buildCharacterSummary()  
  {
    String ret="<font face="+getFontName()+
               " size="+getFontSize()+">"+
               "<u>Character Summary</u><br>";
               
    ret += buildCharacterList()+"<br>";
    
    return ret;
  }

  /**
   * Lists each event whose text is not blank as "[n] text", numbered in list order to match the
   * Detail column of the event table. Each text is loaded into a WNTextPane tied to the story and
   * read back as that pane's document text. If that read fails, an error dialog appears and the
   * raw text is kept. The heading is written even when no event has text.
   */
  private String buildDetails() 
  {
    String ret="<font face="+getFontName()+
    " size="+getFontSize()+">"+
    "<u>Details</u><br>";
    List events = this.story.getEvents();
    int noteNum = 0;
    
    if (events.size()>0)
    {
        for (int ii=0;ii<events.size();ii++)
        {
            Event e = (Event)events.get(ii);
            String desc = e.getText();
                
            if (desc.trim().length()>0)
            {
               WNTextPane se = new WNTextPane();
               se.setStory(story);
               se.setText(desc);
               try {
               desc = se.getDocument().getText(0,se.getDocument().getLength());
               }
               catch (BadLocationException ex)
               {
                 new ErrorDialog("Cannot get event description");  
               }
               ret += "["+(++noteNum)+"] "+desc+"<br>";
            }
        }
    }

    return ret;
  } 

  /**
   * Gathers distinct, non-empty nicknames from every event's characters, in order of first
   * appearance and compared case-sensitively. Each name is followed by its status at the story
   * date in brackets, e.g. "Ann (aged 30), Bob ".
   */
  private String buildCharacterList()
  {
    String ret = "";
    ArrayList chars = new ArrayList();
    
    // Step through Event Details and build up a list of characters
    List events = this.story.getEvents();
    for (int ii=0;ii<events.size();ii++)
    {
      Event e = (Event)events.get(ii);
      List details = e.getCharacters();
      for (int jj=0;jj<details.size();jj++)
      {
        Character det = (Character)details.get(jj);
        String str = det.getNickname();
        if (str.length()>0 &&
            !chars.contains(str))
        {
            chars.add(str);
        }
      }
    }
    
    // List the characters, with their age or birth/death status
    // in brackets
    for (int ii=0;ii<chars.size();ii++)
    {
      String name = (String)chars.get(ii);
      // characterAgeText matches nicknames ignoring case, so any character sharing a listed name
      // in another case can supply the status.
      String status = characterAgeText(story.getStoryDate(), name);
      if (status.length()>0)
      {
          status="("+status+")";
      }
      ret += name+" "+status;
      
      if (ii+1<chars.size())
      {
        ret += ", ";
      }
    }
    
    return ret;
  }
  
  /**
   * Disposes the dialog, then hides it.
   */
  final void closeWindow()
  {
    super.dispose();
    setVisible(false);
  }

  final void charactersBox_actionPerformed()
  {
    refreshContent();  
  }

  final void notesBox_actionPerformed()
  {
    refreshContent();    
  }

  /**
   * Floors the size at 0: at 0 a click leaves it at 0 but still rebuilds the page.
   */
  final void smallerButton_actionPerformed()
  {
    if (fontSize>0)
    {
      fontSize--;
    }
    refreshContent();
  }

  /**
   * No upper limit; each click raises the size by one and rebuilds.
   */
  final void biggerButton_actionPerformed()
  { 
    fontSize++;
    refreshContent();
  }

}
