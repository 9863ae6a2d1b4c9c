/*
 * Mouse adapter whose constructor accepts an IdeaSectionEditor but ignores it.
 */
package miralio;

import java.awt.event.MouseAdapter;

final class ClickAdapter extends MouseAdapter {
	ClickAdapter( IdeaSectionEditor parent ) {
	}
}
