/**
 * Holds one XML attribute's prefix, name and value, storing a null prefix as empty. toString gives
 * name="value", written as {p}n="v" when a prefix is set.
 */
public final class XmlAttribute
{

	public String prefix;
	public String name;
	public String value;

	public XmlAttribute(String prefix, String name, String value)
	{
		this.prefix = prefix == null ? "" : prefix;
		this.name = name;
		this.value = value;
	}

	public final String toString()
	{
		String nameString = prefix.equals("") ? name : (new StringBuffer()).append("{").append(prefix).append("}").append(name).toString();
		return (new StringBuffer()).append(nameString).append("=\"").append(value).append("\"").toString();
	}
}
