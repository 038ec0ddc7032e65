// Stand-in for the obfuscated Kotlin runtime null checks a.d.b.d called by ActivityScores,
// ActivityWebView and BaseActivityRequestTask. Each check throws on null, as the callers expect.
package a.d.b;

public class d {
    /** A value the code relies on is null. */
    public static void a(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    /** A parameter declared non-null was passed null. */
    public static void b(Object value, String parameter) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter " + parameter + " must not be null");
        }
    }

    /** Reached where the code found a null it cannot go on with. */
    public static void a() {
        throw new NullPointerException();
    }

    /** Reached where a late-set property is read before it was set. */
    public static void b(String property) {
        throw new IllegalStateException("Property " + property + " has not been initialized");
    }
}
