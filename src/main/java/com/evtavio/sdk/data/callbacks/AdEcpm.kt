/*
 * Mutable pair of a floating-point ECPM value and its currency code.
 */
package com.evtavio.sdk.data.callbacks

class AdEcpm(var value: Float, var currency: String)
