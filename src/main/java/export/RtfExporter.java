/*
 * Builds RTF files from a story with the iText RTF writer. Each public write method opens a
 * document at a file path, adds chapters or paragraphs made from parts of the story, and then
 * closes it. Layout, fonts and which sections appear all come from PersistentSettings, which are
 * read again each time something is built. openDocument fills the shared font arrays and
 * lineSpacing that every paragraph builder reads, so it must run before any builder. Caught
 * document and IO exceptions are shown through ErrorDialog and are not rethrown, so an export
 * carries on past a section that fails.
 */
package export;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.document.RtfDocumentSettings;
import com.lowagie.text.rtf.field.RtfPageNumber;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooterGroup;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfCell;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import messages.ErrorDialog;
import text.StyledRun;
import text.TextLines;
import miralio.Chapter2;
import miralio.Character;
import miralio.Event;
import miralio.Idea;
import miralio.LinkExpander;
import miralio.Location;
import miralio.MessageDialog;
import miralio.Note;
import miralio.PersistentSettings;
import miralio.Personality;
import miralio.RecordEntry;
import miralio.Relationship;
import miralio.Story;
import miralio.WriteItUtils;
import miralio.BrowserLauncher;

/**
 * One instance holds a single current document in a field that each write method replaces, so
 * calls on the same instance must not overlap.
 */
public final class RtfExporter {
	
	/**
	 * Header cells get this grey fill and body cells get cellBackground, and every table built
	 * here draws its border in borderColor.
	 */
	private static final Color headerBackground = new Color(200,200,200);
	private static final Color cellBackground = Color.white;
	private static final Color borderColor = Color.blue;
	
	/**
	 * Stays null until the first openDocument, and each later export replaces it with a new
	 * Document.
	 */
	private Document document = null;
	/**
	 * Each array holds eight fonts indexed by iText style bits (see createFonts), and loadFonts
	 * rebuilds all three arrays on every open.
	 */
	private RtfFont [] headingFonts = null;
	private RtfFont [] subheadFonts = null;
	private RtfFont [] normalFonts = null;
	/**
	 * Multiplier used by applyLeading and scaledFontSize; applyLineSpacing sets it after open, and
	 * writeCoverPage forces it to 1 for a while.
	 */
	private float lineSpacing = 1;
	
	/**
	 * Writes the sections in a fixed order: cover, overview, scenes, characters, events,
	 * locations, notes, ideas, submissions, and each section checks its own setting. If the file
	 * could not be opened, nothing is written and the close is skipped.
	 */
	public final void writeStory(final String destination, final Story story){
		this.openDocument(destination);
		if(this.document != null && this.document.isOpen()){
			writeCoverPage(story);
			writeOverviewIfEnabled(story);
			this.writeChapters(story);
			this.writeCharacters(story);
			this.writeEvents(story);
			this.writeLocations(story);
			this.writeNotes(story);
			this.writeIdeas(story);
			this.writeSubmissionTable(story, false);
			this.closeDocument();
		}
	}
	
	
	/**
	 * Writes only the overview chapter, whatever RTF_OUTPUT_OVERVIEW says.
	 */
	public final void writeOverview(final String destination, final Story story){
		this.openDocument(destination);
		try{
		    document.add(buildOverviewChapter(story));
		}catch(DocumentException de){
			new ErrorDialog("Problem adding overview for " + story.getDisplayName());
		}
		this.closeDocument();
	}
	
	/**
	 * The character gets the same heading, text and tables as in the full story export, but no
	 * chapter header or footer is set.
	 */
	public final void writeCharacter(final String destination, final Story story, final Character character){
		this.openDocument(destination);
		try{
		   document.add(characterParagraph(story, character));
		}catch(DocumentException de){
			new ErrorDialog("Problem adding Character " + character.getDisplayName());
		}
		this.closeDocument();
	}
	
	/**
	 * A null scene or one with no content leaves the opened file with no body.
	 */
	public final void writeScene(final String destination, final Story story, final Chapter2 chapter){
		this.openDocument(destination);
		appendSceneIfPresent(story, chapter);
		this.closeDocument();
	}

	/**
	 * Single-item exports such as this one, and the idea, location and event ones below, add one
	 * paragraph and close the file.
	 */
	public final void writeNote(final String destination, final Story story, final Note note){
		this.openDocument(destination);
		try{
		   document.add(noteParagraph(story, note));
		}catch(DocumentException de){
			new ErrorDialog("Problem adding Note " + note.getDisplayName());
		}
		this.closeDocument();
	}
	
	public final void writeIdea(final String destination, final Story story, final Idea idea){
		this.openDocument(destination);
		try{
		   document.add(ideaParagraph(story, idea));
		}catch(DocumentException de){
			new ErrorDialog("Problem adding Idea " + idea.getDisplayName());
		}
		this.closeDocument();
	}
	
	public final void writeLocation(final String destination, final Story story, final Location location){
		this.openDocument(destination);
		try{
		   document.add(locationParagraph(story, location));
		}catch(DocumentException de){
			new ErrorDialog("Problem adding Idea " + location.getDisplayName());
		}
		this.closeDocument();
	}
	
	public final void writeEvent(final String destination, final Story story, final Event event){
		this.openDocument(destination);
		try{
		   document.add(eventParagraph(story, event));
		}catch(DocumentException de){
			new ErrorDialog("Problem adding Event " + event.getDisplayName());
		}
		this.closeDocument();
	}
	
	/**
	 * Passes forceOutput true, so the table is written even when RTF_OUTPUT_RECORDS is off.
	 */
	public final void writeSubmissions(final String destination, final Story story){
		this.openDocument(destination);
		this.writeSubmissionTable(story, true);
		this.closeDocument();
	}
	
	/**
	 * Closing the iText document finishes the RTF output that the writer created in openDocument.
	 */
	private void closeDocument() {
		this.document.close();
	}


	/**
	 * Fonts load first, then the writer is bound to the file stream, and only after a successful
	 * open are page size, margins and line spacing applied.
	 */
	private void openDocument(final String destination){
		try{
			this.loadFonts();
			this.document = new Document();
			if(this.document == null) return;
			OutputStream os = new FileOutputStream(destination);
			RtfWriter2 writer = RtfWriter2.getInstance(document, os);
			// Only a FILE_TYPE of exactly UTF-16 makes the writer always use Unicode; any other
			// value, including the default, turns it off.
			if(PersistentSettings.getString("FILE_TYPE", "ISO-8859-1").equals("UTF-16")){
				writer.getDocumentSettings().setAlwaysUseUnicode(true);
			}else{
				writer.getDocumentSettings().setAlwaysUseUnicode(false);
			}
			// Chapters added later will not produce table-of-contents entries on their own.
			writer.setAutogenerateTOCEntries(false);
			this.document.open();
			if(this.document.isOpen()){
				this.setPageSize();
				this.setMargins();
				this.applyLineSpacing();
			}
		}catch(IOException ioe){
			new ErrorDialog(ioe.getMessage());
		}
	}
	
