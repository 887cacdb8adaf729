/*
 * Exposes one constant holding the name of a custom app permission.
 */
package mobi.fenririx.mobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mobi.fenririx.editor.permission.C2D_MESSAGE";
    }
}
