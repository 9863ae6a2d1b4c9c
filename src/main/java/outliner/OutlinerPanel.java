package outliner;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.help.CSH;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import visual.IconPicker;
import miralio.DisplayColours;
import miralio.ListItem;
import miralio.DisplayColour;
import miralio.WriteItUtils;
import miralio.Story;
import miralio.Character;
import miralio.DisplayFont;

/**
 * A class for managing the Outliner panel in the main program window.
 * <p>
 * Each node under the root node represents a story item: chapter, event, etc.
 */
public final class OutlinerPanel  
{

	/** The Story currently displayed in the outliner. */
	private Story story = null;

	/** An icon for a story in the outline display. */
	private final Icon storyIcon = icons.IconLoader.getIcon("Story24.gif");

	/** An icon for the chapters in the outline display. */
	private final Icon chapterIcon = icons.IconLoader.getIcon("Chapter24.gif");

	/** An icon for a character in the outline display. */
	private final Icon characterIcon = icons.IconLoader.getIcon("Character24.gif");

	/** An icon for an event in the outline display. */
	private final Icon eventIcon = icons.IconLoader.getIcon("Event24.gif");

	/** An icon for a location in the outline display. */
	private final Icon homeIcon = icons.IconLoader.getIcon("Home24.gif");

	/** An icon for a single item node in the outline display. */
	private final Icon nodeIcon = icons.IconLoader.getIcon("NodeIcon.gif");

	/** An icon for an idea in the outline display. */
	private final Icon ideaIcon = icons.IconLoader.getIcon("Idea24.gif");

	/** An icon for a note in the outline display. */
	private final Icon noteIcon = icons.IconLoader.getIcon("Note24.gif");

	/** An icon for the submissions in the outline display. */
	private final Icon recordIcon = icons.IconLoader.getIcon("Record24.gif");

	/** An icon for a node of any other type in the outline display. */
	private final Icon addIcon = icons.IconLoader.getIcon("AddSmall.gif");

	/** The root of the outline tree. */
	private OverviewNode overviewNode = new OverviewNode();

	/** The Chapters node of the outline. */
	private ChaptersNode chaptersNode = new ChaptersNode();

	/** The Characters node of the outline. */
	private CharactersNode charactersNode = new CharactersNode();

	/** The Events node of the outline. */
	private EventsNode eventsNode = new EventsNode();

	/** The Locations node of the outline. */
	private LocationsNode locationsNode = new LocationsNode();

	/** The Notes node of the outline. */
	private NotesNode notesNode = new NotesNode();

	/** The Ideas node of the outline. */
	private IdeasNode ideasNode = new IdeasNode();

	/** The submissions node of the outline. */
	private SubmissionsNode submissionsNode = new SubmissionsNode();

	/** The JTree displayed in the outliner. */
	private JTree tree = new JTree(overviewNode);

	/** A custom renderer for the tree nodes. */
	private DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {
		// Every value is cast to OutlineNode, so only OutlineNode instances may be placed in this
		// tree's model.
		public final Component getTreeCellRendererComponent(
				JTree tree, 
				Object value, 
				boolean sel,
				boolean expanded, 
				boolean leaf, 
				int row, 
				boolean hasFocus) 
		{
			// The default renderer sets text from toString() and selection colours first;
			// setNodeStyle then overrides icon, tooltip and colours.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
					row, hasFocus);
			setNodeStyle((OutlineNode) value);
			return this;
		}

