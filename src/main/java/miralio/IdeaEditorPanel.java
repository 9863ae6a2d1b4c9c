/*
 * Lets the user view and edit one idea at a time from a Story: a title field, a details editor,
 * and a toolbar that the base class builds with move, add and delete buttons, a position counter,
 * a random-idea button and a go-to combo. The story owns the list of ideas and decides which one
 * is selected. The panel mirrors that selection in currentIdea and ideaList. Editor contents go
 * back into the story through saveCurrent before actions change the selection. Most actions then
 * redraw through setStory, a full rebind, or through showCurrentIdea, a lighter reload used by the
 * move methods.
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
import java.util.ArrayList;
import java.util.List;

import javax.help.CSH;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Edits the ideas of one Story, one at a time. The story's selected idea (getSelectedIdea) is
 * the one shown, and the base toolbar calls saveCurrent before every move.
 */
public final class IdeaEditorPanel extends NavigationToolbarBase {
  /**
   * The constructor passes lowercased copies of these to the base class, while the fields keep the
   * capitalised form. The title tooltip, menu labels and export file names all use that
   * capitalised form.
   */
  private String singularName = "Idea";
  private String pluralName = "Ideas";

  private BorderLayout outerLayout = new BorderLayout();
  private BorderLayout editorLayout = new BorderLayout();
  private BorderLayout titleLayout = new BorderLayout();
  private JLabel titleLabel = new JLabel();
  private JPanel editorPanel = new JPanel(true);
  private JPanel mainPanel = new JPanel(true);
  private JPanel titlePanel = new JPanel(true);
  private JPanel navigationPanel = null;
  /**
   * Snapshot of the story's idea list, taken in setStory and showCurrentIdea. The move methods
   * look up indexes in it, so they see the list as it stood at the last refresh.
   */
  private List ideaList = new ArrayList();
  /**
   * Cached selected idea. Most methods reload it from the story before using it.
   */
  private Idea currentIdea;
  private Story story = null;
  private WNTextPane detailsEditor = new WNTextPane();
  private WordTextField titleField = new WordTextField();
  private JButton randomButton = new JButton();
  private JComboBox gotoCombo = new JComboBox();

  /**
   * The names must be set before buildLayout, because createToolbar builds the position and total
   * fields, and their tooltips read the base-class names.
   */
  public IdeaEditorPanel() {
    setSingularName(this.singularName.toLowerCase());
    setPluralName(this.pluralName.toLowerCase());
    buildLayout();
  }

  public final JPanel getMainPanel() {
    return mainPanel;
  }

  /**
   * Copies the editor's text and selection, but not the title, into the story's selected idea.
   * Does nothing until both a story and an idea are present.
   */
  public final void storeEditorState() {
    if (this.story != null) {
      if (this.currentIdea != null) {
        // The editor state goes to whatever idea the story has selected now, which may differ from
        // the cached one.
        this.currentIdea = this.story.getSelectedIdea();
        this.currentIdea.setText(this.detailsEditor.getText());
        this.currentIdea.setSelectionStart(this.detailsEditor.getSelectionStart());
        this.currentIdea.setSelectionEnd(this.detailsEditor.getSelectionEnd());
      }
    }
  }

  /**
   * Rebinds the editor to the story and shows its selected idea. The story must have a
   * selected idea, since it is used without a null check.
   */
  public final void setStory(Story story) {
    this.story = story;
    this.story.setIdeaEditorPanel(this);
    this.ideaList = this.story.getIdeas();
    this.currentIdea = this.story.getSelectedIdea();
    // The range is read from the idea before the new text is loaded and applied last, so the
    // offsets refer to that text.
    int offset1 = this.currentIdea.getSelectionStart();
    int offset2 = this.currentIdea.getSelectionEnd();
    this.detailsEditor.setStory(this.story);
    this.detailsEditor.setText(this.currentIdea.getText());
    this.titleField.setText(this.currentIdea.getDisplayName());
    updateCounters(this.story, this.ideaList, this.currentIdea);
    // The combo lists the story's current ideas after a fixed heading at index 0, so combo entry i
    // stands for idea i-1.
    fillCombo(this.story.getIdeas(), this.gotoCombo);
    this.detailsEditor.selectRange(offset1, offset2);
  }

