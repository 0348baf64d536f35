// Stand-in for the UID2 SDK identity status.
package com.uid2.data;

public enum IdentityStatus { NO_IDENTITY, ESTABLISHED, REFRESHED, EXPIRED, REFRESH_EXPIRED, INVALID, OPT_OUT }
