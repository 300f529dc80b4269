/*
 * Downloads an image from a URL and returns it as a Drawable, picking an animated GIF drawable or
 * a bitmap drawable from the stream's first bytes. The two companion functions do not call each
 * other: addHeaders copies a map onto an HTTPS connection's request properties, while loadImage
 * opens and closes its own connection.
 */
package io.oblatec.internal.ui

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import pl.droidsonroids.gif.GifDrawable
import java.io.BufferedInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class ImageLoader {
    companion object {
        /**
         * Sets each of [headers] as a request property of [conn].
         */
        fun addHeaders(conn: HttpsURLConnection, headers: Map<String?, String?>) {
            for (entry in headers.entries) {
                conn.setRequestProperty(entry.key, entry.value)
            }
        }

        internal fun loadImage(url: URL?): Drawable? {
            var iconDrawable: Drawable? = null
            var urlConnection: HttpURLConnection? = null
            try {
                if (url != null) {
                    urlConnection = url.openConnection() as HttpURLConnection
                    urlConnection.doInput = true
                    urlConnection.connect()
                    val inputStream: InputStream =
                        BufferedInputStream(urlConnection.inputStream)
                    // Mark before reading the three header bytes, then reset, so the chosen
                    // decoder reads from the first byte instead of three bytes in.
                    inputStream.mark(8)
                    val bytes = ByteArray(3)
                    inputStream.read(bytes, 0, 3)
                    inputStream.reset()
                    // "GIF" magic bytes
                    if (bytes[0] == 71.toByte() && bytes[1] == 73.toByte() && bytes[2] == 70.toByte()) {
                        iconDrawable = GifDrawable(inputStream)
                    } else {
                        val myBitmap = BitmapFactory.decodeStream(inputStream)
                        iconDrawable = BitmapDrawable(myBitmap)
                    }
                }
            } catch (e: Exception) {
                // Any connect, read or decode failure is printed and swallowed, so the caller gets
                // null, just as for a null url.
                e.printStackTrace()
            } finally {
                urlConnection?.disconnect()
            }
            return iconDrawable
        }
    }
}
