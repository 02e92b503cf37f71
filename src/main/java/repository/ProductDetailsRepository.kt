package repository

import api.ApiService
import base.BaseRepository

/** Repository of ViewModelFactory's ProductDetailsViewModel branch; this app calls no ProductDetails endpoint. */
class ProductDetailsRepository(val api: ApiService) : BaseRepository()
