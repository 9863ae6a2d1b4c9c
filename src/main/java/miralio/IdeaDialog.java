/*
 * Shows a dialog that builds an idea for the story, with prompt and action text, from an
 * IdeaGenerator made over the current Story, and lets the user regenerate the prompt or the action
 * on their own. It then inserts the combined text as a new Idea after the story's selected idea.
 * The constructor lays out three read-only, word-wrapped text areas, each with its generate
 * button, and then shows the dialog. The keep, prompt and action buttons start disabled, so New
 * Idea must run first to create the generator that newPrompt and newAction use. Closing the window
 * or pressing Finish disposes the dialog, which removes the button listeners and sets the buttons
 * to null.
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
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 *  This dialog is used to generate a new idea for a story.
 *
 */
public final class IdeaDialog extends PersistentDialog
{

    /**
     * Stays null until the first newIdea call; getIdeaTitle checks for null, and newPrompt and
     * newAction depend on their buttons staying disabled until then.
     */
    private IdeaGenerator generator           = null;

    private BorderLayout borderLayout         = new BorderLayout();
    private JPanel buttonPanel                = new JPanel(true);
    private JPanel centerPanel                = new JPanel(true);
    private String title;
    /**
     * Holds the combined idea, prompt and action text once addToStory has run; cancel resets it to
     * empty.
     */
    private String ideaText                   = "";
    private GridBagLayout gridLayout          = new GridBagLayout();
    private JScrollPane ideaScroll            = new JScrollPane();
    private CharInsertTextArea ideaArea       = new CharInsertTextArea();
    private JScrollPane promptScroll          = new JScrollPane();
    private JScrollPane actionScroll          = new JScrollPane();
    private CharInsertTextArea actionArea     = new CharInsertTextArea();
    private CharInsertTextArea promptArea     = new CharInsertTextArea();
    private Border lineBorder;
    private TitledBorder promptBorder;
    private TitledBorder actionBorder;
    private Story story;
   private JButton finishButton              = new JButton();
    private JButton keepButton                = new JButton();
    private JButton newActionButton           = new JButton();
    private JButton newIdeaButton             = new JButton();
    private JButton newPromptButton           = new JButton();
   private IdeaEditorPanel callback;
   private FlowLayout flowLayout = new FlowLayout();
   
   
   /**
    * Returns the current generator's idea text, or an empty string when no idea has been generated
    * yet; it reads the generator, not the idea area.
    */
   public final String getIdeaTitle()
   {
      String idea = "";
      if (generator != null)
      {
         idea = generator.getIdeaText();
      }
      return idea;
      
   }
  /**
   *  This constructor saves a handle to the IdeaEditorPanel
   *  and to the story.
   */
  public IdeaDialog(Story _story, String _title, IdeaEditorPanel _callback)
  {
      
    super("CREATE_IDEA", 600, 500);
    
    // These fields must be set before initComponents, because it reads title for the window title
    // and story for setStory; setVisible comes last so the dialog appears fully built.
    this.story = _story;
    title      = _title;
    callback   = _callback;        
    initComponents();
    setVisible(true);
   
  }

