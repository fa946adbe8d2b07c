/**
 * Names a tag, built through Tag(64, null), and returns that name as its tag.
 */
public class Element extends Tag {

	public String name;

	public Element( String name ) {
		super( 64, null );
		this.name = name;
	}

	public String getTag() {
		return name;
	}

}
