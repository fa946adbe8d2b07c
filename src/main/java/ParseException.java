/*
 * Parse failure reporting the message (default "ParseException") with " @line:column" appended,
 * and keeping an optional underlying exception.
 */
import java.io.IOException;

public class ParseException extends IOException {

	public Exception cause;

	public ParseException( String msg, Exception cause, int line, int column ) {
		super( new StringBuffer().append( msg == null ? "ParseException" : msg ).append( " @" ).append( line ).append( ":" ).append( column ).toString() );
		this.cause = cause;
	}

	/**
	 * Prints the wrapped exception's trace after this one when present.
	 */
	public void printStackTrace() {
		super.printStackTrace();
		if ( cause != null ) {
			cause.printStackTrace();
		}
	}

}
