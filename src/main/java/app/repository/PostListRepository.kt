package app.repository

import api.ApiClientProvider
import api.ApiService
import app.k9cineblog.android.base.AppDatabase

/** The posts list's repository (the fragment also hands over its client provider). */
class PostListRepository(
    api: ApiService,
    database: AppDatabase?,
    remoteDataSource: ApiClientProvider
) : SplashRepository(api, database, null)
