/*
 * Base type for results that report an integer code.
 */
package network;

public abstract class CodedResult {
    public abstract int getCode();
}
