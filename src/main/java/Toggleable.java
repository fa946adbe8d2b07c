/**
 * Abstract base providing a public enabled flag that starts true.
 */
public abstract class Toggleable {

	public boolean enabled = true;

	public Toggleable() {
		super();
	}

}
