/*
 * Static helpers: decrement subtracts one from a nonzero int, and copyPrefix returns the first n
 * entries of a fixed four-element table.
 */
package unity.android.bridge;

public abstract class IntArrays {
    public static final int[] defaultValues =  new int[] {1, 2, 3, 4};

    public static int decrement(int value) {
        // zero is rejected as an invalid value
        if (value == 0) {
            // throw null raises a NullPointerException.
            throw null;
        }
        return --value;
    }

    public static int[] copyPrefix(final int length) {
        int[] newArray = new int[length];
        // For example, copyPrefix(2) returns {1, 2}; a length above 4 makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(defaultValues, 0, newArray, 0, newArray.length);
        return newArray;
    }
}
