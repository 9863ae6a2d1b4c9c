package miralio;

import java.util.Properties;

/**
 * Build ideas for user interest.
 */
public final class IdeaGenerator extends ListItem {

  /**
   * The generated idea text.
   */
  private String ideaText = ""; //NOI18N

  /**
   * Derived prompt from instigator.
   */
  private String promptText = ""; //NOI18N

  /**
   * Template generated from initial story.
   */
  private String rawIdea = ""; //NOI18N

  /**
   * Story used to fill in templates.
   */
  private Story project = null;

  /**
   * Template replacements from Story.
   */
  private Properties properties = new Properties();

  /**
   * Generate instigating event.
   *
   * @param story Story to use as an instigator
   */
  public IdeaGenerator(Story story) {
    // The story must be set before choosing a template, because the choice depends on its
    // character, location, event and appearance counts.
    project = story;
    rawIdea = pickIdeaTemplate("WN_IDEA");
    expansionDepth = 0;
    // expandTemplate resets the properties and fills C1, L1 and the rest, so the prompt built next
    // can reuse those names for tags that are still open.
    ideaText = expandTemplate(rawIdea);
    promptText = expandPrompt(rawIdea);
    this.buildAction();
  }

  /**
   * Get event name.
   *
   * @return the instigating idea
   */
  public final String getIdeaText() {
    return ideaText;
  }

  /**
   * Get activity for this instigator.
   *
   * @return the prompt for the point of view character
   */
  public final String getPromptText() {
    return promptText;
  }

  /**
   * Search for a prompt matching story op required.
   *
   * @param what the type of the prompt
   * @return a possible matching prompt
   */
  private String pickIdeaTemplate(String what) {
    // Up to 80 random templates are tried. One is accepted when its highest C, E, L and R numbers
    // fit the story; for example <C3> needs at least 3 finished characters. Counts are taken
    // before alternatives are resolved.
    String lastTitle = "";
    int limit = project.countNamedCharacters();
    int locationLimit = project.countNonEmptyLocations();
    int eventLimit = project.countNonEmptyEvents();
    int ralimit = project.countRelationships();
    int cmax = 0;
    int emax = 0;
    int lmax = 0;
    int rmax = 0;
    int position = 0;
    while (position < 80) {
      lastTitle = WriteItUtils.getRandomEntry(what);
      cmax = WriteItUtils.findMaxNumberAfterTag(lastTitle,
        "C");
      emax = WriteItUtils.findMaxNumberAfterTag(lastTitle,
        "E");
      lmax = WriteItUtils.findMaxNumberAfterTag(lastTitle,
        "L");
      rmax = WriteItUtils.findMaxNumberAfterTag(lastTitle,
        "R");
      if ((cmax <= limit) && (lmax <= locationLimit) && (emax <= eventLimit)
        && (rmax <= ralimit)) {
        // All filled
        break;
      }
      position++;
    }

    // Check for failing to get a matching title
    if (position >= 80) {
      // After 80 misses this message is returned and then expanded as if it were a template.
      lastTitle = "Could not generate idea"; //NOI18N
    }
    return lastTitle;
  }

  /**
   * Generate based on an idea passed in.
   *
   * @param story the story with the link references
   * @param idea the starting idea
   */
  public IdeaGenerator(Story story, String idea) {
    // This constructor builds no prompt, so getPromptText returns "" unless buildPrompt is used.
    project = story;
    rawIdea = idea;
    expansionDepth = 0;
    ideaText = expandTemplate(rawIdea);
  }

  /**
   * Build a prompt from the starting idea.
   *
   * @return the prompt text
   */
  final String buildPrompt() {
    return expandPrompt(rawIdea);
  }

