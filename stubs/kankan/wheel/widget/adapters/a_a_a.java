// Stand-in for an outside string codec that no registry serves: only the type that model_w extends.
package kankan.wheel.widget.adapters;

public abstract class a_a_a {
    public abstract String a(String str);

    public abstract byte[] a(byte[] data);

    public abstract byte[] b(byte[] data);
}
