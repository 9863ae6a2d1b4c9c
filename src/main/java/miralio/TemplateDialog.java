/*
 * Edits the text of one idea template in a modal dialog owned by the story window, with a header
 * showing its position as n of size. Test Template runs validateTemplate on the current text. When
 * no problems are found, it resolves alternatives and expands the template through an
 * IdeaGenerator into the read-only example area; otherwise only the first problem is shown in a
 * message dialog. Save Template marks the dialog accepted and hides it, while the exit button
 * hides it without accepting. The constructor does not show the dialog, so the caller shows it and
 * afterwards reads isAccepted and getTemplate.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class TemplateDialog extends JDialog {
  /**
   * Supplies the character, location and event counts that validateTemplate checks tag numbers
   * against.
   */
  private Story story;

  private JPanel headerPanel = new JPanel(true);
  private JPanel centerPanel = new JPanel(true);
  private WordTextField ideaCountField = new WordTextField();
  private WordTextField ideaNumberField = new WordTextField();
  private JLabel ofLabel = new JLabel();
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel buttonPanel = new JPanel(true);
  private JList templateList = new JList();
  /**
   * The initial template, copied into templateArea once the components are built.
   */
  private String templateText = "";
  private JButton saveButton = new JButton();
  private JPanel editorPanel = new JPanel(true);
  private JScrollPane templateScroll = new JScrollPane();
  private JScrollPane exampleScroll = new JScrollPane();
  private CharInsertTextArea templateArea = new CharInsertTextArea();
  private CharInsertTextArea exampleArea = new CharInsertTextArea();
  private GridBagLayout editorLayout = new GridBagLayout();
  private Border templateLineBorder;
  private TitledBorder templateBorder;
  private Border exampleLineBorder;
  private TitledBorder exampleBorder;
  private JButton exitButton = new JButton();
  /**
   * Built from the same story in the constructor; expands a validated template into example text.
   */
  private IdeaGenerator generator = null;
  /**
   * Set only by accept, which Save Template reaches; exiting leaves it unchanged.
   */
  private boolean accepted = false;
  /**
   * Names that tags may use, compared case-insensitively in isKnownSection.
   */
  private List sectionNames = new ArrayList();
  private String title;
  private FlowLayout headerLayout = new FlowLayout();
  private FlowLayout buttonLayout = new FlowLayout();
  private JButton testButton = new JButton();

  public TemplateDialog(Story story, String template, String title, int ndx, int size, List sectionNames) {
    super(StoryWindow.getInstance());
    try {
      this.story = story;
      WriteItUtils.setDialogIcon(this);
      this.sectionNames = sectionNames;
      generator = new IdeaGenerator(story);
      templateText = template;
      this.title = title;
      // ndx is zero-based and shown one-based: ndx 0 with size 5 reads 1 of 5.
      ideaNumberField.setText("" + (ndx + 1));
      ideaCountField.setText("" + size);
      initComponents();
      templateArea.setText(templateText);
    }
    catch (Exception x) {
      // Setup failures are only printed, so the constructor still returns a dialog, which may then
      // be partly built.
      x.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    templateLineBorder = BorderFactory.createLineBorder(Color.gray, 1);
    templateBorder = new TitledBorder(templateLineBorder, "Template");
    exampleLineBorder = BorderFactory.createLineBorder(Color.gray, 1);
    exampleBorder = new TitledBorder(exampleLineBorder, "Example Idea Text");
    setTitle(title);
    this.addKeyListener(new KeyAdapter() {
      @Override public void keyPressed(KeyEvent ev) {
      }
    });
    ideaCountField.setMinimumSize(new Dimension(50, 29));
    ideaCountField.setMaximumSize(new Dimension(50, 29));
    ideaCountField.setPreferredSize(new Dimension(50, 29));
    ideaCountField.setToolTipText("Number of Ideas");
    ideaCountField.setHorizontalAlignment(SwingConstants.CENTER);
    ideaCountField.setEditable(false);
    ideaNumberField.setMinimumSize(new Dimension(50, 29));
    ideaNumberField.setMaximumSize(new Dimension(50, 29));
    ideaNumberField.setName("");
    ideaNumberField.setPreferredSize(new Dimension(50, 29));
    ideaNumberField.setToolTipText("Idea Number");
    ideaNumberField.setHorizontalAlignment(SwingConstants.CENTER);
    ideaNumberField.setEditable(false);
    ofLabel.setText(" of ");
    ofLabel.setDisplayedMnemonic('0');
    ofLabel.setToolTipText("");
    headerPanel.setLayout(headerLayout);
    centerPanel.setLayout(mainLayout);
    buttonPanel.setLayout(buttonLayout);
    templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // These first settings on testButton are overwritten further down, where it becomes the
    // 125-wide Test Template button that calls generate.
    testButton.setBorder(BorderFactory.createEtchedBorder());
    testButton.setMaximumSize(new Dimension(125, 29));
    testButton.setMinimumSize(new Dimension(85, 29));
    testButton.setPreferredSize(new Dimension(95, 29));
    testButton.setToolTipText("Save this template");
    testButton.setActionCommand("Save Template");
    testButton.setIcon(null);
    testButton.setText("Save Template");
    saveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSaveClicked(e);
      }
    });
    testButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        generate();
      }
    });
    editorPanel.setLayout(editorLayout);
    exampleArea.setBorder(exampleBorder);
    exampleArea.setEditable(false);
    exampleArea.setLineWrap(true);
    exampleArea.setWrapStyleWord(true);
    templateArea.setBorder(templateBorder);
    templateArea.setLineWrap(true);
    exitButton.setMaximumSize(new Dimension(35, 29));
    exitButton.setMinimumSize(new Dimension(35, 29));
    exitButton.setPreferredSize(new Dimension(35, 29));
    exitButton.setToolTipText("Exit");
    exitButton.setIcon(IconLoader.loadIcon("Exit24.gif"));
    exitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        close();
      }
    });
    headerLayout.setAlignment(FlowLayout.LEFT);
    buttonLayout.setAlignment(FlowLayout.RIGHT);
    testButton.setText("Test Template");
    testButton.setIcon(null);
    testButton.setToolTipText("Generate text for idea");
    testButton.setPreferredSize(new Dimension(125, 29));
    testButton.setMinimumSize(new Dimension(125, 29));
    testButton.setMaximumSize(new Dimension(125, 29));
    testButton.setBorder(BorderFactory.createEtchedBorder());
    editorPanel.setOpaque(true);
    saveButton.setMaximumSize(new Dimension(134, 29));
    saveButton.setMinimumSize(new Dimension(134, 29));
    saveButton.setPreferredSize(new Dimension(134, 29));
    saveButton.setText("Save Template");
    getContentPane().add(headerPanel, BorderLayout.NORTH);
    getContentPane().add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(testButton, null);
    buttonPanel.add(saveButton, null);
    buttonPanel.add(exitButton, null);
    centerPanel.add(editorPanel, BorderLayout.CENTER);
    headerPanel.add(ideaNumberField, null);
    headerPanel.add(ofLabel, null);
    headerPanel.add(ideaCountField, null);
    // Both scroll panes take weight 1.0 on each axis, so extra space is split between the template
    // above and the example below.
    editorPanel.add(templateScroll, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 10, 0, 10), 371, 33));
    editorPanel.add(exampleScroll, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(16, 11, 29, 10), 370, 35));
    templateScroll.getViewport().add(templateArea, null);
    exampleScroll.getViewport().add(exampleArea, null);
    templateScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
    exampleScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());

    //  Set colors and fonts
    WriteItUtils.applyDefaultColors(ideaNumberField);
    WriteItUtils.applyDefaultColors(ideaCountField);
    WriteItUtils.applyDefaultColors(exampleArea);
    WriteItUtils.applyDefaultColors(templateArea);

    //  Initialize dialog
    setSize(new Dimension(491, 299));
    // Modal, so showing the dialog blocks the caller until close or accept hides it.
    setModal(true);
    new CenterHelper(this);
  }

  /**
   * Hides without touching accepted, so isAccepted keeps whatever value it had.
   */
  final void close() {
    this.setVisible(false);
  }

  private void accept() {
    accepted = true;
    this.setVisible(false);
  }

  /**
   * Gathers every problem found rather than stopping at the first, in a fixed order: bracket
   * counts, bracket order, section names, then character, location and event tag numbers.
   */
  private List validateTemplate(String template) {
    List ret = new ArrayList();

    int leftBracketCount = countOccurrences(template, "<");
    int rightBracketCount = countOccurrences(template, ">");
    if (leftBracketCount != rightBracketCount) {
      ret.add("Error. Template has " + leftBracketCount + " left brackets '<' and " + rightBracketCount +
              " right brackets '>'. " + "There must be an equal number of each.");
    }

    int bktErrorIndex = findBracketError(template);
    if (bktErrorIndex >= 0) {
      // The zero-based index becomes a one-based position: an error at index 4 reads character 5.
      ret.add("Error. Brackets are wrong at character " + (bktErrorIndex + 1) + WriteItUtils.lineSeparator);
    }

    //  Now, the section names
    String sectionError = checkSections(template);
    if (sectionError.length() > 0) {
      ret.add(sectionError);
    }

    //  Check the tags
    int v = story.countNamedCharacters();
    // Example: if the highest number found after tag C is 3 and the story has 2 named characters,
    // the message reads 3 characters in the template but only 2 in the story.
    int cc = WriteItUtils.findMaxNumberAfterTag(template, "C");
    if (cc > v) {
      ret.add("Cannot expand template. " + cc + " character" + (cc == 1 ? "" : "s") +
              " in the template but only " + v + " in the story." + WriteItUtils.lineSeparator);
    }

    v = story.countNonEmptyLocations();
    cc = WriteItUtils.findMaxNumberAfterTag(template, "L");
    if (cc > v) {
      ret.add("Cannot expand template. " + cc + " location" + (cc == 1 ? "" : "s") +
              " in the template but only " + v + " in the story." + WriteItUtils.lineSeparator);
    }

    v = story.countNonEmptyEvents();
    cc = WriteItUtils.findMaxNumberAfterTag(template, "E");
    if (cc > v) {
      ret.add("Cannot expand template. " + cc + " event" + (cc == 1 ? "" : "s") +
              " in the template but only " + v + " in the story." + WriteItUtils.lineSeparator);
    }

    return ret;
  }

  /**
   * Walks each '<' in turn, asks findFirstTagName for the tag starting there, and appends one line
   * per unknown name. The scan ends after the last '<' or when no tag name is found, and an empty
   * result means every tag is known.
   */
  private String checkSections(String template) {
    String ret = "";
    int ndx = 0;
    while (ndx >= 0) {
      int pos = template.indexOf("<", ndx);
      if (pos < 0) {
        break;
      }
      String sectionName = WriteItUtils.findFirstTagName(template.substring(pos));
      if (sectionName == null) {
        break;
      }
      if (!isKnownSection(sectionName)) {
        ret = ret + "Error. There is not a '" + sectionName + "' section.";
        ret += WriteItUtils.lineSeparator;
      }
      // If the name sits directly inside the brackets, pos plus its length plus 2 lands just past
      // the '>': for <Hero> at 0 the next search starts at 6.
      ndx = pos + sectionName.length() + 2;
    }
    return ret;
  }

  /**
   * Any name containing '|' passes without a list lookup; otherwise the match ignores case, so
   * hero matches a section named Hero. With an empty sectionNames only '|' names pass.
   */
  private boolean isKnownSection(String sectionName) {
    if (sectionName.indexOf("|") >= 0) {
      return true;
    }
    for (Iterator it = sectionNames.iterator(); it.hasNext(); ) {
      String s = (String) it.next();
      if (s.toUpperCase().equals(sectionName.toUpperCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tracks bracket depth and returns the index where it first drops below zero, or the last index
   * if brackets are still open at the end. The result is -1 when balanced, including for an empty
   * template. Example: "a>b<" returns 1, and "<a" also returns 1. Only depth is checked, so nested
   * brackets such as "<<a>>" pass.
   */
  private static int findBracketError(String template) {
    int indx = -1;
    int count = 0;
    for (int ii = 0; ii < template.length(); ++ii) {
      String c = template.substring(ii, ii + 1);
           if (c.equals("<")) ++count;
      else if (c.equals(">")) --count;
      if (count < 0) {
        indx = ii;
        break;
      }
      if (ii == template.length() - 1 && count != 0) {
        indx = ii;
        break;
      }
    }
    return indx;
  }

  /**
   * After each hit the search resumes one character later, so overlapping matches are counted:
   * "aa" occurs twice in "aaa".
   */
  private static int countOccurrences(String source, String target) {
    int ret = 0;
    int indx = 0;
    do {
      indx = source.indexOf(target, indx);
      if (indx < 0) break;
      ++ret;
      ++indx;
    } while (true);
    return ret;
  }

  public boolean isAccepted() {
    return accepted;
  }

  /**
   * Returns the area's current text, edits included, whether or not the dialog was accepted.
   */
  public String getTemplate() {
    return templateArea.getText();
  }

  final void generate() {
    // Works on the text in the area now, not the template passed to the constructor.
    String template = templateArea.getText();
    List problems = validateTemplate(template);

    //  If no problems:
    if (problems.size() == 0) {
      template = WriteItUtils.resolveAlternatives(template);
      String text = generator.expandTemplate(template);
      exampleArea.setText(text);
    }
    else {
      // Only the first problem is shown and the rest are dropped; the example area keeps its
      // previous text.
      new MessageDialog((String)problems.get(0));
    }
  }

  /**
   * Save does not call validateTemplate, so a template that fails it can still be accepted and
   * returned by getTemplate.
   */
  void onSaveClicked(ActionEvent e) {
    accept();
  }

}
