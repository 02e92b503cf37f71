package app.models

/**
 * Search settings handed to PostPagingSource by SplashViewModel (config). It has no members.
 */
class SearchConfig
