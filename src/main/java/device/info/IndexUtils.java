/*
 * copyPrefix(n) returns the first n of 1 to 4 and throws past four; previousIndex subtracts one
 * and throws on zero.
 */
package device.info;

public abstract class IndexUtils {
    public static final int[] ids = new int[]{1, 2, 3, 4};

    public static int previousIndex(int n) {
        if (n == 0) throw null;
        return n - 1;
    }

    public static int[] copyPrefix(int n) {
        int[] arr = new int[n];
        System.arraycopy(ids, 0, arr, 0, n);
        return arr;
    }
}
