package miralio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the handler's accept and ignores the event itself.
 */
final class ForwardingActionListener implements ActionListener
{
    private EditRecordDialog handler;

    ForwardingActionListener(EditRecordDialog handler)
    {
        this.handler = handler;
    }
    
    public final void actionPerformed(ActionEvent e)
    {
        handler.accept();
    }
}
