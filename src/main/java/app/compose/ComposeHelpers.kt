/*
 * Small top-level helpers that build strings by chaining StringBuilder appends, plus a few
 * arithmetic, map and list utilities. No function calls another or shares state, and the JvmName
 * puts them all in one ComposeHelpers class for Java callers.
 */
@file:JvmName("ComposeHelpers")

package app.compose

import android.net.Uri
import java.util.ArrayList
import java.util.HashMap

/**
 * Passes the sum to the function and drops its result; Int addition wraps on overflow, so
 * Int.MAX_VALUE plus 1 hands Int.MIN_VALUE to the function.
 */
fun invokeWithSum(value: Int, other: Int, function: (Int) -> Any?) {
    function.invoke(value + other)
}

// The non-null parameter types make every argument checked for null on entry.
fun checkNonNull(first: CharSequence, second: CharSequence, third: CharSequence) {
}

/**
 * String concatenation turns a null part into the text null, so prefix null and suffix "x" match
 * the candidate "nullx"; a null candidate never matches because the concatenation is never null.
 */
fun isConcatenation(prefix: String?, suffix: String?, candidate: String?): Boolean {
    return candidate == prefix + suffix
}

/**
 * Subtracts the offset before scaling and adds the shift after: value 5, offset 1, scale 2, shift
 * 3 gives (5 - 1) * 2 + 3 = 11.
 */
fun rescale(value: Float, offset: Float, scale: Float, shift: Float): Float {
    return (value - offset) * scale + shift
}

fun sumOfFour(first: Int, second: Int, third: Int, fourth: Int): Int {
    return first + second + third + fourth
}

/**
 * Both values are read as unsigned, multiplied modulo 2^64 and read back as signed; the low 64
 * bits match a signed multiply, so -1 times 2 still gives -2.
 */
fun multiplyUnsigned(value: Long, factor: Long): Long {
    return (value.toULong() * factor.toULong()).toLong()
}

/**
 * firstKey is written before key, so when the two keys are equal the second value wins; key is
 * returned unchanged.
 */
fun putBoth(key: Int, firstKey: Int?, firstValue: String?, value: String?, map: HashMap<Int?, String?>): Int {
    map[firstKey] = firstValue
    map[key] = value
    return key
}

/**
 * Offset counts from the end starting at 1: offset 1 gives the last element, while offset 0 or an
 * offset above the size falls outside the list and throws.
 */
fun <T> getFromEnd(list: ArrayList<T>, offset: Int): T {
    return list[list.size - offset]
}

fun withPrefix(value: Int, prefix: String): String {
    return StringBuilder(prefix).append(value).toString()
}

/**
 * StringBuilder.append adds a null String as the text null, as in every builder helper here, so
 * wrapInt(7, "[", null) gives "[7null".
 */
fun wrapInt(value: Int, prefix: String, suffix: String?): String {
    return StringBuilder(prefix).append(value).append(suffix).toString()
}

fun concatLong(value: Long, prefix: String): String {
    return StringBuilder(prefix).append(value).toString()
}

fun formatIntPairWithChar(prefix: String, first: Int, separator: String?, second: Int, last: Char): String {
    return StringBuilder(prefix).append(first).append(separator).append(second).append(last).toString()
}

fun formatIntPair(prefix: String, first: Int, separator: String?, second: Int, suffix: String?): String {
    return StringBuilder(prefix).append(first).append(separator).append(second).append(suffix).toString()
}

fun concatUri(prefix: String, uri: Uri?): String {
    return StringBuilder(prefix).append(uri).toString()
}

fun concatTwo(prefix: String, suffix: String?): String {
    return StringBuilder(prefix).append(suffix).toString()
}

fun concatThree(prefix: String, middle: String?, suffix: String?): String {
    return StringBuilder(prefix).append(middle).append(suffix).toString()
}

/**
 * This and the next three helpers append to the caller's builder rather than a new one, so it
 * still holds the added text after return.
 */
fun appendFloatAndChar(builder: StringBuilder, value: Float, last: Char): String {
    builder.append(value)
    builder.append(last)
    return builder.toString()
}

fun appendLongAndChar(builder: StringBuilder, value: Long, last: Char): String {
    builder.append(value)
    builder.append(last)
    return builder.toString()
}

fun appendLongAndString(builder: StringBuilder, value: Long, suffix: String?): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendBooleanAndString(builder: StringBuilder, value: Boolean, suffix: String?): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun builderWithInt(value: Int, prefix: String, suffix: String?): StringBuilder {
    return StringBuilder(prefix).append(value).append(suffix)
}

// The first four arguments are only checked for null.
fun checkedBuilderOf(
    first: CharSequence,
    second: CharSequence,
    third: CharSequence,
    fourth: CharSequence,
    text: CharSequence?
): StringBuilder {
    // The new builder holds only text, which is added as the text null when null.
    return StringBuilder().append(text)
}

// All arguments are only checked for null.
fun checkedEmptyBuilder(
    first: CharSequence,
    second: CharSequence,
    third: CharSequence,
    fourth: CharSequence,
    function: Function2<*, *, *>
): StringBuilder {
    // The result is always an empty builder, whatever the arguments.
    return StringBuilder()
}

// All arguments but the last are only checked for null.
fun checkedBuilderAfterFunction(
    first: CharSequence,
    second: CharSequence,
    third: CharSequence,
    function: Function2<*, *, *>,
    text: CharSequence?
): StringBuilder {
    return StringBuilder().append(text)
}

fun builderWithIntPair(prefix: String, first: Int, separator: String?, second: Int, suffix: String?): StringBuilder {
    return StringBuilder(prefix).append(first).append(separator).append(second).append(suffix)
}

fun builderOf(first: String?, second: String?): StringBuilder {
    return StringBuilder().append(first).append(second)
}

fun builderOfThree(prefix: String, middle: String?, suffix: String?): StringBuilder {
    return StringBuilder(prefix).append(middle).append(suffix)
}