	/**
	 * settingPrefix is RTF_HEADER or RTF_FOOTER, and it is extended for each page kind, for
	 * example RTF_HEADER_LEFT_PAGES. Each of the three variants therefore reads its own alignment
	 * and page-number settings.
	 */
	private RtfHeaderFooterGroup buildHeaderFooterGroup(final RtfFont font,
														final String settingPrefix,
														final String firstPageText,
														final String leftPageText,
														final String rightPageText){
		final RtfHeaderFooterGroup result = new RtfHeaderFooterGroup();
		result.setHeaderFooter(buildHeaderFooter(font, settingPrefix + "_FIRST_PAGE", firstPageText), RtfHeaderFooter.DISPLAY_FIRST_PAGE);
		result.setHeaderFooter(buildHeaderFooter(font, settingPrefix + "_LEFT_PAGES", leftPageText), RtfHeaderFooter.DISPLAY_LEFT_PAGES);
		result.setHeaderFooter(buildHeaderFooter(font, settingPrefix + "_RIGHT_PAGES", rightPageText), RtfHeaderFooter.DISPLAY_RIGHT_PAGES);
		return result;
	}


	/**
	 * Center wins over right, and right wins over left. With both _CENTER and _RIGHT true the text
	 * is centered, and with none of the three set it is still left-aligned.
	 */
	private RtfHeaderFooter buildHeaderFooter(final RtfFont font, final String settingPrefix, final String text) {
		final Paragraph p = new Paragraph("", font);
		addHeaderText(p, font, text, settingPrefix);
		if(PersistentSettings.getBoolean(settingPrefix + "_CENTER", false)){
			p.setAlignment(Paragraph.ALIGN_CENTER);
		}else if(PersistentSettings.getBoolean(settingPrefix + "_RIGHT", false)){
			p.setAlignment(Paragraph.ALIGN_RIGHT);
		 }else if(PersistentSettings.getBoolean(settingPrefix + "_LEFT", true)){
			p.setAlignment(Paragraph.ALIGN_LEFT);
		}else{
			p.setAlignment(Paragraph.ALIGN_LEFT);
		}
		return  new RtfHeaderFooter(p);
	}


	/**
	 * The _LEFT flag here defaults to false, while buildHeaderFooter defaults it to true. With no
	 * _LEFT setting, the paragraph is left-aligned but the page number comes after the text. When
	 * _LEFT is true the number comes first, for example "3    Title".
	 */
	private static void addHeaderText(final Paragraph p, final RtfFont font, final String text, final String settingPrefix){
		if(PersistentSettings.getBoolean(settingPrefix + "_LEFT", false)){
			if(PersistentSettings.getBoolean(settingPrefix + "_PAGE_NUMBER", true)){
				p.add(new RtfPageNumber(font));
				p.add("    "); // four spaces between page number
			}
			p.add(text);
		}else{
			p.add(text);
			if(PersistentSettings.getBoolean(settingPrefix + "_PAGE_NUMBER", true)){
				p.add("    "); // four spaces between page number
				p.add(new RtfPageNumber(font));
			}
		}
	}
	
	/**
	 * The heading and a blank line are written directly to the document even when there are no
	 * submissions. An empty list adds no table.
	 */
	private void writeSubmissionTable(final Story story, final boolean forceOutput){
		if(forceOutput || PersistentSettings.getBoolean("RTF_OUTPUT_RECORDS", forceOutput)){
			this.writeHeading("Submission History");
			this.writeLine("");
			try{
				final List<RecordEntry> entries = story.getSubmissions();
				if(entries.size()>0){
					// iText fills cells left to right and wraps every seven, so each entry must
					// add exactly seven cells to keep its row lined up under the headers.
					final Table table = new Table(7);
					table.setBorderWidth(1);
					table.setBorderColor(borderColor);
					table.addCell(headerCell("Sent To"));
					table.addCell(headerCell("Date Sent"));
					table.addCell(headerCell("Result"));
				    table.addCell(headerCell("Date Result"));
					table.addCell(headerCell("Date Published"));
				    table.addCell(headerCell("Amount due"));
					table.addCell(headerCell("Date Paid"));
					for(RecordEntry entry : entries){
						// Entries without data add no cells, so they leave no gap row.
						if(entry.hasData()){
							// Only the name and the amount pass through replaceBraces; the other
							// columns are added as they are returned.
							table.addCell(bodyCell(replaceBraces(entry.getName())));
							table.addCell(bodyCell(entry.getSentDateText()));
							table.addCell(bodyCell(entry.getResultName()));
							table.addCell(bodyCell(entry.getResultDateText()));
							table.addCell(bodyCell(entry.getPublishedDateText()));
							table.addCell(bodyCell(replaceBraces(entry.getAmountDue())));
							table.addCell(bodyCell(entry.getPaidDateText()));
						}
					}
					document.add(table);
				}
			}catch(BadElementException e){
				new ErrorDialog(e.getMessage());
			}catch(DocumentException e){
				new ErrorDialog(e.getMessage());
			}
		}
	}

	/**
	 * Each scene becomes its own iText chapter, and building it resets the document's header and
	 * footer to that scene's titles before the chapter is added.
	 */
	private void writeChapters(final Story story) {
		if(!PersistentSettings.getBoolean("RTF_OUTPUT_CHAPTERS", false)) return;
		if(!this.document.isOpen()) return;
		final List<Chapter2> chapters = story.getChapters();
		for(Iterator<Chapter2> it=chapters.iterator(); it.hasNext();){
			final Chapter2 nextScene = it.next();
			final com.lowagie.text.Chapter chapter = buildSceneChapter(story, nextScene);
			// !it.hasNext() marks the last scene, whose chapter gets the centered end marker after
			// its text. writeLine puts its blank paragraph straight into the document, so that
			// blank comes before the final chapter.
			if(!it.hasNext() && PersistentSettings.getBoolean("RTF_STORY_END_MARKER_SHOW", false)){
				writeLine("");
				Paragraph endOfStory = new Paragraph(PersistentSettings.getString("RTF_STORY_END_MARKER_TEXT", "--The End--"), normalFonts[Font.NORMAL]);
				endOfStory.setAlignment(Paragraph.ALIGN_CENTER);
				chapter.add(endOfStory);
			}
			try{
				this.document.add(chapter);
			}catch(DocumentException de){
				new ErrorDialog("Cannot add chapter");
			}
		}
	}

