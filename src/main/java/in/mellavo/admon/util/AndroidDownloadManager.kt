/*
 * Sends HTTP requests through one shared Volley queue and hands each result to a
 * DownloadManagerCallback. downloadFile does a plain GET, and sendInsecureRequest posts a JSON
 * envelope of controller, action and data as a single form field. sendRequest first signs the data
 * with an HMAC via Hash, then AES-encrypts the envelope via Security and posts it together with
 * the timestamp that picked the key. The reply to sendRequest is decrypted with that same
 * timestamp, so the ts captured before sending must reach the success listener unchanged.
 */
package `in`.mellavo.admon.util

import android.util.Base64

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import `in`.mellavo.admon.AdmonMediationSettings

import java.nio.charset.StandardCharsets

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

object AndroidDownloadManager {

    /**
     * Created on first use by getRequestQueue and then reused by every request; it stays null
     * until then.
     */
    private var sharedRequestQueue: RequestQueue? = null

    /**
     * Synchronized so two threads calling at once cannot each build a queue and overwrite the
     * other's; the queue takes the mediation settings' activity as its context.
     */
    @Synchronized
    private fun getRequestQueue(): RequestQueue {
        return sharedRequestQueue
            ?: Volley.newRequestQueue(AdmonMediationSettings.getInstance().activity).also { sharedRequestQueue = it }
    }

    /**
     * Issues a GET to source and passes the raw response body to callback.onSuccess, or the Volley
     * error message to onFailure.
     */
    fun downloadFile(source: String, callback: DownloadManagerCallback) {
        val BASE_URL = source
        val requestQueue =
            getRequestQueue()
        val stringRequest = StringRequest(Request.Method.GET, BASE_URL, downloadFileSuccess(source, callback), downloadFileFailure(source, callback)
        )
        requestQueue.add(stringRequest)
    }

    fun sendInsecureRequest(
        source: String,
        controller: String,
        action: String,
        data: MutableMap<String, String>,
        userHashParams: String,
        callback: DownloadManagerCallback
    ) {
        val BASE_URL = source
        val requestQueue =
            getRequestQueue()
        // Entries from the userHashParams JSON object are added only for keys that data lacks, so
        // the caller's values win, and data is the caller's own map, changed in place. A malformed
        // string is logged and the request still goes out with data as given.
        if (userHashParams.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(userHashParams)
                for (key in jsonObject.keys()) {
                    if (!data.containsKey(key)) {
                        data[key] = jsonObject.get(key).toString()
                    }
                }
            } catch (e: Exception) {
                Logger.w("Util:", "AndroidDownloadManager: Failed to parse userHashParams: ${e.message}")
            }
        }
        val requestParam = mutableMapOf<String, Any>()
        requestParam["c"] = controller
        requestParam["a"] = action
        requestParam["d"] = JSONObject(data)
        // The envelope, for example {"c":"ad","a":"get","d":{...}}, is serialised once here, and
        // getParams sends that text as the single form field named data.
        val message = JSONObject(requestParam)
        val stringRequest = object : StringRequest(Request.Method.POST, BASE_URL,
            sendInsecureSuccess(source, callback),
            sendInsecureFailure(source, callback)
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                return mutableMapOf("Content-Type" to "application/x-www-form-urlencoded")
            }

