package miralio;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.List;

import messages.ErrorDialog;

/**
 * Notes are free form text entries with some title words attached.
 * 
 */
public final class Note extends ListItem {
	private String title = "";
	private String body = "";
	private List entries = null;

	/**
	 * Create an empty note.
	 */
	public Note() {
		// An empty key, replaced by setTitle.
		super( "", outliner.OutlineNode.NOTE );
	}

	/**
	 * Create XML form of this Note to given file.
	 * 
	 * @param writer XML creator
	 * @param outputFilePath for doing Save As
	 */
	public final void writeXmlFile( StoryXmlStore writer, String outputFilePath ) {
		BufferedWriter output = null;
		try {
			output = new BufferedWriter( new FileWriter(outputFilePath, java.nio.charset.StandardCharsets.ISO_8859_1) );
			output.write( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + WriteItUtils.lineSeparator );
			writer.writeNoteBody( output, 0, this, getText() );
			output.close();
		} catch( Exception e ) {
			new ErrorDialog(
				"Problem saving " +
				outputFilePath + " " +
				e );
		} finally {
			if( output != null ) {
				try {
					output.close();
				} catch( java.io.IOException closeError ) {
					// Already closed or reported above.
				}
			}
		}
	}

	/**
	 * @inheritDoc
	 */
	public final String typeName() {
		return "NOTE";
	}

	public final void setBody( String newBody ) {
		body = newBody;
	}

	/**
	 * Set name label associated with this note,
	 * also used as its key.
	 * 
	 * @param newName Set name shown for user
	 */
	public final void setTitle( String newName ) {
		title = newName;
		setOutlineLabel( title );
	}

	/**
	 * @inheritDoc
	 */
	public final String getDisplayName() {
		return title;
	}

	/**
	 * Fetch items notes as single string.
	 * 
	 * @return Current text definition of this note
	 */
	public final String getText() {
		return body;
	}

	/**
	 * Prefix used for this Note in file store.
	 * 
	 * @return Partial pathname, without .xml.
	 */
	public static String getXmlElementName() {
		return "WNNote";
	}

	/**
	 * @inheritDoc
	 */
	public final String getKey() {
		return getDisplayName();
	}

	/**
	 * @inheritDoc
	 */
	public final String toString() {
		String listForm = "Note = " + title + WriteItUtils.lineSeparator;
		if( WriteItUtils.isNotBlank( body ) ) {
			listForm += body + WriteItUtils.lineSeparator;
		}
		for( int i = 0; entries != null && i < entries.size(); i++ ) {
			Character noteEntry = null;
			if( (noteEntry = (Character) entries.get( i )) != null ) {
				listForm += noteEntry.toString();
			}
		}
		return listForm;
	}

	/**
	 * Test if there is some data to write.
	 * 
	 * @return true if there is a valid title, or some text.
	 */
	public final boolean hasContent() {
		return WriteItUtils.isNotBlank( this.getText() ) ||
			WriteItUtils.isNotBlank( this.getDisplayName() );
	}
}
