package io.oblatec.internal.state

import io.oblatec.sdk.config.data.ExtendedUserId

object UserIdStore {
    private val userIds = mutableListOf<ExtendedUserId>()

    fun add(partner: String, id: String) {
        // Removing first keeps one id per partner; re-adding a partner replaces its id and moves
        // it to the end.
        remove(partner)
        userIds.add(ExtendedUserId(partner = partner, id = id))
    }

    fun getAll(): List<ExtendedUserId> {
        return userIds
    }

    fun clear() {
        userIds.clear()
    }

    fun remove(partner: String) {
        // Iterate backwards so removals do not shift the indices still to be visited
        for (index in userIds.indices.reversed()) {
            if (userIds[index].partner == partner) {
                userIds.removeAt(index)
            }
        }
    }
}
