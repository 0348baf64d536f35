// Stand-in for the Usercentrics consent SDK's error (the consent service is not rebuilt).
package com.usercentrics.sdk.errors

class UsercentricsError(message: String) : Exception(message)