	/**
	 * Scene text goes through textParagraph, so paragraphs after the first get the indentation,
	 * and the book title in the header is the story's name.
	 */
	private Chapter buildSceneChapter(final Story story, final Chapter2 chapter) {
		final Paragraph text = textParagraph(story, chapter.getText());
		final Chapter result = buildChapter(story.getDisplayName(), chapter.getDisplayName(), text);
		return result;
	}


	/**
	 * Used only by writeScene. It returns early for a missing or empty scene, or when the document
	 * did not open.
	 */
	private void appendSceneIfPresent(final Story story, final Chapter2 chapter){
		if(chapter == null || !chapter.hasContent()) return;
		if(!this.document.isOpen()) return;
		final Paragraph text = textParagraph(story, chapter.getText());
		this.addChapter(story.getDisplayName(), chapter.getDisplayName(), text);
	}


	/**
	 * buildChapter also sets the document's header and footer, so those are in place before the
	 * chapter is added.
	 */
	private void addChapter(final String bookTitle, final String chapterTitle, final Paragraph text) {
		try{
			com.lowagie.text.Chapter chapter = buildChapter(bookTitle, chapterTitle, text);
			this.document.add(chapter);
		}catch(DocumentException de){
			new ErrorDialog("Problem adding " + chapterTitle + " " + de);
		}
	}


	/**
	 * Also changes document state: it sets the document header and footer from the RTF_HEADER_*
	 * and RTF_FOOTER_* settings, filled with the given titles, and these apply to the chapter
	 * added next. Both titles are brace-escaped before use.
	 */
	private Chapter buildChapter(final String bookTitle, final String chapterTitle, final Paragraph text) {
		final String safeChapterTitle = RtfExporter.replaceBraces(chapterTitle);
		final String safeBookTitle = RtfExporter.replaceBraces(bookTitle);
		// The header and footer fonts are built here on each call from their own settings,
		// separate from the three font arrays.
		final RtfFont headerFont = new RtfFont(PersistentSettings.getString("RTF_HEADER_FONT_NAME", "Courier New"));
		headerFont.setSize(PersistentSettings.getInt("RTF_HEADER_POINT_SIZE", 10));
		// The three flags combine into one style, e.g. bold plus underline.
		headerFont.setStyle((PersistentSettings.getBoolean("RTF_HEADER_BOLD", false)?Font.BOLD:0)+(PersistentSettings.getBoolean("RTF_HEADER_ITALIC", false)?Font.ITALIC:0)+(PersistentSettings.getBoolean("RTF_HEADER_UNDERLINE", false)?Font.UNDERLINE:0));
		// Each page kind builds its text with its own prefix, so the first, left and right pages
		// can show different combinations of titles.
		final RtfHeaderFooterGroup header = buildHeaderFooterGroup(headerFont, "RTF_HEADER", composeTitleText("RTF_HEADER_FIRST_PAGE", safeBookTitle, safeChapterTitle), composeTitleText("RTF_HEADER_LEFT_PAGES", safeBookTitle, safeChapterTitle), composeTitleText("RTF_HEADER_RIGHT_PAGES", safeBookTitle, safeChapterTitle));
		this.document.setHeader(header);
		final RtfFont footerFont = new RtfFont(PersistentSettings.getString("RTF_FOOTER_FONT_NAME", "Courier New"));
		footerFont.setSize(PersistentSettings.getInt("RTF_FOOTER_POINT_SIZE", 10));
		footerFont.setStyle((PersistentSettings.getBoolean("RTF_FOOTER_BOLD", false)?Font.BOLD:0)+(PersistentSettings.getBoolean("RTF_FOOTER_ITALIC", false)?Font.ITALIC:0)+(PersistentSettings.getBoolean("RTF_FOOTER_UNDERLINE", false)?Font.UNDERLINE:0));
		final RtfHeaderFooterGroup footer = buildHeaderFooterGroup(footerFont, "RTF_FOOTER", composeTitleText("RTF_FOOTER_FIRST_PAGE", safeBookTitle, safeChapterTitle), composeTitleText("RTF_FOOTER_LEFT_PAGES", safeBookTitle, safeChapterTitle), composeTitleText("RTF_FOOTER_RIGHT_PAGES", safeBookTitle, safeChapterTitle));
		this.document.setFooter(footer);
		// The heading and the body share one outer paragraph, which gets the normal-font leading
		// and the text alignment from settings.
		final Paragraph para = new Paragraph("", this.normalFonts[Font.NORMAL]);
		applyLeading(para, this.normalFonts[Font.NORMAL]);
		para.add(headingParagraph(safeChapterTitle));
		para.add(text);
		para.setAlignment(alignment());
		// Number 0 with number depth 0 stops iText from putting a chapter number in front of the
		// title.
		final com.lowagie.text.Chapter result = new com.lowagie.text.Chapter(para, 0);
		result.setNumberDepth(0);
		return result;
	}


	/**
	 * For a 12 point font at lineSpacing 2.22, this passes a fixed leading of 26.64 and a
	 * multiplier of 2.22. Spacing before and after is zeroed, so only the leading separates lines.
	 */
	private void applyLeading(final Paragraph para, final RtfFont font) {
		para.setLeading(font.getCalculatedSize()*this.lineSpacing, this.lineSpacing);
		para.setSpacingAfter(0f);
		para.setSpacingBefore(0f);
	}

	/**
	 * Each enabled title is followed by two spaces. For example, story "Rain", chapter "One", both
	 * flags on and text "Draft" give "Rain  One  Draft"; with both flags off and no text the
	 * result is "".
	 */
	private static String composeTitleText(final String preferencePrefix, final String safeBookTitle, final String safeChapterTitle) {
		String result = "";
		if(PersistentSettings.getBoolean(preferencePrefix+"_STORY_TITLE", false)) result += safeBookTitle+"  ";
		if(PersistentSettings.getBoolean(preferencePrefix+"_CHAPTER_TITLE", false)) result += safeChapterTitle+"  ";
		result += PersistentSettings.getString(preferencePrefix+"_TEXT", "");
		return result;
	}

	/**
	 * All events go into one chapter whose header book title is "Events". An empty event list
	 * still produces that chapter with its heading.
	 */
	private void writeEvents(final Story story) {
		if(!PersistentSettings.getBoolean("RTF_OUTPUT_EVENTS", false)) return;
		if(!this.document.isOpen()) return;
		final Paragraph para = new Paragraph();
		final List<Event> events = story.getEvents();
		for(Event event : events){
			para.add(eventParagraph(story, event));
		}
		addChapter("Events", "Events in " + story.getDisplayName(), para);
	}
	
