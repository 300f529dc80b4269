/*
 * Reads an input stream to its end as text and closes the stream and both readers through nested
 * use blocks. Lines are joined without the line breaks that readLine strips.
 */
package io.oblatec.internal.ui

import io.oblatec.internal.logging.OblatecLogger
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class ResponseReader {
    companion object {
        fun getResponse(inputStream: InputStream): String {
            val response = StringBuilder()
            try {
                inputStream.use { stream ->
                    InputStreamReader(stream).use { inputStreamReader ->
                        BufferedReader(inputStreamReader).use { bufferedReader ->
                            var line: String?
                            while (bufferedReader.readLine().also { line = it } != null) {
                                response.append(line)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // The error is logged, not rethrown, so the caller gets the lines read so far,
                // possibly an empty string.
                OblatecLogger.i("Error while reading input stream from response", e)
            }
            return response.toString()
        }
    }
}
