/*
 * Static helpers used across the program, with no instance state. They cover Swing set-up
 * (fixed-size buttons, removing listeners, scroll policies, keeping windows on screen), file-name
 * and path cleanup, text-file reading that detects the encoding, and wording for how a story date
 * relates to an event's dates. The largest part is a tag-expansion engine: it reads sections
 * bounded by START_ and END_ lines from a data file named after the app version, then replaces
 * <NAME> tags with random lines from the matching section. Pronoun tags and numbered known tags
 * are handled separately. The only mutable statics are the two lazily cached listener Class
 * objects.
 */
package miralio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.help.CSH;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionListener;

import icons.IconLoader;
import logging.ErrorLog;

/**
 * Declared final and given a private constructor, so it is never instantiated or subclassed; every
 * member is reached statically.
 */
public final class WriteItUtils
{
  /**
   * Eight colors in fixed order; the first has the same RGB value as headerColor.
   */
  static final Color[] colorPalette = new Color[]
      {
        new Color(102, 102, 153),
          new Color(50, 50, 255),
          Color.MAGENTA,
          new Color(0,150,0),
          Color.ORANGE,
          new Color(255, 0, 0),
          Color.YELLOW,
          Color.CYAN
      };
  /**
   * Holds a single row of twelve month lengths, January to December, with February at 28, so it is
   * read as [0][m] with m from 0 to 11.
   */
  public static final int[][] daysPerMonth = new int[][] { {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31} };

  public static final Font smallFont = new Font("SansSerif", Font.PLAIN, 10);
  public static final Font mediumFont = new Font("SansSerif", Font.PLAIN, 14);
  public static final Font largeFont = new Font("SansSerif", Font.PLAIN, 18);
  public static final Color backgroundColor = new Color(245, 245, 255);
  public static final Color headerColor = new Color(102, 102, 153);
  /**
   * Read from AppInfo once, at class initialization, and returned unchanged by getDefaultFolder.
   */
  public static final String defaultFolder = AppInfo.getAppName();
  /**
   * Each preset is computed once, when the class is initialized, by running xorDecode on its
   * literal.
   */
  public static final String presetTextB = xorDecode("");
  public static final String presetTextC = xorDecode("");
  public static final String presetTextD = xorDecode("");
  public static final String presetTextE = xorDecode("");
  public static final String presetTextF = xorDecode("");
  public static final String presetTextG = xorDecode("");
  public static final String presetTextH = xorDecode("");
  public static final String presetTextI = xorDecode("");
  public static final String presetTextJ = xorDecode("");
  public static final String presetTextK = xorDecode("");
  public static final String presetTextL = xorDecode("");
  public static final String presetTextM = xorDecode("");

  /**
   * Used as the line break in every piece of multi-line text this class builds: wrapped messages,
   * section text and file contents.
   */
  public static final String lineSeparator = System.getProperty("line.separator");
  public static final String registrationIdSetting = "REGISTRATION_NAME";
  public static final String unlockKeySetting = "REGISTRATION_PASSWORD";

  /**
   * Private so the class cannot be instantiated.
   */
  private WriteItUtils()
  {
	}

  public static void applyDefaultColors(JComponent component)
  {
    component.setBackground(Color.WHITE);
    component.setForeground(Color.BLACK);
  }

  public static String getDefaultFolder() { return defaultFolder; }
  /**
   * Reads the FILE_TYPE setting, passing ISO-8859-1 as the default value to PersistentSettings.
   */
  public static String getFileEncoding()
  {
    return PersistentSettings.getString("FILE_TYPE", "ISO-8859-1");
  }

  /**
   * Replaces straight quotes with typographic ones by keeping separate open/close toggles for
   * double and single quotes. For example, He said "it's" becomes He said “it’s”: the first double
   * quote opens, the in-word apostrophe becomes a right single quote without touching the toggle,
   * and the second double quote closes.
   */
  public static String toCurlyQuotes(String text)
  {
    // When the mrj.version property is set (isMac), the text is returned unchanged and no
    // conversion happens.
    if (!isNotMac())
      return text;

    StringBuffer sb = new StringBuffer();
    String textToConvert = text;
    char c;
    // Both toggles start true, so the first quote of each kind opens. After that each quote
    // alternates, which means one unbalanced quote inverts every later quote of that kind.
    boolean openDouble = true;
    boolean openSingle = true;
    for (int i = 0; i < textToConvert.length(); i++)
    {
      if ((c = textToConvert.charAt(i)) == '\"')
      {
        if (openDouble)
        {
          sb.append('\u201C');
          openDouble = false;
        }
        else
        {
          sb.append('\u201D');
          openDouble = true;
        }
      }
      else if (c == '\'')
      {
        // In-word apostrophes are tested first, so contractions like don't never consume the
        // single-quote toggle.
        if (isApostropheInWord(textToConvert, i))
        {
          sb.append('\u2019');
        }
        else
        if (openSingle)
        {
          sb.append('\u2018');
          openSingle = false;
        }
        else
        {
          sb.append('\u2019');
          openSingle = true;
        }
      }
      else
      {
        sb.append(c);
      }
    }

    return sb.toString();
  }

  /**
   * True only when the character at i is an apostrophe and both neighbours are letters or digits.
   * Index 0 and the last index always give false because a neighbour is missing: in "don't" at 3
   * the neighbours n and t give true, while "'tis" at 0 gives false.
   */
  private static boolean isApostropheInWord(String textToConvert, int i)
  {
    if (i <= 0)
      return false;
    if (textToConvert == null)
      return false;
    if (i+1 < textToConvert.length())
    {
      if (textToConvert.charAt(i) == '\'' && java.lang.Character.isLetterOrDigit(textToConvert.charAt(i-1))
          && java.lang.Character.isLetterOrDigit(textToConvert.charAt(i+1)))
      {
        return true;
      }
      else
        return false; // Apostrophe is opening or closing quote
    }
    else
      return false; // Apostrophe is opening or closing quote
  }

  /**
   * A null or empty name becomes "blank". Both parts are trimmed and stripped of leading and
   * trailing dots, then "." and the suffix are added unless the name already ends with the suffix.
   * For example, ("story.", ".txt") becomes "story" and "txt", giving "story.txt", and
   * ("notes.txt", "txt") is returned as "notes.txt". An empty suffix leaves the name unchanged,
   * because every string ends with the empty string.
   */
  public static String appendSuffix(String name, String suffixToAppend)
  {
    String blank = "blank";
    String empty = "";
    if (name == null || name.equals(empty))
      name = blank;
    if (suffixToAppend == null || suffixToAppend.equals(empty))
      suffixToAppend = empty;

    String simpleName = name.trim();
    String suffix = suffixToAppend.trim();

    // Repeats so that several dots are removed, e.g. "story..." becomes "story".
    while (simpleName.endsWith("."))
      simpleName = simpleName.substring(0, simpleName.length()-1); // Remove end "."

    while (simpleName.length() > 0 && simpleName.charAt(0) == '.')
      simpleName = simpleName.substring(1); // Remove start "."

    while (suffix.endsWith("."))
      suffix = suffix.substring(0, suffix.length()-1); // Remove end "."

    while (suffix.length() > 0 && suffix.charAt(0) == '.')
      suffix = suffix.substring(1); // Remove start "."

    String full = simpleName.trim();

    if (!full.endsWith(suffix))
      full = full + "." + suffix; // Append the suffix

    return full;
  }

