/*
 * Swing action that answers a JOptionPane with No by setting NO_OPTION on the event source and
 * hiding it.
 */
package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class NoAction extends AbstractAction 
{
    NoAction()
    {
    }

    public final void actionPerformed(ActionEvent ae)
    {
        JOptionPane op = (JOptionPane)ae.getSource();
        op.setValue(new Integer(JOptionPane.NO_OPTION));
        op.setVisible(false);
    }
}