		private void setNodeStyle(OutlineNode node) {
			int nodeType = node.getType();
			// Read on every paint, so after setStory the renderer looks up the new story.
			Story story = getStory();
			switch (nodeType) {
			default: {
				this.setIcon(getAddIcon());
				setToolTipText(null);
				break;
			}
			case OutlineNode.OVERVIEW: {
				this.setIcon(getStoryIcon());
				setToolTipText("Overview of story");
				break;
			}
			case OutlineNode.CHAPTERS: {
				this.setIcon(getChapterIcon());
				setToolTipText("Chapters in story");
				break;
			}
			case OutlineNode.CHARACTERS: {
				this.setIcon(getCharacterIcon());
				setToolTipText("Characters in story");
				break;
			}
			case OutlineNode.EVENTS: {
				this.setIcon(getEventIcon());
				setToolTipText("Events in story");
				break;
			}
			case OutlineNode.LOCATIONS: {
				this.setIcon(getHomeIcon());
				setToolTipText("All locations in story");
				break;
			}
			case OutlineNode.IDEAS: {
				this.setIcon(getIdeaIcon());
				setToolTipText("All ideas in story");
				break;
			}
			case OutlineNode.NOTES: {
				this.setIcon(getNoteIcon());
				setToolTipText("All notes in story");
				break;
			}
			case OutlineNode.RECORD: {
				this.setIcon(getRecordIcon());
				setToolTipText("Submission history");
				break;
			}
			case OutlineNode.CHAPTER: {
				this.setIcon(getNodeIcon());
				setToolTipText("Chapter");
				break;
			}
			case OutlineNode.CHARACTER: {
				// The Nth sibling under charactersNode is looked up as the Nth character, so child
				// order must match the story's character list. Example: the third child (index 2)
				// shows characterAt(2).
				Character character = story.characterAt(indexOf(node));
				setToolTipText(character.toHtml());
				setIcon(IconPicker.iconForIndex(character.getIconIndex()));
				break;
			}
			case OutlineNode.EVENT: {
				this.setIcon(getNodeIcon());
				setToolTipText("Event");
				break;
			}
			case OutlineNode.LOCATION:{
				this.setIcon(getNodeIcon());
				setToolTipText("Location");
				break;
			}
			case OutlineNode.IDEA: {
				this.setIcon(getNodeIcon());
				setToolTipText("Idea");
				break;
			}
			case OutlineNode.NOTE: {
				this.setIcon(getNodeIcon());
				setToolTipText("Note");
				break;
			}
			}
			// On Mac, or when the display colour is not white, cells paint opaque in the display
			// colours; otherwise they stay transparent over the tree background.
			if (WriteItUtils.isMac()
					|| !DisplayColours.getDisplayColour().equals(Color.WHITE)) {
				setBackground(DisplayColours.getDisplayColour());
				setForeground(DisplayColour.getFontColour());
				setOpaque(true);
			}
			else {
				setOpaque(false); 
			}
		}
	};

	/**
	 * Create an OutlinerPanel for a Story.
	 * 
	 * @param story the Story displayed in the outliner
	 */
	public OutlinerPanel(Story story) 
	{
		// Must be set before buildTree, which throws on a null story.
		this.story = story;
		buildTree();
		tree.setCellRenderer(renderer);
		DisplayFont font = DisplayFont.getDisplayFont();
		tree.setFont(font);
		tree.setBackground(DisplayColours.getDisplayColour());
		tree.setForeground(DisplayColour.getFontColour());
		tree.setEditable(false);
		CSH.setHelpIDString(tree, "outliner");
	}

	/**
	 * Get the JTree pane object which displays the outline heirarchy.
	 * @return a JTree object
	 */
	public final JTree getTree() {
		return tree;
	}

	/**
	 * Get the position of a tree node in its list. The index is zero-based and
	 * counts from the left end of the current list of sibling nodes.
	 * 
	 * @param node
	 *            a node in the program tree
	 * 
	 * @return the 0-based index of the node
	 */
	public static int indexOf(OutlineNode node) {
		// Counts preceding siblings one step at a time, so cost grows with position. A node
		// without a parent has no siblings and yields 0. Siblings must also be OutlineNodes.
		if (node == null) {
			throw new IllegalArgumentException("Node is not valid");
		}
		int index = 0;
		OutlineNode prevNode = (OutlineNode) node.getPreviousSibling();
		while (prevNode != null) {
			index += 1;
			prevNode = (OutlineNode) prevNode.getPreviousSibling();
		}
		return index;
	}

	/**
	 * Delete old outline tree and generate new tree for current story.
	 */
	public final void buildTree() {
		if (story==null) {
			throw new IllegalArgumentException("Cannot build tree");
		}
		// The root label follows the story's display name on every rebuild.
		overviewNode.setLabel(story.getDisplayName());
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		// Clearing the root first fires a full structure change, so views drop rows cached for the
		// old tree before the same root is set again.
		model.setRoot(null);
		model.setRoot(overviewNode);
		// add() detaches a child from its current parent first, so the reused section nodes are
		// re-appended in this fixed order on every rebuild: chapters, characters, events,
		// locations, ideas, notes, submissions.
		overviewNode.add(chaptersNode);
		OutlinerPanel.populateNodes(
				story.getChapters(), chaptersNode);
		overviewNode.add(charactersNode);
		OutlinerPanel.populateNodes(
				story.getCharacters(), charactersNode);
		overviewNode.add(eventsNode);
		OutlinerPanel.populateNodes(
				story.getEvents(), eventsNode);
		overviewNode.add(locationsNode);
		OutlinerPanel.populateNodes(
				story.getLocations(), locationsNode);
		overviewNode.add(ideasNode);
		OutlinerPanel.populateNodes(
				story.getIdeas(), ideasNode);
		overviewNode.add(notesNode);
		OutlinerPanel.populateNodes(
				story.getNotes(), notesNode);
		overviewNode.add(submissionsNode);
		// A row height of 0 sizes each row from its renderer. Passing through 1 makes the final
		// setRowHeight(0) a real change, so the UI recomputes row heights for the new content.
		tree.setRowHeight(0);
		if (tree.getRowHeight() <= 0) {
			tree.setRowHeight(1);
		}
		tree.setRowHeight(0);
		// Runs after all children are attached so every list opens fully expanded.
		setTreeExpanded(tree, true);
	}


	/**
	 * Update the outline nodes for a story item.
	 * 
	 * @param items a set of story items
	 * @param node the list to be updated
	 */
	private static void populateNodes(
			List items, OutlineNode node)
	{
		// Old children are dropped first, so repeated calls never duplicate entries.
		node.removeAllChildren();
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			// Every element of items must be a ListItem.
			ListItem item = (ListItem)iter.next();
			OutlineNode listNode = item.getOutline();
			// Each item supplies its own node; the label is refreshed from the item's key before
			// attaching.
			listNode.setLabel(item.getKey());
			node.add(listNode);
		}
	}


	/**
	 * Link the outliner to a new Story. The story outline is displayed in the
	 * outliner in place of the old Story outline. 
	 *
	 * @param story a Story
	 */
	public final void setStory(final Story story) {
		// Rejected before any state changes, leaving the current outline intact.
		if (story == null) {
			throw new IllegalArgumentException("No story");
		}
		this.story = story;
		buildTree();
		// Replaces the constructor's renderer with one that applies the same per-type styling.
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public final Component getTreeCellRendererComponent(
					JTree tree, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded,
						leaf, row, hasFocus);
				setNodeStyle((OutlineNode) value);
				return this;
			}

			private void setNodeStyle(OutlineNode node) {
				int nodeType = node.getType();
				Story story = getStory();
				switch (nodeType) {
				default: {
					this.setIcon(getAddIcon());
					setToolTipText(null);
					break;
				}
				case OutlineNode.OVERVIEW: {
					this.setIcon(getStoryIcon());
					setToolTipText("Overview of story");
					break;
				}
				case OutlineNode.CHAPTERS: {
					this.setIcon(getChapterIcon());
					setToolTipText("Chapters in story");
					break;
				}
				case OutlineNode.CHARACTERS: {
					this.setIcon(getCharacterIcon());
					setToolTipText("Characters in story");
					break;
				}
				case OutlineNode.EVENTS: {
					this.setIcon(getEventIcon());
					setToolTipText("Events in story");
					break;
				}
				case OutlineNode.LOCATIONS: {
					this.setIcon(getHomeIcon());
					setToolTipText("All locations in story");
					break;
				}
				case OutlineNode.IDEAS: {
					this.setIcon(getIdeaIcon());
					setToolTipText("All ideas in story");
					break;
				}
				case OutlineNode.NOTES: {
					this.setIcon(getNoteIcon());
					setToolTipText("All notes in story");
					break;
				}
				case OutlineNode.RECORD: {
					this.setIcon(getRecordIcon());
					setToolTipText("Submission history");
					break;
				}
				case OutlineNode.CHAPTER: {
					this.setIcon(getNodeIcon());
					setToolTipText("Chapter");
					break;
				}
				case OutlineNode.CHARACTER: {
					Character character = story.characterAt(indexOf(node));
					setToolTipText(character.toHtml());
					setIcon(IconPicker.iconForIndex(character.getIconIndex()));
					break;
				}
				case OutlineNode.EVENT: {
					this.setIcon(getNodeIcon());
					setToolTipText("Event");
					break;
				}
				case OutlineNode.LOCATION:{
					this.setIcon(getNodeIcon());
					setToolTipText("Location");
					break;
				}
				case OutlineNode.IDEA: {
					this.setIcon(getNodeIcon());
					setToolTipText("Idea");
					break;
				}
				case OutlineNode.NOTE: {
					this.setIcon(getNodeIcon());
					setToolTipText("Note");
					break;
				}
				}
				if (WriteItUtils.isMac()
						|| !DisplayColours.getDisplayColour().equals(Color.WHITE)) {
					setBackground(DisplayColours.getDisplayColour());
					setForeground(DisplayColour.getFontColour());
					setOpaque(true);
				}
				else {
					setOpaque(false); 
				}
			}
		});
	}

	/**
	 * Expand or contract all nodes for the given JTree object.
	 * @param tree a JTree object
	 * @param expand if false then collapse all nodes, otherwise 
	 *        expand all nodes
	 */
	private void setTreeExpanded(JTree tree, boolean expand) {
		if (tree==null) {
			throw new IllegalArgumentException("Cannot expand tree");
		}
		TreeNode root = overviewNode;
		setPathExpanded(tree, new TreePath(root), expand);
	}

	/**
	 * Expand or contract tree nodes from a given path down.
	 * @param tree the JTree object for the outline
	 * @param path the path of the ancestor node to be expanded or contracted
	 * @param expand is true to expand the subtree under the path,
	 *        or is false to contract the subtree
	 */
	private void setPathExpanded(JTree tree, TreePath path, boolean expand) {
		// Descendants are handled before the node itself, so a collapse leaves every level
		// collapsed, not only the top. Leaf paths are ignored by expandPath.
		TreeNode node = (TreeNode) path.getLastPathComponent();

		if (node.getChildCount() >= 0)
			for (Enumeration children = node.children(); children.hasMoreElements();) {
				setPathExpanded(tree, path.pathByAddingChild((TreeNode) children.nextElement()), expand);
			}


		if (expand) {
			tree.expandPath(path);
		}
		else {
			tree.collapsePath(path);
		}
	}

	/**
	 * Force changed node to be re-displayed.
	 * @param node a node in the outliner
	 */
	public final void refreshNode(OutlineNode node) {
		if (node==null) {
			throw new IllegalArgumentException("Cannot update node");
		}
		// The node is only checked for null; updateUI re-renders the whole tree.
		tree.updateUI();
	}


	/**
	 * Reset the label for the root node. This method should be called 
	 * whenever the title or author name for the Story is changed so the
	 * root node outline label reflects the Story.
	 * @param text a label for the root node
	 */
	public final void setRootLabel(String text) {
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		// The root must be a non-null OutlineNode, as buildTree installs.
		OutlineNode root = (OutlineNode)model.getRoot();
		root.setLabel(text);
		tree.updateUI();
	}

	/**
	 * Add a new story item to the outliner.
	 * @param node a node representing a story item
	 * @param index the position of the node in its story list
	 */
	public final void insertNode(OutlineNode node, int index) {
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		// Only the six item types are placed; any other type is ignored, though the tree is still
		// refreshed. index must lie between 0 and the list node's current child count, or
		// insertNodeInto throws.
		switch (node.getType()) {
		case OutlineNode.CHAPTER: 
			model.insertNodeInto(node, this.chaptersNode, index);
			break;
		case OutlineNode.CHARACTER: 
			model.insertNodeInto(node, this.charactersNode, index);
			break;
		case OutlineNode.EVENT: 
			model.insertNodeInto(node, this.eventsNode, index);
			break;
		case OutlineNode.IDEA: 
			model.insertNodeInto(node, this.ideasNode, index);
			break;
		case OutlineNode.LOCATION: 
			model.insertNodeInto(node, this.locationsNode, index);
			break;
		case OutlineNode.NOTE: 
			model.insertNodeInto(node, this.notesNode, index);
			break;
		}
		tree.updateUI();
	}

	/**
	 * Delete a node from the tree. A node without a parent is left
	 * as it is.
	 * <p>
	 * After the node is removed from the program tree, the tree
	 * pane is updated for the changes to take effect.
	 * 
	 * @param node a node in the outline tree
	 */
	public final void removeNode(OutlineNode node) {
		if (node == null) {
			throw new IllegalArgumentException(
			"Invalid node for outliner");
		}

		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

		// removeNodeFromParent requires a parent, so detached nodes are skipped.
		if (node.getParent() != null) {
			model.removeNodeFromParent(node);
			tree.updateUI();
		}
	}

	/**
	 * Get the icon for the root "Story" node in the outliner.
	 * @return an icon representing the story for which the outline is displayed
	 */
	private Icon getStoryIcon() {
		return storyIcon;
	}

	/**
	 * Get the icon for the "Chapter" node in the outliner.
	 * @return an icon representing the Chapters associated with the story
	 */
	private Icon getChapterIcon() {
		return chapterIcon;
	}

	/**
	 * Get the icon for a node of a type not otherwise handled in the outliner.
	 * 
	 * @return an icon for nodes of other types in the outline heirarchy
	 */
	private Icon getAddIcon() {
		return addIcon;
	}

	/**
	 * Get the icon for a node in the outliner.
	 * @return an icon representing a node in the outline heirarchy
	 */
	private Icon getNodeIcon() {
		return nodeIcon;
	}

	/**
	 * Get the icon for the "Characters" node in the outliner.
	 * @return an icon representing the Characters associated with the story
	 */
	private Icon getCharacterIcon() {
		return characterIcon;
	}

	private Story getStory() {
		return story;
	}

	/**
	 * Get the icon for the "Events" node in the outliner.
	 * @return an icon representing the Events associated with the story
	 */
	private Icon getEventIcon() {
		return eventIcon;
	}

	/**
	 * Get the icon for the "Locations" node in the outliner.
	 * @return an icon representing the Locations associated with the story
	 */
	private Icon getHomeIcon() {
		return homeIcon;
	}

	/**
	 * Get the icon for the "Ideas" node in the outliner.
	 * @return an icon representing the Ideas associated with the story
	 */
	private Icon getIdeaIcon() {
		return ideaIcon;
	}

	/**
	 * Get the icon for the "Notes" node in the outliner.
	 * @return an icon representing the Notes associated with the story
	 */
	private Icon getNoteIcon() {
		return noteIcon;
	}

	/**
	 * Get the icon for the "Submissions" node in the outliner.
	 * @return an icon representing the Records associated with the story
	 */
	private Icon getRecordIcon() {
		return recordIcon;
	}

}
