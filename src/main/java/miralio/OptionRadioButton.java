package miralio;

import javax.swing.JRadioButton;

/**
 * Radio button which is controlled to set and store its value.
 */
public final class OptionRadioButton extends JRadioButton {

  /**
   * Name used as key in options collection.
   */
  private String optionKey = "";

  /**
   * Default setting if option is not set in persistent storage.
   */
  private boolean defaultValue = true;

  /**
   * Construct button and set its initial value.
   *
   * @param key the name to use as a key
   * @param defaultSetting value if not in configuration settings
   */
    public OptionRadioButton(String key, boolean defaultSetting) {
    // If loading fails the trace is printed and the button keeps Swing's default unselected state.
    try {
      optionKey = key;
      defaultValue = defaultSetting;
      loadSelection();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Save setting selected by user.
   */
  public final void save() {
    // The setting is stored only when this is called; toggling the button alone does not persist
    // it.
    PersistentSettings.putBoolean(optionKey, this.isSelected());
  }

  /**
   * Restore the previous setting for the key.
   *
   * @return string value of the current setting
   */
  private String loadSelection() {
    this.setSelected(
          PersistentSettings.getBoolean(optionKey, defaultValue));
    // Returns the stored string, or "true" or "false" from the default; the constructor ignores
    // it.
    return PersistentSettings.getString(
            optionKey, Boolean.toString(defaultValue));
  }

}
