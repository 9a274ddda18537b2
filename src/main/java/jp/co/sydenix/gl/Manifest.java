/*
 * Declares this package's C2D_MESSAGE permission name as a string constant.
 */
package jp.co.sydenix.gl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.sydenix.gl.permission.C2D_MESSAGE";
    }
}
