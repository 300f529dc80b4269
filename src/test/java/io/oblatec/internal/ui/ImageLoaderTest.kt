/*
 * Serves generated images from a local HTTP server and checks that ImageLoader.loadImage turns
 * them into drawables. A GIF becomes a GifDrawable, a PNG becomes a BitmapDrawable, and a missing
 * file gives null. Each image is 3 by 2 pixels, so sizes can be compared exactly.
 */
package io.oblatec.internal.ui

import android.graphics.drawable.BitmapDrawable
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.droidsonroids.gif.GifDrawable
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private lateinit var server: HttpServer

    /**
     * Encodes a blank 3 by 2 RGB image in the given ImageIO format and returns its bytes.
     */
    private fun image(format: String) = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), format, it)
    }.toByteArray()

    @Before
    fun serve() {
        val files = mapOf("/a.gif" to image("gif"), "/a.png" to image("png"))
        // Port 0 lets the system pick a free port; load reads it back from the server address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            // Unknown paths get 404 with length -1, meaning no body. Known paths get 200 with
            // their exact byte length, and the body is written before the stream is closed.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun load(path: String) = ImageLoader.loadImage(URL("http://127.0.0.1:${server.address.port}$path"))

    @Test
    fun gifPngAndMissingImage() {
        val gif = load("/a.gif")
        assertTrue(gif is GifDrawable)
        assertEquals(3 to 2, gif!!.intrinsicWidth to gif.intrinsicHeight)
        val png = load("/a.png")
        assertTrue(png is BitmapDrawable)
        assertEquals(3 to 2, (png as BitmapDrawable).bitmap.let { it.width to it.height })
        // A 404 answer makes loadImage return null rather than throw.
        assertNull(load("/none.png"))
    }
}
