/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package dd.watchdesigner.oranje;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "dd.watchdesigner.oranje.permission.C2D_MESSAGE";
    }
}
