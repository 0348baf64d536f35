/*
 * Describes a media resource by its source, an optional MIME type and a data source type, with
 * value semantics. copy builds a new instance, replacing only the fields passed. equals and
 * hashCode both use all three fields.
 */
package media.resource

import media.source.DataSourceType
import media.source.MediaSource2

class ResourceDescriptor(val source: MediaSource2, val mimeType: String?, val dataSource: DataSourceType) :
    Resource2() {

    fun copy(
        source: MediaSource2 = this.source,
        mimeType: String? = this.mimeType,
        dataSource: DataSourceType = this.dataSource
    ): ResourceDescriptor = ResourceDescriptor(source, mimeType, dataSource)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ResourceDescriptor &&
            source == other.source &&
            mimeType == other.mimeType &&
            dataSource == other.dataSource
    }

    override fun hashCode(): Int {
        var result = source.hashCode()
        // A null MIME type hashes as 0; for example, a source hash of 1 and a dataSource hash of 2
        // give 31*(31*1+0)+2 = 963.
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + dataSource.hashCode()
        return result
    }
}