  /**
   * Generate instigator for the passed story.
   *
   * @param story the story driving the idea
   * @return the prompt text
   */
  private String expandPrompt(String story) {
    // Search for alternative entries and choose one at random
    story = WriteItUtils.resolveAlternatives(story);
    // Alternatives are resolved before picking, so the counts match the chosen branch, and again
    // afterwards for the prompt template itself.
    story = pickPromptTemplate(story);
    story = WriteItUtils.resolveAlternatives(story);
    String prompt = resolveTemplate(story);
    // Fill in any tags still left in the text
    int count = 0;
    String value;
    String tag;
    // Each pass replaces one tag. The 80-pass cap stops the loop when inserted values keep
    // bringing in new tags.
    while (WriteItUtils.hasTag(prompt) && count < 80) {
      String name = WriteItUtils.getTagName(prompt);
      value = properties.getProperty(name);
      if (value == null) {
        value = WriteItUtils.getRandomEntry(name);
      }
      tag = name;
      prompt = WriteItUtils.replaceAllRegex(prompt, "<" + tag + ">", value);
      count++;
    }
    // When the cap is reached the prompt becomes empty after a message.
    if (count >= 80) {
      new MessageDialog("Cannot get text for prompt"); //NOI18N
      prompt = "";
    }
    return WriteItUtils.normalizeText(WriteItUtils.expandAllTags(prompt));
  }

  /**
   * Tags are filled in the order locations, events, characters, then random names.
   */
  private String resolveTemplate(String tpl) {
    final String ntpl = tpl;
    int chmax = WriteItUtils.findMaxNumberAfterTag(tpl,
      "C");
    int locmax = WriteItUtils.findMaxNumberAfterTag(ntpl,
      "L");
    int evmax = WriteItUtils.findMaxNumberAfterTag(ntpl,
      "E");
    int ranmax = WriteItUtils.findMaxNumberAfterTag(ntpl,
      "R");

    String story = ntpl;
    // Fill in all the locations
    if (locmax > 0) {
      story = fillLocations(story, locmax);
    }
    if (evmax > 0) {
      story = fillEvents(story, evmax);
    }
    if (chmax > 0) {
      chosenCharacters = new Character[chmax];
      story = fillCharacters(story, chmax);
    }
    if (ranmax > 0) {
      story = fillRandomNames(story, ranmax);
    }
    // Expand the tags using the first character once all are inserted
    if (chosenCharacters != null && chosenCharacters[0] != null) {
      story = WriteItUtils.expandPronounTags(story, chosenCharacters[0].getProfile(0));
    } else {
      story = WriteItUtils.expandAllTags(story);
    }

    return story;
  }

  /**
   * Frame the current idea in specified context.
   *
   * @return a term to generate a plot
   */
  final String buildAction() {
    // The action template may not need more C, E, L or R fillers than the idea itself uses.
    String act = pickActionTemplate(rawIdea);
    act = resolveTemplate(WriteItUtils.resolveAlternatives(act));
    // Fill in any tags still left in the text
    int count = 0;
    String tag;
    String value;
    // Remaining tags are filled from properties first and from the random entry list otherwise,
    // with at most 80 replacements.
    while (WriteItUtils.hasTag(act) && count < 80) {
      tag = WriteItUtils.getTagName(act);
      value = properties.getProperty(tag);
      if (value == null) {
        value = WriteItUtils.getRandomEntry(tag);
      }
      act = WriteItUtils.replaceAllRegex(act, "<" + tag + ">", value);
      count++;
    }
    if (count >= 80) {
      new MessageDialog("Cannot get text for action"); //NOI18N
      act = "";
    }
    return WriteItUtils.normalizeText(WriteItUtils.expandAllTags(act));
  }

  /**
   * Pick an action template that needs no more fillers than the story.
   *
   * @param story the story template
   * @return the action template found
   */
  private static String pickActionTemplate(String story) {
    String template = "";
    int chmax = WriteItUtils.findMaxNumberAfterTag(story,
      "C");
    int locmax = WriteItUtils.findMaxNumberAfterTag(story,
      "L");
    int evmax = WriteItUtils.findMaxNumberAfterTag(story,
      "E");
    int ranmax = WriteItUtils.findMaxNumberAfterTag(story,
      "R");
    int count = 0;
    // Up to 80 draws; after that an empty template is returned together with a message.
    while (count < 80) {
      template = WriteItUtils.getRandomEntry(
        "WN_ACTION");
      int tchmax = WriteItUtils.findMaxNumberAfterTag(template,
        "C");
      int tevmax = WriteItUtils.findMaxNumberAfterTag(template,
        "E");
      int tlocmax = WriteItUtils.findMaxNumberAfterTag(template,
        "L");
      int tranmax = WriteItUtils.findMaxNumberAfterTag(template,
        "R");
      if (! ((tchmax <= chmax) && (tevmax <= evmax) && (tlocmax <= locmax)
        && (tranmax <= ranmax))) {
        // Try another
        count++;
      } else {
        break;
      }
    }
    if (count >= 80) {
      new MessageDialog("Cannot get action for idea"); //NOI18N
      template = "";
    }
    return template;
  }

