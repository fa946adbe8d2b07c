/*
 * Base parse event carrying a type, text and index (initially -1); subclasses expose child items
 * and a tag name.
 */
import java.util.Vector;

public class Tag {

	public int index = -1;

	public String text;

	public int type;

	public Tag( int type, String text ) {
		this.type = type;
		this.text = text;
	}

	/**
	 * Zero when getItems returns null; throws for types whose getItems is not overridden.
	 */
	public final int getCount() {
		Vector items;
		if ( (items = getItems()) == null )
			return 0;
		return items.size();
	}

	/**
	 * Subclasses supporting child items override this.
	 */
	public Vector getItems() {
		throw new RuntimeException( "Method not supported for the given event type!" );
	}

	public String getTag() {
		return null;
	}

	public String toString() {
		return new StringBuffer().append( "ParseEvent type=" ).append( type ).append( " text='" ).append( text ).append( "'" ).toString();
	}

}
