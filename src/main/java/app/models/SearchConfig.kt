package app.models

/**
 * Search settings handed to PostPagingSource by SplashViewModel (config). No member is read yet.
 */
class SearchConfig