	/**
	 * The event text is not first-line indented, and the characters table comes after a line
	 * break.
	 */
	private Paragraph eventParagraph(final Story story, final Event event){
		final Paragraph temp = new Paragraph();
		temp.add(eventDates(event));
		temp.add(formattedParagraph(story, event.getText(), false));
		temp.add(Chunk.NEWLINE);
		temp.add(eventCharactersTable(event));
		return temp;
	}
	
	/**
	 * Columns are capped at four. With six characters there are four columns, the heading spans
	 * four, and the names wrap into rows of four and two. With two characters there are two
	 * columns. Characters without a preferred name add no cell, so the last row can be short. No
	 * characters means an empty paragraph.
	 */
	private Paragraph eventCharactersTable(final Event event){
		final Paragraph temp = new Paragraph();
		try{
			final List<Character> characters = event.getCharacters();
			if(characters.size()>0){
				final int maxCharactersInTable = 4;
				final int columnCount = (characters.size()<maxCharactersInTable)? characters.size(): maxCharactersInTable;
				final Table table = new Table(columnCount);
				table.setBorderWidth(1);
				table.setBorderColor(borderColor);
				Cell heading = headerCell("Characters Involved");
				heading.setColspan(columnCount);
				table.addCell(heading);
				for(Character character : characters){
					if(character.hasPreferredName()){
						table.addCell(bodyCell(WriteItUtils.capitalize(character.getPreferredName())));
					}
				}
				temp.add(table);
			}
		}catch(BadElementException e){
			new ErrorDialog(e.getMessage());
		}catch(DocumentException e){
			new ErrorDialog(e.getMessage());
		}
		return temp;
	}

	/**
	 * Start only gives "Started X", end only gives "Ended Y", and both give "From X to Y" because
	 * the second check overrides. Neither gives just the name. Both date strings must be non-null,
	 * since equals is called on them.
	 */
	private Paragraph eventDates(final Event event) {
		final Paragraph temp = new Paragraph();
		String displayName = replaceBraces(event.getDisplayName());
		String startString = event.getStartDateString();
		String endString = event.getEndDateString();
		String dateText = "";
		if(!startString.equals("") && endString.equals("")){
			dateText = "Started " + startString;
		}else if(startString.equals("") && !endString.equals("")){
			dateText = "Ended " + endString;
		}
		if(!startString.equals("") && !endString.equals("")){
			dateText = "From " + startString + " to " + endString;
		}
		temp.add(subtitleParagraph(displayName));
		if(!dateText.equals("")){ 
			temp.add(Chunk.NEWLINE);
			temp.add(plainParagraph(dateText));
		}
		return temp;
	}

	/**
	 * Works like writeEvents: one chapter holds every character's block, and the book title is
	 * "Characters".
	 */
	private void writeCharacters(final Story story) {
		if(!PersistentSettings.getBoolean("RTF_OUTPUT_CHARACTERS", false)) return;
		if(!this.document.isOpen()) return;
		final Paragraph para = new Paragraph();
		final List<Character> characters = story.getCharacters();
		for(Character character : characters){
			para.add(characterParagraph(story, character));
		}
		addChapter("Characters", "Characters in " + story.getDisplayName(), para);
	}
	
	/**
	 * Order: heading, unindented text, relationships table, personality table. Each table is an
	 * empty paragraph when it has nothing to show.
	 */
	private Paragraph characterParagraph(final Story story, final Character character){
		final Paragraph temp = new Paragraph();
		temp.add(characterHeading(character));
		temp.add(formattedParagraph(story, character.getText(), false));
		temp.add(relationshipsTable(character));
		temp.add(personalityTable(character));
		return temp;
	}
	
	/**
	 * A column appears only if some relationship with content fills that field. For example,
	 * relationships with text and a partner but no dates give two columns, "Relationship" and
	 * "With". Each row uses the same tests as the headers, so an empty value in a used column
	 * still takes a cell and keeps the rows lined up.
	 */
	private Paragraph relationshipsTable(final Character character){
		final Paragraph temp = new Paragraph();
		if(character.countActiveRelationships()>0){
			try{
				final List<Relationship> relations = character.getRelationships();
				final int columnCount = countRelationshipColumns(relations);
				if(columnCount > 0 && relations.size()>0){
					final Table table = new Table(columnCount);
					table.setBorderWidth(1);
					table.setBorderColor(borderColor);
					Cell cell = headerCell("Relationships");
					cell.setColspan(columnCount);
					cell.setBorderWidth(1);
					table.addCell(cell);
					if(hasRelationshipName(relations)) table.addCell(headerCell("Relationship"));
					if(hasRelationshipWith(relations)) table.addCell(headerCell("With"));
					if(hasRelationshipFrom(relations)) table.addCell(headerCell("From"));
					if(hasRelationshipTo(relations)) table.addCell(headerCell("To"));
					for(Relationship relation : relations){
						if(relation.hasContent()){
							if(hasRelationshipName(relations)) table.addCell(bodyCell(WriteItUtils.capitalize(relation.getText())));
							if(hasRelationshipWith(relations)) table.addCell(bodyCell(relation.getWithWhom()));
							if(hasRelationshipFrom(relations)) table.addCell(bodyCell(relation.getStartText()));
							if(hasRelationshipTo(relations)) table.addCell(bodyCell(relation.getEndText()));
						}
					}
					temp.add(table);
				}
			}catch(BadElementException e){
				new ErrorDialog(e.getMessage());
			}catch(DocumentException e){
				new ErrorDialog(e.getMessage());
			}
		}
		return temp;
	}
	
