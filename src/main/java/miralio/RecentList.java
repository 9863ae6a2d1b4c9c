/*
 * Keeps a most-recent-first list of at most maxEntries non-blank strings and mirrors it into
 * persistent settings under keys sectionName_1, sectionName_2 and so on. The constructor reads the
 * stored list. Each addEntry moves or inserts the string at the front, drops the oldest entry past
 * the limit, and writes the list back.
 */
package miralio;

import java.util.ArrayList;

public final class RecentList
{

    private int maxEntries = 9;
    private String sectionName = "";
    private ArrayList entries = new ArrayList();

    public RecentList(String sectionName, int maxEntries)
    {
        if(sectionName == null || sectionName.length() <= 0)
        {
            throw new IllegalArgumentException("Need to specify a section");
        }
        if(maxEntries <= 0)
        {
            throw new IllegalArgumentException("Need to allow for at least one entry");
        } else
        {
            this.sectionName = sectionName;
            this.maxEntries = maxEntries;
            loadEntries();
            return;
        }
    }

    public final void addEntry(String s)
    {
        if(s != null && !s.trim().equals(""))
        {
            if(entries.contains(s))
            {
                entries.remove(s);
            }
            // Example with maxEntries 3 and [a, b, c]: adding d removes c and gives [d, a, b]. An
            // entry that is already present is removed first, so it only moves to the front.
            if(entries.size() >= maxEntries)
            {
                entries.remove(maxEntries - 1);
            }
            entries.add(0, s);
            saveEntries();
        }
    }

    public final void removeStoredEntries(String s)
    {
        for(int i = 1; i <= maxEntries; i++)
        {
            PersistentSettings.removeSetting(s + i);
        }

    }

    private void loadEntries()
    {
        for(int i = 0; i < maxEntries; i++)
        {
            String s;
            // Loading stops at the first empty or missing key, so any entries stored after a gap
            // are not read.
            if((s = PersistentSettings.getString(sectionName + "_" + (i + 1), "")).length() > 0)
            {
                entries.add(s);
            } else
            {
                return;
            }
        }

    }

    private void saveEntries()
    {
        for(int i = 0; i < entries.size() && i < maxEntries; i++)
        {
            String s;
            if((s = (String)entries.get(i)).length() > 0)
            {
                // Only the first entries.size() keys are written; higher-numbered keys keep
                // whatever they held before.
                PersistentSettings.putString(sectionName + "_" + (i + 1), s);
            } else
            {
                return;
            }
        }

    }

    public final ArrayList getEntries()
    {
        // Returns the field itself, so a caller's changes reach storage only when addEntry next
        // saves.
        return entries;
    }

}
