// Stand-in for the Usercentrics consent SDK's TCF data (the consent service is not rebuilt): the TC string.
package com.usercentrics.sdk.services.tcf.interfaces

class TCFData(val tcString: String)
