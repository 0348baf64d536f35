/*
 * Holds three integer dimensions for sizing the audio-only visualizer.
 */
package io.oblatec.internal.popup

data class AudioOnlyVisualizerSize(
  val length: Int,
  val space: Int,
  val width: Int
)