    /*
     * Closes the dialog when the window is closing.
     */
    @Override
    protected final void processWindowEvent(WindowEvent e)
    {
        // The superclass handles the event first; on closing, dispose also strips the button
        // listeners.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            this.dispose();
            this.setVisible(false);
        }
    }

  /**
   *  This method sets up the different components of this
   *  Dialog and lays out the display.
   */
    private void initComponents()
    {
        lineBorder = BorderFactory.createLineBorder(Color.gray, 1);
        promptBorder = new TitledBorder(lineBorder, "Prompt");
        actionBorder = new TitledBorder(lineBorder, "Action");
        this.addKeyListener(new KeyAdapter()
        {
          public void keyPressed(KeyEvent e)
          {
          }
        });
        this.getContentPane().setLayout(borderLayout);
        buttonPanel.setLayout(flowLayout);

        this.setTitle(title);
        centerPanel.setLayout(gridLayout);
        
        // Each text area may widen up to 200 pixels with no height limit, and prefers 150 by 46
        // pixels.
        ideaArea.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
        ideaArea.setMinimumSize(new Dimension(150, 46));
        ideaArea.setPreferredSize(new Dimension(150, 46));
        ideaArea.setToolTipText("");
        ideaArea.setText("");
        ideaArea.setLineWrap(true);
        ideaArea.setWrapStyleWord(true);
        ideaArea.setEditable(false);
        
        actionArea.setBorder(actionBorder);
        actionArea.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
        actionArea.setMinimumSize(new Dimension(150, 46));
        actionArea.setPreferredSize(new Dimension(150, 46));
        actionArea.setEditable(false);
        actionArea.setLineWrap(true);
        actionArea.setWrapStyleWord(true);
        
        newActionButton.setMaximumSize(new Dimension(35, 29));
        newActionButton.setMinimumSize(new Dimension(35, 29));
        newActionButton.setPreferredSize(new Dimension(35, 29));
        newActionButton.setToolTipText("Generate new action");
        newActionButton.setMargin(new Insets(2, 2, 2, 2));
        newActionButton.setText("New Action");
        newActionButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
             newAction();
          }
        });
        promptArea.setEditable(false);
        promptArea.setLineWrap(true);
        promptArea.setWrapStyleWord(true);
        promptArea.setBorder(promptBorder);

       promptArea.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
       promptArea.setMinimumSize(new Dimension(150, 46));
       promptArea.setPreferredSize(new Dimension(150, 46));
       promptArea.setToolTipText("");

       newIdeaButton.setMaximumSize(new Dimension(35, 29));
       newIdeaButton.setMinimumSize(new Dimension(35, 29));
       newIdeaButton.setPreferredSize(new Dimension(85, 29));
       newIdeaButton.setToolTipText("Generate new idea");
       newIdeaButton.setIcon(null);
        newIdeaButton.setMargin(new Insets(2, 2, 2, 2));
        newIdeaButton.setText("New Idea");
        newIdeaButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
             newIdea();
          }
        });

        newPromptButton.setMaximumSize(new Dimension(35, 29));
        newPromptButton.setMinimumSize(new Dimension(35, 29));
        newPromptButton.setPreferredSize(new Dimension(95, 29));
        newPromptButton.setToolTipText("Generate new prompt");
        newPromptButton.setIcon(null);
        newPromptButton.setMargin(new Insets(2, 2, 2, 2));
        newPromptButton.setText("New Prompt");
        newPromptButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
             newPrompt();
          }
        });

        finishButton.setMaximumSize(new Dimension(35, 29));
        finishButton.setMinimumSize(new Dimension(35, 29));
        finishButton.setPreferredSize(new Dimension(35, 29));
        finishButton.setToolTipText("Finish");
        finishButton.setIcon(IconLoader.getIcon("Exit24.gif"));
        finishButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            cancel();
          }
        });

        keepButton.setMaximumSize(new Dimension(125, 29));
        keepButton.setMinimumSize(new Dimension(125, 29));
        keepButton.setPreferredSize(new Dimension(155, 29));
        keepButton.setToolTipText("Keep Idea");
        keepButton.setIcon(null);
        keepButton.setMnemonic('0');
        keepButton.setText("Add idea to story");
        keepButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            addToStory();
          }
        });
       
        // In the SOUTH region BorderLayout stretches the panel to the full width, so only the
        // preferred height of 50 matters here.
        buttonPanel.setMinimumSize(new Dimension(1, 40));
        buttonPanel.setPreferredSize(new Dimension(1, 50));
        // The Keep and Finish buttons sit right-aligned with 10 pixels between them.
        flowLayout.setAlignment(FlowLayout.RIGHT);
        flowLayout.setHgap(10);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        buttonPanel.add(keepButton, null);
        buttonPanel.add(finishButton, null);
        
        this.getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);
        // Column 0 stacks the idea, prompt and action panes in rows 0 to 2, each with weighty 33,
        // so extra height is shared evenly: 90 spare pixels give 30 to each. The buttons in column
        // 1 have weightx 0, so all spare width goes to this column.
        centerPanel.add(ideaScroll, new GridBagConstraints(0, 0, 1, 1, 60.0, 33.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        ideaScroll.getViewport().add(ideaArea, null);
        ideaScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());


        centerPanel.add(promptScroll, new GridBagConstraints(0, 1, 1, 1, 60.0, 33.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        promptScroll.getViewport().add(promptArea, null);
        promptScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());

        centerPanel.add(actionScroll, new GridBagConstraints(0, 2, 1, 1, 60.0, 33.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        actionScroll.getViewport().add(actionArea, null);
        actionScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());

        // Each generate button sits in column 1 on the same row as the area it fills.
        centerPanel.add(newActionButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        centerPanel.add(newPromptButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        centerPanel.add(newIdeaButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        setStory(story);
        // These stay disabled until newIdea has created a generator, since newPrompt and newAction
        // call it without a null check.
        keepButton.setEnabled(false);
        newPromptButton.setEnabled(false);
        newActionButton.setEnabled(false);
        WriteItUtils.applyDefaultColors(ideaArea);
        WriteItUtils.applyDefaultColors(promptArea);
        WriteItUtils.applyDefaultColors(actionArea);
    }



  /**
   * Replaces the story only when the argument is non-null; a null argument leaves the previous
   * value in place.
   */
  private void setStory(Story newStory)
  {
    if (newStory != null)
    {
       story = newStory;
    }
  }

  final String getIdeaText()
  {
        return ideaText;
  }


  final void addToStory()
  {
     // Joins the three areas with two line separators between each, so "A", "B" and "C" become A,
     // a blank line, B, a blank line, C.
     ideaText = ideaArea.getText() + WriteItUtils.lineSeparator + WriteItUtils.lineSeparator
        + promptArea.getText() + WriteItUtils.lineSeparator + WriteItUtils.lineSeparator
        + actionArea.getText();
     // Disabling Keep stops a second click from inserting the same idea again. Because the prompt
     // and action buttons are disabled too, only New Idea can enable them again.
     keepButton.setEnabled(false);
     newPromptButton.setEnabled(false);
     newActionButton.setEnabled(false);
     // The idea area's text becomes the Idea's first argument and the combined text its second.
     Idea idea = new Idea(ideaArea.getText(), getIdeaText());
     story.insertAfterSelectedIdea(idea);
     // Hands the changed story back to the editor panel that opened this dialog.
     callback.setStory(story);
  }

  final void cancel()
  {
      // Cleared so getIdeaText returns an empty string after Finish.
      ideaText = "";
      // Clearing ideaText first means getIdeaText returns an empty string once the dialog is
      // dismissed this way.
      dispose();
      this.setVisible(false);
  }
    /**
     *  Generates a new idea, prompt and action from the story.
     */
    private void generate()
    {
       // With no named characters a notice is created, but generation still goes ahead.
       if (story.countNamedCharacters() <= 0)
       {
          MessageDialog notifyDialog = new MessageDialog("    Better ideas are generated when" + 
             WriteItUtils.lineSeparator + "    you add characters to the story!" + 
             WriteItUtils.lineSeparator + WriteItUtils.lineSeparator + "    Try to add at least two connected characters.");
       }
        // The areas are cleared and painted at once through their Graphics, so the old text
        // disappears before the generator runs instead of waiting for a queued repaint.
        ideaArea.setText("");
        promptArea.setText("");
        actionArea.setText("");
        ideaArea.paint(ideaArea.getGraphics());
        promptArea.paint(promptArea.getGraphics());
        actionArea.paint(actionArea.getGraphics());
        // Each call builds a fresh generator from the story's current state; later prompt and
        // action requests reuse this one until the next New Idea.
        generator = new IdeaGenerator(story);
        ideaArea.update(ideaArea.getGraphics());
        ideaArea.setText(generator.getIdeaText());
        promptArea.setText(generator.buildPrompt());
        actionArea.setText(generator.buildAction());
    }
    
    /**
     * After a successful generate, Keep and both regenerate buttons are enabled, because a
     * generator now exists.
     */
    final void newIdea()
    {
       generate();
       keepButton.setEnabled(true);
       newPromptButton.setEnabled(true);
       newActionButton.setEnabled(true);
    }
    
    /**
     * Replaces only the prompt area with new text from the existing generator and re-enables Keep,
     * so the idea and action text stay as they were.
     */
    final void newPrompt()
    {
       keepButton.setEnabled(true);
       promptArea.setText(generator.buildPrompt());
    }
    
    /**
     * Replaces only the action area with new text from the existing generator and re-enables Keep.
     */
    final void newAction()
    {
       keepButton.setEnabled(true);
       actionArea.setText(generator.buildAction());
    }

   /**
    * Removes the button listeners and releases the buttons.
    */
   @Override
    public final void dispose()
    {
      // remove all action listeners
      WriteItUtils.removeAllActionListeners(finishButton);
      // Listeners are removed before the buttons are set to null; any later call to addToStory,
      // newIdea, newPrompt or newAction would then reach null buttons, so none of them may run
      // after dispose.
      WriteItUtils.removeAllActionListeners(keepButton);
      WriteItUtils.removeAllActionListeners(newActionButton);
      WriteItUtils.removeAllActionListeners(newPromptButton);
      WriteItUtils.removeAllActionListeners(newIdeaButton);
      
      finishButton = null;
      keepButton = null;
      newActionButton = null;
      newPromptButton = null;
      newIdeaButton = null;
      // The superclass dispose runs last, after this dialog's own references have been released.
      super.dispose();
   }
}
