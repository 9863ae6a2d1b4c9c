/*
 * Check box tied to one persisted boolean setting: construction loads the stored value or the
 * given default, and save writes the current state back under the same key.
 */
package miralio;

import javax.swing.JCheckBox;

public final class PrefCheckBox extends JCheckBox
{
	private String key = "";
	private boolean defaultValue = true;

	public PrefCheckBox(String key, boolean defaultValue)
	{
		super();
		try
		{
			this.key = key;
			this.defaultValue = defaultValue;
			load();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void save()
	{
		PersistentSettings.putBoolean(this.key, this.isSelected());
	}

	// Reload the control from persistent store
	private String load()
	{
		// The stored value wins; the default applies only when the key has no entry.
		this.setSelected(PersistentSettings.getBoolean(this.key, this.defaultValue));
		return PersistentSettings.getString(this.key, Boolean.toString(this.defaultValue));
	}
}
