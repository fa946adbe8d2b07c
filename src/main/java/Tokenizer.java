import java.io.IOException;
import java.io.Reader;

/**
 * Splits XML text into events: an Element (type 64) for each start tag, an EndTag (type 16) for
 * each end tag, and a Tag (type 128) for the text between them. Attributes are skipped.
 */
public final class Tokenizer {

	private Reader reader;
	private int line = 1;
	private int peek = -2;

	public Tokenizer( Reader reader ) {
		this.reader = reader;
	}

	private int read() throws IOException {
		int c = peek == -2 ? reader.read() : peek;
		peek = -2;
		if ( c == '\n' )
			line++;
		return c;
	}

	/**
	 * Throws ParseException at the end of the input, also inside an unfinished tag.
	 */
	public Tag next() throws IOException {
		int c;
		StringBuffer buffer = new StringBuffer();
		while ( ( c = read() ) != '<' ) {
			if ( c == -1 )
				throw new ParseException( "end of input", null, line, 0 );
			buffer.append( (char)c );
		}
		if ( buffer.length() > 0 ) {
			peek = c;
			return new Tag( 128, buffer.toString() );
		}
		while ( ( c = read() ) != '>' ) {
			if ( c == -1 )
				throw new ParseException( "unclosed tag", null, line, 0 );
			buffer.append( (char)c );
		}
		String tag = buffer.toString().trim();
		if ( tag.startsWith( "/" ) )
			return new EndTag( 16, null, null, tag.substring( 1 ).trim() );
		int end = 0;
		while ( end < tag.length() && tag.charAt( end ) > ' ' && tag.charAt( end ) != '/' )
			end++;
		return new Element( tag.substring( 0, end ) );
	}

}