  /**
   * Unlike setStory, this reloads the title, text, counters and selection range but leaves the
   * combo and the story binding alone. The move methods use it, since they do not change which
   * ideas exist.
   */
  public final void showCurrentIdea() {
    if (this.story != null) {
      this.detailsEditor.requestFocusInWindow();
      this.currentIdea = this.story.getSelectedIdea();
      this.ideaList = this.story.getIdeas();
      this.titleField.setText(this.currentIdea.getDisplayName());
      this.detailsEditor.setText(this.currentIdea.getText());
      updateCounters(this.story, this.ideaList, this.currentIdea);
      this.detailsEditor.selectRange(this.currentIdea.getSelectionStart(), this.currentIdea.getSelectionEnd());
    }
  }

  private void gotoSelectedItem() {
    if (this.story != null) {
      saveCurrent();
      int i;
      // index 0 is the "Go to" heading, not an idea
      if ((i = this.gotoCombo.getSelectedIndex()) > 0) {
        // Example: picking combo entry 3 selects idea 2, the third idea. selectIdea then rebinds
        // the whole view to it.
        story.selectIdea(i-1);
        Idea idea = story.ideaAt(i-1);
        selectIdea(idea);
      }
    }
  }

  private void addComboListener() {
    if (this.gotoCombo == null) {
      throw new IllegalArgumentException("Combo box not initialised");
    }
    // The listener runs on any action event from the combo, whether the user picked an entry or
    // the selection was changed in code.
    this.gotoCombo.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        gotoSelectedItem();
      }
    });
  }

  protected final JButton createFirstButton() {
    // Each tooltip lowercases the singular name, giving text such as "Go to first idea". "ideas"
    // is the help topic passed to the base-class factory.
    return buildRewindButton("Go to first " + this.singularName.toLowerCase(), "ideas");
  }
  
  protected final JButton createPreviousButton() {
    return buildStepBackButton("Go to previous " + this.singularName.toLowerCase(), "ideas");
  }

  protected final JButton createAddButton() {
    return buildAddButton("Add new " + this.singularName.toLowerCase(), "ideas");
  }
  
  protected final JButton createDeleteButton() {
    return buildDeleteButton("Delete the current " + this.singularName.toLowerCase(), "ideas");
  }

  protected final JButton createNextButton() {
    return buildStepForwardButton("Go to next " + this.singularName.toLowerCase(), "ideas");
  }

  protected final JButton createLastButton() {
    return buildFastForwardButton("Go to last " + this.singularName.toLowerCase(), "ideas");
  }
  
  protected final JButton createHelpButton() {
    return buildHelpButton("ideas");
  }
  
  /**
   * Returns null when the dialog yields blank text. A non-blank result is returned but not added
   * to the story here.
   */
  final Idea generateIdea() {
    Idea idea = new Idea();
    String ideaText;
    IdeaDialog i = new IdeaDialog(this.story, "Generate New Idea", this);
    if (WriteItUtils.isNotBlank(ideaText = i.getIdeaText())) {
      idea.setTitle(i.getIdeaTitle());
      idea.setText(ideaText);
      // saveCurrent runs only on the non-blank path, after the new idea's fields are set.
      saveCurrent();
    } else {
      idea = null;
    }
    return idea;
  }  

  protected final void addNew() {
    createNewIdea();
  }

  private void createNewIdea() {
    saveCurrent();
    // The blank idea goes right after the selected one and then becomes the selected one. setStory
    // reloads the view, the counters and the combo around it.
    this.currentIdea = new Idea();
    story.insertAfterSelectedIdea(this.currentIdea);
    
    story.setSelectedIdea(currentIdea);
    setStory(this.story);
  }
  
  /**
   * Works on the story's selected idea. Afterwards the story must still have a selected idea,
   * because setStory dereferences it.
   */
  protected final void deleteCurrent() {
    Idea currentIdea = this.story.getSelectedIdea();
    boolean result = true;
    // only ideas with content need a confirmation
    if (currentIdea.hasContent()) {
      ConfirmDialog d = new ConfirmDialog("Delete Idea",
        "Are you sure you want to remove the idea \"" + currentIdea.getDisplayName() + "\"");
      result = d.isConfirmed();
    }
    if (result) {
      // The idea's outline node is removed from the story window before the idea leaves the story.
      // removeIdeaAndSelect then decides which idea is shown next.
      StoryWindow.getInstance().removeNode(currentIdea.getOutline());
      this.story.removeIdeaAndSelect(currentIdea);
      this.currentIdea = this.story.getSelectedIdea();
      setStory(story);
    }
  }
  
  final void editIdeas() {
    IdeaEditorDialog d = new IdeaEditorDialog(this.story);
    // The dialog is disposed as soon as setVisible(true) returns.
    d.setVisible(true);
    d.dispose();
  }
  
  static void editSection() {
    IdeaSectionEditor d = new IdeaSectionEditor();
    d.setVisible(true);
    d.dispose();  
  }
  
  /**
   * An index above 0 means the idea is not already first, and a failed lookup also beeps. The
   * index comes from ideaList, which setStory and showCurrentIdea keep in step with the story.
   */
  protected final void moveToFirst() {
    int n;
    if ((n = Story.indexOf(this.ideaList, this.story.getSelectedIdea())) > 0) {
      List list = this.story.getIdeas();
      // The test above searches ideaList, but the target is index 0 of the story's own list.
      // Example: with the selection at index 2, the lookup gives 2 > 0, so idea 0 is selected and
      // shown.
      this.story.setSelectedIdea((Idea) list.get(0));
      showCurrentIdea();
    } else {
      beep();
    }
  }

  protected final void showHelp() {
    HelpManager.showHelpTopic("ideas");
  }

  protected final void moveToLast() {
    Idea currentIdea = this.story.getSelectedIdea();
    List list = this.story.getIdeas();
    int n;
    // Example with 4 ideas: at index 1, 1 + 1 < 4 holds, so index 3 is selected. At index 3, 4 < 4
    // fails and it beeps.
    if ((n = Story.indexOf(this.ideaList, currentIdea)) + 1 < list.size()) {
      int m = list.size();
      this.story.selectIdea(list.size() - 1);
      showCurrentIdea();
    } else {
      beep();
    }
  }

  protected final void moveToNext() {
    Idea currentIdea = this.story.getSelectedIdea();
    List list = this.story.getIdeas();
    int n;
    if ((n = Story.indexOf(this.ideaList, currentIdea)) + 1 < list.size()) {
      // Example with 3 ideas: at index 0 this selects index 1. At index 2, 3 < 3 fails and it
      // beeps.
      this.story.selectIdea(n+1);
      showCurrentIdea();
    } else {
      beep();
    }
  }
  
  protected final void moveToPrevious() {
    int m;
    if ((m = Story.indexOf(this.ideaList, this.story.getSelectedIdea())) > 0) {
      // Example: index 1 moves to index 0. At index 0 the test fails and it beeps.
      this.story.selectIdea(m-1);
      this.showCurrentIdea();
    } else {
      beep();
    }
  }
  
  final void sortIdeas() {
    // The dialog is created and left to do its work, then the display and the go-to box are
    // reloaded from the story.
    saveCurrent();
    // The dialog gets the story, the panel's list snapshot and a blank Idea.
    new SortDialog(this.story, this.ideaList, ": Sort Ideas", new Idea());
    setStory(this.story);
  }
  
  public final Component getEditorComponent() {
    // Returns the details editor's inner text component, not the editor wrapper.
    return this.detailsEditor.getTextComponent();
  }

  public final void selectIdea(Idea idea) {
    // Uses a full rebind rather than showCurrentIdea, so the go-to combo is refilled as well.
    this.story.setSelectedIdea(idea);
    setStory(this.story);
  }
  
  private static void showMergeDialog() {
    new MergeDialog();
  }     

  /**
   * Runs once from the constructor. It puts the toolbar north of an editor panel, which holds the
   * title row above the details editor. createToolbar calls this class's create methods while this
   * runs, so those methods may use only state that is already set.
   */
  private void buildLayout() {
    this.randomButton.setIcon(IconLoader.loadIcon("Random24.gif"));
    this.randomButton.setPreferredSize(new Dimension(26, 26));
    this.randomButton.setToolTipText("Generate a random idea");
    this.randomButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        generateRandomIdea();
      }
    });
    CSH.setHelpIDString(this.mainPanel, "ideas");
    CSH.setHelpIDString(this.titleField, "ideas");
    CSH.setHelpIDString(this.detailsEditor, "ideas");
    this.mainPanel.setLayout(this.outerLayout);
    this.editorPanel.setLayout(this.editorLayout);
    this.mainPanel.setMinimumSize(new Dimension(700, 79));
    this.mainPanel.setPreferredSize(new Dimension(700, 106));
    this.mainPanel.setToolTipText("");
    this.detailsEditor.setBorder(null);
    this.detailsEditor.setToolTipText("Add details of idea here");
    this.titlePanel.setLayout(this.titleLayout);
    this.titleLabel.setName("");
    this.titleLabel.setText("  Title  ");
    this.titleField.setMinimumSize(new Dimension(0, 26));
    this.titleField.setPreferredSize(new Dimension(0, 26));
    this.titleField.setToolTipText(this.singularName + " Title");
    // Leaving the title field writes the typed title into the selected idea straight away, without
    // waiting for saveCurrent.
    this.titleField.addFocusListener(new FocusAdapter() {
      public final void focusLost(FocusEvent e) {
        commitTitle();
      }
    });
    this.titlePanel.setMinimumSize(new Dimension(58, 26));
    this.titlePanel.setPreferredSize(new Dimension(58, 26));
    this.navigationPanel = createToolbar();
    this.navigationPanel.add(this.randomButton);
    this.navigationPanel.add(this.gotoCombo);
    this.mainPanel.add(this.navigationPanel, "North");
    this.mainPanel.add(this.editorPanel, "Center");
    this.editorPanel.add(this.detailsEditor, "Center");
    this.editorPanel.add(this.titlePanel, "North");
    this.titlePanel.add(this.titleLabel, "West");
    this.titlePanel.add(this.titleField, "Center");
    addComboListener();
  }

  final void generateRandomIdea() {
    // saveCurrent runs first so the editor's content is stored in the idea still selected, and
    // only an idea that is empty there is replaced rather than kept
    saveCurrent();
    if (!this.currentIdea.hasContent()) {
      StoryWindow.getInstance().removeNode(this.currentIdea.getOutline());
      this.story.removeIdea(this.currentIdea);
    }
    IdeaGenerator generator = new IdeaGenerator(this.story);    
    Idea idea = new Idea();
    // generateIdea, buildAction and buildPrompt each run once before the texts are read.
    // buildAction is called again below, and that second result is the one put into the text.
    generator.generateIdea();
    generator.buildAction();
    generator.buildPrompt();
    // The text is the idea line, the prompt and the action separated by blank lines. The title
    // repeats the idea line.
    idea.setText(generator.getIdeaText() + "\n\n" + generator.getPromptText() + "\n\n" + generator.buildAction());
    idea.setTitle(generator.getIdeaText());

    // The new idea goes after whichever idea is selected once the possible removal above is done.
    story.insertAfterSelectedIdea(idea);    
    story.setSelectedIdea(idea);
    setStory(this.story);
  }

  protected final JButton createMenuButton() {
    // Builds the Options button and its popup menu: save and load, an export submenu for RTF, text
    // and HTML, then generate, edit, edit section and merge, then sort.
    JButton optionsButton = buildOptionsButton("ideas", "Save, load, export, generate, edit and sort Ideas");
    final JPopupMenu optionsMenu = new JPopupMenu();
    JMenuItem saveButton;
    (saveButton = new JMenuItem("Save " + this.singularName, IconLoader.loadIcon("Save24.gif"))).addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        saveIdea();
      }
    });
    optionsMenu.add(saveButton);
    JMenuItem loadButton;
    (loadButton = new JMenuItem("Load " + this.singularName, IconLoader.loadIcon("Open24.gif"))).addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        loadIdea();
      }
    });
    optionsMenu.add(loadButton);
    JMenu exportMenu = new JMenu("Export " + this.singularName);
    exportMenu.setIcon(IconLoader.loadIcon("ExportFormat24.gif"));
    JMenuItem buttonRTF;
    (buttonRTF = new JMenuItem("As RTF", IconLoader.loadIcon("ExportRTF24.gif"))).addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        exportRtf();
      }
    });
    exportMenu.add(buttonRTF);
    JMenuItem buttonText;
    (buttonText = new JMenuItem("As Text", IconLoader.loadIcon("ExportText24.gif"))).addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        exportText();
      }
    });
    exportMenu.add(buttonText);
    JMenuItem buttonHTML;
    (buttonHTML = new JMenuItem("As HTML", IconLoader.loadIcon("ExportHTML24.gif"))).addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        exportHtml();
      }
    });
    exportMenu.add(buttonHTML);
    optionsMenu.add(exportMenu);
    optionsMenu.addSeparator();
    JMenuItem buttonGenerate;
    (buttonGenerate = new JMenuItem("Generate idea", IconLoader.loadIcon("TipOfTheDay24.gif"))).addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        generateIdea();
      }
    });
    optionsMenu.add(buttonGenerate);
    JMenuItem buttonEdit;
    (buttonEdit = new JMenuItem("Edit ideas", IconLoader.loadIcon("EditIdea.gif"))).addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        editIdeas();
      }
    });
    optionsMenu.add(buttonEdit);
    JMenuItem buttonEditSect;
    (buttonEditSect = new JMenuItem("Edit section", IconLoader.loadIcon("EditSection.gif"))).addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        editSection();
      }
    });
    optionsMenu.add(buttonEditSect);
    JMenuItem buttonMerge;
    (buttonMerge = new JMenuItem("Merge ideas", IconLoader.loadIcon("MergesIdeas24.gif"))).addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        showMergeDialog();
      }
    });
    // merging is only offered for these editions
    if ((AppInfo.getLimit() == 8) || (AppInfo.getLimit() == 4)) {
      optionsMenu.add(buttonMerge);
    }
    optionsMenu.addSeparator();
    JMenuItem buttonSort;
    (buttonSort = new JMenuItem("Sort", IconLoader.loadIcon("Sort24.gif"))).addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        sortIdeas();
      }
    });
    optionsMenu.add(buttonSort);
    optionsButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        // navigationPanel is still null while createToolbar runs this method. The listener reads
        // it only on click, after buildLayout has stored the toolbar. The popup opens at a fixed
        // offset inside it.
        optionsMenu.show(navigationPanel, 2, 24);
      }
    });
    return optionsButton;
  }

  private void exportHtml() {
    saveCurrent();
    // The file name is built from the display name, a dot and the capitalised singular name, for
    // example "Plot.Idea", with the htm extension. The content comes from
    // StoryHtmlExporter.firstIdeaHtml for the story, not from currentIdea.
    String htmlFilePath = WriteItUtils.buildUserFilePath(this.currentIdea.getDisplayName() + "." + this.singularName, "htm");
    LinkExpander.exportHtmlToFile(this.story, new StoryHtmlExporter(this.story).firstIdeaHtml(), htmlFilePath);
  }

  private void exportRtf() {
    saveCurrent();
    String rtfFilePath = WriteItUtils.buildUserFilePath(this.currentIdea.getDisplayName() + "." + this.singularName, "rtf");
    RtfExporter e = new RtfExporter();
    // The RTF writer gets the story and the idea saved just above. The written file is then shown
    // to the user.
    e.writeIdea(rtfFilePath, this.story, this.currentIdea);
    RtfExporter.showSavedFile(rtfFilePath);
  }

  private void exportText() {
    saveCurrent();
    String txtFilePath = WriteItUtils.buildUserFilePath(this.currentIdea.getDisplayName() + "." + this.singularName, "txt");
    StoryReportBuilder sb = new StoryReportBuilder(this.story);
    // The lines come from firstIdeaLines of a report built over the whole story. LinkExpander
    // writes them to the path built above.
    LinkExpander.exportListToFile(this.story, sb.firstIdeaLines(), txtFilePath);
  }

  private void saveIdea() {
    saveCurrent();
    this.currentIdea = this.story.getSelectedIdea();
    if (this.currentIdea != null) {
      // The file is written through the idea's own export, after the editor contents were stored
      // into it.
      this.currentIdea.exportFile("Save Current Idea", "idea");
    }
  }

  /**
   * A null result from loadFromFile leaves the story unchanged. Otherwise the loaded idea
   * replaces the selected one.
   */
  private void loadIdea() {
    saveCurrent();
    // The cached field is overwritten before the null check, so after a failed load currentIdea
    // stays null until the next refresh.
    this.currentIdea = (Idea) this.story.getSelectedIdea().loadFromFile("Load a Single Idea", "idea");
    if (this.currentIdea != null) {
      this.story.insertAfterSelectedIdea(this.currentIdea);
      this.story.setSelectedIdea(this.currentIdea);
      setStory(this.story);
    }
  }

  /**
   * Writes the editor's text, title and selection into the story's selected idea. Needs a
   * story, and does nothing when no idea is selected.
   */
  public final void saveCurrent() {
    // currentIdea is re-read here, so afterwards it matches the story's selection or is null.
    this.currentIdea = this.story.getSelectedIdea();
    if (this.currentIdea != null) {
      currentIdea.setText(this.detailsEditor.getText());
      currentIdea.setTitle(this.titleField.getText());
      currentIdea.setSelectionStart(this.detailsEditor.getSelectionStart());
      currentIdea.setSelectionEnd(this.detailsEditor.getSelectionEnd());
    }
  }
  
  final void commitTitle() {
    // Needs a story with a selected idea. After setting the title, it reselects that idea's
    // outline node in the story window.
    this.story.getSelectedIdea().setTitle(this.titleField.getText());
    StoryWindow.getInstance().selectNode(this.story.getSelectedIdea().getOutline());
  }
  
  public final void setLineSpacing(float size) {
    this.detailsEditor.setLineSpacing(size);
  }
}
