/*
 * Shows the story's selected chapter in an editable panel with a title field, a text editor, a
 * navigation toolbar and a go-to combo box, and writes edits back into the Story. Most actions
 * follow the same order: saveCurrent copies the editor text, title and selection into
 * story.getSelectedChapter(), the story's selection is changed, and then setStory or
 * showCurrentChapter reloads every widget from the newly selected chapter. The panel shares three
 * pieces of state: story, the working chapter reference and the cached chapters list. setStory
 * must run before any toolbar, menu or combo action, because those methods dereference story
 * without checking it.
 */
package miralio;

import export.RtfExporter;
import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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

import logging.ErrorLog;

/**
 * Toolbar and editor for the chapters of a story. After every setSelectedChapter or selectChapter
 * call, the code reads story.getSelectedChapter() as the current chapter.
 */
public final class ChapterPanel extends NavigationToolbarBase
{
  /**
   * Used as written in menu labels, dialog titles and export file names, and lowercased for
   * toolbar tooltips and for the names passed to the base class.
   */
  private String  chapterWord = "Chapter";
  private String  chaptersWord = "Chapters";
  /**
   * Copy of story.getChapters(), refreshed by setStory and showCurrentChapter. The move methods look
   * up the current index in this list.
   */
  private List chapters = new ArrayList();

  private JPanel mainPanel = new JPanel(true);
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel toolbarPanel = new JPanel(true);
  private JPanel editorPanel = new JPanel(true);
  private BorderLayout editorLayout = new BorderLayout();

  private JPanel titlePanel = new JPanel(true);
  private JLabel titleLabel = new JLabel();
  private WordTextField titleField = new WordTextField();

  private Border emptyBorder;

  /**
   * Stays null until setStory; showCurrentChapter and selectFromCombo do nothing while it is null,
   * but the other actions assume it is set.
   */
  private Story      story   = null;
  /**
   * A working reference that is reassigned from story.getSelectedChapter() at the start of most
   * operations, so the story's selection is the real source of truth.
   */
  private Chapter2  chapter = null;
  private WNTextPane editor = new WNTextPane();
  private BorderLayout titleLayout = new BorderLayout();
  /**
   * Filled by fillCombo. selectFromCombo treats entry 0 as not being a chapter, and entry n as
   * chapter n-1.
   */
  private JComboBox chapterCombo = new JComboBox();


  public ChapterPanel()
  {
    try {
      setSingularName(chapterWord.toLowerCase());
      setPluralName(chaptersWord.toLowerCase());

      // Any exception from building the UI is logged rather than rethrown, so the constructor
      // always returns, possibly with a partly built panel.
      buildUi();


    } catch (Exception e)
    {
      ErrorLog.logError("Error creating chapters " + e);
    }
  }

  /** Stores the editor's text and selection in the current chapter. */
  public final void storeEditorState()
  {
    // Skips the store when no story or chapter has been loaded yet. Unlike saveCurrent, it leaves
    // the title untouched.
    if ((story != null)  && (chapter != null))
    {
      // Rereads the selection so the text lands in the chapter the story currently has selected,
      // not in a stale reference.
      chapter = story.getSelectedChapter();
      chapter.setText(editor.getText());
      chapter.setSelectionStart(editor.getSelectionStart());
      chapter.setSelectionEnd(editor.getSelectionEnd());
    }
  }

