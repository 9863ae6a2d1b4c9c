/*
 * Turns any action event into a close() call on the AboutDialog given to its constructor, ignoring
 * the event's details.
 */
package miralio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionForwarder
    implements ActionListener {

    private AboutDialog target;

    ActionForwarder(AboutDialog target) {
        this.target = target;
    }

    public final void actionPerformed(ActionEvent e) {
        target.close();
    }
}
