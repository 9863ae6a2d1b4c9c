package miralio;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JComponent;

/**
 * Wrapper to contain date and how it should be rendered (format)
 * Used in Story modeltype and Event modelType
 * A Null Date indicates the object is not set
 */
 
public final class StoryDate extends JComponent {

  private String format = "";
  private Calendar date = null;

  public final void setFormat(String format)
  {
      this.format = format;
  }

  public final void setDate(Calendar date)
  {
      this.date = date;
  }

  public final String getFormat() { return this.format; }
  public final Calendar getDate() { return this.date; }

  /**
   * Create an empty StoryDate defaulting to "dd MMM yyyy"
   * and empty Date object
   */  
  public StoryDate() 
  {
      this.format = "dd MMM yyyy";
      normalizeFormat();
      this.date = null;
  }
    
  public StoryDate(String format, Calendar date) 
  {
      this.format = format;
      normalizeFormat();
      this.date = date;
      if (this.date != null && this.format.indexOf(DateTimeDialog.MINUTE_PATTERN)<0)
      {
          this.date.set(Calendar.HOUR_OF_DAY,0);
          this.date.set(Calendar.MINUTE,0);
          this.date.set(Calendar.SECOND,0);
          this.date.set(Calendar.MILLISECOND,0);
      }
  }

  // Modify the format string depending on the AMPM setting
  final void normalizeFormat()
  {
    if (this.format!=null)
    {  
      int minIdx = 0;  
      if ((minIdx = this.format.indexOf(DateTimeDialog.MINUTE_PATTERN))>=0 &&
          this.format.indexOf(DateTimeDialog.AMPM_PATTERN)<0)
      {
            if (PersistentSettings.getBoolean("AMPM",true))
            {    
               this.format =
               this.format.substring(0,minIdx+3) +
               " " + DateTimeDialog.AMPM_PATTERN + " " +
               this.format.substring(minIdx+4);
            
               this.format = WriteItUtils.replaceAllRegex(
                                this.format,
                                 DateTimeDialog.HOUR24_PATTERN,
                                 DateTimeDialog.HOUR12_PATTERN);
                             
            }
      }
      else
      {
         if (!PersistentSettings.getBoolean("AMPM",true))
         {
                this.format = WriteItUtils.replaceAllRegex(this.format," " + DateTimeDialog.AMPM_PATTERN," ");
                this.format = WriteItUtils.replaceAllRegex(
                                this.format,
                                DateTimeDialog.HOUR12_PATTERN,
                                DateTimeDialog.HOUR24_PATTERN);
         }
      }

      // remove multiple spaces
      this.format = WriteItUtils.replaceAllRegex(this.format,"  "," ");
    }
  }

  /**
   * Is this object after sd
   */
  public final boolean isAfter(StoryDate sd)
  {
      if (sd==null || sd.getDate()==null || sd.getFormat().equals(""))
      { return true; }
      if (this.getDate()==null)
      { return false; }
      return this.getDate().after(sd.getDate());
  }

  /**
   * Is this object Before sd
   */
   public final boolean isBefore(StoryDate sd)
   {
      if (sd==null || sd.getDate()==null || sd.getFormat().equals(""))
      { return true; }
      if (this.getDate()==null)
      { return false; }
      return this.getDate().before(sd.getDate());
   }
    
  /*
   * Return the formatted date or empty string if Date is null
   */
  public final String formatDate()
  {
      String ret = "";
      if (!isValid())
      {
         return ret;
      }
      
      SimpleDateFormat formatter = 
           new SimpleDateFormat(format, WriteItUtils.getLocale());
      
      ret = WriteItUtils.formatCalendar(date,formatter);
      
      return ret;
  }

  /**
   * Validates that the date format and date have been set.
   */
  public final boolean isValid()
  {
      if (WriteItUtils.isNotBlank(format) && 
          date!=null)
      {
          return true;
      }
      else
      {
          return false;
      }
  }

  /**
   * Formats the date, extending the format when the date
   * lies in era 0 (BC)
   */
  public final String formatDateTime()
  {
      String ret = "";
      if (!isValid())
      {
         return ret;
      }
      
      SimpleDateFormat formatter = null;
      if (date.get(Calendar.ERA)==0)
      {
          String fmt = format;
          if (fmt.indexOf("G")<0)
          {
              fmt += " G";
          }
          formatter = 
           new SimpleDateFormat(fmt);
      }
      else
      {
          formatter = 
           new SimpleDateFormat(format);
      }
      
      ret = WriteItUtils.formatCalendar(date,formatter);
      return ret;
  }
  
  /**
   * Tag name used for the date element
   */
  public static String getTag()
  {
      return "WNDate";
  }    
}
