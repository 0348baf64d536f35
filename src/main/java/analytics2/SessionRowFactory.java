/*
 * Turns five row values into a data object, with variant choosing the target type and the argument
 * layout. Variants 0 to 4 read a String followed by four longs and build AdUnitData. Variants 5, 6
 * and 7, and every other value, read a long, a String and three longs and build
 * AggregatedGameData.
 */
package analytics2;

import kotlin.jvm.functions.Function5;

public final class SessionRowFactory implements Function5 {
    /**
     * Fixed at construction; it only picks a branch, and the branches within each of the two
     * groups do identical work.
     */
    public final int variant;

    public SessionRowFactory(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5) {
        // There is no bounds check: negative or out-of-range variants fall to the default branch
        // and produce AggregatedGameData.
        switch (this.variant) {
            case 0: {
                String text = (String) p1;
                // Casting to Long and unboxing into long throws NullPointerException on a null
                // argument and ClassCastException on a non-Long.
                long first = (Long) p2;
                long second = (Long) p3;
                long third = (Long) p4;
                long fourth = (Long) p5;
                return new AdUnitData(text, first, second, third, fourth);
            }
            case 1: {
                String text = (String) p1;
                long first = (Long) p2;
                long second = (Long) p3;
                long third = (Long) p4;
                long fourth = (Long) p5;
                return new AdUnitData(text, first, second, third, fourth);
            }
            case 2: {
                String text = (String) p1;
                long first = (Long) p2;
                long second = (Long) p3;
                long third = (Long) p4;
                long fourth = (Long) p5;
                return new AdUnitData(text, first, second, third, fourth);
            }
            case 3: {
                String text = (String) p1;
                long first = (Long) p2;
                long second = (Long) p3;
                long third = (Long) p4;
                long fourth = (Long) p5;
                return new AdUnitData(text, first, second, third, fourth);
            }
            case 4: {
                String text = (String) p1;
                long first = (Long) p2;
                long second = (Long) p3;
                long third = (Long) p4;
                long fourth = (Long) p5;
                return new AdUnitData(text, first, second, third, fourth);
            }
            case 5: {
                // Here the long comes first and the String second, the reverse of variants 0 to 4,
                // so arguments passed in the other layout fail the casts.
                long first = (Long) p1;
                String text = (String) p2;
                long second = (Long) p3;
                long third = (Long) p4;
                long fourth = (Long) p5;
                return new AggregatedGameData(first, text, second, third, fourth);
            }
            case 6: {
                long first = (Long) p1;
                String text = (String) p2;
                long second = (Long) p3;
                long third = (Long) p4;
                long fourth = (Long) p5;
                return new AggregatedGameData(first, text, second, third, fourth);
            }
            case 7: {
                long first = (Long) p1;
                String text = (String) p2;
                long second = (Long) p3;
                long third = (Long) p4;
                long fourth = (Long) p5;
                return new AggregatedGameData(first, text, second, third, fourth);
            }
            // Covers 8 and above and every negative value, with the same layout as 5 to 7.
            default: {
                long first = (Long) p1;
                String text = (String) p2;
                long second = (Long) p3;
                long third = (Long) p4;
                long fourth = (Long) p5;
                return new AggregatedGameData(first, text, second, third, fourth);
            }
        }
    }
}
