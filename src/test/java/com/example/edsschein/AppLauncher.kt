package com.example.edsschein

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry

/**
 * The start under the host here (Robolectric), not part of the test run: `bash tools/start.sh [PDF]`.
 * It starts MainActivity; a PDF path (or the word `sample`, for the test work order) is handed over as
 * an ACTION_VIEW intent with a content URI, as a mail app would. Then it prints the texts the screen shows
 * and, where native graphics run, saves a screenshot of the whole form to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val pdfArgument = System.getProperty("pdf").orEmpty()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        if (pdfArgument.isNotBlank()) {
            val pdf = if (pdfArgument == "sample") writeTestWorkOrderPdf(File("target")) else File(pdfArgument)
            intent.setAction(Intent.ACTION_VIEW).setDataAndType(testContentUri(pdf.absoluteFile), "application/pdf")
        }
        // A tall screen, so that the screenshot holds the whole form down to the signature.
        RuntimeEnvironment.setQualifiers("h1900dp")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Imports run on IO threads: let the main looper catch up for a few seconds.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        val root = activity.window.decorView
        println("---- screen texts ----")
        findComposeRoot(root)?.semanticsOwner?.unmergedRootSemanticsNode?.let { printTexts(it) }
        println("----------------------")
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/screen.png")
        }
    }

    private fun findComposeRoot(view: View): RootForTest? = when (view) {
        is RootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findComposeRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun printTexts(node: SemanticsNode) {
        val config = node.config
        config.getOrNull(SemanticsProperties.EditableText)?.let { println("[field] $it") }
        config.getOrNull(SemanticsProperties.Text)?.forEach { println(it) }
        config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("($it)") }
        node.children.forEach { printTexts(it) }
    }
}
