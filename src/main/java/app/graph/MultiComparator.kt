/*
 * Implements one Comparator whose rule is picked by the type code fixed at construction, so a
 * single class can order files, byte arrays, layout nodes, pairs, downloads, cues, track
 * selections, reports and ad objects. Each compare call switches on type, casts both arguments to
 * the class that case expects, and then either compares fields directly or hands both values to a
 * static comparison elsewhere. An argument of the wrong class makes the cast throw
 * ClassCastException. Only the byte-array case accepts null. Any code outside 0 to 28 falls
 * through to the GAM ad comparison.
 */
package app.graph

import androidx.compose.ui.node.LayoutNode
import app.collections.KeyedEntries
import app.filters.FileNameConstants
import app.ordering.SequenceOrdering
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.crashreport.CrashHandler
import com.facebook.internal.instrument.errorreport.ErrorReportData
import com.facebook.internal.instrument.errorreport.ErrorReportHandler
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.source.dash.BaseUrlExclusionList
import com.google.android.exoplayer2.source.dash.manifest.BaseUrl
import com.google.android.exoplayer2.text.cea.Cea708Decoder
import com.google.android.exoplayer2.text.webvtt.WebvttCueInfo
import com.google.android.exoplayer2.text.webvtt.c_2
import com.google.android.exoplayer2.trackselection.BaseTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.l_2
import com.google.android.exoplayer2.util.Util
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.g_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.y
import d7.be_2
import d7.m1_2
import io.bidmachine.ads.networks.gam.GAMLoader
import io.bidmachine.ads.networks.gam.InternalGAMAd
import java.io.File
import java.util.Comparator
import org.prebid.mobile.rendering.errors.AdRenderingErrorHandler