	/**
	 * Returns true at the first relationship with content whose text is non-null and non-empty.
	 * Its test must match the one in countRelationshipColumns, or the header count would differ
	 * from the table width.
	 */
	private static boolean hasRelationshipName(final List<Relationship> relationships){
		boolean result = false;
		for(Relationship relation : relationships){
			if(relation.hasContent() && relation.getText() != null && relation.getText().length()>0){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same test as hasRelationshipName, applied to getWithWhom.
	 */
	private static boolean hasRelationshipWith(final List<Relationship> relationships){
		boolean result = false;
		for(Relationship relation : relationships){
			if(relation.hasContent() && relation.getWithWhom() != null && relation.getWithWhom().length()>0){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same test, applied to getStartText, which feeds the "From" column.
	 */
	private static boolean hasRelationshipFrom(final List<Relationship> relationships){
		boolean result = false;
		for(Relationship relation : relationships){
			if(relation.hasContent() && relation.getStartText() != null && relation.getStartText().length()>0){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same test, applied to getEndText, which feeds the "To" column.
	 */
	private static boolean hasRelationshipTo(final List<Relationship> relationships){
		boolean result = false;
		for(Relationship relation : relationships){
			if(relation.hasContent() && relation.getEndText() != null && relation.getEndText().length()>0){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 to 4, one for each field filled in at least one relationship with content. A zero
	 * stops relationshipsTable from building a table.
	 */
	private static int countRelationshipColumns(final List<Relationship> relationships){
		int result = 0;
		boolean nameUsed = false;
		boolean withUsed = false;
		boolean fromUsed = false;
		boolean toUsed = false;
		for(Relationship relation : relationships){
			if(relation.hasContent()){
				if(relation.getText() != null && relation.getText().length()>0) nameUsed = true;
				if(relation.getWithWhom() != null && relation.getWithWhom().length()>0) withUsed = true;
				if(relation.getStartText() != null && relation.getStartText().length()>0) fromUsed = true;
				if(relation.getEndText() != null && relation.getEndText().length()>0) toUsed = true;
			}
		}
		if(nameUsed) result++;
		if(withUsed) result++;
		if(fromUsed) result++;
		if(toUsed) result++;
		return result;
	}
	
	/**
	 * If RtfCell throws BadElementException, the dialog is shown and null is returned to the
	 * caller. The cell is marked as a header and centered both ways on the grey fill.
	 */
	private RtfCell headerCell(final String label){
		RtfCell cell = null;
		try {
			final Paragraph para = new Paragraph(label, normalFonts[Font.NORMAL]);
			cell = new RtfCell(para);
			cell.setHeader(true);
			cell.setBackgroundColor(headerBackground);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
		} catch (BadElementException e) {
			new ErrorDialog("Failed to add header cell to table " + e);
		}
		return cell;
	}
	
	/**
	 * Same as headerCell but with no header flag and with the white fill. It also returns null
	 * when construction fails.
	 */
	private RtfCell bodyCell(final String value){
		RtfCell cell = null;
		try {
			final Paragraph para = new Paragraph(value, normalFonts[Font.NORMAL]);
			cell = new RtfCell(para);
			cell.setBackgroundColor(cellBackground);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
		} catch (BadElementException e) {
			new ErrorDialog("Failed to add cell to table " + e);
		}
		return cell;
	}


	/**
	 * Four columns hold two attribute and value pairs per row, in score index order. For example,
	 * five scores fill rows with traits 0 and 1, then 2 and 3, then 4 alone. An empty score array
	 * gives no table.
	 */
	private Paragraph personalityTable(final Character character) {
		final Paragraph temp = new Paragraph();
		try{
			Personality scores = character.getPersonality();
			int [] traitScores = scores.getScores();
			if(traitScores.length>0){
				final Table table = new Table(4);
				table.setBorderWidth(1);
				table.setBorderColor(borderColor);
				Cell cell = headerCell("Personality");
				cell.setColspan(4);
				cell.setBorderWidth(1);
				table.addCell(cell);
				table.addCell(headerCell("Attribute"));
				table.addCell(headerCell("Value (0-100)"));
				table.addCell(headerCell("Attribute"));
				table.addCell(headerCell("Value (0-100)"));
				for(int i=0; i<traitScores.length; i++){
					table.addCell(bodyCell(Personality.getTraitName(i)));
					table.addCell(bodyCell(""+traitScores[i]));
				}
				temp.add(table);
			}
		}catch(BadElementException e){
			new ErrorDialog(e.getMessage());
		}catch(DocumentException e){
			new ErrorDialog(e.getMessage());
		}
		return temp;
	}

	/**
	 * For display name "Ann Lee", label "<label>", nickname "Annie" and gender "g", this gives
	 * "Ann Lee <label> (Annie) (g)". An empty display name or nickname drops its part, but the
	 * gender is always appended.
	 */
	private Paragraph characterHeading(final Character character) {
		String displayName = character.getDisplayName();
		String heading = character.buildShortLabel();
		if(displayName.length() > 0) heading = displayName + " " + heading;
		String nickname = character.getNickname();
		if(nickname.length() > 0) heading += " (" + nickname + ")";
		heading += " (" + character.getGenderName() + ")";
		final Paragraph heading1 = new Paragraph(subtitleParagraph(replaceBraces(heading)));
		return heading1;
	}


	/**
	 * Same chapter pattern as writeEvents, with "Notes" as the book title.
	 */
	private void writeNotes(final Story story) {
		if(!PersistentSettings.getBoolean("RTF_OUTPUT_NOTES", false)) return;
		if(!this.document.isOpen()) return;
		final Paragraph para = new Paragraph();
		final List<Note> notes = story.getNotes();
		for(Note note : notes){
			para.add(noteParagraph(story, note));
		}
		addChapter("Notes", "Notes in " + story.getDisplayName(), para);
	}


	/**
	 * The note's title uses the subhead fonts and can carry style runs, and the body text is not
	 * first-line indented.
	 */
	private Paragraph noteParagraph(final Story story, final Note note) {
		final Paragraph temp = subheadParagraph(note.getDisplayName());
		temp.add(Chunk.NEWLINE);
		temp.add(formattedParagraph(story, note.getText(), false));
		return temp;
	}
	
	/**
	 * Same chapter pattern, with "Ideas" as the book title.
	 */
	private void writeIdeas(final Story story) {
		if(!PersistentSettings.getBoolean("RTF_OUTPUT_IDEAS", false)) return;
		if(!this.document.isOpen()) return;
		final Paragraph para = new Paragraph();
		final List<Idea> ideas = story.getIdeas();
		for(Idea idea : ideas){
			para.add(ideaParagraph(story, idea));
		}
		addChapter("Ideas", "Ideas in " + story.getDisplayName(), para);
	}


	/**
	 * Built the same way as noteParagraph.
	 */
	private Paragraph ideaParagraph(final Story story, final Idea idea) {
		final Paragraph temp = subheadParagraph(idea.getDisplayName());
		temp.add(Chunk.NEWLINE);
		temp.add(formattedParagraph(story, idea.getText(), false));
		return temp;
	}


	/**
	 * Same chapter pattern, with "Location" as the book title.
	 */
	private void writeLocations(final Story story) {
		if(!PersistentSettings.getBoolean("RTF_OUTPUT_LOCATIONS", false)) return;
		if(!this.document.isOpen()) return;
		final Paragraph para = new Paragraph();
		final List<Location> locations = story.getLocations();
		for(Location location : locations){
			para.add(locationParagraph(story, location));
		}
		addChapter("Location", "Location in " + story.getDisplayName(), para);
	}

	/**
	 * Built the same way as noteParagraph.
	 */
	private Paragraph locationParagraph(final Story story, final Location location) {
		final Paragraph temp = subheadParagraph(location.getDisplayName());
		temp.add(Chunk.NEWLINE);
		temp.add(formattedParagraph(story, location.getText(), false));
		return temp;
	}


	/**
	 * Enabled by default, unlike the other optional sections. The header and footer are blanked so
	 * the cover page carries neither, and eight line breaks push the title down below the contact
	 * block.
	 */
	private void writeCoverPage(final Story story){
		if(!PersistentSettings.getBoolean("RTF_OUTPUT_COVER_PAGE", true)) return;
		if(!this.document.isOpen()) return;
		final Chapter entireTitleChapter = new Chapter("", 0);
		entireTitleChapter.setNumberDepth(0);
		// lineSpacing is forced to 1 while the cover is built so authorParagraph's leading is
		// single-spaced. It is restored after the catch, so a failed add still puts it back.
		final float originalLineSpacing = this.lineSpacing;
		try{
			this.lineSpacing = 1.0f;
			entireTitleChapter.add(Chunk.NEWLINE);
			if(PersistentSettings.getBoolean("RTF_WORD_COUNT_SHOW", true)) entireTitleChapter.add(wordCountParagraph(story));
			entireTitleChapter.add(contactBlock());
			entireTitleChapter.add(Chunk.NEWLINE);
			entireTitleChapter.add(Chunk.NEWLINE);
			entireTitleChapter.add(Chunk.NEWLINE);
			entireTitleChapter.add(Chunk.NEWLINE);
			entireTitleChapter.add(Chunk.NEWLINE);
			entireTitleChapter.add(Chunk.NEWLINE);
			entireTitleChapter.add(Chunk.NEWLINE);
			entireTitleChapter.add(Chunk.NEWLINE);
			entireTitleChapter.add(buildTitleParagraph(story));
			entireTitleChapter.add(Chunk.NEWLINE);
			entireTitleChapter.add(authorParagraph(story));
			entireTitleChapter.add(Chunk.NEWLINE);
			this.document.setHeader(new RtfHeaderFooter(new Paragraph("")));
			this.document.setFooter(new RtfHeaderFooter(new Paragraph("")));
			this.document.add(entireTitleChapter);
		}catch(DocumentException de){
			new ErrorDialog("Cannot add cover page for " + story.getDisplayName());
		}
		this.lineSpacing = originalLineSpacing;
	}
	
	/**
	 * Off by default. It adds the same chapter that writeOverview writes alone.
	 */
	private void writeOverviewIfEnabled(final Story story){
		if(!PersistentSettings.getBoolean("RTF_OUTPUT_OVERVIEW", false)) return;
		if(!this.document.isOpen()) return;
		try{
		   this.document.add(buildOverviewChapter(story));
		}catch(DocumentException de){
			new ErrorDialog("Cannot add overview for " + story.getDisplayName());
		}
	}


	/**
	 * The title goes through headingParagraph, so it is brace-escaped and followed by the
	 * configured blank lines. The summary text is not indented.
	 */
	private Chapter buildOverviewChapter(final Story story) {
		final Chapter overview = new Chapter(headingParagraph("Overview of  '" + story.getDisplayName() + "'"), 0);
		overview.setNumberDepth(0);
		overview.add(Chunk.NEWLINE);
		overview.add(subtitleParagraph("Author: " + story.getAuthor()));
		overview.add(Chunk.NEWLINE);
		overview.add(subtitleParagraph("Story Date: " + story.getStoryDateText()));
		overview.add(Chunk.NEWLINE);
		overview.add(subtitleParagraph("Summary"));
		overview.add(Chunk.NEWLINE);
		overview.add(formattedParagraph(story, story.getOverview(), false));
		return overview;
	}


	/**
	 * Uses the normal font without applyLeading, so iText's default leading applies.
	 */
	private Paragraph buildTitleParagraph(final Story story) {
		final Paragraph titlePara = new Paragraph(replaceBraces(story.getDisplayName()), normalFonts[Font.NORMAL]);
		titlePara.setAlignment(Paragraph.ALIGN_CENTER);
		return titlePara;
	}
	
	/**
	 * For a 12 point font at lineSpacing 2.22 this returns 26.64, which headings and subtitles use
	 * as their leading.
	 */
	private float scaledFontSize(final RtfFont font){
	  return font.getCalculatedSize()*lineSpacing;
	}
	
	/**
	 * PEN_NAME takes priority over the story's author. If both are empty, the result is an empty
	 * centered paragraph with no font set.
	 */
	private Paragraph authorParagraph(Story story){
		Paragraph authorPara = new Paragraph("");
		String pen = PersistentSettings.getString("PEN_NAME", "");
		if(pen == null || pen.equals("")) pen = story.getAuthor();
		if(pen != null && pen.length() > 0){
			authorPara = new Paragraph("By " + replaceBraces(pen), normalFonts[Font.NORMAL]);
			applyLeading(authorPara, normalFonts[Font.NORMAL]);
		}
		authorPara.setAlignment(Paragraph.ALIGN_CENTER);
		return authorPara;
	}
	
	/**
	 * Every field is followed by a line break even when it is blank, so the block always takes the
	 * same number of lines.
	 */
	private Paragraph contactBlock(){
		Paragraph contactPara = new Paragraph("", normalFonts[Font.NORMAL]);
		contactPara.add(contactField("AUTHOR"));
		contactPara.add(Chunk.NEWLINE);
		contactPara.add(contactField("ADDRESS1"));
		contactPara.add(Chunk.NEWLINE);
		contactPara.add(contactField("ADDRESS2"));
		contactPara.add(Chunk.NEWLINE);
		contactPara.add(contactField("ADDRESS3"));
		contactPara.add(Chunk.NEWLINE);
		contactPara.add(contactField("ADDRESS4"));
		contactPara.add(Chunk.NEWLINE);
		contactPara.add(labelledSetting("PEN_NAME", "Pen name: a.k.a "));
		contactPara.add(Chunk.NEWLINE);
		contactPara.add(labelledSetting("EMAIL", "Email: "));
		contactPara.add(Chunk.NEWLINE);
		contactPara.add(labelledSetting("PHONE", "Phone: "));
		contactPara.add(Chunk.NEWLINE);
		return contactPara;
	}
	
	/**
	 * Used for the name and address lines, which get no label.
	 */
	private String contactField(String key){
		return replaceBraces(labelledSetting(key, ""));
	}
	
	/**
	 * AUTHOR is hidden only by RTF_NAME_SHOW; other keys use RTF_<key>_SHOW, for example
	 * RTF_EMAIL_SHOW. The label is added only to a non-empty value, so EMAIL "x" becomes "Email:
	 * x" and an empty one stays "".
	 */
	private String labelledSetting(String key, String label){
		String result = PersistentSettings.getString(key, "");
		if(key.equals("AUTHOR") && !PersistentSettings.getBoolean("RTF_NAME_SHOW", true)){
			result = "";
		}else if(!PersistentSettings.getBoolean("RTF_" + key + "_SHOW", true)){
			result = "";
		}else if(result != null && result.length() > 0){
			result = label + result;
		}
		return replaceBraces(result);
	}

	/**
	 * Right-aligned, so the word count sits at the top right of the cover page.
	 */
	private Paragraph wordCountParagraph(final Story story){
		Paragraph countPara = new Paragraph("Word Count: " + story.getWordCountText(), normalFonts[Font.NORMAL]);
		countPara.setAlignment(Paragraph.ALIGN_RIGHT);
		return countPara;
	}

	/**
	 * Adds a line break directly to the document, outside any chapter.
	 */
	private void addBlankLine(){
		try{
			this.document.add(Chunk.NEWLINE);
		}catch(DocumentException de){
			new ErrorDialog(de.getMessage());
		}
	}
	
	private Paragraph plainParagraph(final String text){
		return new Paragraph(text, normalFonts[Font.NORMAL]);
	}

	/**
	 * Used for scene text, where paragraphs after the first are indented.
	 */
	private Paragraph textParagraph(final Story story, final String textToBeConverted){
		return formattedParagraph(story, textToBeConverted, true);
	}
	/**
	 * Steps: braces are escaped once, the text is split into paragraphs, then each paragraph gets
	 * links expanded, optional curly quotes and indentation, and finally style runs are added to
	 * one Paragraph. Because escaping happens first, text added by expandLinks is not
	 * brace-escaped.
	 */
	private Paragraph formattedParagraph(final Story story, final String textToBeConverted, final boolean indentFirstLine){
		final Paragraph temp = new Paragraph();
		temp.setAlignment(alignment());
		String storyText = replaceBraces(textToBeConverted);
		final String [] paragraphs = TextLines.splitParagraphs(storyText);
		for(int i=0; i<paragraphs.length; i++){
			String nextParagraph = LinkExpander.expandLinks(story, paragraphs[i]);
			if(PersistentSettings.getBoolean("RTF_OUTPUT_SMART_QUOTES", true)){
				nextParagraph = WriteItUtils.toCurlyQuotes(nextParagraph);
			}
			String indent = "";
			if(indentFirstLine){
				// With indentFirstLine and the default setting, three paragraphs get "", then five
				// spaces, then five spaces.
				if(i > 0 || PersistentSettings.getBoolean("RTF_INDENT_FIRST_PARAGRAPH", false)){
					indent = indentation();
				}else{
					indent = "";
				}
			}
			// Blank paragraphs are dropped only after the index has counted them. With ["", "Hi"],
			// "Hi" is at index 1 and is indented even though it is the first visible paragraph.
			if(keepLine(nextParagraph)) appendStyledText(temp, indent + nextParagraph, this.normalFonts);
		}
	    return temp;
	}
	
	/**
	 * Curly braces delimit groups in RTF, so each one is swapped for a parenthesis: "a{b}" becomes
	 * "a(b)". Null is returned unchanged.
	 */
	private static String replaceBraces(final String text){
		String result = text;
		if(text != null){
			result = text.replace('{','(');
			result = result.replace('}', ')');
		}
		return result;
	}

	/**
	 * With RTF_EXPORT_REMOVE_BLANK_LINES on (the default), null and whitespace-only lines are
	 * dropped. With it off, every line is kept.
	 */
	private static boolean keepLine(final String line){
		boolean result = true;
		if(PersistentSettings.getBoolean("RTF_EXPORT_REMOVE_BLANK_LINES", true) && (line == null || line.trim().length() == 0)) result = false;
		return result;
	}

	/**
	 * Unlike subtitleParagraph, this parses style runs and escapes braces.
	 */
	private Paragraph subheadParagraph(final String text){
		final Paragraph result = styledParagraph(replaceBraces(text), this.subheadFonts);
		result.setAlignment(alignment());
		return result;
	}

	/**
	 * Leading always comes from the normal font, whichever array is passed. Each run picks its
	 * font by styleFlags, which must be in 0 to 7, the array's range.
	 */
	private void appendStyledText(final Paragraph paragraph, final String styledText, final RtfFont [] fonts){
		applyLeading(paragraph, this.normalFonts[Font.NORMAL]);
		final List<StyledRun> runs = StyledRun.parseRuns(styledText);
		for(StyledRun nextRun : runs){
			paragraph.add(new Chunk(nextRun.getText(), fonts[nextRun.styleFlags()]));
		}
	}

	/**
	 * Same as appendStyledText, but it builds and returns a new paragraph.
	 */
	private Paragraph styledParagraph(final String styledText, final RtfFont [] fonts){
		final Paragraph result = new Paragraph();
		applyLeading(result, this.normalFonts[Font.NORMAL]);
		final List<StyledRun> runs = StyledRun.parseRuns(styledText);
		for(StyledRun nextRun : runs){
			result.add(new Chunk(nextRun.getText(), fonts[nextRun.styleFlags()]));
		}
		return result;
	}
	
	/**
	 * Right wins over center, center over justify, and left applies when none is set.
	 */
	private static int alignment(){
		return PersistentSettings.getBoolean("RTF_TEXT_ALIGN_RIGHT", false) ? Paragraph.ALIGN_RIGHT : (PersistentSettings.getBoolean("RTF_TEXT_ALIGN_CENTER", false) ? Paragraph.ALIGN_CENTER : (PersistentSettings.getBoolean("RTF_TEXT_ALIGN_JUSTIFY", false) ? Paragraph.ALIGN_JUSTIFIED : Paragraph.ALIGN_LEFT));
	}


	/**
	 * The heading is followed by RTF_LINES_AFTER_HEADING line breaks inside the same paragraph,
	 * two by default. Zero or a negative value adds none.
	 */
	private Paragraph headingParagraph(final String heading) {
		final Paragraph result = new Paragraph(scaledFontSize(this.headingFonts[com.lowagie.text.Font.NORMAL]), replaceBraces(heading), this.headingFonts[com.lowagie.text.Font.NORMAL]);
		result.setAlignment(alignment());
		for(int i=0; i<PersistentSettings.getInt("RTF_LINES_AFTER_HEADING", 2); i++) result.add(Chunk.NEWLINE); 
		return result;
	}

	/**
	 * The text is used as given, with no brace escaping or style-run parsing.
	 */
	private Paragraph subtitleParagraph(final String subhead) {
		final Paragraph result = new Paragraph(scaledFontSize(this.subheadFonts[com.lowagie.text.Font.NORMAL]), subhead, this.subheadFonts[com.lowagie.text.Font.NORMAL]);
		result.setAlignment(alignment());
		return result;
	}
	
	/**
	 * Unlike headingParagraph, the heading and each blank line are separate elements added
	 * straight to the document, and the heading text is not brace-escaped.
	 */
	private void writeHeading(final String heading){
		try{
			final Paragraph headingPara = new Paragraph(scaledFontSize(this.headingFonts[com.lowagie.text.Font.NORMAL]), heading, this.headingFonts[com.lowagie.text.Font.NORMAL]);
			headingPara.setAlignment(alignment());
			this.document.add(headingPara);
			for(int i=0; i<PersistentSettings.getInt("RTF_LINES_AFTER_HEADING", 2); i++) addBlankLine();
		}catch(DocumentException exc){
			new ErrorDialog(exc.getMessage());
		}
	}
	
	/**
	 * Uses the current text alignment setting and the normal-font leading.
	 */
	private void writeLine(final String text){
		this.addAlignedParagraph(text, alignment());
	}
	
	private void addAlignedParagraph(final String text, final int alignment){
		try{
			final Paragraph p = new Paragraph(text, normalFonts[Font.NORMAL]);
			p.setAlignment(alignment);
			applyLeading(p, this.normalFonts[Font.NORMAL]);
			this.document.add(p);
		}catch(DocumentException exc){
			new ErrorDialog(exc.getMessage());
		}
	}


	/**
	 * Five spaces by default. A setting of 3 gives three spaces, and zero or less gives "".
	 */
	private static String indentation() {
		String result = "";
		int indentSpaces = 5;
		if((indentSpaces = PersistentSettings.getInt("RTF_INDENT_PARAGRAPH_SPACES", indentSpaces)) > 0){
			for(int i=0;i<indentSpaces;i++){
			 result = " " + result;
			}
		}
		return result;
	}


	/**
	 * Rebuilt on every open, so font settings changed between exports take effect on the next
	 * file.
	 */
	private void loadFonts() {
		this.normalFonts = createFonts("NORMAL");
		this.headingFonts = createFonts("HEADING");
	    this.subheadFonts = createFonts("SUBHEAD");
	}
	
	/**
	 * Reads keys such as RTF_TEXT_HEADING_POINT_SIZE. All eight fonts share the name, size and
	 * base style, and each index then ORs in its own bits. With iText's BOLD=1, ITALIC=2 and
	 * UNDERLINE=4, the index equals the style it adds, and index 0 keeps the base style. If the
	 * base is bold, index 2 becomes bold italic.
	 */
	private static RtfFont [] createFonts(final String prefix){
		final int pointSize = PersistentSettings.getInt("RTF_TEXT_"+prefix+"_POINT_SIZE", 12);
		final String fontName = PersistentSettings.getString("RTF_TEXT_"+prefix+"_FONT_NAME", "Courier");
		final boolean bold = PersistentSettings.getBoolean("RTF_TEXT_"+prefix+"_BOLD", false); 
		final boolean italic = PersistentSettings.getBoolean("RTF_TEXT_"+prefix+"_ITALIC", false);
		final boolean underline = PersistentSettings.getBoolean("RTF_TEXT_"+prefix+"_UNDERLINE", false);
		final RtfFont [] result = new RtfFont[8];
		for(int i=0; i<8; i++){
			result[i] = new RtfFont(fontName);
			result[i].setSize(pointSize);
			result[i].setStyle(((bold?Font.BOLD:Font.NORMAL)+(italic?Font.ITALIC:Font.NORMAL)+(underline?Font.UNDERLINE:Font.NORMAL))); 
		}
		result[Font.BOLD].setStyle(result[Font.BOLD].getStyle() | Font.BOLD); 
		result[Font.ITALIC].setStyle(result[Font.ITALIC].getStyle() | Font.ITALIC);
		result[Font.UNDERLINE].setStyle(result[Font.UNDERLINE].getStyle() | Font.UNDERLINE);
		result[Font.BOLDITALIC].setStyle(result[Font.BOLDITALIC].getStyle() | (Font.BOLD | Font.ITALIC));
		// 5 is BOLD|UNDERLINE (1+4), 6 is ITALIC|UNDERLINE (2+4), and 7 is all three.
		result[5].setStyle(result[5].getStyle() | (Font.BOLD | Font.UNDERLINE));
		result[6].setStyle(result[6].getStyle() | (Font.UNDERLINE | Font.ITALIC));
		result[7].setStyle(result[7].getStyle() | (Font.BOLD | Font.ITALIC | Font.UNDERLINE));
		return result;
	}

	public static void showSavedFile(final String file){
		final String url = "file://" + file;
		if(WriteItUtils.isNotMac()){
			BrowserLauncher.openInBrowser(url);
		}else{
		  new MessageDialog("File saved as " + file, "File Saved", javax.swing.JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * RTF_LINE_SPACING_1 takes priority, then RTF_LINE_SPACING_1_5, and when neither is set the
	 * value is 2.22.
	 */
	private void applyLineSpacing(){
		this.lineSpacing = PersistentSettings.getBoolean("RTF_LINE_SPACING_1", false)? 1.0f: (PersistentSettings.getBoolean("RTF_LINE_SPACING_1_5", false)? 1.72f : 2.22f);
	}
	
	/**
	 * The settings are in twips, 20 per point, so the defaults give 612 by 792 points. Integer
	 * division truncates, so 12250 twips also gives 612.
	 */
	private void setPageSize(){
		final long pageWidth = PersistentSettings.getLong("RTF_PAGE_WIDTH", 12240L);
		final long pageHeight = PersistentSettings.getLong("RTF_PAGE_HEIGHT", 15840L);
		final long pageWidthPoints = pageWidth/20l;
		final long pageHeightPoints = pageHeight/20l;
		final Rectangle pageSize = new Rectangle(pageWidthPoints, pageHeightPoints);
		this.document.setPageSize(pageSize);
	}
	
	/**
	 * Float division keeps fractions of a point. The defaults give a 108 point top margin and 72
	 * points on the other sides. iText takes them in the order left, right, top, bottom.
	 */
	private void setMargins(){
		final float marginTop = PersistentSettings.getLong("RTF_MARGIN_TOP", 2160L);
		final float marginLeft = PersistentSettings.getLong("RTF_MARGIN_LEFT", 1440L);
		final float marginBottom = PersistentSettings.getLong("RTF_MARGIN_BOTTOM", 1440L);
		final float marginRight = PersistentSettings.getLong("RTF_MARGIN_RIGHT", 1440L);
		this.document.setMargins(marginLeft/20f, marginRight/20f, marginTop/20f, marginBottom/20f);
	}
}
