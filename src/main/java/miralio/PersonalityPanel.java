/*
 * Shows eight named personality traits as rows of label, minus button, read-only value field, plus
 * button and bar, and writes edits to a CharacterProfile. traitValues is the shared state:
 * setTraitValues loads it into the row widgets, and the button and bar handlers change one entry
 * and pass the whole array to the profile's setPersonalityScores. Each handler finds its row by
 * comparing the event source with the widget arrays. A profile must be set through setPersonality
 * or setPersonalityModel before any edit, because the handlers call it directly.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Panel for editing personality traits
 */
public final class PersonalityPanel extends JComponent {

  /**
   * Fixes the number and order of rows; index i in every array below refers to trait i.
   */
  static  String[]         traitNames = {
      "Health","Wealth","Happiness","Friendliness",
      "Generosity","Aggression","Extroversion","Caring"};
  private int                      traitCount = traitNames.length;
  /**
   * Starts at all zeros; the buttons keep each value within 0 to 100.
   */
  private int[]                    traitValues = new int[traitCount];
  private CharacterProfile       personality = null;

	BorderLayout layout = new BorderLayout();
	JPanel traitsPanel = new JPanel(true);
	GridBagLayout gridLayout = new GridBagLayout();
	JLabel[] traitLabels = new JLabel[traitCount];
	JButton[] minusButtons = new JButton[traitCount];
	JButton[] plusButtons = new JButton[traitCount];
	JTextField[] valueFields = new JTextField[traitCount];
	ProgressSlider[] bars = new ProgressSlider[traitCount];

	private TitledBorder titleBorder;

	public PersonalityPanel() {

		try {
			buildUi();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls getNickname on the argument, so it must not be null; a blank nickname gives the plain
	 * title. Trait values are not read from the profile here; setTraitValues loads them.
	 */
	public final void setPersonality(CharacterProfile newPersonality) {
		setPersonalityModel(newPersonality);
		String personalityName = newPersonality.getNickname();
		setTitle(WriteItUtils.isNotBlank(personalityName) ? "Personality of " + personalityName : "Personality");
		// Repaints so that the border shows the new title.
		this.repaint();
	}

  public final void setPersonalityModel(CharacterProfile newPersonality) {
    this.personality = newPersonality;
  }

  /**
   * Keeps the caller's array itself, so later edits change it in place. It needs at least eight
   * entries or the loop fails, and nothing is sent to the profile here.
   */
  public final void setTraitValues(int[] newTraitValues) {

    this.traitValues = newTraitValues;

    for(int i = 0; i < traitCount; i++) {
      bars[i].setPercent(newTraitValues[i]);
      valueFields[i].setText("" + newTraitValues[i]);
    }
  }

  private void setTitle(String newTitle) {
    titleBorder.setTitle(newTitle);
  }

  private void buildUi() {

    titleBorder = new TitledBorder(null, "Personality");
    setBorder(titleBorder);

    setLayout(layout);
	traitsPanel.setLayout(gridLayout);
   
    Font smallFont = new Font("SansSerif", Font.PLAIN, 10);

    for(int i = 0; i < traitNames.length; i++) {

      traitLabels[i] = new JLabel(traitNames[i] + " ");
      traitLabels[i].setHorizontalAlignment(SwingConstants.TRAILING);
      traitLabels[i].setForeground(Color.black);
      traitLabels[i].setFont(smallFont);
	  
	  minusButtons[i] = new JButton("");
      minusButtons[i].setMaximumSize(new Dimension(20, 18));
      minusButtons[i].setMinimumSize(new Dimension(20, 15));
      minusButtons[i].setPreferredSize(new Dimension(20, 18));
      minusButtons[i].setIcon(IconLoader.getIcon("DeleteSmall.gif"));
      minusButtons[i].setBackground(WriteItUtils.headerColor);

      plusButtons[i] = new JButton("");
      plusButtons[i].setIcon(IconLoader.getIcon("AddSmall.gif"));
      plusButtons[i].setMaximumSize(new Dimension(20, 18));
      plusButtons[i].setMinimumSize(new Dimension(20, 15));
      plusButtons[i].setPreferredSize(new Dimension(20, 18));
      plusButtons[i].setBackground(WriteItUtils.headerColor);

      valueFields[i] = new JTextField("" + traitValues[i]);
      valueFields[i].setEditable(false);
      valueFields[i].setSize(35, 18);
      valueFields[i].setFont(smallFont);
      valueFields[i].setHorizontalAlignment(SwingConstants.CENTER);

      bars[i] = new ProgressSlider(i, traitValues[i]);
      bars[i].setBackground(valueFields[i].getBackground());
    }

    traitsPanel.setToolTipText("Graph of personality traits");

    for(int i = 0; i < traitCount; i++) {
      // Because these are mouseClicked handlers, only a mouse click changes a value, not keyboard
      // activation of the button.
      minusButtons[i].addMouseListener(new java.awt.event.MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          onMinusClicked(e);
        }
      });
    }

    for(int i = 0; i < traitCount; i++) {
      plusButtons[i].addMouseListener(new java.awt.event.MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          onPlusClicked(e);
        }
      });
	  
