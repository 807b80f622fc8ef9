/*
 * Checks fetching effects over HTTP against a local EffectServer. setUp replaces the main
 * scheduler with one that runs each block at once, so callbacks fire on the worker thread and a
 * latch can wait for them. The first test downloads one effect through EffectExample and inspects
 * the unpacked files. The second points an EffectRepository at a port with no listener and expects
 * an IO error. tearDown stops the server after each test.
 */
package app.core

import app.core.example.EffectExample
import app.core.example.GsonJsonConverter
import bytekn.foundation.concurrent.scheduler.Scheduler
import com.ss.ugc.effectplatform.model.Effect
import effectserver.EffectServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.nio.file.Paths
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class EffectRepositoryTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: EffectServer

    @Before
    fun setUp() {
        // callbacks run on the task's thread instead of the Android main thread
        overrideSchedulers(main = { object : Scheduler { override fun schedule(block: () -> Unit) = block() } })
        // Port 0 is passed to the server, and the tests reach it through server.port(). The
        // catalogue path can be changed with the effect.catalogue system property.
        server = EffectServer(0, Paths.get(System.getProperty("effect.catalogue", "stubs/effect-server/catalogue.tsv")))
    }

    @After
    fun tearDown() = server.stop()

    private class Recorder : FetchEffectCallback {
        // Counted down only by onSuccess or onFail, never by onStart or onProgress, so await ends
        // on the final result.
        val done = CountDownLatch(1)
        var effect: Effect? = null
        var error: EffectException? = null
        var started = false

        override fun onStart(effect: Effect?) {
            started = true
        }

        override fun onProgress(effect: Effect?, progress: Int, totalSize: Long) {}

        override fun onSuccess(response: Effect?) {
            effect = response
            done.countDown()
        }

        override fun onFail(failedResponse: Effect?, exception: EffectException) {
            error = exception
            done.countDown()
        }
    }

    @Test
    fun fetchByIdDownloadsEffectToItsFolder() {
        val recorder = Recorder()
        EffectExample.fetchAndDownload("http://127.0.0.1:${server.port()}", tmp.root.path, listOf("e1002"), recorder)

        // await gives false after 20 seconds, so a fetch that never reports fails the test instead
        // of hanging it.
        assertTrue(recorder.done.await(20, TimeUnit.SECONDS))
        assertNull(recorder.error)
        // The !! throws if onSuccess delivered null.
        val effect = recorder.effect!!
        assertEquals("e1002", effect.id)
        assertTrue(recorder.started && effect.isDownloaded)
        // The effect is expected under the effect folder of the given root, named by its id.
        assertEquals(File(tmp.root, "effect/e1002").path, effect.unzipPath)
        assertTrue(File(effect.unzipPath, "config.json").readText().contains("Star Glasses"))
        assertTrue(File(effect.unzipPath, "icon.gif").isFile)
    }

    @Test
    fun networkFailureIsReportedAsTheTaskError() {
        // use closes the socket at once, so the port was just free and now nothing listens on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        // The root path has a trailing slash here, unlike the path passed in the first test.
        val config = EffectConfig("http://127.0.0.1:$closedPort", tmp.root.path + "/", JsonConverter(GsonJsonConverter()))
        val done = CountDownLatch(1)
        var error: EffectException? = null
        EffectRepository(config).fetchEffectListById(listOf("e1001"), null, object : IEffectPlatformBaseListener<List<Effect>> {
            override fun onSuccess(response: List<Effect>) = done.countDown()

            override fun onFail(failedResponse: List<Effect>?, exception: EffectException) {
                error = exception
                done.countDown()
            }
        })

        assertTrue(done.await(20, TimeUnit.SECONDS))
        // A refused connection must show up as ERROR_IO with the IOException kept as the cause.
        assertEquals(EffectException.ERROR_IO, error!!.errorCode)
        assertTrue(error!!.cause is IOException)
    }
}
