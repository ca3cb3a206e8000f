// Stand-in for an outside string codec that no registry serves. The project's rule is that no
// working decoder of its hidden strings is written, so every call refuses.
package kankan.wheel.widget.adapters;

public final class com_a_a_b_a {
    private com_a_a_b_a() {
    }

    public static String a(String str) {
        throw new UnsupportedOperationException("codec stand-in: decodes nothing");
    }

    public static byte[] a(byte[] data) {
        throw new UnsupportedOperationException("codec stand-in: decodes nothing");
    }

    public static byte[] b(String str) {
        throw new UnsupportedOperationException("codec stand-in: decodes nothing");
    }
}
