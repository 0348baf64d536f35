/*
 * Mutable per-puzzle state whose puzzle and left-word count start at -1, times at zero.
 */
package `in`.mellavo.admon.data

class PuzzleDataField {
    var puzzleOpenTime : Long = 0L
    var puzzle : Int = -1
    var puzzleType = ""
    var puzzleLeftWords : Int = -1

    var puzzleClearTime : Int = 0
    var puzzleClearThresholdStatus : Boolean = false
}
