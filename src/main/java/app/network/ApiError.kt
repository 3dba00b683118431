/*
 * Holds the error reply that a failed request carries, made of a numeric code and the JSON error
 * text. It is parsed from a Retrofit error body with Moshi, and two instances count as equal when
 * both fields match.
 */
package app.network

import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import retrofit2.Response
import java.io.IOException

class ApiError {
    var code = 0

    /**
     * Moshi fills this property from the JSON key error, and the annotation is placed on the
     * backing field that the reflective adapter binds.
     */
    @field:Json(name = "error")
    var errorMessage: String? = null

    override fun toString(): String {
        return "{" + "code:" + code + ", message:\"" + errorMessage + "\"" + "}"
    }

    override fun equals(o: Any?): Boolean {
        return this === o || o is ApiError
                && code == o.code && errorMessage == o.errorMessage
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + (if (errorMessage != null) errorMessage.hashCode() else 0)
        return result
    }

    companion object {
        /**
         * This is zero, the same value a fresh instance starts with, so a body that has no code
         * key ends up with defaultCode.
         */
        val defaultCode = 0
        private val moshi = Moshi.Builder().build()

        // Reads the error body of a failed response; null when it is missing or unreadable
        fun parseError(errorResponse: Response<*>?): ApiError? {
            if (errorResponse != null) {
                val errorBody = errorResponse.errorBody()
                if (errorBody != null) {
                    val adapter = moshi.adapter(ApiError::class.java)
                    try {
                        // string() reads the body stream to its end, so one response's error body
                        // can be parsed only once.
                        return adapter.fromJson(errorBody.string())
                    } catch (ignored: IOException) {

                    }
                }
            }
            return null
        }
    }
}
