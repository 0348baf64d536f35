/*
 * Checks the two forms of ExecutorUtil.launchDefault. With one lambda, that lambda is the work.
 * With two, the first is the work and the second receives the exception the work throws. Each test
 * joins the returned job inside runBlocking before asserting, so the work has finished.
 */
package `in`.mellavo.admon.util

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** The background launcher that the ad layer's work runs on. */
class ExecutorUtilTest {

    @Test
    fun aLoneTrailingLambdaIsTheWork() = runBlocking {
        val ran = AtomicBoolean(false)
        ExecutorUtil.launchDefault { ran.set(true) }.join()
        assertTrue(ran.get())
    }

    @Test
    fun aFailureGoesToTheErrorHandler() = runBlocking {
        val caught = AtomicReference<Exception>()
        ExecutorUtil.launchDefault({ throw IllegalStateException("boom") }) { caught.set(it) }.join()
        assertEquals("boom", caught.get().message)
    }
}
