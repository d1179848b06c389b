/*
 * Immutable value that pairs a data-centre id with its display name; equality and hashing use both
 * fields, and its string form is the name alone.
 */
package oracle.eclipse.tools.cloud;

import java.util.Objects;

/**
 * A cloud data centre: its short id and its display name.
 */
public final class DataCenter {

	private final String id;
	private final String name;

	public DataCenter( final String id, final String name ) {
		this.id = id;
		this.name = name;
	}

	public String id() {
		return this.id;
	}

	public String name() {
		return this.name;
	}

	@Override
	public boolean equals( final Object obj ) {
		if( obj instanceof DataCenter ) {
			final DataCenter dc = (DataCenter) obj;
			// Objects.equals lets either field be null; two centres with the same id but different
			// names are not equal.
			return Objects.equals( this.id, dc.id ) && Objects.equals( this.name, dc.name );
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash( this.id, this.name );
	}

	@Override
	public String toString() {
		// A null name is returned as null.
		return this.name;
	}

}
