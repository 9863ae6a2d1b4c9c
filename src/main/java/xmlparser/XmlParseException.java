package xmlparser;

import messages.ErrorDialog;

/**
 * XmlParseException incorporates all exceptions relating to
 * the parsing and processing of an Xml document.
 * <br>Those methods directly relevant to XMLParseException are documented
 * here.
 * <br><br><b>package</b>: xmlparser
 * <br><b>dependencies</b>: ErrorDialog
 * <br>
 */

public final class XmlParseException extends Exception {
     XmlParseException() {
        // Building the exception opens an error dialog at once, even if a caller later catches it.
        new ErrorDialog("Problem with XML");
     }
     /**
     * Constructs an XmlParseException with the given message.
     * @param  message  text detailing the nature of the exception
     */
     XmlParseException(String message) {
        super(message);
        // The dialog shows the same message that getMessage returns.
        new ErrorDialog(message);
     }
}