  /**
   * Builds the options popup. Save, Load, each export format and Sort each call a private method
   * of this panel, and every one of those methods begins with saveCurrent.
   */
  protected final JButton createMenuButton()
  {
    JButton chaptersButton = buildOptionsButton("chapters", "Save, load, export and sort Chapters");
    final JPopupMenu chaptersMenu = new JPopupMenu();

    JMenuItem saveChapter = new JMenuItem("Save " + chapterWord, IconLoader.getIcon("Save24.gif"));
    saveChapter.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent aEvent) {  saveChapter();}});
    chaptersMenu.add(saveChapter);

    JMenuItem loadChapter = new JMenuItem("Load " + chapterWord, IconLoader.getIcon("Open24.gif"));
    loadChapter.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent aEvent) {  loadChapter();}});
    chaptersMenu.add(loadChapter);

    JMenu exportMenu = new JMenu("Export " + chapterWord);
    exportMenu.setIcon(IconLoader.getIcon("ExportFormat24.gif"));
    JMenuItem exportRtf = new JMenuItem("As RTF", IconLoader.getIcon("ExportRTF24.gif"));
    exportRtf.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent aEvent) {  exportRtf();}});
    exportMenu.add(exportRtf);

    JMenuItem exportText = new JMenuItem("As Text", IconLoader.getIcon("ExportText24.gif"));
    exportText.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent aEvent) {  exportText();}});
    exportMenu.add(exportText);

    JMenuItem exportHtml = new JMenuItem("As HTML", IconLoader.getIcon("ExportHTML24.gif"));
    exportHtml.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent aEvent) { exportHtml(); }});
    exportMenu.add(exportHtml);

    chaptersMenu.add(exportMenu);

    chaptersMenu.addSeparator();

    JMenuItem sortItem = new JMenuItem("Sort", IconLoader.getIcon("Sort24.gif"));
    sortItem.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent aEvent) {  sortChapters();}});
    chaptersMenu.add(sortItem);

    chaptersButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        // The popup is placed at a fixed offset from the toolbar panel, not from the button.
        // Because the field is read at click time, it uses the panel that buildUi assigned.
        chaptersMenu.show(toolbarPanel, 2, 24);
      }
    });

    return chaptersButton;
  }

  private void exportHtml()
  {
    // Saves first so the export includes unsaved editor text. A chapter displayed as "Opening"
    // passes base name "Opening.Chapter" and extension "htm" to buildUserFilePath.
    saveCurrent();
    String fileName = WriteItUtils.buildUserFilePath(chapter.getDisplayName() + "." + chapterWord, "htm");
    StoryHtmlExporter exporter = new StoryHtmlExporter(story);
    String outString = exporter.firstChapterHtml();
    LinkExpander.exportHtmlToFile(story, outString, fileName);
  }

  private void exportRtf()
  {
    saveCurrent();
    String fileName = WriteItUtils.buildUserFilePath(chapter.getDisplayName() + "." + chapterWord, "rtf");
    RtfExporter exporter = new RtfExporter();
    exporter.writeScene(fileName, story, chapter);
    RtfExporter.showSavedFile(fileName);
  }

  private void exportText()
  {
    saveCurrent();
    String fileName = WriteItUtils.buildUserFilePath(chapter.getDisplayName() + "." + chapterWord, "txt");
    StoryReportBuilder reporter = new StoryReportBuilder(story);
    List words = reporter.firstChapterLines();
    LinkExpander.exportListToFile(story, words, fileName);
  }

  /**
   * Each navigation hook gives the base class a tooltip built from the lowercased chapter word,
   * together with the help id "chapters".
   */
  protected final JButton createFirstButton()
  {
     return buildRewindButton("Go to first " + chapterWord.toLowerCase(), "chapters");
  }

  protected final JButton createPreviousButton()
  {
     return buildStepBackButton("Go to previous " + chapterWord.toLowerCase(), "chapters");
  }

  protected final JButton createAddButton()
  {
     return buildAddButton("Add new " + chapterWord.toLowerCase(), "chapters");
  }

  protected final JButton createDeleteButton()
  {
     return buildDeleteButton("Delete the current " + chapterWord.toLowerCase(), "chapters");
  }

  protected final JButton createNextButton()
  {
     return buildStepForwardButton("Go to next "  + chapterWord.toLowerCase(), "chapters");
  }

  protected final JButton createLastButton()
  {
     return buildFastForwardButton("Go to last "  + chapterWord.toLowerCase(), "chapters");
  }

  protected final JButton createHelpButton()
  {
    return buildHelpButton("chapters");
  }


  public final JPanel getMainPanel()
  {
    return mainPanel;
  }

  /**
   * Rejects a null story, registers this panel with the story, then reloads the title, editor
   * text, counters and combo box from the story's selected chapter. This method assumes the story
   * has a selected chapter.
   */
  public final void setStory(Story p_Story)
  {
     if (p_Story == null)
     {
        throw new IllegalArgumentException("Invalid story");
     }
     story = p_Story;
     story.setChapterPanel(this);

     chapter = story.getSelectedChapter();
     int startSelection = chapter.getSelectionStart();
     int endSelection = chapter.getSelectionEnd();
     chapters = story.getChapters();
     titleField.setText(chapter.getDisplayName());
     editor.setStory(story);
     editor.setText(chapter.getText());
     updateCounters(story, chapters, story.getSelectedChapter());
     fillCombo(story.getChapters(), chapterCombo);
     // The selection is restored last, after setText has replaced the content, so the stored range
     // applies to the new text.
     editor.selectRange(startSelection, endSelection);
   }

  /**
   * Reloads the widgets like setStory does, but without registering the panel or refilling the
   * combo box. It does nothing when no story is set.
   */
  public final void showCurrentChapter()
  {
    if (story != null)
    {
      editor.requestFocusInWindow();
      chapter = story.getSelectedChapter();
      chapters = story.getChapters();
      titleField.setText(chapter.getDisplayName());
      editor.setStory(story);
      editor.setText(chapter.getText());
      updateCounters(story, chapters, story.getSelectedChapter());
      editor.requestFocusInWindow();
      updateCounters(story, chapters, story.getSelectedChapter());
      editor.selectRange(chapter.getSelectionStart(), chapter.getSelectionEnd());
    }
  }

  /**  Component initialization.  */
  private void buildUi() throws Exception
  {
    CSH.setHelpIDString(mainPanel, "chapters");
    CSH.setHelpIDString(titleField, "chapters");
    CSH.setHelpIDString(editor, "chapters");
    emptyBorder = BorderFactory.createEmptyBorder();
    mainPanel.setLayout(mainLayout);
    editorPanel.setLayout(editorLayout);
    titlePanel.setLayout(titleLayout);
    titleLabel.setHorizontalTextPosition(SwingConstants.LEADING);
    titleLabel.setText("  Title  ");
    titleField.setMinimumSize(new Dimension(4, 26));
    titleField.setPreferredSize(new Dimension(4, 26));
    titleField.setToolTipText(chapterWord + " title");
    // When the title field loses focus, the title is committed to the selected chapter and its
    // outline node is selected in the story window.
    titleField.addFocusListener(new FocusAdapter() {
      public final void focusLost(FocusEvent aEvent)
      {
        saveTitle();
      }});

    mainPanel.setBorder(emptyBorder);
    mainPanel.addKeyListener(new KeyAdapter() {
      public final void keyPressed(KeyEvent e)
      {
      }
    });

    editor.setToolTipText("");

    // Replaces the panel created by the field initialiser with the base class's toolbar.
    toolbarPanel = createToolbar();
    toolbarPanel.add(chapterCombo);
    mainPanel.add(toolbarPanel, BorderLayout.NORTH);
    mainPanel.add(editorPanel, BorderLayout.CENTER);
     editorPanel.add(titlePanel, BorderLayout.NORTH);
       titlePanel.add(titleField, BorderLayout.CENTER);
       titlePanel.add(titleLabel, BorderLayout.WEST);
     editorPanel.add(editor, BorderLayout.CENTER);
    initComboListener();
  }

  final void saveTitle()
  {
    // Needs a loaded story. The title goes to the story's current selection, not to the chapter
    // field.
    story.getSelectedChapter().setTitle(titleField.getText());
    StoryWindow.getInstance().selectNode(story.getSelectedChapter().getOutline());
  }

  protected final void addNew()
  {
    // Saves the current chapter, inserts an empty chapter after it, makes the new chapter
    // selected, and reloads everything through setStory.
    saveCurrent();
    chapter = new Chapter2();
    story.insertAfterSelectedChapter(chapter);
    story.setSelectedChapter(chapter);
    setStory(story);
  }

  protected final void moveToFirst()
  {
    // The position comes from the cached list. If the index is 3, element 0 is selected. If the
    // index is 0, the panel beeps.
    int index = Story.indexOf(chapters, story.getSelectedChapter());
    if (index > 0)
    {
      List chapters = story.getChapters();
      story.setSelectedChapter((Chapter2) chapters.get(0));
      this.showCurrentChapter();
    }
    else
    {
      this.beep();
    }
  }

  protected final void moveToLast()
  {
    Chapter2 currentChapter = story.getSelectedChapter();
    int index = Story.indexOf(chapters, currentChapter);
    List chapters = story.getChapters();
    // With 5 chapters, index 2 selects chapter 4, while index 4 beeps because the last chapter is
    // already showing.
    if (index < (chapters.size() - 1))
    {
      story.selectChapter(chapters.size() - 1);
      this.showCurrentChapter();
    }
    else
    {
      this.beep();
    }
  }

  protected final void moveToPrevious()
  {
    Chapter2 currentChapter = story.getSelectedChapter();
    // Index 2 steps to index 1. Index 0 beeps instead of wrapping around.
    int index = Story.indexOf(chapters, currentChapter);
    if (index > 0)
    {
      index--;
      story.selectChapter(index);
      this.showCurrentChapter();
    }
    else
    {
      this.beep();
    }
  }

  protected final void moveToNext()
  {
    Chapter2 currentChapter = story.getSelectedChapter();
    List chapters = story.getChapters();
    // The index is looked up in the cached list, and the bound comes from the story's list. With 4
    // chapters, index 3 beeps and index 1 selects 2.
    int index = Story.indexOf(this.chapters, currentChapter);
    if ((index + 1) < chapters.size())
    {
      index = index + 1;
      story.selectChapter(index);
      this.showCurrentChapter();
    }
    else
    {
      this.beep();
    }
  }

  protected final void deleteCurrent()
  {
    // Asks for confirmation only when the chapter has content. An empty chapter is removed at
    // once.
    Chapter2 aChapter = story.getSelectedChapter();
    boolean deleteConfirmed = false;
    if (aChapter.hasContent())
    {
      ConfirmDialog deleteDialog = new ConfirmDialog("Delete " + chapterWord, "Are you sure you want to remove \"" + aChapter.getDisplayName() + "\" ?");
      deleteConfirmed = deleteDialog.isConfirmed();
    } else
    {
      deleteConfirmed = true;
    }
    if (deleteConfirmed)
    {
      // Remove the node from the tree
      StoryWindow.getInstance().removeNode(aChapter.getOutline());
      // The outline node is removed before the chapter. setStory then shows whichever chapter the
      // story selects after the removal.
      story.removeChapter(aChapter);
      chapter = story.getSelectedChapter();
      setStory(story);
    }
  }

  protected final void showHelp()
  {
    HelpManager.showHelpTopic("chapters");
  }

  private void sortChapters()
  {
    saveCurrent();
    // The dialog works on the cached list, which saveCurrent has just brought up to date with the
    // editor.
    SortDialog sortDialog = new SortDialog(story, chapters, ": Sort Chapters", new Chapter2());
    // Reloads the editor, the cached list and the go-to box from the story after sorting.
    setStory(story);
  }


  private void saveChapter()
  {
    saveCurrent();
    chapter = story.getSelectedChapter();
    if (chapter != null)
    {
      // Writes only the selected chapter to a file, after saveCurrent has stored the latest text
      // and title in it.
      chapter.exportFile("Save Current " + chapterWord, "chapter");
    }
  }

  private void loadChapter()
  {
    saveCurrent();
    // A null result leaves the story unchanged. Otherwise the loaded chapter is inserted after the
    // current one and becomes the displayed chapter.
    Chapter2 loaded = (Chapter2) story.getSelectedChapter().loadFromFile("Load a Single " + chapterWord, "chapter");
    if (loaded != null)
    {
      story.insertAfterSelectedChapter(loaded);
      story.setSelectedChapter(loaded);
      setStory(story);
    }
  }

  /**
   * Maps a combo entry to a chapter by subtracting one. Choosing entry 3 selects the chapter at
   * index 2, and entry 0 changes nothing.
   */
  private void selectFromCombo()
  {
    if (story != null)
    {
      saveCurrent();
      int selectedChapter = chapterCombo.getSelectedIndex();
      if (selectedChapter > 0)
      {
        story.selectChapter(selectedChapter - 1);
        // The story is asked to select by index and then by chapter object. Only the second call
        // reloads the panel, through setStory.
        selectChapter(story.chapterAt(selectedChapter - 1));
      }
    }
  }

  private void initComboListener()
  {
    if (chapterCombo == null)
    {
      throw new IllegalArgumentException("Combo box not initialised");
    }
    chapterCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selectFromCombo();
      }
    });
  }

  /**
   * Returns the editor's inner text component rather than the WNTextPane wrapper.
   */
  public final Component getEditorComponent() { return editor.getTextComponent(); }

  public final void selectChapter(Chapter2 newChapter)
  {
    story.setSelectedChapter(newChapter);
    setStory(story);
  }

  /** Stores any changes to the current chapter. */
  public final void saveCurrent()
  {
    chapter = story.getSelectedChapter();
    if (chapter != null)
    {
      chapter.setText(editor.getText());
      chapter.setTitle(titleField.getText());
      chapter.setSelectionStart(editor.getSelectionStart());
      chapter.setSelectionEnd(editor.getSelectionEnd());
    }
  }

  /**
   * Passes the spacing straight to the editor and changes no chapter data.
   */
  public final void setLineSpacing(float size) { editor.setLineSpacing(size); }
}
