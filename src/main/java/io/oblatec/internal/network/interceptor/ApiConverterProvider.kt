package io.oblatec.internal.network.interceptor

import io.oblatec.internal.x1.f_2
import io.oblatec.internal.x1.s_2
import java.lang.annotation.Annotation
import okhttp3.ResponseBody

/**
 * Class to provide custom converter for an api
 */
internal class ApiConverterProvider(
    val oblatecSDKApi: OblatecSDKApi,
    val retrofitInitAndConfig: s_2,
) {

    /**
     * Retrieves a response body converter based on the given class type
     */
    fun <T> converter(
        clazz: Class<T>,
        annotations: Array<Annotation> = arrayOf(),
    ): f_2<ResponseBody, T> {
        // Each call delegates the lookup to retrofitInitAndConfig; by default an empty annotation
        // array is passed.
        val converter = retrofitInitAndConfig.responseBodyConverter<T>(clazz, annotations)
        return converter
    }

    companion object {}
}
