package com.evtavio.sdk.managers.exceptions

/**
 * Exception thrown when an error occurs during Open Measurement SDK operations.
 */
class EvtavioOpenMeasurementException(
    message: String,
) : Exception(message)
