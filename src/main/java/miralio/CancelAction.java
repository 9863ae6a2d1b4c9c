/*
 * Swing action that ends the JOptionPane raising the event by setting its value to CLOSED_OPTION,
 * leaving visibility unchanged.
 */
package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class CancelAction extends AbstractAction 
{
    CancelAction()
    {
    }
    
    public final void actionPerformed(ActionEvent ae)
    {
        JOptionPane op = (JOptionPane)ae.getSource();
        op.setValue(new Integer(JOptionPane.CLOSED_OPTION));
    }
}