  /**
   * Working initialization of prompt template.
   *
   * @param story the idea that was created
   * @return prompt template discovered
   */
  private static String pickPromptTemplate(String story) {
    String template = "";
    int chmax = WriteItUtils.findMaxNumberAfterTag(story,
      "C");
    int locmax = WriteItUtils.findMaxNumberAfterTag(story,
      "L");
    int evmax = WriteItUtils.findMaxNumberAfterTag(story,
      "E");
    int ranmax = WriteItUtils.findMaxNumberAfterTag(story,
      "R");
    int count = 0;
    while (count < 80) {
      template = WriteItUtils.getRandomEntry(
        "WN_PROMPT");
      int tchmax = WriteItUtils.findMaxNumberAfterTag(template,
        "C");
      int tevmax = WriteItUtils.findMaxNumberAfterTag(template,
        "E");
      int tlocmax = WriteItUtils.findMaxNumberAfterTag(template,
        "L");
      int tranmax = WriteItUtils.findMaxNumberAfterTag(template,
        "R");
      if ((tchmax <= chmax) && (tevmax <= evmax) && (tlocmax <= locmax)
        && (tranmax <= ranmax)) {
        // Good
        break;
      } else {
        count++;
      }
    }
    if (count >= 80) {
      // Report an error
      new MessageDialog("Cannot get prompt for idea"); //NOI18N
      template = "";
    }
    return template;
  }

  /**
   * Generate a story title based on newly created idea.
   *
   * @return a new story title
   */
  public final String buildTitle() {
    // Properties are reset so that names from an earlier idea are not reused in the title.
    properties = new Properties();
    String lastTitle = "";
    int limit = project.countNamedCharacters();
    int locationLimit = project.countNonEmptyLocations();
    int eventLimit = project.countNonEmptyEvents();
    int ralimit = project.countRelationships();
    int cmax = 0;
    int emax = 0;
    int lmax = 0;
    int rmax = 0;
    int position = 0;
    while (position < 80) {
      lastTitle =
        WriteItUtils.getRandomEntry("WN_TITLE");
      lastTitle =
        WriteItUtils.resolveAlternatives(lastTitle);
      // Essential to get counts *after* resolving alternatives
      cmax = WriteItUtils.findMaxNumberAfterTag(lastTitle,
        "C");
      lmax = WriteItUtils.findMaxNumberAfterTag(lastTitle,
        "L");
      emax = WriteItUtils.findMaxNumberAfterTag(lastTitle,
        "E");
      rmax = WriteItUtils.findMaxNumberAfterTag(lastTitle,
        "R");
      if ((cmax <= limit) && (emax <= eventLimit) && (lmax <= locationLimit)
        && (rmax <= ralimit)) {
        // All filled
        break;
      }
      position++;
    }

    // Check for failing to get a matching title
    if (position >= 80) {
    // This message text is returned in place of a title.
    return "Could not generate suitable title template"; //NOI18N
    }
    String suffix = lastTitle;
    // Fill in all the placeholders
    if (lmax > 0) {
      suffix = fillLocations(suffix, lmax);
    }
    if (emax > 0) {
      suffix = fillEvents(suffix, emax);
    }
    if (cmax > 0) {
      chosenCharacters = new Character[cmax];
      suffix = fillCharacters(suffix, cmax);
    }
    if (rmax > 0) {
      suffix = fillRandomNames(suffix, rmax);
    }
    if (chosenCharacters != null && chosenCharacters[0] != null) {
      suffix = WriteItUtils.expandPronounTags(suffix, chosenCharacters[0].getProfile(0));
    } else {
      suffix = WriteItUtils.expandAllTags(suffix);
    }

    // One final pass for any tags missed (nested insertions)
    position = 0;
    // Nested insertions can bring in new placeholders; up to 80 passes are made before giving up.
    while (position < 80) {
      if (hasPlaceholder(suffix)) {
        suffix = WriteItUtils.expandAllTags(suffix);
      } else {
        // All filled
        break;
      }
      position++;
    }
    if (position >= 80) {
      return "Could not generate title"; //NOI18N
    }
    lastTitle = WriteItUtils.normalizeText(suffix);
    // A trailing period is dropped before title-casing, so "the lost key." becomes "the lost key".
    if (lastTitle.endsWith(".")) {
      lastTitle = lastTitle.substring(0, lastTitle.length() - 1);
    }
    lastTitle = WriteItUtils.titleCase(lastTitle);
    return lastTitle;
  }

