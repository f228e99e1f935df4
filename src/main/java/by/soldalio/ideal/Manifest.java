/*
 * Holds the app's own permission name as a string constant.
 */
package by.soldalio.ideal;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String C2D_MESSAGE = "by.soldalio.ideal.permission.C2D_MESSAGE";
    }

}
