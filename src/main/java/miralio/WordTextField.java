package miralio;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import logging.ErrorLog;

/**
 *  Single-line text field that can load and store its value as a named
 *  persistent setting. A right click inserts an accented character.
 */

public final class WordTextField extends JTextField
{
  private Document document = null;
  private String   settingName = null;
  private String     defaultValue = "";
  /*
   *  Constructors
   */
  public WordTextField()
  {
     this("", "");
  }

  public WordTextField(String name)
  {
    this(name, "");
  }

  public WordTextField(String p_Name, String p_Default)
  {
    // A null name is logged and rejected. The default value is not checked.
    if (p_Name == null)
    {
      String errorMessage = "WNTextField(aName, aDefault). Invalid name";
      ErrorLog.logError(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
    addMouseListener(new MouseAdapter()
    {
      public final void mouseReleased(MouseEvent e)
      {
        // The accent chooser opens when button 3 is released.
        if (isPopupEvent(e))  insertAccent(e);
      }
    });
    settingName = p_Name;
    defaultValue = p_Default;
    // An empty setting name skips loading, so the field starts empty.
    if (settingName.length() > 0)
    {
      loadValue();
    }
    setFont(DisplayFont.getDisplayFont());
    setBackground(DisplayColours.getDisplayColour());
    setForeground(DisplayColour.getFontColour());
    // Each channel is the integer mean of background and font colour: white (255,255,255) with
    // black (0,0,0) gives (127,127,127).
    int red   = (DisplayColours.getDisplayColour().getRed() + DisplayColour.getFontColour().getRed()) / 2;
    int green = (DisplayColours.getDisplayColour().getGreen() + DisplayColour.getFontColour().getGreen()) / 2;
    int blue  = (DisplayColours.getDisplayColour().getBlue() + DisplayColour.getFontColour().getBlue()) / 2;
    setSelectionColor(new Color(red, green, blue));
    setCaretColor(DisplayColour.getFontColour());
    // Captured once here; insertAccent edits this document.
    document = getDocument();
  }

  private void insertAccent(MouseEvent e)
  {
    Point xy = new Point(e.getPoint());
    SwingUtilities.convertPointToScreen(xy, this);
    AccentChooser accentDialog = new AccentChooser(xy);
    char accent = accentDialog.getSelectedChar();
    // A space means no accent was chosen.
    if (accent != ' ')
    {
      try
      {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        int requestedPos = viewToModel(e.getPoint());
        // A click inside or at either edge of the selection replaces the selected text. A click
        // elsewhere inserts at the click point and leaves the selection text in place.
        if ((requestedPos >= selectionStart) && (requestedPos <= selectionEnd))
        {
          int selectionSize = selectionEnd - selectionStart;
          if (selectionSize > 0)
          {
            document.remove(selectionStart, selectionSize);
          }
        }
        else
        {
           selectionStart = requestedPos;
        }
        // viewToModel can return -1 when no text position is found; the insert is skipped then.
        if (selectionStart >= 0)
        {
          // Collapses the selection to the insertion point before inserting.
          setSelectionStart(selectionStart);
          setSelectionEnd(selectionStart);
          document.insertString(selectionStart, accent + "", null);
        }
      }
      catch (BadLocationException e1)
      {
        ErrorLog.logError("WNTextField.getAccent() Bad location " + e1);
      }
    }
  }

  private static boolean isPopupEvent(MouseEvent e)
  {
    boolean result = false;
    if (e != null)
    {
      int mods = e.getModifiers();
      // Only the button 3 modifier is tested, and a null event gives false.
      if ((mods & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
      {
        result = true;
      }
    }

    return result;
  }

  /**
   *  Sets the text of the field.
   */
  public final void setText(String value)
  {
    super.setText(value);
  }

  /**
   *  Stores the given value under this field's setting name.
   *
   *@param  value   the value to store
   */
  public final void storeValue(String value)
  {
    // Writes the given value without changing the field's text.
    PersistentSettings.putString(settingName, value);
  }


  /**
   *  Stores the field's current text under its setting name.
   */
  public final void save()
  {
    PersistentSettings.putString(settingName, getText());
  }

  /**
   * Loads the current value of the settingName setting.
   *
   *@return    the value that was loaded
   */
  public final String loadValue()
  {
    // Because of the trim, a stored value of only spaces counts as blank.
    String value =
      PersistentSettings.getString(settingName, defaultValue).trim();

    // if there is nothing stored for this setting name,
    // or if the value stored is null or blank, use the default value.

    if ((value == null) || (value.length() == 0))
    {
      setText(defaultValue);
      value = defaultValue;
    } else
    {
      setText(value);
    }
    return value;
  }
}