  /**
   * Generate a story idea expanded from template.
   * <p>Try and fill all the possible templates.
   * <p>If anything left, recursively try again.</p>
   *
   * @return the text of the Idea
   */
  final String generateIdea() {
    return expandTemplate(pickIdeaTemplate("WN_IDEA"));
  }

  /**
   * Current recursion depth of template expansion.
   */
  private static int expansionDepth = 0;

  /**
   * Expand the template.
   * <p>If placeholders remain after repeated passes, calls this function
   * again recursively, up to a limited depth.</p>
   *
   * @param template the code to process
   * @return the result string with placeholders expanded
   */
  final String expandTemplate(String template) {
    properties = new Properties();
    String lastTitle = "";
    String raw = template;
    // Search for alternative entries and choose one at random
    lastTitle = WriteItUtils.resolveAlternatives(raw);

    String story = lastTitle;
    int chmax = WriteItUtils.findMaxNumberAfterTag(story,
      "C");
    // locmax holds the highest L number and evmax the highest E number; each is passed to the
    // matching fill method below.
    int locmax = WriteItUtils.findMaxNumberAfterTag(story,
      "L");
    int evmax = WriteItUtils.findMaxNumberAfterTag(story,
      "E");
    int ranmax = WriteItUtils.findMaxNumberAfterTag(story,
      "R");

    // Fill in all the locations
    if (locmax > 0) {
      story = fillLocations(story, locmax);
    }

    if (evmax > 0) {
      story = fillEvents(story, evmax);
    }
    if (chmax > 0) {
      chosenCharacters = new Character[chmax];
      story = fillCharacters(story, chmax);
    }
    if (ranmax > 0) {
      story = fillRandomNames(story, ranmax);
    }

    String suffix;
    if (chosenCharacters != null && chosenCharacters[0] != null) {
      suffix = WriteItUtils.expandPronounTags(story, chosenCharacters[0].getProfile(0));
    } else {
      suffix = WriteItUtils.expandAllTags(story);
    }

    // One final pass for any tags missed (nested insertions)
    int counter = 0;
    // Up to 20 passes; reaching 20 means placeholders remain and triggers another full expansion
    // of the result.
    while (counter < 20) {
      if (hasPlaceholder(suffix)) {
        suffix = WriteItUtils.expandAllTags(suffix);
      } else {
        // All filled
        break;
      }
      counter++;
    }
    // Recurse if couldn't fill all entries.
    if (counter >= 20) {
      expansionDepth++;
      if (expansionDepth < 20) {
        lastTitle = suffix;
        Properties outer = properties;
        lastTitle = expandTemplate(lastTitle);
        properties.putAll(outer);
      } else {
        lastTitle = "Could not generate text";
      }
    } else {
      lastTitle = suffix;
    }
    // Every call resets the depth to 0 on return, including inner recursive calls.
    expansionDepth = 0;
    lastTitle = WriteItUtils.normalizeText(lastTitle);
    return lastTitle;
  }

  /**
   * Template fill character tags.
   */
  private Character[] chosenCharacters;

  /**
   * Fill in character names into template.
   *
   * @param startString the template as yet unfilled
   * @param chmax maximum number of fillers to use
   * @return updated expansion string
   */
  private String fillCharacters(String startString, int chmax) {
    String story;
    story = startString;
    // Each slot gets up to 20 draws and accepts only a character that is not already chosen and
    // has a display name. A slot still empty after that leaves its <Cn> and <cn> tags in the text
    // and sets no property.
    for (int i2 = 0; i2 < chmax; i2++) {
      int counter = 0;
      while (chosenCharacters[i2] == null) {
        if (
          counter < 20) {
          // pickOtherCharacter is assumed to return a character; a null would throw on isIn.
          Character v = project.pickOtherCharacter(null);
          if (!v.isIn(chosenCharacters)) {
            if (v.hasPreferredName()) {
              // Save the chosen character
              chosenCharacters[i2] = v;
            }
          }
        } else {
          break;
        }
        counter++;
      }
      if (chosenCharacters[i2] != null) {
        // Finally replace upper and lowercase with the actual value
        story = WriteItUtils.replaceAllRegex(story, "<C" +
          (i2 + 1) + ">",
          chosenCharacters[i2].getPreferredName());
        story = WriteItUtils.replaceAllRegex(story, "<c" +
          (i2 + 1) + ">",
          chosenCharacters[i2].getPreferredName());
        properties.setProperty("C" +
          (i2 + 1), chosenCharacters[i2].getPreferredName());
      }
    }
    return story;
  }

