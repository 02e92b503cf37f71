// Stand-in for the on-device translation SDK. A translator "translates" by putting the target
// language before the text ("[de] Hello"), and fails while the model of either language is not
// downloaded (see RemoteModelManager).
package com.google.mlkit.nl.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.RemoteModelManager

class TranslateRemoteModel private constructor(val language: String) {
    class Builder(private val language: String) {
        fun build() = TranslateRemoteModel(language)
    }
}

class TranslatorOptions private constructor(val sourceLanguage: String, val targetLanguage: String) {
    class Builder {
        private var source = ""
        private var target = ""

        fun setSourceLanguage(language: String) = apply { source = language }

        fun setTargetLanguage(language: String) = apply { target = language }

        fun build() = TranslatorOptions(source, target)
    }
}

class Translator internal constructor(private val options: TranslatorOptions) : java.io.Closeable {
    /** The stand-in holds no model resources, so there is nothing to release. */
    override fun close() {}

    fun translate(text: String): Task<String> {
        val downloaded = RemoteModelManager.getInstance().downloaded
        for (language in listOf(options.sourceLanguage, options.targetLanguage)) {
            if (language !in downloaded) {
                return Tasks.forException(IllegalStateException("Model not downloaded: $language"))
            }
        }
        return Tasks.forResult("[${options.targetLanguage}] $text")
    }
}

object Translation {
    fun getClient(options: TranslatorOptions) = Translator(options)
}
