package app.k9cineblog.android.network.response

/** The error JSON the backend answers with: a message and, for form errors, a list of messages. */
data class ErrorBody(val message: String = "", val errors: List<ErrorMessage>? = null)

data class ErrorMessage(val message: String? = null)
