/*
 * Checks the path from a downloaded weights file to the model on every task. It covers parsing the
 * length-prefixed JSON header and its floats, renaming or refusing tensors through keyMapping,
 * attaching rule files, and cleanup after a failed download.
 */
package app.webview

import download.DownloadTask
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelDownloadTest {
    /**
     * The name carries the current time, so each run uses a different one.
     */
    private val name = "task" + System.nanoTime()
    private val tasks = arrayListOf(ModelTask(name, 1, null))

    /**
     * Writes a four-byte little-endian header length, the JSON header, then the floats. The length
     * parameter lets a test write a prefix that doesn't match the JSON.
     */
    private fun weights(json: String, vararg values: Float, length: Int = json.length): File {
        val buffer = ByteBuffer.allocate(4 + json.length + 4 * values.size).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(length).put(json.toByteArray())
        values.forEach { buffer.putFloat(it) }
        return File.createTempFile("weights", ".bin").apply { writeBytes(buffer.array()) }
    }

    /**
     * keyMapping is shared static state, so each test clears it afterwards.
     */
    @After
    fun clearMapping() = Model.keyMapping.clear()

    @Test
    fun downloadedWeightsReachEachTaskWithItsRuleFile() {
        val rules = File.createTempFile("rules", ".txt").apply { writeText("allow") }
        tasks.add(ModelTask(name, 2, rules.toURI().toString()))
        // b has shape [2] and a has shape [1, 2]. Although b comes first in the header, a gets 1
        // and 2 and b gets 3 and 4.
        val weights = weights("{\"b\":[2],\"a\":[1,2]}", 1f, 2f, 3f, 4f)
        // Downloads from a file URL into a sibling copy, with the dispatcher over the tasks as the
        // callback.
        DownloadTask(weights.toURI().toString(), File(weights.path + ".copy"), CallbackDispatcher(tasks, 0)).execute()
        for (task in tasks) {
            assertArrayEquals(floatArrayOf(1f, 2f), task.model!!.tensors["a"]!!.data, 0f)
            assertArrayEquals(floatArrayOf(3f, 4f), task.model!!.tensors["b"]!!.data, 0f)
        }
        // The first task has no rule URL, so it gets no rule file, while the second receives its
        // downloaded rules.
        assertNull(tasks[0].ruleFile)
        assertEquals("allow", tasks[1].ruleFile!!.readText())
    }

    @Test
    fun unreadableWeightsGiveNoModel() {
        val short = File.createTempFile("weights", ".bin").apply { writeBytes(byteArrayOf(1, 0)) }
        // Three unusable files: two bytes, shorter than the length prefix; a header length of 40,
        // past the end of the file; and shape [3] backed by only two floats.
        for (file in listOf(short, weights("{\"a\":[1]}", 1f, length = 40), weights("{\"a\":[3]}", 1f, 2f))) {
            CallbackDispatcher(tasks, 0).onComplete(file)
            assertNull(tasks[0].model)
        }
    }

    @Test
    fun keyMappingRenamesOrRefusesTensors() {
        // Mapping a to alpha stores the tensor under alpha.
        Model.keyMapping["a"] = "alpha"
        CallbackDispatcher(tasks, 0).onComplete(weights("{\"a\":[1]}", 5f))
        assertEquals(setOf("alpha"), tasks[0].model!!.tensors.keys)
        // The model is cleared so that the null check below reflects only this second delivery.
        tasks[0].model = null
        // A null mapping refuses the whole file, so no model is built.
        Model.keyMapping["a"] = null
        CallbackDispatcher(tasks, 0).onComplete(weights("{\"a\":[1]}", 5f))
        assertNull(tasks[0].model)
    }

    @Test
    fun failedDownloadLeavesNoFileAndNoCallback() {
        val target = File.createTempFile("download", ".bin")
        // The .missing URL can't be opened, so the target created above is deleted and the
        // callback, which would throw, is never called.
        DownloadTask(File(target.path + ".missing").toURI().toString(), target) { throw AssertionError("called") }.execute()
        assertFalse(target.exists())
    }
}