  /**
   * Null or blank input gives "". The reserved file characters and spaces each become an
   * underscore, then underscores are trimmed from both ends while more than one character remains.
   * For example, " my file?" becomes "my_file_" and then "my_file", while "___" ends as "_".
   */
  public static String sanitizeName(String name)
  {
    if (name == null)
      return "";
    String s = name.trim();
    if (s.equals(""))
      return "";
    Pattern invalidChars = Pattern.compile("[\\\\/:*?\"<>| ]");
    Matcher badCharFinder = invalidChars.matcher(s);
    s = badCharFinder.replaceAll("_");
    while (s.startsWith("_") && s.length() > 1)
      s = s.substring(1);
    while (s.endsWith("_") && s.length() > 1)
      s = s.substring(0, s.length()-1);

    return s;
  }

  /**
   * Null or empty input becomes "blank". Dots are trimmed from the ends of the whole path. Only
   * the last component is then cleaned of reserved characters (spaces are kept) and stripped of
   * edge spaces, underscores and dots, and it is rejoined to the parent with the platform
   * separator. On Unix, "/docs/my:story_." becomes "/docs/my:story_", then the name "my_story_"
   * and then "my_story", giving "/docs/my_story".
   */
  public static String sanitizeFilePath(String path)
  {
    String temp = path;
    if (path == null || temp.equals(""))
      temp = "blank";
    String name = temp.trim();
    String trimmedValue = name.trim();
    // Each pass takes the substring from name and copies it back, so name and trimmedValue stay
    // equal and the loop condition sees the shortened text.
    while (trimmedValue.endsWith(".")) // Remove trailing dots
    {
      trimmedValue = name.substring(0, name.length()-1);
      name = trimmedValue;
    }
    while (name.startsWith(".")) // Remove leading dots
    {
      trimmedValue = name.substring(1);
      name = trimmedValue;
    }

    // Sanitize only the last component of file path in case it starts with _
    File file = new File(name);
    String parentPath = file.getParent();
    String fileName = file.getName();
    String fName = sanitizeFileName(fileName);
    String value = fName;

    // Stripping stops at one character, so a name that is only "_" or "." survives as that one
    // character rather than becoming empty.
    while (value.length() > 1 && (value.startsWith(" ") || value.startsWith("_") || value.startsWith(".")))
      value = value.substring(1);
    while (value.length() > 1 && (value.endsWith(" ") || value.endsWith("_") || value.endsWith(".")))
      value = value.substring(0, value.length()-1);

    String smooth = value;
    // The parent is null when the path has no separator, and then only the cleaned name is
    // returned.
    if (parentPath != null)
      smooth = parentPath + System.getProperty("file.separator") + value;
    return smooth.trim();
  }

  /**
   * Replaces each of the nine characters \ / : * ? " < > | with an underscore. Unlike
   * sanitizeName, spaces are kept and nothing is trimmed.
   */
  static String sanitizeFileName(String name)
  {
    String temp = name;
    String s;
    Pattern invalidChars = Pattern.compile("[\\\\/:*?\"<>|]");
    Matcher badCharFinder = invalidChars.matcher(temp);
    s = badCharFinder.replaceAll("_");
    return s;
  }
  /**
   * Every platform without the mrj.version property is reported as "Windows".
   */
  public static String getPlatformName()
  {
    if (isMac())
      return "Mac";
    else
      return "Windows";
  }

  /**
   * Cached on first use by removeAllSelectionListeners through loadClass, then reused for later
   * calls.
   */
  static Class listSelectionListenerClass;

  /**
   * Asks the list for every registered ListSelectionListener and removes each one in turn. The
   * list must not be null.
   */
  public static void removeAllSelectionListeners(JList component)
  {
    // Get all the listener types
    ListSelectionListener[] listeners;
    if ((listeners = (ListSelectionListener[])component.getListeners(
        listSelectionListenerClass == null ? (listSelectionListenerClass =
        loadClass("javax.swing.event.ListSelectionListener")) : listSelectionListenerClass)) != null)
    {
      for ( int i = 0; i < listeners.length; i++ )
      {
        // Remove all the listeners for this particular model
        component.removeListSelectionListener(listeners[i]);
      }
    }
  }


  static Class actionListenerClass;

  /**
   * A null button is logged through ErrorLog and otherwise ignored; for a real button, every
   * ActionListener it reports is removed.
   */
  public static void removeAllActionListeners(AbstractButton component)
  {
    if (component == null)
    {
      ErrorLog.logError("Cannot remove listener. Component is null");
      return;
    }
    // Get all the listener types
    ActionListener[] listeners;
    if ((listeners = (ActionListener[])component.getListeners(
        actionListenerClass == null ? (actionListenerClass =
        loadClass("java.awt.event.ActionListener")) : actionListenerClass)) != null)
    {
      for ( int i = 0; i < listeners.length; i++ )
      {
        // Remove all the listeners for this particular model
        component.removeActionListener(listeners[i]);
      }
    }
  }

  /**
   * On Mac the horizontal bar is always shown; everywhere else it appears only when content
   * overflows.
   */
  public static int getHorizontalScrollBarPolicy()
  {
    if (isMac())
      return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS;
    else
      return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
  }

  /**
   * Same rule as the horizontal policy, applied to the vertical bar.
   */
  public static int getVerticalScrollBarPolicy()
  {
    if (isMac())
      return ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS;
    else
      return ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
  }

  /**
   * Sets the size, preferred, minimum and maximum sizes all to the same width and height, so
   * layout managers can neither stretch nor shrink the button. The DefaultFont instance is applied
   * only when the height is 16 or less.
   */
  static JButton createButton(String text,
                              String tooltip, int iconWidth, int iconHeight)
  {
    JButton button = new JButton(text);
    button.setToolTipText(tooltip);
    if (iconHeight <= 16)
      button.setFont(DefaultFont.getInstance());
    Dimension dimension;
    button.setSize(dimension = new Dimension(iconWidth, iconHeight));
    button.setPreferredSize(dimension);
    button.setMinimumSize(dimension);
    button.setMaximumSize(dimension);
    return button;
  }

  /**
   * Returns bracketed error text when the story date is missing, when both event dates are
   * missing, or when the end precedes the start; a missing or invalid start falls back to the end
   * date. Otherwise the first matching case sets the wording. With start day 1, story day 11 and
   * end day 30, the event is current and the result is "Happening for a week". With story day 1
   * and start day 3, daysBetween gives -2, and the result is "Happens 2 days". If no case matches,
   * "[??]" is returned.
   */
  static String describeEventDates(StoryDate storyDate, StoryDate eventStart, StoryDate endDate)
  {
    if (storyDate == null || storyDate.isValid() == false)
      return "[No story date!]";
    StoryDate startDate = (eventStart != null && eventStart.isValid()) ? eventStart : endDate;

    if ((startDate == null || startDate.isValid() == false) && (endDate == null || endDate.isValid() == false))
      return "[No event date!]";

    long duration;
    String output = "[??]";
    if ((endDate != null && startDate != null && endDate.isBefore(startDate))
        || (startDate == null && endDate == null))
      output = "[Event end before start!]";
    else if (startDate != null && startDate.isValid() && storyDate.isBefore(startDate)) // Is future event
    {
      duration = daysBetween(startDate, storyDate);
      output = "Happens " + describeFutureDuration(duration);
    }
    else if (endDate != null && endDate.isValid() && startDate != null && startDate.isValid() && startDate.isBefore(storyDate) && storyDate.isBefore(endDate)) // Is current event
    {
      duration = daysBetween(startDate, storyDate);
      output = "Happening " + describePastDuration(duration);
    }
    else if (endDate != null && endDate.isValid() && endDate.isBefore(storyDate))
    {
      duration = daysBetween(endDate, storyDate);
      output = "Happened " + describeDaysAgo(duration);
    }
    else if (startDate != null && startDate.isValid() && startDate.isBefore(storyDate))
    {
      duration = daysBetween(startDate, storyDate);
      output = "Happened " + describeDaysAgo(duration);
    }

    return output;
  }
  
