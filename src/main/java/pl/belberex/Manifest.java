/*
 * Holds the name of this package's cloud-to-device messaging permission as a constant.
 */
package pl.belberex;

public final class Manifest {
        public static final class permission {
                public static final String C2D_MESSAGE = "pl.belberex.permission.C2D_MESSAGE";
        }
}