  /**
   * Replace all possible random names fields..
   *
   * @param ev the template string to substitute
   * @param chmax the maximum number of items
   * @return name substituted
   */
  private String fillRandomNames(String ev, int chmax) {
    String story2 = ev;
    for (int i2 = 0; i2 < chmax; i2++) {
      // Pick a random name
      String v = project.pickRandomRelationshipPhrase();
      // When no match is found "a friend" is used. Draws are not checked for repeats, so two R
      // slots can get the same name.
      if (v == null) {
        v = "a friend";
      }
      story2 = WriteItUtils.replaceAllRegex(story2, "<R" +
        (i2 + 1) + ">", v);
    }
    return story2;
  }

  /**
   * Fill in all possible locations fields in idea prompt.
   *
   * @param ev the template string to substitute
   * @param chmax the maximum number of items
   * @return updated prompt
   */
  private String fillLocations(String ev, int chmax) {
    Location[] chosenLocations = new Location[chmax];
    String story2 = ev;
    for (int i2 = 0; i2 < chmax; i2++) {
      int counter = 0;
      // Same rule as characters: up to 20 draws, with no duplicates and only locations that have
      // content.
      while (chosenLocations[i2] == null) {
        if (
          counter < 20) {
          Location v = project.pickRandomLocation();
          if (!v.containsLocation(chosenLocations)) {
            if (v.hasContent()) {
              // Save the chosen location
              chosenLocations[i2] = v;
            }
          }
        } else {
          break;
        }
        counter++;
      }

      if (chosenLocations[i2] != null) {
// Use this to replace all <Lx> items.
        story2 = WriteItUtils.replaceAllRegex(story2, "<L" +
          (i2 + 1) + ">", chosenLocations[i2].getDisplayName());
        story2 = WriteItUtils.replaceAllRegex(story2, "<l" +
          (i2 + 1) + ">", chosenLocations[i2].getDisplayName());
        properties.setProperty("L" +
          (i2 + 1), chosenLocations[i2].getDisplayName());
      }
    }
    return story2;
  }

  /**
   * Fill in all possible event fields.
   *
   * @param ev template with placeholders
   * @param chmax number of fillers needed
   * @return story with insertions
   */
  private String fillEvents(String ev, int chmax) {
    Event[] chosenEvents = new Event[chmax];
    String story2 = ev;
    for (int i2 = 0; i2 < chmax; i2++) {
      int counter = 0;
      // Only events for which hasContent() is true are accepted, with up to 20 draws and no
      // duplicates.
      while (chosenEvents[i2] == null) {
        if (counter < 20) {
          Event v = project.pickRandomEvent();
          if (!v.isIn(chosenEvents)) {
            if (v.hasContent()) {
              // Save the chosen event
              chosenEvents[i2] = v;
            }
          }
        } else {
          break;
        }
        counter++;
      }
      if (chosenEvents[i2] != null) {
// Replace all <Ex> items
        story2 = WriteItUtils.replaceAllRegex(story2, "<E" +
          (i2 + 1) + ">", chosenEvents[i2].getDisplayName());
        story2 = WriteItUtils.replaceAllRegex(story2, "<e" +
          (i2 + 1) + ">", chosenEvents[i2].getDisplayName());
        properties.setProperty("E" +
          (i2 + 1), chosenEvents[i2].getDisplayName());
      }
    }
    return story2;
  }

  /**
   * Find a '<xx>' fragment.
   *
   * @param story the text to check
   * @return true if a '<' is followed later by a '>'
   */
  private static boolean hasPlaceholder(String story) {
    // Only the first '<' and the first '>' are compared, so "a > b <c>" gives false.
    int lbi = story.indexOf("<"); //NOI18N
    int rbi = story.indexOf(">"); //NOI18N
    if (rbi > lbi && lbi >= 0) {
      return true;
    }

    return false;
  }
}