	  bars[i].addMouseListener(new java.awt.event.MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          onBarClicked(e);
        }
      });
	  bars[i].addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
		public void mouseDragged(MouseEvent e) {
			onBarDragged(e);
		}
	  });
    }

    // Minimum and preferred size both fix the height at 180; the preferred width of 10000 asks for
    // all available width.
    setMinimumSize(new Dimension(0, 180));


    setPreferredSize(new Dimension(10000, 180));
	add(traitsPanel, BorderLayout.CENTER);

    for(int i = 0; i < traitCount; i++) {
		traitsPanel.add(traitLabels[i], new GridBagConstraints(0, i, 1, 1, 0.1, 0, GridBagConstraints.CENTER, 
		  GridBagConstraints.HORIZONTAL, new Insets(2,0,0,0), 0, 0));
		traitsPanel.add(minusButtons[i], new GridBagConstraints(1, i, 1, 1, 0, 0, GridBagConstraints.CENTER, 
		  GridBagConstraints.HORIZONTAL, new Insets(2,0,0,0), 0, 0));
		traitsPanel.add(valueFields[i], new GridBagConstraints(2, i, 1, 1, 0.05, 0, GridBagConstraints.CENTER, 
		  GridBagConstraints.HORIZONTAL, new Insets(2,0,0,0), 0, 0));
		traitsPanel.add(plusButtons[i], new GridBagConstraints(3, i, 1, 1, 0, 0, GridBagConstraints.CENTER, 
		  GridBagConstraints.HORIZONTAL, new Insets(2,0,0,0), 0, 0));	
		// The bar gets the largest weight plus 100 by 10 pixels of internal padding, so it takes
		// most of the row's width.
		traitsPanel.add(bars[i], new GridBagConstraints(4, i, 1, 1, 0.5, 0, GridBagConstraints.CENTER, 
		  GridBagConstraints.BOTH, new Insets(3,0,0,0), 100, 10));
    }

  }

  /**
   * Acts on the row whose minus button raised the event. At 0 nothing changes and the profile is
   * not called; from 5, one click puts 4 in the bar, the field and the profile.
   */
  final void onMinusClicked(MouseEvent evt) {

    for(int i = 0; i < traitCount; i++) {
      if((evt.getSource() == minusButtons[i])) {
        if(traitValues[i] > 0) {
          traitValues[i]--;
          bars[i].setPercent(traitValues[i]);
          valueFields[i].setText("" + traitValues[i]);
		  personality.setPersonalityScores(traitValues);
        }
      }
    }
  }

  /**
   * Mirror of onMinusClicked, capped at 100 instead of 0.
   */
  final void onPlusClicked(MouseEvent evt) {

    for(int i = 0; i < traitCount; i++) {
      if((evt.getSource() == plusButtons[i])) {
        if(traitValues[i] < 100) {
          traitValues[i]++;
          bars[i].setPercent(traitValues[i]);
          valueFields[i].setText("" + traitValues[i]);
		  personality.setPersonalityScores(traitValues);
        }
      }
    }
  }

  /**
   * Takes whatever value the bar reports, so the range here depends on the bar. Unlike the
   * buttons, it sends the scores to the profile even when no row matched.
   */
  final void onBarClicked(MouseEvent evt) {
	
	for (int i = 0; i < traitCount; i++) {
		if (evt.getSource() == bars[i]) {
			traitValues[i] = bars[i].getPercent();
			valueFields[i].setText("" + traitValues[i]);
		}
	}
	personality.setPersonalityScores(traitValues);
  }

  final void onBarDragged(MouseEvent evt) {
		// Reuses the click path, so the field and the profile follow the bar throughout a drag.
		onBarClicked(evt);
  }
}
