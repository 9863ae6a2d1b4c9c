/*
 * Focus listener that keeps only FocusAdapter's empty callbacks, storing no handler.
 */
package miralio;

import java.awt.event.FocusAdapter;

final class EmptyFocusAdapter extends FocusAdapter {
  EmptyFocusAdapter(IdeaEditorDialog handler) {
  }
}
