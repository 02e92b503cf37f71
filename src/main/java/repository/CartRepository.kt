package repository

import api.ApiService
import base.BaseRepository

/** Repository of ViewModelFactory's CartViewModel branch; this app calls no Cart endpoint. */
class CartRepository(val api: ApiService) : BaseRepository()
