/*
 * Static numeric helpers for distance, rounding and array sums.
 */
package app.mathutil;

public abstract class MathUtils {

    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;

        return (float) Math.sqrt(x * x + y * y);
    }

    public static int round(float value) {
        // Rounds half away from zero, because the cast truncates toward zero: 2.5 becomes 3.0 and
        // then 3, and -2.5 becomes -3.0 and then -3.
        float modifier = value < 0 ? -0.5f : 0.5f;

        return (int) (value + modifier);
    }

    /**
     * An empty array gives 0, and a total beyond the int range wraps around.
     */
    public static int sum(int[] array) {
        int sum = 0;

        for (int i : array) {
            sum += i;
        }

        return sum;
    }

    public static float distance(int x1, int y1, int x2, int y2) {
        int x = x1 - x2;
        int y = y1 - y2;

        return (float) Math.sqrt(x * x + y * y);
    }

}
