package app.collect;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Small list helpers. */
public final class ListUtil {
	private ListUtil() {
	}

	/** An unmodifiable list of the given items, in order. */
	@SafeVarargs
	public static <T> List<T> of(T... items) {
		// Wraps the array without copying it, so later writes to items show through the returned
		// list.
		return Collections.unmodifiableList(Arrays.asList(items));
	}
}
