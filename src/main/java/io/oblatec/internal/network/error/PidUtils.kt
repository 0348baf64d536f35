package io.oblatec.internal.network.error

import android.text.TextUtils

/**
 * Checks whether this pid is non-empty and contains only digits
 * @return true if valid, otherwise false
 */
internal fun String.isPidValid() = TextUtils.isDigitsOnly(this) && this.isNotEmpty()
