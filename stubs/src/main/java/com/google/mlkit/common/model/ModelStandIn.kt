// Stand-in for the on-device translation SDK: its model download manager. Models are kept in
// memory; any ISO 639 language code downloads at once, and English is always there.
package com.google.mlkit.common.model

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.nl.translate.TranslateRemoteModel
import java.util.Locale

class DownloadConditions private constructor() {
    class Builder {
        fun build() = DownloadConditions()
    }
}

class RemoteModelManager private constructor() {
    /** Language codes whose model is on the device. */
    internal val downloaded = mutableSetOf("en")

    fun download(model: TranslateRemoteModel, conditions: DownloadConditions): Task<Void> {
        if (model.language !in Locale.getISOLanguages()) {
            return Tasks.forException(IllegalArgumentException("Unknown language: ${model.language}"))
        }
        downloaded.add(model.language)
        return Tasks.forResult(null)
    }

    fun isModelDownloaded(model: TranslateRemoteModel): Task<Boolean> =
        Tasks.forResult(model.language in downloaded)

    companion object {
        private val instance = RemoteModelManager()

        fun getInstance() = instance
    }
}