            override fun getParams(): MutableMap<String, String> {
                return mutableMapOf("data" to message.toString())
            }
        }
        requestQueue.add(stringRequest)
    }

    fun sendRequest(
        source: String,
        controller: String,
        action: String,
        data: MutableMap<String, String>,
        userHashParams: String,
        callback: DownloadManagerCallback
    ) {
        val BASE_URL = source
        val requestQueue =
            getRequestQueue()
        // This one timestamp selects the AES key and IV in Security, is sent as ts and is passed
        // to the success listener, so request and reply use the same index; for ts 1700000002 the
        // index is 1700000002 % 4 = 2.
        val ts = MediationUtil.getCurrentTimestamp().toInt()
        // Unlike sendInsecureRequest there is no try here: a string that is not a JSON object,
        // including an empty one, throws out of this method before anything is queued, and parsed
        // keys overwrite same-named entries in data.
        val jsonObject = JSONObject(userHashParams)
        for (key in jsonObject.keys()) {
            data[key] = jsonObject.get(key).toString()
        }
        // formatData reads its own timestamp to choose the HMAC secret and records it in hTs, so
        // that value can differ from ts.
        val formattedData = Hash.formatData(data)
        val message = JSONObject(mutableMapOf("c" to controller, "a" to action, "d" to formattedData))
        val requestParam = mutableMapOf<String, String>()
        val mess = message.toString()
        val messageData = Security.getEncryptedMessage(mess, ts)
        requestParam["msg"] = messageData
        requestParam["ts"] = ts.toString()
        requestParam["e"] = "3"
        val stringRequest = object : StringRequest(Request.Method.POST, BASE_URL,
            sendRequestSuccess(source, callback, ts),
            sendRequestFailure(source, callback)
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                return mutableMapOf("Content-Type" to "application/x-www-form-urlencoded")
            }

            override fun getParams(): MutableMap<String, String> {
                // Returns the map built above, which Volley form-encodes; the Base64 text in msg
                // can contain newlines because Base64.DEFAULT wraps long output.
                return requestParam
            }
        }
        requestQueue.add(stringRequest)
    }

    /**
     * Decrypts the reply with the ts used for the request. An empty or otherwise invalid body
     * reports onFailure with an empty message, and a decryption error reports its message instead
     * of throwing inside Volley's listener.
     */
    private fun sendRequestSuccess(source: String, downloadManagerCallback: DownloadManagerCallback, ts: Int) = Response.Listener<String> {
        Logger.d("Util:", "DownloadManager: Download successful for source $source")
        if (MediationUtil.isValidString(it)) {
            // The response is encrypted with the key chosen by the request timestamp
            val decryptedData = try {
                Security.getDecryptedMessage(it, ts)
            } catch (e: Exception) {
                Logger.w("Util:", "DownloadManager: Could not read response for source $source - ${e.message}")
                downloadManagerCallback.onFailure(e.message)
                return@Listener
            }
            downloadManagerCallback.onSuccess(decryptedData)
        } else {
            downloadManagerCallback.onFailure("")
        }
    }

    /**
     * Signs request data: a canonical text of the sorted fields is HMAC-SHA256 signed, and the hex
     * digest and its timestamp are written back into the map.
     */
    object Hash {
        /**
         * %02x keeps leading zeros and prints a negative byte as its unsigned value, so -1 gives
         * ff and every byte yields exactly two characters, 64 for the 32-byte digest.
         */
        private fun toHex(b: Byte): CharSequence {
            return String.format("%02x", b)
        }

        private fun getFormattedMessage(msg: String, ts: Int): String {
            // HMAC secret is picked by the timestamp
            val secrets = arrayOf(
                "HMAC_SECRET_PLACEHOLDER_0",
                "HMAC_SECRET_PLACEHOLDER_1",
                "HMAC_SECRET_PLACEHOLDER_2",
                "HMAC_SECRET_PLACEHOLDER_3"
            )
            val input = msg.toByteArray(StandardCharsets.UTF_8)
            // ts % 4 picks one of the four secrets; for ts 10 the index is 2.
            val secret: ByteArray = secrets[ts % 4].toByteArray(StandardCharsets.UTF_8)
            val sha256_HMAC = Mac.getInstance("HmacSHA256")
            val secret_key = SecretKeySpec(secret, "HmacSHA256")
            sha256_HMAC.init(secret_key)
            return sha256_HMAC.doFinal(input).joinToString("") { toHex(it) }
        }

        // Joins the sorted entries as "key-value^", leaving out the hash fields themselves
        private fun getMessage(data: Map<String, String>): String {
            var text = ""
            // For {b=2, a=1} the text is a-1^b-2^, and an empty map gives an empty string.
            // Skipping the hash fields means a map that is already signed yields the same text
            // again.
            for (key in data.keys.sorted()) {
                if (key != "hEngine" && key != "hTs" && key != "hInfo") {
                    text += "$key-${data[key]}^"
                }
            }
            return text
        }

        fun formatData(data: MutableMap<String, String>): Map<String, Any> {
            val text = getMessage(data)
            val ts = MediationUtil.getCurrentTimestamp()
            val hInfo = getFormattedMessage(text, ts.toInt())
            // Writes into and returns the caller's map, so later readers of it see the added
            // fields; any hInfo, hTs or hEngine already present is overwritten.
            data["hInfo"] = hInfo
            data["hTs"] = ts.toString()
            data["hEngine"] = "3"
            return data
        }
    }

    /**
     * AES-CBC with PKCS5 padding, holding one key, IV and Cipher per index; both directions pick
     * the index as ts modulo the key count.
     */
    object Security {
        private val base64Keys = listOf(
            "QCMkViVeJV5CJiMkTjN2NTN2NDUzMzZCJkJSVUVJQGs=",
            "VyRCJjM0M2I3TiUqIyReJSZiMiYoXiltXygqK1B9eyw=",
            "djN+IVhEQ0BWMzVCTiR2NzZSTVBvbmllYnV3djxVMDs=",
            "QCMkQl41IDdudFJNbnc1OGI3TiYlOHc0N2c1I14kdjI="
        )

        private val base64IVs = listOf(
            "7QGRcZ1O+Yt6MgZ0/jCgZQ==",
            "RKrEkKy0QzfWSTizf+ThYg==",
            "k52AgPka3PYPBtZaQjakiw==",
            "maGkqF/xx16X5+lOfapsAw=="
        )

        private val keys = mutableListOf<SecretKeySpec>()
        private val ivs = mutableListOf<IvParameterSpec>()
        private val ciphers = mutableListOf<Cipher>()

        /**
         * Fills the three lists in step, so index i of keys, ivs and ciphers always belong
         * together; base64Keys and base64IVs must therefore have the same length.
         */
        init {
            for (i in base64Keys.indices) {
                val decodedKey = Base64.decode(base64Keys[i], Base64.DEFAULT)
                keys.add(SecretKeySpec(decodedKey, "AES"))
                val decodedIv = Base64.decode(base64IVs[i], Base64.DEFAULT)
                ivs.add(IvParameterSpec(decodedIv))
                ciphers.add(Cipher.getInstance("AES/CBC/PKCS5Padding"))
            }
        }

        fun getDecryptedMessage(encryptedStr: String, ts: Int): String {
            val idx = ts % base64Keys.size
            val cipher = ciphers[idx]
            // init runs on every call, which resets the reused Cipher so no state from an earlier
            // message carries over.
            cipher.init(
                Cipher.DECRYPT_MODE,
                keys[idx],
                ivs[idx]
            )
            val decodedData = Base64.decode(encryptedStr, Base64.DEFAULT)
            // doFinal throws when the input length or padding is wrong, for example when the reply
            // was encrypted under another index; sendRequestSuccess catches this.
            val decryptedData = cipher.doFinal(decodedData)
            return decryptedData.toString(Charsets.UTF_8)
        }

        fun getEncryptedMessage(msg: String, ts: Int): String {
            val idx = ts % base64Keys.size
            val cipher = ciphers[idx]
            cipher.init(
                Cipher.ENCRYPT_MODE,
                keys[idx],
                ivs[idx]
            )
            val messageBytes = msg.toByteArray(Charsets.UTF_8)
            val encryptedData = cipher.doFinal(messageBytes)
            return Base64.encodeToString(encryptedData, Base64.DEFAULT)
        }
    }

    /**
     * The GET path hands the body on with no validity check, so even an empty body reaches
     * onSuccess.
     */
    private fun downloadFileSuccess(source: String, downloadManagerCallback: DownloadManagerCallback) = Response.Listener<String> {
        Logger.d("Util:", "DownloadManager: Download successful for source $source")
        downloadManagerCallback.onSuccess(it)
    }

    private fun downloadFileFailure(source: String, downloadManagerCallback: DownloadManagerCallback) = Response.ErrorListener {
        Logger.w("Util:", "DownloadManager: Download failed for source $source")
        downloadManagerCallback.onFailure(it.message)
    }
    private fun sendInsecureSuccess(source: String, downloadManagerCallback: DownloadManagerCallback) = Response.Listener<String> {
        Logger.d("Util:", "AndroidDownloadManager: Insecure request successful for source $source")
        downloadManagerCallback.onSuccess(it)
    }

    private fun sendInsecureFailure(source: String, downloadManagerCallback: DownloadManagerCallback) = Response.ErrorListener {
        Logger.w("Util:", "AndroidDownloadManager: Insecure request failed for source $source - ${it.message}")
        downloadManagerCallback.onFailure(it.message)
    }

    /**
     * Reports like downloadFileFailure; a Volley error on the encrypted path never reaches
     * decryption.
     */
    private fun sendRequestFailure(source: String, downloadManagerCallback: DownloadManagerCallback) = Response.ErrorListener {
        Logger.w("Util:", "DownloadManager: Download failed for source $source")
        downloadManagerCallback.onFailure(it.message)
    }
}