  /**
   * Works on the absolute day count and chooses a phrase by range. For example, 45 gives "for over
   * a month", and 100 gives 100/31 = 3, "for 3 months".
   */
  private static String describePastDuration(long days)
  {
    long startDays = Math.abs(days);
    String output = null;
    if (startDays == 0)
      output = "today";
    else if (startDays == 1)
      output = "for the past day";
    else if (startDays < 7)
      output = " for " + startDays + " days";
    else if (startDays < 14)
      output = "for a week";
    else if (startDays < 30)
      output = "this month";
    else if (startDays < 60)
      output = "for over a month";
    else if (startDays < 334)
    {
      long months = startDays/31;
      output = "for " + months + " month" + (months==1?"":"s");
    }
    else if (startDays < (365))
      output = "this year";
    else if (startDays < (365*2))
      output = "next year";
    else
    {
      // Divides by 1461/4 days per year, so 1100 days gives 4400/1461 = 3 years.
      long years = (4*startDays)/(365*4+1); // to take account of leap years
      output = "for " + years + " years";
    }
    return output;
  }
  /**
   * Uses the absolute day count, and integer division truncates. For example, 1 gives "tomorrow",
   * 5 gives "5 days", 90 gives 90/31 = 2 "months", and 1000 gives 1000/365 = 2 "years".
   */
  static String describeFutureDuration(long days)
  {
    long startDays = Math.abs(days);
    String output = null;
    if (startDays == 0)
      output = "today";
    else if (startDays == 1)
      output = "tomorrow";
    else if (startDays < 7)
      output = startDays + " days";
    else if (startDays < 14)
      output = "next week";
    else if (startDays < 30)
      output = "this month";
    else if (startDays < 60)
      output = "next month";
    else if (startDays < 334)
      output = (startDays/31) + " months";
    else if (startDays < (365))
      output = "within the next year";
    else if (startDays < (365*2))
      output = "next year";
    else
      output = (startDays/365) + " years";
    return output;
  }

  /**
   * Unlike the other two phrase builders, this one does not take the absolute value: zero or any
   * negative count gives "yesterday". Counts 1 to 6 add one before printing, so 3 yields "4 days
   * ago", and 100 yields 100/31 = 3 "months ago".
   */
  static String describeDaysAgo(long daysAgo)
  {
    String output = null;
    if (daysAgo < 1)
      output = "yesterday";
    else if (daysAgo < 7)
      output = (1+daysAgo) + " days ago";
    else if (daysAgo < 7)
      output = "";
    else if (daysAgo < 14)
      output = "in last fortnight";
    else if (daysAgo < 30)
      output = "in the last month";
    else if (daysAgo < (31*2))
      output = "over a month ago";
    else if (daysAgo < 334)
      output = (daysAgo/31) + " months ago";
    else if (daysAgo < (365))
      output = "in the past year";
    else if (daysAgo < (365*2))
      output = "last year";
    else
      output = (daysAgo/365) + " years ago";

    return output;
  }

  /**
   * Extension names are returned without a dot, since appendSuffix and buildUserFilePath insert
   * the dot themselves.
   */
  public static String getBackgroundExtension()
  {
    return "background";
  }

  public static String getPeriodExtension()
  {
    return "period";
  }

  public static String getPersonalityExtension()
  {
    return "personality";
  }

  /**
   * Detection depends only on whether the mrj.version system property exists; its value is never
   * examined.
   */
  public static boolean isMac()
  {
    if (System.getProperty("mrj.version") == null)
      return false;
    else
      return true;
  }

  /**
   * Always the exact opposite of isMac, testing the same property.
   */
  public static boolean isNotMac()
  {
    if (System.getProperty("mrj.version") == null)
      return true;
    else
      return false;
  }

  /**
   * True for any existing file-system entry, directories included, as File.exists reports.
   */
  static boolean fileExists(String filePath)
  {
    File lFile = new File(filePath);
    return lFile.exists();
  }
  /**
   * Builds lines of at most 80 characters, cutting each 80-character window at its last space when
   * that space is beyond position 0. The index advances by the kept length, so the space starts
   * the next line. A 100-character message with a space at 75 gives a 75-character line, then the
   * remaining 25 characters (starting with the space) as the last line. Every line, including the
   * last, ends with lineSeparator.
   */
  static void showWrappedMessage(String message)
  {
    String builtMessage = "";
    final int wrapChars = 80;
    for (int i = 0; i < message.length(); )
    {
      String lineToAdd = null;
      if (message.length() - i < wrapChars)
      {
        lineToAdd = message.substring(i) + lineSeparator;
        builtMessage += lineToAdd;
        break;
      }
      lineToAdd = message.substring(i, i+wrapChars);
      int spaceIndex = lineToAdd.lastIndexOf(" ");
      // A space at position 0 is ignored, because cutting there would leave an empty line, i would
      // not advance and the loop would never end.
      if (spaceIndex > 0)
        lineToAdd = lineToAdd.substring(0, spaceIndex);
      i += lineToAdd.length();
      builtMessage += lineToAdd + lineSeparator;
    }
    new MessageDialog(builtMessage);
  }

  /**
   * Creates a text-less button, looks up the icon through IconLoader, and logs a missing icon
   * while still returning the button without one. All four sizes are fixed to width by height. The
   * topic reference is registered through JavaHelp's CSH so context help can find the button.
   */
  public static JButton createIconButton(int width, int height, String iconName, String altText, String topicReference)
  {
    JButton button = new JButton("");
    button.setFont(DefaultFont.getInstance());
    if (iconName != null && iconName.length() > 0)
    {
      ImageIcon icon;
      if ((icon = IconLoader.getIcon(iconName)) == null)
        ErrorLog.logError("No icon " + iconName);
      else
        button.setIcon(icon);
    }
    button.setSize(new Dimension(width, height));
    button.setMaximumSize(new Dimension(width, height));
    button.setMinimumSize(new Dimension(width, height));
    button.setPreferredSize(new Dimension(width, height));
    button.setToolTipText(altText);
    CSH.setHelpIDString(button, topicReference);
    return button;
  }

  public static void setDialogIcon(JDialog dialog)
  {
    setAppIconImage(dialog);
  }

  /**
   * Loads App32.gif from the working directory (user.dir) and sets it on the frame that
   * JOptionPane.getFrameForComponent finds for the dialog. Toolkit.getImage does not read the file
   * at this point, so a missing file raises no exception here.
   */
  public static void setAppIconImage(JDialog dialog)
  {
    String appPath = System.getProperty("user.dir"); // Dir from which program launched from command line
    String fp = appPath + System.getProperty("file.separator") + "App32.gif";

    Frame frame = JOptionPane.getFrameForComponent(dialog);
    frame.setIconImage(Toolkit.getDefaultToolkit().getImage(fp));
  }

