// Stub backend server standing in for the CMS backend: its in-memory state, loaded from
// stub-data.json (apps with credentials, settings, posts, pages and users; admins) plus the tokens
// it has issued. Changes live as long as the server runs.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

class StubStore(val data: JsonObject) {
    val apps: List<JsonObject> = data.getAsJsonArray("apps").map { it.asJsonObject }
    val admins: List<JsonObject> = data.getAsJsonArray("admins").map { it.asJsonObject }

    private val masterTokens = HashMap<String, JsonObject>()
    private val userTokens = HashMap<String, Pair<JsonObject, JsonObject>>()
    private val adminTokens = HashMap<String, JsonObject>()

    fun app(id: String): JsonObject? = apps.firstOrNull { it.str("app_id") == id }

    /** A new master token for the app whose client credentials these are. */
    fun issueMasterToken(clientId: String?, clientSecret: String?): String {
        val app = apps.firstOrNull { it.str("client_id") == clientId && it.str("client_secret") == clientSecret }
            ?: throw HttpError(401, "Invalid client credentials.")
        return newToken("mt").also { masterTokens[it] = app }
    }

    /** The app a master token belongs to; a missing or unknown token is a 419. */
    fun appFor(masterToken: String?): JsonObject =
        masterTokens[bare(masterToken)] ?: throw HttpError(419, "Unauthenticated. Invalid Master token.")

    fun login(app: JsonObject, email: String?, password: String?): String {
        val user = users(app).firstOrNull { it.str("email").equals(email, true) && it.str("password") == password }
            ?: throw HttpError(401, "These credentials do not match our records.")
        return newToken("ut").also { userTokens[it] = app to user }
    }

    /** The user an access token belongs to, within the app; a missing, unknown or logged-out token is a 401. */
    fun userFor(app: JsonObject, accessToken: String?): JsonObject {
        val entry = userTokens[bare(accessToken)]
        if (entry == null || entry.first !== app) throw HttpError(401, "Unauthenticated.")
        return entry.second
    }

    /** Like [userFor], but a guest (no token) is null; a bad token is still a 401. */
    fun userOrGuest(app: JsonObject, accessToken: String?): JsonObject? =
        if (bare(accessToken).isEmpty()) null else userFor(app, accessToken)

    fun logout(accessToken: String?) {
        userTokens.remove(bare(accessToken))
    }

    fun deleteUser(app: JsonObject, user: JsonObject) {
        app.getAsJsonArray("users").remove(user)
        userTokens.values.removeIf { it.second === user }
    }

    fun adminLogin(email: String?, password: String?): String {
        val admin = admins.firstOrNull { it.str("email").equals(email, true) && it.str("password") == password }
            ?: throw HttpError(422, "These credentials do not match our records.")
        return newToken("at").also { adminTokens[it] = admin }
    }

    fun adminFor(token: String?): JsonObject =
        adminTokens[bare(token)] ?: throw HttpError(401, "Unauthenticated.")

    fun adminLogout(token: String?) {
        adminTokens.remove(bare(token))
    }

    fun users(app: JsonObject): List<JsonObject> = app.getAsJsonArray("users").map { it.asJsonObject }

    fun posts(app: JsonObject): List<JsonObject> = app.getAsJsonArray("posts").map { it.asJsonObject }

    /**
     * Published posts after search, filters (filter[category], filter[post_tag], filter[<attribute>],
     * each a comma list of ids: any id of one filter, all filters together) and sorting
     * (featured, desc, asc by date). Paging is left to the caller. include (a comma list of ids)
     * keeps only those posts.
     */
    fun queryPosts(app: JsonObject, params: Map<String, String>): List<JsonObject> {
        var list = posts(app).filter { it.str("status") == "publish" }
        params["include"]?.split(',')?.map { it.trim() }?.let { ids -> list = list.filter { it.str("id") in ids } }
        val search = (params["search"] ?: params["searchValue"])?.trim().orEmpty()
        if (search.isNotEmpty()) {
            list = list.filter { it.str("title").contains(search, true) || it.str("content").contains(search, true) }
        }
        for ((key, value) in params) {
            if (!key.startsWith("filter[") || value.isBlank()) continue
            val wanted = value.split(',').map { it.trim() }.toSet()
            list = when (val name = key.removePrefix("filter[").removeSuffix("]")) {
                "category" -> list.filter { p -> p.ids("categories").any { it in wanted } }
                "post_tag" -> list.filter { p -> p.ids("tags").any { it in wanted } }
                else -> list.filter { p -> p.getAsJsonObject("attributes")?.ids(name)?.any { it in wanted } == true }
            }
        }
        return when (params["sorting"]) {
            "asc" -> list.sortedBy { it.str("date") }
            "featured" -> list.sortedWith(compareByDescending<JsonObject> { it.get("featured").asInt }
                .thenByDescending { it.str("date") })
            else -> list.sortedByDescending { it.str("date") }
        }
    }

    private fun newToken(kind: String) = kind + "-" + UUID.randomUUID().toString().replace("-", "")

    companion object {
        /** A fresh copy of the data file from the class path. */
        fun load(): StubStore {
            val stream = StubStore::class.java.getResourceAsStream("/stub-data.json")
                ?: error("stub-data.json is not on the class path")
            return StubStore(stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        }

        /** A header value without its "Bearer " (or other type) prefix. */
        fun bare(token: String?): String = token?.trim()?.substringAfterLast(' ').orEmpty()
    }
}

fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

fun JsonObject.ids(name: String): List<String> = (get(name) as? JsonArray)?.map { it.asString }.orEmpty()
