/**
 * Closing tag of an element, holding its start offset, owning Element, tag name and text, which
 * defaults to empty when null.
 */
public class EndTag extends Tag {

  public Element owner;
  public String text;
  public String tagName;

  public EndTag(int start, Element owner, String text, String name) {
    super(start, null);
    this.owner = owner;
    this.text = text == null ? "" : text;
    tagName = name;
  }

  public final String getTag() {
    return this.tagName;
  }

  public String toString() {
    return "EndTag </" + tagName + ">";
  }
}
