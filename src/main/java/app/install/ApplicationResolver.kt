/*
 * Turns a request string into an Application for the install client, and turns objects into JSON
 * by reflection. resolve sorts the string into a package name, a numeric id, or a local .apk/.apks
 * file URI. For a file it reads the target package name from the archive, exposes the file through
 * a FileProvider content URI, writes the details into the caller's extras Bundle and grants read
 * access to a system service. toJson and the private toJsonString helper build JSON strings;
 * resolve also uses the helper for DATA_CONTAINER extras.
 */
package app.install

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.FileProvider
import androidx.versionedparcelable.a_2
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import com.welsavel.ignite.cl.aidl.internal.models.InstallByFileInfo
import ignite.client.JsonValueConverter
import java.io.File
import java.lang.reflect.ParameterizedType
import java.util.zip.ZipFile
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import util.ApkEntryFilter
import util.ApkEntryMapper
import serialization.FieldName
import org.json.JSONObject

class ApplicationResolver {
    /**
     * Chooses how resolve stores file details in extras: DEFAULT writes two separate string keys,
     * DATA_CONTAINER writes one JSON value keyed by the content URI.
     */
    enum class ContentKind {
        DEFAULT,
        DATA_CONTAINER
    }

    /**
     * Changes extras only for file URIs. Returns null for strings it does not recognise, and for
     * file URIs when context is null.
     */
    fun resolve(
        uri: String,
        extras: Bundle,
        context: Context?,
        contentKind: ContentKind = ContentKind.DEFAULT
    ): Application? {
        // A dotted word sequence such as "com.example" is taken as a package name; strings
        // containing ':' or '/' never match, so file URIs fall through.
        var packageName = if (uri.matches(Regex("^(\\w+\\.\\w+)+\$"))) {
            Application(packageName = uri)
        } else {
            null
        }

        // All-digit strings like "42" become Application(applicationId = 42); toInt throws
        // NumberFormatException for digit strings beyond Int range, such as "3000000000".
        if (uri.matches(Regex("\\d+"))) {
            packageName = Application(applicationId = uri.toInt())
        }
        // Local APK or split-APK bundle file
        if (uri.matches(Regex("^file:///([\\w\\s]+.*/)*[\\w\\s]+.*\\.apk(s?)\$"))) {
            val file = File(Uri.parse(uri).path!!)
            // FileProvider, PackageManager and the grant all need a context, so a file URI without
            // one returns null rather than a partial result.
            if (context == null) return null
            val contentUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".welsavel.fileprovider",
                file
            )
            val applicationToInstallPackageName: String?
            if (file.extension == "apk") {
                // Null when the archive cannot be parsed.
                applicationToInstallPackageName =
                    context.packageManager.getPackageArchiveInfo(file.path, 0)?.packageName
            } else if (file.extension == "apks") {
                val rootFolder = try {
                    File("${file.parentFile?.absolutePath ?: ""}${File.separator}${file.nameWithoutExtension}").let {
                        // mkdirs returns false when the folder already exists, so a leftover
                        // folder makes the package name null instead of reusing its old files.
                        if (!it.mkdirs()) error("extraction folder already exists or cannot be created: $it")
                        it
                    }
                } catch (e: Exception) {
                    Log.i(
                        context.javaClass.simpleName,
                        "failed to create root folder for apks: $e"
                    )
                    null
                }
                applicationToInstallPackageName = rootFolder?.let { root ->
                    try {
                        // Entries are mapped, filtered, then extracted one at a time. The first
                        // extracted .apk that yields a package name ends the scan through
                        // return@use, and each extracted file that does not is deleted before the
                        // next.
                        ZipFile(file).use { zipFile ->
                            (zipFile.entries()
                                .asSequence()
                                .map(ApkEntryMapper(root))
                                .filter(ApkEntryFilter.FILTER))
                                .forEach { (apkEntry, folder) ->
                                    zipFile.getInputStream(apkEntry).use { input ->
                                        folder.outputStream().use { output ->
                                            input.copyTo(output)
                                        }
                                    }
                                    val packageInfo = if (folder.extension == "apk") context.packageManager.getPackageArchiveInfo(folder.path, 0) else null
                                    val packageName = packageInfo?.packageName
                                    if (packageName != null) return@use packageName
                                    folder.delete()
                                }

                            // No entry produced a package name.
                            null
                        }
                    } catch (e: Exception) {
                        Log.i(context.javaClass.simpleName, "Failed to unzip apks: $e")
                        null
                    } finally {
                        // Runs on success and on failure, so extracted files never outlive the
                        // call; only the package name is kept.
                        root.deleteRecursively()
                    }
                }
            } else {
                Log.i(
                    context.javaClass.simpleName,
                    "Unsupported extensions ${file.extension}"
                )
                applicationToInstallPackageName = null
            }


            // The returned Application carries the content URI and replaces any earlier
            // package-name or id match; the package name found above travels only in extras and
            // may be null.
            packageName = Application(uri = "$contentUri")
            when (contentKind) {
                ContentKind.DEFAULT -> {
                    extras.putString("initialFileUri", uri)
                    extras.putString("application_to_install_package_name", applicationToInstallPackageName)
                }

                ContentKind.DATA_CONTAINER -> {
                    val path = InstallByFileInfo(uri, applicationToInstallPackageName)
                    // Keyed by the content URI string, so a receiver can find the file info from
                    // the Application's uri.
                    extras.putString("$contentUri", path.toJsonString())
                }
            }

            val intent = Intent("com.welsavel.ignite.cl.IgniteRemoteService")
            // MATCH_SYSTEM_ONLY limits the lookup to system apps; when none answers, no grant is
            // made but the URI is still returned.
            val pkgName =
                context.packageManager.queryIntentServices(intent, PackageManager.MATCH_SYSTEM_ONLY)?.firstOrNull()?.serviceInfo?.packageName

            // The first preinstalled (system) service answering this action, the one the client
            // binds to, gets read access so it can open the content URI.
            pkgName?.let { context.grantUriPermission(it, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        }
        return packageName
    }

    /**
     * Wraps the application as the data property of ApplicationRequestData before serializing.
     */
    fun toJson(application: Application): String = ApplicationRequestData(data = application).toJsonString()

    // Serializes the declared properties into a JSON object, using the FieldName annotation as key when present
    private inline fun <reified T : Any> T.toJsonString(): String {
        val json = JSONObject()
        // T is the static type, so only properties declared on it are written, not inherited ones.
        for (property in T::class.declaredMemberProperties) {
            var value = property.call(this)
            // A property without a backing field has no annotations to read and falls back to its
            // Kotlin name.
            val name = property.javaField?.annotations
                ?.filterIsInstance<FieldName>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            val returnType = property.returnType
            // Exact type matches only, so Long, Float and other types take the non-plain path.
            val isPlainType = returnType == Boolean::class.createType() ||
                returnType == Int::class.createType() ||
                returnType == String::class.createType() ||
                returnType == Double::class.createType() ||
                returnType == Boolean::class.createType().withNullability(true) ||
                returnType == String::class.createType().withNullability(true) ||
                returnType == Int::class.createType().withNullability(true) ||
                returnType == Double::class.createType().withNullability(true)
            if (!isPlainType) {
                // When a_2.C returns false, the value goes through JsonValueConverter with the
                // erased class of the declared type, and null becomes JSONObject.NULL so the key
                // is still written.
                if (!a_2.C(property, List::class.java)) {
                    json.put(
                        name,
                        if (value == null) JSONObject.NULL
                        else JsonValueConverter.toJson(value, property.returnType.jvmErasure)
                    )
                    continue
                }
                // Lists are only written when their element type can be read from the getter
                val type = property.javaGetter?.genericReturnType
                // A property whose getter type has no type arguments is skipped and gets no key.
                if (type !is ParameterizedType) continue
                // The cast throws ClassCastException when a_2.e returns something that is not a
                // Class.
                val elementClass = a_2.e(type) as Class<*>
                if (!elementClass.isAssignableFrom(String::class.java) && !elementClass.isAssignableFrom(Int::class.java)) {
                    value = value as List<*>
                }
            }
            // For plain types a null value makes JSONObject.put remove the key, so null nullable
            // plain properties are left out rather than written as null.
            json.put(name, value)
        }
        return json.toString()
    }
}
