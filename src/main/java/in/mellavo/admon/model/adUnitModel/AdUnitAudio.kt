/*
 * Audio ad unit: adds nothing to AdUnit and passes its six constructor arguments through
 * unchanged.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitAudio(
    name: String,
    mediationAdType: Int,
    gamePlacement: Int,
    adUnitId: String,
    trackAdType: String,
    mediationSource: Int

) : AdUnit(name, mediationAdType, gamePlacement, adUnitId, trackAdType, mediationSource)
