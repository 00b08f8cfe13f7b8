/*
 * Small static helpers for Person.Builder; prepare does nothing.
 */
package app.lanvatix;

import android.app.Person;

/** Helpers around {@link Person.Builder}. */
public abstract class PersonFactory {
    public static void prepare() {}

    public static Person.Builder create() {
        return new Person.Builder();
    }

    public static Person.Builder markImportant(Person.Builder builder) {
        return builder.setImportant(true);
    }
}
