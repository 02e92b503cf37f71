package repository

import api.ApiService
import base.BaseRepository

/** Repository of ViewModelFactory's ReviewsViewModel branch; this app calls no Reviews endpoint. */
class ReviewsRepository(val api: ApiService) : BaseRepository()
