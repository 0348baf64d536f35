/*
 * Maps numeric HTTP status codes to named statuses for internal response handling.
 */
package com.evtavio.sdk.data.enums

internal enum class StatusCode(val code: Int) {
    Ok(200),
    Created(201),
    NoAdAvailable(204),
    InvalidRequest(400),
    IncorrectApiKey(401),
    NotFound(404),
    FrequencyReached(429),
    ServerError(500);

    companion object {
        /**
         * Scans entries in order; for example, 204 gives NoAdAvailable, while an unlisted code
         * such as 302 gives null.
         */
        fun fromCode(code: Int): StatusCode? {
            for (status in values()) {
                if (status.code == code) {
                    return status
                }
            }

            return null
        }
    }
}
