/*
 * The panel's create*Button methods and its protected move, add and delete methods supply the
 * buttons and actions of its navigation toolbar. The options menu, title field and go-to combo
 * drive the rest. The Story owns which note is selected. Combo selection, adding, sorting, loading
 * and exporting first copy the editor into currentNote through saveCurrent; the four move methods
 * and deleteCurrent do not. After changing the story's selection, an action reloads either fully
 * through setStory, which also refills the combo and counters, or lightly through showCurrentNote.
 */
package miralio;

import export.RtfExporter;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Panel for editing the notes of one Story: a navigation toolbar with a note combo, a title field
 * and a text editor. Most actions use noteCollection without a null check, so setStory
 * must be called before the toolbar, menu or title field is used.
 */
public final class NotePanel extends NavigationToolbarBase
{
  /**
   * Used in tooltips, menu labels and export file names. The constructor passes its lower-case
   * form to setSingularName.
   */
  private String noteName = "Note";
  private String noteLabel = "Note";
  private Border emptyBorder;
  private BorderLayout mainLayout = new BorderLayout();
  private BorderLayout contentLayout = new BorderLayout();
  private BorderLayout headerLayout = new BorderLayout();
  private JLabel titleLabel = new JLabel();
  private JPanel contentPanel = new JPanel(true);
  private JPanel toolbarPanel = new JPanel(true);
  private JPanel mainPanel = new JPanel(true);
  private JPanel headerPanel = new JPanel(true);
  /**
   * Cached list that the move methods search with Story.indexOf. setStory replaces it with
   * story.getNotes(), while showCurrentNote only fills it when it is null.
   */
  private List noteList = new ArrayList();

  /**
   * Mirrors the story's selected note after each reload. saveCurrent and applyTitle write into it.
   */
  private Note currentNote = null;
  private Story story = null;

  private WNTextPane noteEditor = new WNTextPane();
  private WordTextField noteNumberField = new WordTextField();
  private WordTextField noteCountField = new WordTextField();
  private WordTextField titleField = new WordTextField();
  private JComboBox gotoCombo = new JComboBox();

