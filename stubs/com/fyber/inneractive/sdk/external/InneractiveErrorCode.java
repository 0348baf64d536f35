// Stand-in for the Fyber Marketplace SDK request error codes.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL, SERVER_INTERNAL_ERROR, SERVER_INVALID_RESPONSE, LOAD_TIMEOUT, CONNECTION_TIMEOUT,
    IN_FLIGHT_TIMEOUT, CONNECTION_ERROR, SDK_NOT_INITIALIZED, SDK_NOT_INITIALIZED_OR_CONFIG_ERROR, UNSPECIFIED
}
