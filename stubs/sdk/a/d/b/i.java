// Stand-in for the obfuscated Kotlin String companion object a.d.b.i (a: its single instance) read
// by ActivityScores.
package a.d.b;

public final class i {
    public static final i a = new i();

    private i() {
    }
}
