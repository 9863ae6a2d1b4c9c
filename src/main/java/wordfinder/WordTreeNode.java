package wordfinder;

import javax.swing.tree.DefaultMutableTreeNode;

public final class WordTreeNode extends DefaultMutableTreeNode
{
    /**
     * Symbolic name for no value.
     */
    public static int UNSPECIFIED = -1;

    /**
     * Symbolic name for first bit flag.
     */
    public static int FLAG_1 = 0x1;

    /**
     * Symbolic name for second bit flag.
     */
    public static int FLAG_2 = 0x2;

    /**
     * Symbolic name for third bit flag.
     */
    public static int FLAG_4 = 0x4;

    /**
     * Symbolic name for bit flags 2 and 4.
     */
    public static int FLAGS_2_4 = (FLAG_2 | FLAG_4);

    /**
     * Holds an HTML fragment. DefinitionPane joins the values of all nodes, parent first, into one
     * page.
     */
    private String value = "";

    /**
     * @param name node name, not stored
     * @param val the node text
     * @param flags node flags, not stored
     */
    public WordTreeNode(String name, String val, int flags)
    {
	// The name and flags arguments are discarded. Only val is kept.
	super();
	value = val;
    }

    public final String getValue()
    {
	return value;
    }
}
