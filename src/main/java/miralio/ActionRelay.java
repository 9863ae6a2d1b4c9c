package miralio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionRelay - this is an event listener to notify "RelationshipEditor" class
 * of an action
 *
 */
final class ActionRelay implements ActionListener 
{
   private RelationshipEditor relationship;
   
   ActionRelay(RelationshipEditor _relationship)
   {
      relationship = _relationship;
   }
   /**
    * Any action event from the source makes the editor reload its bounds; the event itself is not
    * read.
    */
   public final void actionPerformed(ActionEvent e)
   {
      relationship.accept();
   }
}