  /**
   * Rebuilds a GregorianCalendar from year, month, day, hour and minute, so seconds and
   * milliseconds are dropped before formatting. The new calendar uses the default time zone.
   */
  public static String formatCalendar(Calendar calendar, SimpleDateFormat dateFormat)
  {
    GregorianCalendar gcal = new GregorianCalendar(calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DATE),
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE));
    // Keep the era of the source calendar
    gcal.set(Calendar.ERA, calendar.get(Calendar.ERA));
    // The era must be copied across because YEAR counts within an era: without it, a BC year would
    // format as the same number AD.
    String result = dateFormat.format(gcal.getTime());
    return result;
  }
  /**
   * Builds the locale from the LANGUAGE and COUNTRY settings. When both are empty, the language
   * and country are empty, as in Locale.ROOT.
   */
  public static Locale getLocale()
  {
    String country = "";
    String language = "";
    Locale locale = null;
    language = PersistentSettings.getStringOrEmpty("LANGUAGE");
    country = PersistentSettings.getStringOrEmpty("COUNTRY");

    locale = new Locale(language, country);
    return locale;
  }
  /**
   * The usable area is the screen size minus 30 pixels across and 50 down. Negative coordinates
   * snap to 0. A window that overflows the right or bottom edge is moved back only when it is
   * smaller than the usable area; larger windows keep their position. On a 1280-wide screen the
   * limit is 1250, so x = 1000 with width 400 becomes 850.
   */
  public static Point clampToScreen(int x, int y, int width, int height)
  {
    Point point = new Point(x, y);

    Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
    int maxWidth = (int)scrSize.getWidth()-30;
    int maxHeight = (int)scrSize.getHeight()-50;
    // make sure we do not put window off screen to left
    if (x < 0)
      point.x = 0;
    else
    if (x+width > maxWidth)
    {
      if (width < maxWidth)
        point.x = maxWidth-width; // Shift over to left so fits on screen
    }
    if (y < 0)
      point.y = 0;
    else
    if (y+height > maxHeight)
    {
      if (height < maxHeight)
        point.y = maxHeight-height; // Shift up so fits on screen
    }
    return point;
  }
  /**
   * Subtracts the two instants in milliseconds and divides by 86,400,000. Integer division
   * truncates toward zero, so a 36-hour gap counts as 1 day and -36 hours as -1. The result is
   * positive when end is later than start. Missing dates or calendars give 0, the same as a
   * same-day pair.
   */
  public static long daysBetween(StoryDate start, StoryDate end) // Days
   {
     if (start == null || end == null)
       return 0;
     Calendar startCalendar = start.getDate();
     Calendar endCalendar = end.getDate();
     if ((startCalendar == null) || (endCalendar == null))
       return 0;
     long startMs = startCalendar.getTime().getTime();
     long endMs = endCalendar.getTime().getTime();
     long diffInDays = (endMs - startMs) / (1000 * 60 * 60 * 24);
     return diffInDays;
   }

   /**
    * Returns -1 when the date is absent, has an empty format or yields no calendar; otherwise the
    * result is milliseconds since the epoch divided by 60,000, truncated toward zero.
    */
   public static long toEpochMinutes(StoryDate when) // Return time in minutes
   {
     long sinceEpoch = -1;

     Calendar calendar = null;
     if (when != null && !when.getFormat().equals(""))
     {
       calendar = when.getDate();
       if (calendar != null)
       {
         long msecPerMin = 1000*60;
         sinceEpoch = calendar.getTime().getTime() / msecPerMin;
       }
     }
     return sinceEpoch;
   }

   /**
    * Both dates need a non-empty format and a calendar, or the result is 0. Otherwise the
    * millisecond difference is divided by 60,000 and truncated, so a 90-second gap gives 1.
    */
   public static long minutesBetween(StoryDate start, StoryDate end) // Minutes
   {
     if (start == null || start.getFormat().equals(""))
       return 0;
     else if (end == null || end.getFormat().equals(""))
       return 0;
     Calendar startCalendar = start.getDate();
     Calendar endCalendar = end.getDate();
     if ((startCalendar == null) || (endCalendar == null))
       return 0;
     long startMs = startCalendar.getTime().getTime();
     long endMs = endCalendar.getTime().getTime();
     long diffInMinutes = (endMs - startMs) / (1000 * 60);
     return diffInMinutes;
   }


  // Highest number following any opening of the given tag
  static int findMaxNumberAfterTag(String body, String tag)
  {
    // Searches the body for "<" followed by the upper-cased tag, case-sensitively, and reads the
    // integer after each match with parseLeadingInt, keeping the largest. Starting from 0 means no
    // match, or only negative numbers, gives 0. For body "<C1> <C3> <C2>" and tag "c" the values
    // read are 1, 3 and 2, so the result is 3.
    int max = 0;
    int value = 0;
    String rest = body;
    int pos = 0;
    do
    {
      if ((pos = rest.indexOf("<" + tag.toUpperCase())) >= 0)
      {
        if ((value = parseLeadingInt(rest.substring(1+pos+tag.length()))) > max)
          max = value;

        // Moving one character past the match makes the next indexOf find the following occurrence
        // instead of the same one.
        rest = rest.substring(pos+1);
      }
    } while (rest.length() > 2 && pos >= 0);

    return max;
  }

  /**
   * Each element is picked with equal chance; an empty array makes randomInt throw
   * IllegalArgumentException.
   */
  public static String pickRandom(String[] list)
  {
    return list[randomInt(0, list.length)];
  }

  /**
   * Puts "ideas" before the version, removes every dot (the regex \. matches a literal dot) and
   * adds ".txt". Version "2.1" gives "ideas21.txt", a relative name resolved against the working
   * directory.
   */
  public static String getDataFileName()
  {
    String fileName = "ideas" + getDataFolder();
    fileName = replaceAllRegex(fileName, "\\.", "");
    fileName += ".txt";
    return fileName;
  }

  public static String getDataFolder()
  {
    return AppInfo.getVersion();
  }

  /**
   * Joins the version and the edition suffix with no separator.
   */
  public static String getDataPath()
  {
    return AppInfo.getVersion() + AppInfo.getEditionSuffix();
  }

  public static String getDataExtension()
  {
    return AppInfo.getEditionSuffix();
  }

  // Get path to name in user directory whether on Windows or Unix
  public static String buildUserFilePath(String name, String extension)
  {
    // A null extension gives null, and an empty one adds no dot. The name is cut to its base name
    // (directory and last extension dropped), cleaned, and placed directly under user.home. For
    // example, ("/tmp/draft.old.txt", "bak") gives "draft.old" and then the home folder plus
    // "draft.old.bak". A null name becomes "blank" through sanitizeFilePath.
    if (extension == null)
      return null;
    String fileName = getBaseName(name);
    fileName = sanitizeFilePath(fileName);
    if (extension.length() > 0)
      fileName += "." + sanitizeFilePath(extension);

    String path = System.getProperty("user.home");
    path += System.getProperty("file.separator") + fileName;
    return path;
  }

  /**
   * Only the last dot marks the extension, so "a.b.txt" gives "a.b". A name starting with its only
   * dot, such as ".profile", gives "".
   */
  public static String getBaseName(String path) // Strip suffix and any dir prefix from path
  {
    if (path == null)
      return path;

    String baseName = null;
    File file = new File(path);
    baseName = file.getName(); // Name of file based on path
    int dot = baseName.lastIndexOf("."); // Find end of name

    if (dot >= 0)
      baseName = baseName.substring(0, dot); // Drop the extension
    return baseName;
  }

  public static String getSampleName()
  {
    return "example";
  }

  /**
   * Reads the named section from the versioned data file given by getDataFileName.
   */
  static List readDataSection(String section)
  {
    List lines = readSectionLines(getDataFileName(), section);
    return lines;
  }

  /**
   * Appends lineSeparator after every kept line, including the last. An empty or missing section
   * gives "".
   */
  public static String readSectionText(String fileName, String section)
  {
    List lines = readSectionLines(fileName, section);
    StringBuffer sb = new StringBuffer();
    // Return text with lines separated by line terminator
    for (int i = 0; i < lines.size(); i++)
    {
      String lineText = (String)lines.get(i);
      sb.append(lineText);
      sb.append(lineSeparator);
    }
    return sb.toString();
  }

  /**
   * The section name is upper-cased. The first line that begins, in column 0, with START_ plus
   * that name opens the section, so a longer name sharing the prefix also matches if it comes
   * first. Lines are collected until a line that, trimmed and upper-cased, equals END_ plus the
   * name. Blank lines and lines starting with # are skipped. Only the first matching section is
   * read; a missing section or file gives an empty list.
   */
  public static List readSectionLines(String fileName, String section)
  {
    String rep = section.toUpperCase();
    List lines = new ArrayList(); // of Strings

    try
    {
      BufferedReader input = null;
      try
      {
        FileReader fr = new FileReader(fileName);
        input = new BufferedReader(fr);
        String line = null;

        boolean doneFile = false;
        while (!doneFile)
        {
          boolean doneSection = false;
          while (!doneSection)
          {
            if ((line = input.readLine()) == null || line.indexOf("START_" + rep) == 0)
            {
              doneSection = true;
              break;
            }
          }
          // Reaching end of file without a START_ line ends the search with no lines collected.
          if (line == null)
            break;

          doneSection = false;
          while (!doneSection)
          {
            if ((line = input.readLine()) == null) // EOF
            {
              doneFile = true;
              break;
            }
            if (line.toUpperCase().trim().equals("END_" + rep.toUpperCase().trim()))
            {
              doneSection = true;
              doneFile = true; // Finished
              break;
            }
            else if (line.equals("") == false && line.charAt(0) != '#') // Not a comment or blank line
            {
              lines.add(line); // Add line to results
            }
          }
        }
      }
      catch (IOException ie)
      {
        // A missing file raises FileNotFoundException, an IOException, so it lands here. The
        // dialog is shown and whatever lines were already gathered are still returned.
        new MessageDialog("File " + fileName + " is invalid.");
      }
      finally
      {
        if (input != null)
          input.close();
      }
    }
    catch (Exception e) { new MessageDialog("Problem reading information from " + fileName); }


    return lines;
  }


  /**
   * The find text is a regular expression matched case-insensitively. The replacement follows
   * Matcher.replaceAll, so $ and backslash in it are treated specially.
   */
  public static String replaceAllRegex(String source, String find, String replace)
  {
    return replaceRegex(source, find, replace, true);
  }

  private static String replaceRegex(String body, String find, String replace, boolean caseInsensitive)
  {
    int mask = caseInsensitive ? Pattern.CASE_INSENSITIVE : 0;
    Pattern pattern = Pattern.compile(find, mask);
    Matcher matcherString = pattern.matcher(body);
    String newString = matcherString.replaceAll(replace);
    return newString;
  }

  /**
   * Returns a value from lowEnd inclusive to highEnd exclusive by adding lowEnd to nextInt(highEnd
   * - lowEnd). For example, (2, 5) draws 0 to 2 and returns 2 to 4. An empty range, a non-positive
   * upper end or a negative lower end throws IllegalArgumentException.
   */
  public static int randomInt(int lowEnd, int highEnd) // From lowEnd inclusive to highEnd exclusive
  {
    if ((lowEnd >= highEnd) || (highEnd <= 0) || (lowEnd < 0))
      throw new IllegalArgumentException("Invalid range for random number");

    int num = SharedRandom.getInstance().nextInt(highEnd - lowEnd);
    num = lowEnd + num;

    return num;
  }

    /**
     * Drawn from SharedRandom.getInstance(), the same source randomInt uses.
     */
    public static long randomLong()
    {
      return SharedRandom.getInstance().nextLong();
    }

    /**
     * nextDouble returns values from 0 inclusive up to 1 exclusive.
     */
    public static double randomDouble() // Between 0 and 1
    {
      return SharedRandom.getInstance().nextDouble();
    }


  /**
   * Each token, a word character followed by word characters or apostrophes, is lower-cased and
   * then capitalized. For example, "O'BRIEN's tale" becomes "O'brien's Tale". Tokens hold only
   * word characters and apostrophes, so no $ or backslash reaches appendReplacement. Null input
   * returns null.
   */
  public static String titleCase(String s)
  {
    if (s == null)
      return null;

    Pattern p = Pattern.compile("\\b\\w[\\w']*", Pattern.MULTILINE|Pattern.CASE_INSENSITIVE);
    Matcher m = p.matcher(s);
    StringBuffer sb = new StringBuffer();
    while (m.find())
    {
        String orig = m.group().toLowerCase();
        m.appendReplacement(sb, WriteItUtils.capitalize(orig));
    }
    m.appendTail(sb);



    String newString = sb.toString();

    return newString;
  }

  /**
   * Empty input gives ""; null input throws NullPointerException, as it does in uncapitalize.
   */
  public static String capitalize(String name) // Capitalize first letter
  {
    return name.length() > 0 ? name.substring(0, 1).toUpperCase() + name.substring(1) : "";
  }

  public static String uncapitalize(String name) // Lowercase first letter
  {
    return name.length() > 0 ? name.substring(0, 1).toLowerCase() + name.substring(1) : "";
  }

  /**
   * Skips to the first digit or minus sign, takes the run of digits and minus signs there, then
   * cuts that run at the first non-digit after position 0, so only a leading minus survives.
   * Examples: "abc-42x" gives -42, "12-5" gives 12, and "--5" is cut to "-", which gives 0. No
   * number, or one too large for an int, also gives 0.
   */
  public static int parseLeadingInt(String value) // Get number at start of string
  {
    // Remove leading non-numeric characters
    String valueToParse = value;
    int first = 0;
    for (first = 0 ; first < valueToParse.length() && !isNumericChar(valueToParse.charAt(first)) ; first++) { }; // At start
    if (first > 0)
      valueToParse = valueToParse.substring(first); // Remove leading non-numerics

    int chars = 0;
    for (chars = 0; chars < valueToParse.length()
        && (valueToParse.charAt(chars) == '-' || java.lang.Character.isDigit(valueToParse.charAt(chars))); chars++)
      ;
    String text = valueToParse.substring(0, chars);
    for (int i = 1; i < text.length(); i++)
    {
      if (i > 0 && java.lang.Character.isDigit(text.charAt(i)) == false)
      {
        text = text.substring(0, i);
        break;
      }
    }

    Integer result = new Integer(0);
    try
    {
      if (text.length() > 0 && text.equals("-") == false)
        result = new Integer(text);
      else
        result = new Integer(0);

    }  catch (NumberFormatException ne) { result = new Integer(0); }
    return result.intValue();
  }

  private static boolean isNumericChar(char c)
  {
    if (java.lang.Character.isDigit(c) || c == '-')
      return true;
    return false;
  }

  /**
   * False for null and for strings that are empty or only whitespace after trim.
   */
  public static boolean isNotBlank(String s)
  {
    if (s == null)
      return false;
    if (s.trim().equals(""))
      return false;
    return true;
  }

  public static String getRandomEntry(String rep)
  {
    return getRandomEntryFrom(getDataFileName(), rep);
  }
  /**
   * Upper-cases the section name, reads its lines and picks one at random, then trims it. An empty
   * section shows a dialog and returns the message text itself as the result, so the message ends
   * up in the caller's text.
   */
  public static String getRandomEntryFrom(String fromFile, String rep)
  {
    String result = null;
    rep = rep.toUpperCase();
    List matches = readSectionLines(fromFile, rep);

    if (matches.size() == 0)
    {
      result = "No entries in section " + rep + " in data file";
      new MessageDialog(result);
    }
    else
    {
      result = (String)matches.get(randomInt(0, matches.size()));

      matches.clear();
    }
    // Remove non-essential whitespace from result
    result = result.trim();
    return result;
  }

  /**
   * Draws up to 100 random lines from the section. A drawn line that fails the end-marker tests
   * below is set to null and another is drawn. A line that passes is trimmed and returned,
   * shortened by two characters when it takes one of the variant paths. An empty section shows a
   * dialog and yields "", and so does running out of tries. expandTagsFrom passes the gender as
   * the variant.
   */
  public static String getRandomEntryVariant(String fromFile, String rep, int variant)
  {
    rep = rep.toUpperCase();
    List matches = readSectionLines(fromFile, rep);
    String result = null;

    for (int tries = 0; tries < 100; tries++)
    {
      if (matches.size() < 1)
      {
        result = "";
        new MessageDialog("No entries in section " + rep + " in data file");
        break;
      }
      else
      {
        result = (String)matches.get(randomInt(0, matches.size()));

        if (result.endsWith("") || result.endsWith("")
            || result.endsWith("") || result.endsWith(""))
        {
          if ((result.endsWith("") || result.endsWith("")) && variant == 2)
          {
            result = result.substring(0, result.length()-2);
            break;
          }

          if ((result.endsWith("") || result.endsWith("")) && variant == 1)
          {
            result = result.substring(0, result.length()-2);
            break;
          }

          result = null; // No usable variant in this entry
        }
        else
          break; // No variant on this entry
      }
    }
    // Remove non-essential whitespace from result
    if (result == null)
      result = "";
    else
      result = result.trim();
    return result;
  }
  /**
   * Character here resolves to the program's own type with getNickname and getGender; uses of the
   * standard class in this file are written as java.lang.Character. For gender 1, whole-word "he"
   * becomes the nickname and "his" becomes the nickname plus 's; every other gender replaces "she"
   * and "her" instead. Matching ignores case. With gender 1 and nickname Sam, "what does he want
   * for his birthday" becomes "What does Sam want for Sam's birthday".
   */
  public static String substitutePronouns(Character character, String heading)
  {
    String newString = null;
    String charName = character.getNickname();

    heading = capitalize(heading);

    switch (character.getGender())
    {
      case 1:
        newString = replaceRegex(heading, "\\bhe\\b", charName, true);
        newString = replaceRegex(newString, "\\bhis\\b", charName + "'s", true);
        break;
      default:
        newString = replaceRegex(heading, "\\bshe\\b", charName, true);
        newString = replaceRegex(newString, "\\bher\\b", charName + "'s", true);
        break;
    }
    return newString;
  }

  public static String normalizeText(String rawName)
  {
    String cleaned = rawName;

    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);
    cleaned = replaceRegex(cleaned, "", "", false);


    // After the fixed replacement steps, the first character is made uppercase.
    cleaned = capitalize(cleaned); // Make first letter uppercase

    // For example, 'the book "war and peace"' becomes 'The book "War And Peace"'.
    if (cleaned.indexOf("\"") >= 0) // Title-case the quoted part
    {
      cleaned = capitalizeQuoted(cleaned);
    }
    return cleaned;
  }

  /**
   * Title-cases everything from the first double quote up to the last one, including any quotes in
   * between. With only one quote, the span runs to the end of the string, so 'say "hello there'
   * becomes 'say "Hello There'.
   */
  private static String capitalizeQuoted(String s)
  {
    int qpos1 = s.indexOf("\"");
    int qpos2 = s.lastIndexOf("\"");
    if (qpos1 >= 0)
    {
      if (qpos2 == qpos1) // Opening
        qpos2 = s.length();
      String inQuotes = s.substring(qpos1, qpos2);
      inQuotes = titleCase(inQuotes);
      s = s.substring(0, qpos1) + inQuotes + s.substring(qpos2);
    }
    return s;
  }

  /**
   * Compares only the first '<' and the first '>' in the string. In "a > b <c>", the first '>'
   * comes before the first '<', so the result is false even though a tag follows.
   */
  public static boolean hasTag(String s)
  {
    boolean result = false;
    int start = s.indexOf("<");
    int end = s.indexOf(">");
    if (start >= 0 && end >= 0 && end > start)
      result = true;
    return result;
  }

  /**
   * Looks only at the first '<' and first '>' pair. It returns true when a tag name is there,
   * except for the three pronoun names and names isKnownTag accepts, which are never expanded or
   * filled from random entries.
   */
  private static boolean hasExpandableTag(String s)
  {
    boolean result = false;
    int start = s.indexOf("<");
    int end = s.indexOf(">");
    if (start >= 0 && end >= 0 && end > start)
    {
      result = true;

      String tagName = s.substring(start+1, end).toUpperCase();
      if (tagName.equals("HESHEIT"))
        return false; // Implies no expansion and no random entry picking
      else if (tagName.equals("HISHERITS"))
        return false;
      else if (tagName.equals("HIMHERIT"))
        return false;

      else if (isKnownTag(tagName))
        return false;

    }
    return result;
  }


  /**
   * Upper-cases the name, then accepts the literal names tested below and the letters C, E, L or R
   * followed by a number from 1 to 19. For example, "c5" becomes "C5" and is accepted, while "C20"
   * and "R0" are not. Blank input is rejected before charAt could fail.
   */
  private static boolean isKnownTag(String tagName)
  {
    if (isNotBlank(tagName) == false)
      return false;
    String name = tagName.toUpperCase();
    if (name.equals("HESHEIT"))
      return true;
    else if (name.equals("HISHERITS"))
      return true;
    else if (name.equals("HIMHESIT"))
      return true;
    else if (name.charAt(0) == 'C' || name.charAt(0) == 'E' || name.charAt(0) == 'L' || name.charAt(0) == 'R')
    {
      for (int i = 1; i < 20; i++)
      {
        if (name.equals("C" + i))
          return true;
        if (name.equals("c" + i))
          return true;
        if (name.equals("E" + i))
          return true;
        if (name.equals("e" + i))
          return true;
        if (name.equals("L" + i))
          return true;
        if (name.equals("l" + i))
          return true;
        if (name.equals("R" + i))
          return true;
        if (name.equals("r" + i))
          return true;
      }
    }
    return false;
  }

  /**
   * Expands tags against the versioned data file given by getDataFileName.
   */
  public static String expandTags(String s, int gender)
  {
    return expandTagsFrom(getDataFileName(), s, gender);
  }

  /**
   * Makes at most 10 passes, each handling the first tag at or after searchFrom. Groups of
   * alternatives resolve to one random choice, and pronoun tags follow the gender. Known numbered
   * tags stay in place, and any other tag is replaced by a random line from the section of that
   * name. Replacement text can itself contain tags, which later passes expand within the same
   * limit. With gender 2, "<HESHEIT> smiled" becomes "she smiled".
   */
  public static String expandTagsFrom(String fromFile, String s, int gender)
  {

    int iterations = 0;
    // Kept tags are passed over, so the search for the next tag starts after them.
    int searchFrom = 0;
    String result = s;
    if (s == null || s.equals(""))
      return "";
    while (hasTag(result.substring(searchFrom)) && iterations < 10)
    {
      String tagName = getTagName(result.substring(searchFrom));

      // Finds the exact "<name>" text from searchFrom. If the first '<' and first '>' do not form
      // such a pair, tagStart is -1, nothing is replaced, and the pass still counts toward the
      // limit.
      int tagStart = result.indexOf("<" + tagName + ">", searchFrom);

      String nameForTag = null;
      // Handle case of multiple options, picking one at random
      if (tagName.indexOf("|") >= 0)
        nameForTag = resolveAlternatives("<" + tagName + ">");
      else if (tagName.equals("HESHEIT"))
        nameForTag = getSubjectPronoun(gender);
      else if (tagName.equals("HISHERITS"))
        nameForTag = getPossessivePronoun(gender);
      else if (tagName.equals("HIMHERIT"))
        nameForTag = getObjectPronoun(gender);

      else if (isKnownTag(tagName))
      {
        nameForTag =  "<" + tagName + ">";
        // Moves the search past the kept tag, so hasTag and getTagName look only at the text after
        // it.
        searchFrom = tagStart + nameForTag.length();
      }
      else
        nameForTag = getRandomEntryVariant(fromFile, tagName, gender);

      // The two extra characters removed are the angle brackets around the name.
      if (tagStart >= 0)
        result = result.substring(0, tagStart) + nameForTag +
        result.substring(tagStart + tagName.length() + 2);

      iterations ++;
    }
    return result;
  }

  /**
   * Gender 2 gives "she" and 3 gives "it"; 1 and every other value give "he". The object and
   * possessive helpers below map the same way.
   */
  private static String getSubjectPronoun(int gender)
  {
    String result = null;
    switch (gender)
    {
      case 1:
        result = "he";
        break;
      case 2:
        result = "she";
        break;
      case 3:
        result = "it";
        break;
      default:
        result = "he";
        break;
    }
    return result;
  }

  private static String getObjectPronoun(int gender)
  {
    String result = null;
    switch (gender)
    {
      case 1:
        result = "him";
        break;
      case 2:
        result = "her";
        break;
      case 3:
        result = "it";
        break;
      default:
        result = "him";
        break;
    }
    return result;
  }

  private static String getPossessivePronoun(int gender)
  {
    String result = null;
    switch (gender)
    {
      case 1:
        result = "his";
        break;
      case 2:
        result = "her";
        break;
      case 3:
        result = "its";
        break;
      default:
        result = "his";
        break;
    }
    return result;
  }

  /**
   * Runs the same limited loop as expandTagsFrom, but the three pronoun tags come from the
   * CharacterProfile and other tags draw from the default data file through getRandomEntry. There
   * is no step for alternative groups, so "<a|b>" is looked up as a section named "A|B".
   */
  public static String expandPronounTags(String s, CharacterProfile character)
  {
    String result = s;
    int iterations = 0;
    // Kept tags are passed over, so the search for the next tag starts after them.
    int searchFrom = 0;
    while (hasTag(result.substring(searchFrom)) && iterations < 10)
    {
      String tagName = getTagName(result.substring(searchFrom));

      int tagStart = result.indexOf("<" + tagName + ">", searchFrom);

      String nameForTag = null;
      if (tagName.equals("HESHEIT"))
        nameForTag = character.subjectPronoun();
      else if (tagName.equals("HISHERITS"))
        nameForTag = character.possessivePronoun();
      else if (tagName.equals("HIMHERIT"))
        nameForTag = character.objectPronoun();

      else if (isKnownTag(tagName))
      {
        nameForTag =  "<" + tagName + ">";
        searchFrom = tagStart + nameForTag.length();
      }
      else
        nameForTag = getRandomEntry(tagName);

      if (tagStart >= 0)
        result = result.substring(0, tagStart) + nameForTag +
        result.substring(tagStart + tagName.length() + 2);

      iterations ++;
    }
    return result;
  }

  // Replace each group of alternatives with one of its choices, picked at random
  public static String resolveAlternatives(String tagName)
  {
    String result = tagName;
    while (findTagStart(result) >= 0 && findTagEnd(result) >= 0)
    {
      int open = findTagStart(result);
      int close = findTagEnd(result);
      int pipe = indexOfPipe(result);
      if (!(close > open && open < pipe && close > pipe))
        break;
      String choices = result.substring(open+1, close);
      StringTokenizer tokenizer = new StringTokenizer(choices, "|");
      List items = new ArrayList();
      while (tokenizer.hasMoreTokens())
        items.add(tokenizer.nextToken());
      String value = (String)items.get(randomInt(0, items.size())); // Pick one choice at random
      result = result.substring(0, open) + value + result.substring(close+1);
    }
    return result;
  }

  private static int indexOfPipe(String entry)
  {
    return entry.indexOf("|");
  }

  /**
   * Returns the index of the first '>' (end minus one for a one-character match), or -1 when there
   * is none or the input is null.
   */
  private static int findTagEnd(String entry)
  {
    if (entry == null)
      return -1;

    Pattern findTagEnd = Pattern.compile(">", Pattern.MULTILINE);
    Matcher matcher = findTagEnd.matcher(entry);
    int result = -1;
    if (matcher.find())
      result = matcher.end()-1;
    return result;
  }

  /**
   * Returns the index of the first '<', or -1 when there is none or the input is null.
   */
  private static int findTagStart(String entry)
  {
    int result = -1;
    if (entry == null)
      return -1;

    Pattern findTagStart = Pattern.compile("<", Pattern.MULTILINE);
    Matcher matcher = findTagStart.matcher(entry);
    if (matcher.find())
      result = matcher.start();
    return result;
  }

  /**
   * Makes up to 20 passes while hasExpandableTag holds. Each pass replaces the tag located by
   * findFirstTagName with a random line from the default data file's section of that name.
   */
  public static String expandAllTags(String s)
  {
    String result = s;
    int iterations = 0;
    while (hasExpandableTag(result) && iterations < 20)
    {
      String tagName = findFirstTagName(result);
      int tagStart;
      if ((tagStart = result.indexOf("<" + tagName + ">")) >= 0)
        result = result.substring(0, tagStart) + getRandomEntry(tagName) +
        result.substring(tagStart + tagName.length() + 2);
      iterations ++;
    }
    return result;
  }

  /**
   * Scans '<' '>' pairs from left to right, skips those that isKnownTag accepts, and returns the
   * first other name upper-cased. "<C1> met <villain>" skips C1 and returns "VILLAIN". The result
   * is null for null input or when no such pair remains.
   */
  public static String findFirstTagName(String s)
  {
    if (s == null)
      return null;

    String tagName = null;
    int tagStart = 0;
    while (tagStart >= 0)
    {
      int start = s.indexOf("<", tagStart);
      int end = s.indexOf(">", start);

      if (start >= 0 && end >= 0 && end > start)
      {
        String name = s.substring(start+1, end).toUpperCase();
        if (isKnownTag(name))
          tagStart = end;
        else
        {
          tagName = name; // Expand name
          return tagName;
        }
      }
      else
        break;
    }
    return null;
  }

  /**
   * Returns the text between the first '<' and the first '>' with its case kept, or "" when they
   * do not form a pair.
   */
  public static String getTagName(String s)
  {
    if (s == null)
      return null;

    String tagName = "";
    int start = s.indexOf("<");
    int end = s.indexOf(">");
    if (start >= 0 && end >= 0 && end > start)
    {
      tagName = s.substring(start+1, end);
    }
    return tagName;
  }

  static List readSectionNames()
  {
    return readSectionNamesFrom(getDataFileName());
  }
  /**
   * Every line whose upper-cased form begins with START_ adds the rest of that line, upper-cased,
   * so "start_Names" adds "NAMES". Names keep file order and duplicates are kept. On a read error
   * a dialog is shown and the names collected so far are returned.
   */
  static List readSectionNamesFrom(String fileName)
  {
    List sectionNames = new ArrayList();

    try
    {
      BufferedReader input = null;
      try
      {
        FileReader fr = new FileReader(fileName);
        input = new BufferedReader(fr);
        String line = null;

        boolean doneFile = false;
        while (!doneFile)
        {
          try
          {
            if ((line = input.readLine()) == null)
            {
              doneFile = true; // EOF
              break;
            }
            String tempraw = line.toUpperCase();
            if (tempraw.startsWith("START_"))
            {
              sectionNames.add(tempraw.substring(6));
            }
          }
          catch (IOException ie)
          {
            new MessageDialog("Error reading data");
            doneFile = true;
          }
        }
      }
      catch (IOException ie)
      {
        new MessageDialog("File " + fileName + " is invalid.");
      }
      finally
      {
        if (input != null)
          input.close();
      }
    }
    catch (Exception e) { new MessageDialog("Problem getting sections " + fileName); }


    return sectionNames;
  }

  /**
   * Returns the text after the last dot, lower-cased, so "Story.TXT" gives "txt". The result is
   * null when there is no dot, when the dot is the first character (as in ".profile") or when it
   * is the last.
   */
  public static String getFileExtension(File file)
  {
    String result = null;
    String filePath = file.getName();
    int pos = filePath.lastIndexOf('.');
    if (pos > 0 && pos < filePath.length()-1)
      result = filePath.substring(pos+1).toLowerCase();
    return result;
  }

  public static String getResourceString(String encStr) { return xorDecode(encStr); }

  /**
   * XORs each character with the key character at the same position modulo 9, the key's length.
   * XOR undoes itself, so running the output through again restores the input; an empty input
   * gives "".
   */
  public static String xorDecode(String encStr )
  {
    String key="character";
    String decStr = "";
    for(int i=0;i<encStr.length();i++)
    {
      decStr += (char)(encStr.charAt(i) ^ key.charAt(i %key.length()));
		}
    return decStr;
  }

  /**
   * Counts each '<' and '>' and keeps characters only while the count is 0 or 2; the fourth
   * bracket resets the count to 0. For "<b>bold</b> x" the count is 1 inside <b, 2 across "bold",
   * 3 inside </b and then resets, so the result is "bold x". The kept text is then unescaped.
   */
  public static String stripMarkupTags(String s)
  {
    StringBuffer sb = new StringBuffer();
    int type = 0; // Inside a tag
    for (int i = 0; i < s.length(); i++)
    {
      char c;
      if ((c = s.charAt(i)) == '<')
        type ++;
      else if (c == '>')
      {
        type ++;
        if (type > 3)
          type = 0; // Reset
      }
      else
      if (type == 0 || type == 2) // In text
        sb.append(c);
    }
    String result = unescapeXml(sb.toString()); // Unescape &lt; and similar
    return result;
  }

  /**
   * Decodes &lt;, &gt;, &amp;, &apos; and &quot;, and copies any other '&' sequence unchanged.
   * Decoding is a single pass, so "&amp;lt;" becomes "&lt;", not "<".
   */
  public static String unescapeXml(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length()+6);
    // The five padding spaces let the lookahead read up to five characters past an '&' near the
    // end without going out of bounds; the loop still stops at the original length.
    String temp = s + "     ";
    for (int i = 0; i < s.length(); i++)
    {
      char c;
      if ((c = temp.charAt(i)) == '&')
      {
        char c1 = temp.charAt(i+1);
        char c2 = temp.charAt(i+2);
        char c3 = temp.charAt(i+3);
        char c4 = temp.charAt(i+4);
        char c5 = temp.charAt(i+5);
        if (c1 == 'l' && c2 == 't' && c3 == ';')
        {
          c = '<';
          i += 3;
        }
        else if (c1 == 'g' && c2 == 't' && c3 == ';')
        {
          c = '>';
          i += 3;
        }
        else if (c1 == 'a' && c2 == 'm' && c3 == 'p' && c4 == ';')
        {
          c = '&';
          i += 4;
        }
        else if (c1 == 'a' && c2 == 'p' && c3 == 'o' && c4 == 's' && c5 == ';')
        {
          c = '\'';
          i += 5;
        }
        else if (c1 == 'q' && c2 == 'u' && c3 == 'o' && c4 == 't' && c5 == ';')
        {
          c = '\"';
          i += 5;
        }
      }
      sb.append(c);
    }
    String out = sb.toString();
    return out;
  }

  /**
   * Chooses UTF-16 only when the first two bytes are a byte-order mark, FE FF or FF FE, which are
   * -2,-1 or -1,-2 as signed Java bytes; otherwise the result is ISO-8859-1. A file shorter than
   * two bytes leaves the array zeroed and so counts as ISO-8859-1. An unreadable file shows a
   * dialog and also keeps the default.
   */
  public static String detectEncoding(String myFileName)
  {
    String result = "ISO-8859-1";
    try
    {
      byte[] byte1_2;
      byte1_2 = readFirstTwoBytes(myFileName); // check
      if ((byte1_2[0] == -2 && byte1_2[1] == -1) ||
          (byte1_2[0] == -1 && byte1_2[1] == -2))
      {
        result = "UTF-16";
      }
    }
    catch (IOException io) { new MessageDialog("Cannot read file type " + myFileName + " " + io); }
    return result;
  }
  /**
   * Reads only when the file has at least two bytes; otherwise the array stays at its zero initial
   * values.
   */
  private static byte[] readFirstTwoBytes(String myFileName) throws IOException
  {
    File lFile = new File(myFileName);
    InputStream isin = new FileInputStream(lFile);
    byte[] byte1_2 = new byte[2];
    if (lFile.length() >= 2)
      isin.read(byte1_2, 0, 2);
    isin.close();
    return byte1_2;
  }

  /**
   * UTF-16 text is returned as read. ISO-8859-1 text additionally goes through normalizeQuotes, so
   * typographic punctuation is flattened to plain characters.
   */
  public static String readTextFile(String myFileName) throws IOException
  {
    // Check type of file (UTF-16 if Unicode, ISO-8859-1 otherwise)
    // Read file with appropriate encoding
    String result = "";
    String fileEncoding = detectEncoding(myFileName);

    if ("UTF-16".equals(fileEncoding))
    {
      result = readFileWithEncoding(myFileName, fileEncoding);
    }
    else if ("ISO-8859-1".equals(fileEncoding))
    {
      result = readFileWithEncoding(myFileName, fileEncoding);
      result = normalizeQuotes(result); // Replace typographic quotes with plain ones
    }
    else
      new MessageDialog("Cannot get type of file " + lineSeparator + myFileName);

    return result;
  }

  /**
   * Single quote marks, both the Windows-1252 positions U+0091 and U+0092 as decoded under
   * ISO-8859-1 and the Unicode U+2018 and U+2019, become an apostrophe. The double-quote marks
   * U+0093, U+0094, U+201C and U+201D become a straight double quote. U+0085, U+0095 and the
   * ellipsis U+2026 each become a single period, so "‘Hi…’" becomes "'Hi.'".
   */
  private static String normalizeQuotes(String textIn)
  {
    StringBuffer sb = new StringBuffer();
    char c;
    for (int i = 0 ; i < textIn.length(); i++)
    {
      switch (c = textIn.charAt(i))
      {
        case '\u0091':
        case '\u0092':
        case '\u2018':
        case '\u2019':
          // Handle invisible characters in iso-8859-1
          sb.append('\'');
          break;
        case '\"':
        case '\u0093':
        case '\u0094':
        case '\u201C':
        case '\u201D':
          // Handle invisible characters in iso-8859-1
          sb.append('\"');
          break;
        case '\u0095':
        case '\u0085':
        case '\u2026':
          // Handle invisible characters in iso-8859-1
          sb.append('.');
          break;
        default:
          sb.append(c);
          break;
      }
    }
    return sb.toString();
  }

  /**
   * Ends every line read with lineSeparator, so the original line endings become the platform's
   * and a final line without a terminator gains one. An I/O error shows a dialog and returns the
   * text read up to that point, or "" when the file could not be opened.
   */
  private static String readFileWithEncoding(String myFileName, String encoding)
  {
    BufferedReader reader = null;

    StringBuffer result = new StringBuffer();
    try
    {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(myFileName), encoding));
      String line = null;
      try
      {
        while ((line = reader.readLine()) != null)
        {
          result.append(line);
          result.append(lineSeparator);
        }
      }
      finally
      {
        reader.close();
      }
    }
    catch (IOException ie)
    {
      new MessageDialog("Problem reading from file " + lineSeparator + myFileName + lineSeparator + " " + ie);
    }

    String textIn = result.toString();
    String temp = textIn.toString();
    return temp;
  }

   /**
    * Turns ClassNotFoundException into a NoClassDefFoundError that keeps the cause, so callers
    * need not declare a checked exception. Both callers pass names of standard-library listener
    * interfaces.
    */
   private static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