// Compares two objects in the way selected by type.
class MultiComparator(@JvmField val type: Int) : Comparator<Any?> {
    /**
     * The result is negative, zero or positive as left sorts before, with or after right; type is
     * a val, so a given instance applies the same rule on every call.
     */
    override fun compare(left: Any?, right: Any?): Int {
        return when (type) {
            // Types 0, 6, 9, 12 to 17, 24, 25, 27 and the else branch only cast and delegate, so
            // their order is whatever those static comparisons define.
            0 -> CrashHandler.Companion.b(left as InstrumentData, right as InstrumentData)
            1 -> {
                val file = left as File
                val otherFile = right as File
                // The arguments are swapped, so file names sort in descending order.
                otherFile.name.compareTo(file.name)
            }
            2 -> {
                val file = left as File
                val otherFile = right as File
                val name = file.name
                val prefixLength = FileNameConstants.namePrefixLength
                // Only the first namePrefixLength characters count, so names sharing that prefix
                // compare equal; a name shorter than the prefix makes substring throw
                // StringIndexOutOfBoundsException.
                name.substring(0, prefixLength).compareTo(otherFile.name.substring(0, prefixLength))
            }
            3 -> {
                // Null sorts first, then element by element, then the shorter array first.
                val bytes = left as ByteArray?
                val otherBytes = right as ByteArray?
                var result = 0
                // The same reference, including both null, leaves result at 0.
                if (bytes !== otherBytes) {
                    if (bytes == null) {
                        result = -1
                    } else {
                        if (otherBytes != null) {
                            for (index in 0 until Math.min(bytes.size, otherBytes.size)) {
                                val byte = bytes[index]
                                val otherByte = otherBytes[index]
                                if (byte != otherByte) {
                                    // Bytes are signed and subtracted as Int, so byte -128 against
                                    // byte 1 gives -129 and sorts first.
                                    return byte - otherByte
                                }
                            }
                            if (bytes.size != otherBytes.size) {
                                // When one array is a prefix of the other, the shorter sorts
                                // first: sizes 2 and 3 give -1.
                                result = bytes.size - otherBytes.size
                            }
                            return result
                        }
                        // Only otherBytes is null here, so a non-null array sorts after null.
                        result = 1
                    }
                }
                result
            }
            4 -> {
                val node = left as LayoutNode
                val otherNode = right as LayoutNode
                val value = node.H
                val otherValue = otherNode.H
                // Nodes are ordered by H, and ties fall back to y.
                if (value == otherValue) node.y.compareTo(otherNode.y) else value.compareTo(otherValue)
            }
            5 -> {
                val pair = left as Pair<*, *>
                val otherPair = right as Pair<*, *>
                (pair.second as Number).toInt() - (pair.first as Number).toInt() -
                    ((otherPair.second as Number).toInt() - (otherPair.first as Number).toInt())
            }
            6 -> ErrorReportHandler.c(left as ErrorReportData, right as ErrorReportData)
            7 -> {
                val item = left as SequenceOrdering.Item
                val otherItem = right as SequenceOrdering.Item
                // Only the records' sequence numbers decide the order, through SequenceOrdering's
                // own comparison.
                SequenceOrdering.compareSequenceNumbers(item.record.sequenceNumber, otherItem.record.sequenceNumber)
            }
            8 -> {
                val download = left as Download
                val otherDownload = right as Download
                // Earlier download start times sort first.
                Util.compareLong(download.startTimeMs, otherDownload.startTimeMs)
            }
            9 -> BaseUrlExclusionList.a(left as BaseUrl, right as BaseUrl)
            10 -> {
                val cue = left as c_2
                val otherCue = right as c_2
                // Cues are ordered ascending by the int found at a.b.
                Integer.compare(cue.a.b, otherCue.a.b)
            }
            11 -> {
                val info = left as WebvttCueInfo
                val otherInfo = right as WebvttCueInfo
                // Earlier cue start times sort first.
                java.lang.Long.compare(info.startTimeUs, otherInfo.startTimeUs)
            }
            12 -> BaseTrackSelection.a(left as Format, right as Format)
            13 -> DefaultTrackSelector.d(left as Int, right as Int)
            14 -> DefaultTrackSelector.c(left as Int, right as Int)
            15 -> @Suppress("UNCHECKED_CAST") DefaultTrackSelector.d_2.compareSelections(
                left as List<DefaultTrackSelector.d_2>,
                right as List<DefaultTrackSelector.d_2>
            )
            16 -> @Suppress("UNCHECKED_CAST") DefaultTrackSelector.a_2.compareSelections(
                left as List<DefaultTrackSelector.a_2>,
                right as List<DefaultTrackSelector.a_2>
            )
            17 -> @Suppress("UNCHECKED_CAST") DefaultTrackSelector.c_2.compareSelections(
                left as List<DefaultTrackSelector.c_2>,
                right as List<DefaultTrackSelector.c_2>
            )
            18 -> {
                val info = left as DefaultTrackSelector.d_2
                val otherInfo = right as DefaultTrackSelector.d_2
                // Boolean fields are compared with false first, and n is compared in reversed
                // natural order, so a larger n sorts earlier.
                val chain = m1_2.start().compareFalseFirst(info.k, otherInfo.k).compare(info.o, otherInfo.o)
                    .compareFalseFirst(info.p, otherInfo.p).compareFalseFirst(info.h, otherInfo.h)
                    .compareFalseFirst(info.j, otherInfo.j)
                    .compare(info.n, otherInfo.n, be_2.natural<Int>().reverse<Int>())
                    .compareFalseFirst(info.s, otherInfo.s)
                    .compareFalseFirst(info.t, otherInfo.t)
                (if (info.s && info.t) chain.compare(info.u, otherInfo.u) else chain).result()
            }
            19 -> {
                val info = left as DefaultTrackSelector.d_2
                val otherInfo = right as DefaultTrackSelector.d_2
                // The ordering used for m and for the second l step depends only on the left
                // item's h and k flags.
                val ordering = if (info.h && info.k) {
                    DefaultTrackSelector.FORMAT_VALUE_ORDERING
                } else {
                    DefaultTrackSelector.FORMAT_VALUE_ORDERING.reverse<Int>()
                }
                // The first l step uses the reversed ordering when forceLowestBitrate is set on
                // the left item's i, and NO_ORDER otherwise.
                m1_2.start()
                    .compare(
                        info.l, otherInfo.l,
                        if (info.i.forceLowestBitrate) DefaultTrackSelector.FORMAT_VALUE_ORDERING.reverse<Int>()
                        else DefaultTrackSelector.NO_ORDER
                    )
                    .compare(info.m, otherInfo.m, ordering)
                    .compare(info.l, otherInfo.l, ordering)
                    .result()
            }
            20 -> {
                val track = left as l_2
                val otherTrack = right as l_2
                // Tracks are ordered by b descending, then by c and d ascending.
                var compareResult = Integer.compare(otherTrack.b, track.b)
                if (compareResult == 0) {
                    compareResult = track.c.compareTo(otherTrack.c)
                    if (compareResult == 0) {
                        compareResult = track.d.compareTo(otherTrack.d)
                    }
                }
                compareResult
            }
            21 -> {
                val track = left as l_2
                val otherTrack = right as l_2
                // a, c and d all sort descending, since each step compares right against left.
                var compareResult = Integer.compare(otherTrack.a, track.a)
                if (compareResult == 0) {
                    compareResult = otherTrack.c.compareTo(track.c)
                    if (compareResult == 0) {
                        compareResult = otherTrack.d.compareTo(track.d)
                    }
                }
                compareResult
            }
            22 -> {
                val file = left as File
                // The most recently modified file sorts first.
                java.lang.Long.compare((right as File).lastModified(), file.lastModified())
            }
            23 -> {
                val entry = left as KeyedEntries.Entry
                val otherEntry = right as KeyedEntries.Entry
                // Entries sort ascending by key.
                entry.key.compareTo(otherEntry.key)
            }
            24 -> g_2.a(left as y, right as y)
            25 -> g_2.a(
                left as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.l_2,
                right as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.l_2
            )
            26 -> {
                val block = left as Cea708Decoder.a_2
                // Blocks sort descending by b.
                Integer.compare((right as Cea708Decoder.a_2).b, block.b)
            }
            27 -> io.oblatec.internal.y.c_2.b_2.a(
                left as io.oblatec.internal.y.c_2.b_2,
                right as io.oblatec.internal.y.c_2.b_2
            )
            28 -> {
                val info = left as AdRenderingErrorHandler.ErrorInfo
                val otherInfo = right as AdRenderingErrorHandler.ErrorInfo
                // Infos sort descending by e.
                java.lang.Long.compare(otherInfo.e, info.e)
            }
            else -> GAMLoader.d(left as InternalGAMAd, right as InternalGAMAd)
        }
    }
}
