/*
 * Plain holder of four integer settings for an audio ad's UI elements.
 */
package `in`.mellavo.admon.audioMediation.audio.model

class EvtaVioUiConfig {
    var adRectangle = 0
    var adSkip = 0
    var evtaVioBannerUi = 0
    var adTimerRectangle = 0
}
