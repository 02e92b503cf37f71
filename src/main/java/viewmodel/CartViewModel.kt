/*
 * A ViewModel that only holds its CartRepository, with no state or calls.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import repository.CartRepository

class CartViewModel(val repository: CartRepository) : ViewModel()
