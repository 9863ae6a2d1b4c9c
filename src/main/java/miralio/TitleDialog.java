/*
 * Modal dialog that generates story titles on request and lets the user keep or discard one. The
 * constructor builds the interface and shows the dialog, so the call blocks until the dialog
 * closes. The caller then reads getAcceptedTitle, which holds the generated text if the accept
 * button was used, and an empty string after Finish or after closing the window. Each Create Title
 * click runs generateNewTitle on the event thread. That method builds an IdeaGenerator from the
 * current story and repaints the text area by hand between pauses, so the progress messages appear
 * while the handler is still running.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * <p>Title: TitleDialog</p>
 * <p>Description: dialog to create titles</p>
 */
public final class
  TitleDialog
  extends PersistentDialog {

  private IdeaGenerator generator = null; //This is a title generator
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel centerPanel = new JPanel(true);
  private String title = null; //The title
  private String newTitle = "";
  private TitledBorder titleBorder;
  private Story currentStory = null; //The Story object
  private JPanel buttonPanel = new JPanel(true);
  private CharInsertTextArea titleText = new CharInsertTextArea();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JButton finishButton = new JButton(); //Exit
  private JButton createTitleButton = new JButton(); //Create title
  private JButton acceptButton = new JButton(); //Accept
  private FlowLayout flowLayout1 = new FlowLayout();

  public
    TitleDialog(Story story,String title) {
    super("CREATE_TITLE",320,210);
    // Any exception while building the interface is only printed, so the constructor still returns
    // and getAcceptedTitle gives the empty string it started with.
    try {
      currentStory = story;
      WriteItUtils.setDialogIcon(this);
      this.title = title;
      buildUi();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   *  Component initialization
   */
  private void
    buildUi()
      throws Exception {
    titleBorder = new TitledBorder(BorderFactory.createLineBorder(Color.gray,1),
      "Title");
    this.addKeyListener(new KeyAdapter() {
      public final
      void keyPressed(KeyEvent keyEvent) {
      }
    });
    CenterHelper centreHelp=new CenterHelper(this);

    // The dialog is modal, so the setVisible(true) at the end of buildUi blocks. The constructor
    // returns only after the dialog closes, and then getAcceptedTitle gives the result.
    this.setModal(true);
    this.getContentPane().setLayout(borderLayout1);
    this.setTitle(title);
    centerPanel.setLayout(borderLayout2);
    buttonPanel.setLayout(flowLayout1);
    titleText.setBorder(titleBorder);
    titleText.setMaximumSize(new Dimension(200,Integer.MAX_VALUE));
    titleText.setMinimumSize(new Dimension(150,100));
    titleText.setPreferredSize(new Dimension(150,100));
    titleText.setToolTipText("");
    titleText.setText("");
    titleText.setLineWrap(true);
    titleText.setWrapStyleWord(true);
    // The text area cannot be edited, so an accepted title is always exactly the last text shown,
    // or empty if nothing was generated.
    titleText.setEditable(false);
    buttonPanel.setMinimumSize(new Dimension(129,40));
    buttonPanel.setPreferredSize(new Dimension(129,40));
    // finish button
    finishButton.setMaximumSize(new Dimension(35,29));
    finishButton.setMinimumSize(new Dimension(35,29));
    finishButton.setOpaque(false);
    finishButton.setPreferredSize(new Dimension(35,29));
    finishButton.setToolTipText("Finish");
    finishButton.setIcon(IconLoader.load("Exit24.gif"));
    finishButton.addActionListener(new ActionListener() {
      public final
      void actionPerformed(ActionEvent e) {
        cancel();
      }
    });
    createTitleButton.setMaximumSize(new Dimension(85,29));
    createTitleButton.setMinimumSize(new Dimension(35,29));
    createTitleButton.setOpaque(false);
    createTitleButton.setPreferredSize(new Dimension(85,29));
    createTitleButton.setToolTipText("Generate new title");
    createTitleButton.setIcon(null);
    createTitleButton.setMargin(new Insets(0,0,0,0));
    createTitleButton.setText("Create Title");
    createTitleButton.addActionListener(new ActionListener() {
      public final
      void actionPerformed(ActionEvent e) {
        regenerateTitle();
      }
    });
    acceptButton.setMaximumSize(new Dimension(115,29));
    acceptButton.setMinimumSize(new Dimension(35,29));
    acceptButton.setOpaque(false);
    acceptButton.setPreferredSize(new Dimension(115,29));
    acceptButton.setToolTipText("Keep title");
    acceptButton.setIcon(null);
    acceptButton.setMargin(new Insets(0,0,0,0));
    acceptButton.setMnemonic('0');
    acceptButton.setText("Use Title for Story");
    acceptButton.setVerticalAlignment(SwingConstants.CENTER);
    acceptButton.addActionListener(new ActionListener() {
      public final
      void actionPerformed(ActionEvent e) {
        acceptTitle();
      }
    });
    flowLayout1.setAlignment(FlowLayout.RIGHT);
    centerPanel.setPreferredSize(new Dimension(150,80));
    this.getContentPane().add(centerPanel,BorderLayout.CENTER);
    centerPanel.add(titleText,BorderLayout.CENTER);
    this.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
    buttonPanel.add(createTitleButton,null);
    buttonPanel.add(acceptButton,null);
    buttonPanel.add(finishButton,null);
    WriteItUtils.applyDefaultColors(titleText);
    //This sets it all up
    setStory(currentStory);
    setVisible(true);
  } //End of component Initialization
  /**
   * set the story, if one is given.
   * @param story Story
   */
  private
    void setStory(Story story) {
    // A null story leaves currentStory as it was. generateNewTitle calls methods on currentStory,
    // so generating a title needs a non-null story.
    if(story != null){
      currentStory = story;
    }
  }
  /** get title */
  final
    String getAcceptedTitle() {
    return newTitle;
  }
  /**
   * Handles the OK button.  Saves the title, and quits associated dialog.
   */
  final
    void acceptTitle() {
    // The text is copied before the dialog is disposed, so getAcceptedTitle still returns it after
    // the constructor comes back.
    newTitle = titleText.getText();
    super.dispose();
    setVisible(false);
  }
  /** discard the title when the window is closed */
  protected final
    void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // Closing the window counts as Finish and clears any generated title.
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
  }
  /**
   * discard the title and close the dialog.
   */
  final
    void cancel() {
    // Resetting to empty means a title that was shown but not accepted is never returned.
    newTitle = "";
    super.dispose();
    setVisible(false);
  }

  /**
   * generate a new title.
   */
  private
    void generateNewTitle() {
    // With no named characters, a hint is shown for three seconds before generation goes on.
    if(currentStory.countNamedCharacters() <= 0) {
      titleText.setText("Better titles are created when" +
        WriteItUtils.lineSeparator +
        "you add characters to the story!");
      // Painting directly through getGraphics draws the hint at once. A queued repaint would wait
      // until this event handler returns, which is after the sleep.
      titleText.paint(titleText.getGraphics());
      try{
        Thread.sleep(3000);
      } catch(InterruptedException e) {
      }
    }
    titleText.setText("");
    titleText.paint(titleText.getGraphics());
    // A new generator is built on each click from the current story, so changes made to the story
    // since the last click are picked up.
    generator = new IdeaGenerator(currentStory,"<WN_TITLE>");
    try{
      titleText.setText("  Please wait"+WriteItUtils.lineSeparator+" Generating title...");
      titleText.setBackground(WriteItUtils.backgroundColor);
      titleText.update(titleText.getGraphics());
      // Math.random returns a value in [0,1), so the pause lasts from 500 up to 999 milliseconds.
      Thread.sleep(500 +(int)(500*Math.random())); // try to always display messages for at least half a second.
    }catch(InterruptedException e){};
    // The generated title is converted to title case before it is displayed.
    titleText.setText(WriteItUtils.titleCase(generator.buildTitle()));
    return;
  }
  /**
   * run title generator.
   */
  final
    void regenerateTitle() {
    generateNewTitle();
  }
}
