/**
 * Chains key/value bindings through parent links. lookup walks from this scope outward and returns
 * the nearest matching key's value, or null when no scope matches.
 */
public final class Scope {

    public static final Scope EMPTY = new Scope(null, "", "");

	public Scope parent;
	public String key;
	public String value;

	public Scope(Scope parent, String key, String value) {

		this.parent = parent;
		this.key = key;
		this.value = value;

	}

    public final String lookup(String key) {

        Scope scope = this;
    	
        do {

            if (key.equals(scope.key))
                return scope.value;

        } while((scope = scope.parent) != null);

        return null;

	}
}
