package app.sdk.base.contract;

/**
 * Has no members, so any class can implement it freely.
 */
public interface Contract {
	// marker interface
}
