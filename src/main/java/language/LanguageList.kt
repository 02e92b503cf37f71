package language

/** The languages the app can be shown in: code ("xx-YY"), English name and own name. */
object LanguageList {
    class Language(val code: String, val name: String, val title: String)

    fun getLanguages() = listOf(
        Language("en-US", "English", "English"),
        Language("es-ES", "Spanish", "Español"),
        Language("fr-FR", "French", "Français"),
        Language("de-DE", "German", "Deutsch"),
        Language("it-IT", "Italian", "Italiano"),
        Language("pt-BR", "Portuguese", "Português"),
        Language("nl-NL", "Dutch", "Nederlands"),
        Language("ar-SA", "Arabic", "العربية"),
        Language("he-IL", "Hebrew", "עברית"),
        Language("hi-IN", "Hindi", "हिन्दी"),
        Language("ja-JP", "Japanese", "日本語"),
        Language("zh-CN", "Chinese", "中文"),
    )
}
