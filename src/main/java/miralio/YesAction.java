/*
 * Swing action that answers a JOptionPane with Yes by setting YES_OPTION on the event source and
 * hiding it.
 */
package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class YesAction extends AbstractAction 
{
    YesAction()
    {
    }

    public final void actionPerformed(ActionEvent ae) 
    {
        JOptionPane op = (JOptionPane)ae.getSource();
        op.setValue(new Integer(JOptionPane.YES_OPTION));
        op.setVisible(false);
    }
}
