/*
 * A listener list run on each clickthrough, given a nullable string.
 */
package com.evtavio.sdk.interfaces.managers

interface IClickthroughManager {
    var onClickthroughPerformed: MutableList<(String?) -> Unit>
}
