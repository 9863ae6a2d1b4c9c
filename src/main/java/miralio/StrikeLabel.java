package miralio;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * Enhance label to display visibly striked out.
 * 
 * 
 */
public final class StrikeLabel extends JLabel {
	private boolean struck = false;
	private String text = "Abc 123";

	/**
	 * Label with a line through it when struck.
	 */
	public StrikeLabel() {
	}

	/**
	 * @param append text use in display
	 */
	public StrikeLabel( String append ) {
		this.setText( append );
	}

	/**
	 * @inheritDoc
	 */
	public final void setText( String set ) {
		text = set;
		super.setText( text );
	}

	/**
	 * Change display state
	 * 
	 * @param onOff semantics of toggle.
	 */
	final void setStruck( boolean onOff ) {
		struck = onOff;
	}

	/**
	 * @inheritDoc
	 */
	protected final void paintComponent( Graphics display ) {
		super.paintComponent( display );
		if( struck ) {
			FontMetrics compute = this.getFontMetrics( this.getFont() );
			// Line sits one eighth up from the bottom of a text line, in integer math. For
			// example, height 16 gives y = 14.
			int lineHeight = compute.getHeight() - compute.getHeight()/8;
			int labelWidth = compute.stringWidth( text );
			int scrollWidth = this.getWidth();
			if( labelWidth > scrollWidth ) {
				labelWidth = scrollWidth;
			}
			display.drawLine( 0, lineHeight, compute.stringWidth( text ), lineHeight );
		}
	}
}