  public NotePanel()
  {
    try
    {
      setSingularName(noteName.toLowerCase());
      setPluralName(noteLabel.toLowerCase());

      // Exceptions from building the UI are printed, and the panel is returned as built so far.
      buildUi();
    }

    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public final JPanel getMainPanel()
  {
    return mainPanel;
  }

  public final void storeEditorState()
  {
    // Unlike saveCurrent, this returns quietly when no story or note is loaded. It copies the body
    // and selection but not the title, and it leaves focus alone.
    if (story == null) return;

    if (currentNote == null) return;
    {
      // After selectNote or setSelectedNote, the panel always reads the note back through
      // getSelectedNote(), so here it stands for the selected note.
      currentNote = story.getSelectedNote();

      currentNote.setBody(noteEditor.getText());
      currentNote.setSelectionStart(noteEditor.getSelectionStart());
      currentNote.setSelectionEnd(noteEditor.getSelectionEnd());
    }
  }


  /**
   * Set current Story
   * @param buffer Story
   */
  public final void setStory(Story story)
  {
    // story must be non-null and must yield a note from getSelectedNote(). The saved selection is read
    // before the editor text is replaced and applied last, after the counters and combo are
    // refreshed, so the stored caret range is what remains visible.
    this.story = story;
    // Gives the story a reference back to this panel.
    story.setNotePanel(this);

    currentNote = story.getSelectedNote();
    int start = currentNote.getSelectionStart();
    int end = currentNote.getSelectionEnd();
    noteList = story.getNotes();

    titleField.setText(currentNote.getDisplayName());
    noteEditor.setStory(story);
    noteEditor.setText(currentNote.getText());
    updateCounters(story, noteList, currentNote);
    // selectFromCombo maps combo entry i to note i - 1, so the combo's first entry selects
    // nothing.
    fillCombo(this.story.getNotes(), gotoCombo);

    noteEditor.selectRange(start, end);
  }


  public final void showCurrentNote()
  {
    // A lighter refresh than setStory. It does not reset the editor's story or rebuild
    // the combo, and it keeps the existing noteList unless none is loaded.
    currentNote = story.getSelectedNote();

    if (noteList == null)
    {
      noteList = story.getNotes();
    }

    titleField.setText(currentNote.getDisplayName());
    noteEditor.setText(currentNote.getText());
    updateCounters(story, noteList, currentNote);

    /* place cursor in saved position */

    int start = currentNote.getSelectionStart();
    int end = currentNote.getSelectionEnd();

    noteEditor.selectRange(start, end);
  }

  private void selectFromCombo()
  {
    // Does nothing until setStory has supplied a story.
    if (story == null) return;

    saveCurrent();

    int index = gotoCombo.getSelectedIndex();

    // Entry 0 is skipped. Choosing entry 3 selects note 2 on the story, then reloads the panel
    // fully through selectNote.
    if (index > 0)
    {
      story.selectNote(index - 1);
      selectNote(story.noteAt(index - 1));
    }
  }

  private void attachComboListener()
  {
    if (gotoCombo == null)
    {
      throw new IllegalArgumentException("Combo box not initialised");
    }

    gotoCombo.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        selectFromCombo();
      }
    });
  }

  /**
   * Each create*Button method supplies one toolbar button whose tooltip is built from noteName,
   * for example "Go to first note". The four navigation buttons share the "notes_NAVIGATE" string,
   * while add and delete have their own.
   */
  protected final JButton createFirstButton()
  {
    JButton firstButton = buildRewindButton("Go to first " +
        noteName.toLowerCase(), "notes_NAVIGATE");

    return firstButton;
  }

  protected final JButton createPreviousButton()
  {
    JButton previousButton = buildStepBackButton("Go to previous " +
        noteName.toLowerCase(), "notes_NAVIGATE");

    return previousButton;
  }

  protected final JButton createAddButton()
  {
    JButton addButton = buildAddButton("Add new " +
        noteName.toLowerCase(), "notes_ADD");

    return addButton;
  }

  protected final JButton createDeleteButton()
  {
    JButton deleteButton = buildDeleteButton("Delete the current " +
        noteName.toLowerCase(), "notes_DELETE");

    return deleteButton;
  }

  protected final JButton createNextButton()
  {
    JButton nextButton = buildStepForwardButton("Go to next " +
        noteName.toLowerCase(), "notes_NAVIGATE");

    return nextButton;
  }

  protected final JButton createLastButton()
  {
    JButton lastButton = buildFastForwardButton("Go to last " +
        noteName.toLowerCase(), "notes_NAVIGATE");

    return lastButton;
  }

  protected final JButton createHelpButton()
  {
    JButton helpButton = buildHelpButton("notes");

    return helpButton;
  }

  protected final void addNew()
  {
    // Pending edits are stored first, because setStory below reloads the editor from the
    // collection.
    saveCurrent();

    currentNote = new Note();
    // The new note goes through insertAfterSelectedNote and is then selected. The full reload
    // refreshes the combo and the counters.
    story.insertAfterSelectedNote(currentNote);
    story.setSelectedNote(currentNote);
    setStory(story);
  }

  /**
  *
  * @return JButton
  */
  protected final JButton createMenuButton()
  {
    JButton c = buildOptionsButton("notes",
              "Save, load, export, create and sort Notes");

    // A new popup and new menu items are built on each call. The returned button only shows this
    // popup.
    final JPopupMenu menu = new JPopupMenu();

    JMenuItem menuFileSave = new JMenuItem("Save " + noteName, IconLoader.loadIcon("Save24.gif"));
    menuFileSave.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        saveNoteToFile();
      }
    });
    menu.add(menuFileSave);

    JMenuItem menuFileLoad = new JMenuItem("Load " + noteName, IconLoader.loadIcon("Open24.gif"));
    menuFileLoad.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        loadNoteFromFile();
      }
    });
    menu.add(menuFileLoad);

    JMenu exportMenu = new JMenu("Export " + noteName);
    exportMenu.setIcon(IconLoader.loadIcon("ExportFormat24.gif"));

    JMenuItem rtfExport = new JMenuItem("As RTF", IconLoader.loadIcon("ExportRTF24.gif"));
    rtfExport.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        exportRtf();
      }
    });
    exportMenu.add(rtfExport);

    JMenuItem txtExport = new JMenuItem("As Text", IconLoader.loadIcon("ExportText24.gif"));
    txtExport.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        exportText();
      }
    });
    exportMenu.add(txtExport);

    JMenuItem htmlExport = new JMenuItem("As HTML", IconLoader.loadIcon("ExportHTML24.gif"));
    htmlExport.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        exportHtml();
      }
    });
    exportMenu.add(htmlExport);


    menu.add(exportMenu);

    menu.addSeparator();

    JMenuItem addOnNote = new JMenuItem("Create note from add-on", IconLoader.loadIcon("CreateNote24.gif"));
    addOnNote.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        createFromAddOn();
      }
    });

    // The add-on item is put in the menu only when AppInfo.getLimit() is 2, 4 or 8.
    // createFromAddOn applies its own check when it runs.
    if ((AppInfo.getLimit() == 2) ||
        (AppInfo.getLimit() == 4) ||
        (AppInfo.getLimit() == 8))
    {
      menu.add(addOnNote);
    }

    menu.addSeparator();

    JMenuItem menuActionSort = new JMenuItem("Sort", IconLoader.loadIcon("Sort24.gif"));
    menuActionSort.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        sortNotes();
      }
    });
    menu.add(menuActionSort);

    c.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        // The popup is placed 2 pixels right and 24 pixels down from toolbarPanel's top-left
        // corner, not relative to the button.
        menu.show(toolbarPanel, 2, 24);
      }
    });

    return c;
  }

  private void exportHtml()
  {
    saveCurrent();

    // The file name is built from the note title and noteName; for example, a note titled Ideas
    // gives buildUserFilePath("Ideas.Note", "htm"). The HTML itself comes from a StoryHtmlExporter
    // built over the whole story.
    String fileName = WriteItUtils.buildUserFilePath(
        currentNote.getDisplayName() + "." + noteName, "htm");

    StoryHtmlExporter storyExporter = new StoryHtmlExporter(
        this.story);

    LinkExpander.exportHtmlToFile(story,
                                  storyExporter.firstNoteHtml(),
                                  fileName);
  }


  private void exportRtf()
  {
    saveCurrent();

    String fileName = WriteItUtils.buildUserFilePath(
        currentNote.getDisplayName() + "." + noteName, "rtf");

    RtfExporter rtf = new RtfExporter();

    // Writes currentNote, just updated by saveCurrent, then shows the written file.
    rtf.writeNote(fileName, story, currentNote);
    rtf.showSavedFile(fileName);
  }

  private void exportText()
  {
    saveCurrent();

    String fileName = WriteItUtils.buildUserFilePath(
        currentNote.getDisplayName() + "." + noteName, "txt");

    StoryReportBuilder storyExporter = new StoryReportBuilder(
        this.story);

    // Uses the same naming scheme as the HTML export, with a txt extension. The lines come from a
    // StoryReportBuilder built over the story.
    LinkExpander.exportListToFile(story,
                           storyExporter.firstNoteLines(),
                           fileName);
  }

  final void createFromAddOn()
  {
    // Opens the add-on dialog when the limit is 2 or 1, or when LicenseCheck reports a licence.
    // Otherwise only an error is shown.
    if ((AppInfo.getLimit() == 2) ||
          (AppInfo.getLimit() == 1) ||
          LicenseCheck.isLicensed())
    {
      AddOnNotesDialog dialog = new AddOnNotesDialog(story);
      dialog.setVisible(true);
    }
    else
    {
      LicenseCheck.showError(WriteItUtils.presetTextE +
                           " online and use background add-ons.");
    }
  }


  protected final void deleteCurrent()
  {
    Note note = story.getSelectedNote();

    boolean delete = true;

    // A note without content is removed without asking. Otherwise the confirmation dialog decides.
    if (note.hasContent())
    {
      ConfirmDialog confirmation = new ConfirmDialog("Delete Note",
          "Are you sure you want to remove \"" +
          note.getDisplayName() + "\" ?");

      delete = confirmation.isConfirmed();
    }

    if (delete)
    {
      StoryWindow storyWindow = StoryWindow.getInstance();
      // The outline node is removed from the story window first, then the note is removed from the
      // story. setStory then reloads whatever the story reports as selected after removal, and
      // that must not be null.
      storyWindow.removeNode(note.getOutline());

      currentNote = story.getSelectedNote();
      story.removeNote(note);
      setStory(story);
    }
  }


  /*
   * move to first record
   */
  protected final void moveToFirst()
  {
    // The position comes from the cached noteList. Index 0 beeps; any higher index selects the
    // first note of the live list and refreshes lightly.
    int index = Story.indexOf(this.noteList, story.getSelectedNote());

    if (index > 0)
    {
      List l = story.getNotes();
      Note firstNote = (Note) l.get(0);
      story.setSelectedNote(firstNote);

      showCurrentNote();
    }
    else beep();

  }

  protected final void showHelp()
  {
    HelpManager.showHelpTopic("notes");
  }

  protected final void moveToLast()
  {
    int index = Story.indexOf(this.noteList, story.getSelectedNote());

    List l = story.getNotes();

    // Index of the last note. With 5 notes it is 4, so index 4 beeps and index 2 selects note 4.
    int noteCount = l.size() - 1;

    if (index < noteCount)
    {
      int listSize = l.size();

      story.selectNote(listSize - 1);
      showCurrentNote();
    }
    else beep();
  }


  protected final void moveToNext()
  {
    Note selectedNote = story.getSelectedNote();

    List dataVec = story.getNotes();

    // One past the current position in noteList, checked against the live list's size. With 3
    // notes, current index 2 gives 3 and beeps.
    int index = Story.indexOf(this.noteList, selectedNote) + 1;

    if (index < dataVec.size())
    {
      story.selectNote(index);
      showCurrentNote();
    }
    else beep();
  }

  protected final void moveToPrevious()
  {
    // Index 0 beeps; index 2 selects note 1.
    int index = Story.indexOf(this.noteList, story.getSelectedNote());

    if (index > 0)
    {
      story.selectNote(index - 1);
      showCurrentNote();
    }
    else beep();
  }

  final void sortNotes()
  {
    saveCurrent();
    new SortDialog(story, noteList,
                   ": Sort Notes", new Note());

    // The view and the go-to box are reloaded after the dialog returns. SortDialog is given the
    // cached noteList.
    setStory(story);
  }


  /**
   * Get the Notes editing component
   *
   * @return  the component
   */
  public final Component getEditorComponent()
  {
    return noteEditor.getTextComponent();
  }


  /**
   * Public way to choose a note. Unlike the move methods, it does a full setStory reload. It does
   * not save the editor first.
   */
  public final void selectNote(Note note)
  {
    story.setSelectedNote(note);
    setStory(story);
  }


  /**
   * Runs when the title field loses focus. It stores the title on currentNote, then selects the
   * selected note's node in the story window.
   */
  private void applyTitle()
  {
    currentNote.setTitle(titleField.getText());
    StoryWindow storyWindow = StoryWindow.getInstance();
    storyWindow.selectNode(story.getSelectedNote().getOutline());
  }

  /**
   * Build the panel;
   *
   * @throws Exception
   */
  private void buildUi() throws Exception
  {
    // Context-sensitive help for the main panel, title field, editor and toolbar all points to the
    // "notes" topic.
    CSH.setHelpIDString(mainPanel, "notes");
    CSH.setHelpIDString(titleField, "notes");
    CSH.setHelpIDString(noteEditor, "notes");
    CSH.setHelpIDString(toolbarPanel, "notes");

    emptyBorder = BorderFactory.createEmptyBorder();

    mainPanel.setLayout(mainLayout);
    contentPanel.setLayout(contentLayout);
    headerPanel.setLayout(headerLayout);

    titleLabel.setHorizontalTextPosition(SwingConstants.LEADING);
    titleLabel.setText("  Title  ");

    // In the header's BorderLayout centre the width is ignored and the field stretches, so only
    // the 26-pixel height matters.
    titleField.setMinimumSize(new Dimension(2, 26));
    titleField.setPreferredSize(new Dimension(2, 26));
    titleField.setToolTipText("Note title");
    titleField.addFocusListener(new java.awt.event.FocusAdapter()
    {
      public final void focusLost(FocusEvent e)
      {
        applyTitle();
      }
    });

    mainPanel.setBorder(emptyBorder);
    noteEditor.setToolTipText("");

    noteNumberField.setMinimumSize(new Dimension(35, 29));
    noteNumberField.setMaximumSize(new Dimension(35, 29));
    noteNumberField.setName("");
    noteNumberField.setPreferredSize(new Dimension(35, 29));
    noteNumberField.setToolTipText("Note number");
    noteNumberField.setHorizontalAlignment(SwingConstants.CENTER);
    noteNumberField.setEditable(false);

    noteCountField.setMinimumSize(new Dimension(35, 29));
    noteCountField.setMaximumSize(new Dimension(35, 29));
    noteCountField.setPreferredSize(new Dimension(35, 29));
    noteCountField.setToolTipText("Number of notes");
    noteCountField.setHorizontalAlignment(SwingConstants.CENTER);
    noteCountField.setEditable(false);


    noteEditor.setLocale(java.util.Locale.getDefault());
    noteEditor.setBorder(null);
    headerPanel.setMinimumSize(new Dimension(44, 26));
    headerPanel.setPreferredSize(new Dimension(44, 26));

    // The toolbar returned by createToolbar replaces the panel created at field initialisation,
    // and the go-to combo is appended to it. createMenuButton's popup is placed relative to this
    // field.
    toolbarPanel = this.createToolbar();
    toolbarPanel.add(gotoCombo);

    mainPanel.add(toolbarPanel, BorderLayout.NORTH);
    mainPanel.add(contentPanel, BorderLayout.CENTER);
    contentPanel.add(headerPanel, java.awt.BorderLayout.NORTH);
    headerPanel.add(titleLabel, java.awt.BorderLayout.WEST);
    headerPanel.add(titleField, java.awt.BorderLayout.CENTER);
    contentPanel.add(noteEditor, BorderLayout.CENTER);

    // The combo listener is attached once, after the combo is placed in the toolbar.
    attachComboListener();
  }

    /*
     * Copy the title, text and cursor position from the editor into the current note
     */
    public final void saveCurrent()
    {
      // Requires currentNote, so setStory must have run first. Title, body and caret range are
      // copied, then focus goes back to the editor.
      currentNote.setTitle(titleField.getText());
      currentNote.setBody(noteEditor.getText());
      currentNote.setSelectionStart(noteEditor.getSelectionStart());
      currentNote.setSelectionEnd(noteEditor.getSelectionEnd());

      noteEditor.requestFocusInWindow();
    }

    private void saveNoteToFile()
    {
      saveCurrent();

      // The edits were just written into currentNote, and the note written to file is whatever
      // getSelectedNote() returns afterwards.
      currentNote = story.getSelectedNote();

      if (currentNote != null)
      {
        currentNote.exportFile("Save Current Note", "note");
      }
    }

    private void loadNoteFromFile()
    {
      saveCurrent();

      Note startNote = story.getSelectedNote();
      // The selected note is used only to load from file. A null result leaves the story
      // unchanged. Otherwise the loaded note is inserted after the selection, selected, and fully
      // reloaded.
      Note loaded = (Note) startNote.loadFromFile("Load a Single Note", "note");

      if (loaded != null)
      {
        story.insertAfterSelectedNote(loaded);
        story.setSelectedNote(loaded);

        setStory(story);
      }
    }
    public final void setLineSpacing(float newZoom)
    {
      noteEditor.setLineSpacing(newZoom);
    }


}
