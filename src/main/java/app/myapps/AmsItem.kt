package app.myapps

import com.appmysite.baselibrary.myapp.AMSMyAppsValue

/** An app of the builder account: its name and the client credentials that open it. */
data class AmsItem(
    val clientId: String? = null,
    val clientSecret: String? = null,
    override val appName: String? = null
) : AMSMyAppsValue
