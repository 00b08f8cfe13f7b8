package text;

/** The string building of tags and names. */
public final class StringConcat {
    private StringConcat() {
    }

    /** prefix, first, separator, second: joinPair(7, 9, "chat:", ":") gives "chat:7:9". */
    public static String joinPair(int first, int second, String prefix, String separator) {
        return prefix + first + separator + second;
    }

    /** A builder holding prefix, first, separator, second and suffix, for the caller to go on. */
    public static StringBuilder startBuilder(String prefix, int first, String separator, int second, String suffix) {
        return new StringBuilder().append(prefix).append(first).append(separator).append(second).append(suffix);
    }

    /** The prefix followed by the number. */
    public static String prefixNumber(int number, String prefix) {
        return prefix + number;
    }
}
