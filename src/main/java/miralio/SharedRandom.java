package miralio;

import java.util.Date;
import java.util.Random;

/**
 * Singleton so that all Write It Now
 * features can share the same instance.
 *
 */
public final class SharedRandom extends Random {
	/**
	 * Created lazily on first use and seeded with the current time in milliseconds. Every caller
	 * shares one sequence.
	 */
	private static SharedRandom instance = null;

	/**
	 * Get the one and only
	 */
	public static SharedRandom getInstance() {
		if( instance == null ) {
			instance = new SharedRandom( new Date().getTime() );
		}
		return instance;
	}

	/**
	 * Singleton should not be constructable.
	 */
	private SharedRandom( long dateSeed ) {
		super( dateSeed );
	}
}
