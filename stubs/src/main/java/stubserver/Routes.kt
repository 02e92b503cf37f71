// Stub backend server standing in for the CMS backend: its endpoints, one per call of the app's
// api.ApiService and app.network.AdminApiService (paths, headers and bodies as those declare them).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class Routes(private val store: StubStore) {

    val all = listOf(
        Route("GET", "api/base-url") { obj("base_url" to "{base}") },
        Route("POST", "api/token") { r ->
            obj("access_token" to store.issueMasterToken(r.param("client_id"), r.param("client_secret")),
                "token_type" to "Bearer", "expires_in" to 86400)
        },
        Route("GET", "api/init") { r -> store.appFor(r.master()).getAsJsonObject("init") },
        Route("GET", "api/settings") { r -> store.appFor(r.master()).getAsJsonObject("settings") },
        Route("GET", "api/posts") { r ->
            val app = store.appFor(r.master())
            val user = store.userOrGuest(app, r.header("X-User-Token"))
            postList(app, user, store.queryPosts(app, r.query), r)
        },
        Route("GET", "api/bookmarks") { r ->
            val app = store.appFor(r.master())
            val user = store.userFor(app, r.header("X-User-Token"))
            val marked = user.ids("bookmarks")
            // Most recently bookmarked first.
            postList(app, user, marked.reversed().mapNotNull { id -> store.posts(app).firstOrNull { it.str("id") == id } }, r)
        },
        Route("POST", "api/bookmarks") { r -> r.editUserIds("bookmarks", add = true) },
        Route("DELETE", "api/bookmarks") { r -> r.editUserIds("bookmarks", add = false) },
        Route("POST", "api/posts/viewed") { r -> r.editUserIds("viewed", add = true) },
        Route("POST", "api/posts/unviewed") { r -> r.editUserIds("viewed", add = false) },
        Route("GET", "api/pages") { r -> store.appFor(r.master()).getAsJsonArray("pages") },
        Route("GET", "api/categories") { r ->
            val app = store.appFor(r.master())
            JsonArray().apply {
                app.getAsJsonArray("categories").forEach { c ->
                    val id = c.asJsonObject.str("id")
                    add(c.deepCopy().asJsonObject.apply {
                        addProperty("count", store.queryPosts(app, mapOf("filter[category]" to id)).size)
                    })
                }
            }
        },
        Route("GET", "api/tags") { r ->
            val app = store.appFor(r.master())
            val search = r.param("search").orEmpty()
            val tags = app.getAsJsonArray("tags").map { it.asJsonObject }
                .filter { it.str("name").contains(search, true) }
                .map { t -> t.deepCopy().apply { addProperty("count", store.queryPosts(app, mapOf("filter[post_tag]" to t.str("id"))).size) } }
            JsonArray().apply { r.page(tags).forEach { add(it) } }
        },
        Route("POST", "api/login") { r ->
            val app = store.appFor(r.master())
            val token = store.login(app, r.param("email"), r.param("password"))
            obj("token_type" to "Bearer", "access_token" to token, "user" to userJson(store.userFor(app, token)))
        },
        Route("PUT", "api/profile") { r ->
            val user = r.user()
            for ((key, field) in listOf("first_name" to "firstName", "last_name" to "lastName", "firstName" to "firstName", "lastName" to "lastName")) {
                r.param(key)?.let { user.addProperty(field, it) }
            }
            obj("message" to "Profile updated successfully.", "user" to userJson(user))
        },
        Route("POST", "api/profile/password") { r ->
            val user = r.user()
            if (user.str("password") != r.param("old_password")) throw HttpError(422, "The old password is incorrect.")
            val new = r.param("new_password").orEmpty()
            if (new.length < 6) throw HttpError(422, "The new password must be at least 6 characters.")
            user.addProperty("password", new)
            obj("message" to "Password changed successfully.")
        },
        Route("POST", "api/logout") { r ->
            r.user()
            store.logout(r.header("X-User-Token"))
            obj("message" to "Logged out successfully.")
        },
        Route("DELETE", "api/profile") { r ->
            val app = store.appFor(r.master())
            store.deleteUser(app, store.userFor(app, r.header("X-User-Token")))
            obj("message" to "Account deleted successfully.")
        },
        // The builder (admin) account: log in, list its apps, log out.
        Route("POST", "api/admin/login") { r ->
            obj("token_type" to "Bearer", "access_token" to store.adminLogin(r.param("email"), r.param("password")))
        },
        Route("GET", "api/admin/apps") { r ->
            val admin = store.adminFor(r.header("Authorization"))
            val search = r.param("search").orEmpty()
            val apps = admin.ids("apps").mapNotNull { store.app(it) }.filter { it.str("name").contains(search, true) }
            JsonArray().apply {
                r.page(apps).forEach {
                    add(obj("clientId" to it.str("client_id"), "clientSecret" to it.str("client_secret"),
                        "appName" to it.str("name"), "appIcon" to it.str("icon"), "siteUrl" to it.str("site")))
                }
            }
        },
        Route("POST", "api/admin/logout") { r ->
            store.adminFor(r.header("Authorization"))
            store.adminLogout(r.header("Authorization"))
            obj("message" to "Logged out successfully.")
        },
        // The page the settings' custom_url support module opens in the chat view.
        Route("GET", "support/chat") {
            "<html><body><h3>Chat with us</h3><p>Write to hello@k9cineblog.example and we answer within a day.</p></body></html>"
        }
    )

    private fun Request.master() = header("Authorization")

    private fun Request.user(): JsonObject = store.userFor(store.appFor(master()), header("X-User-Token"))

    /** Adds or removes body "post_ids" in the user's id list named [field] (bookmarks or viewed). */
    private fun Request.editUserIds(field: String, add: Boolean): JsonElement {
        val app = store.appFor(master())
        val user = store.userFor(app, header("X-User-Token"))
        val ids = param("post_ids")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?: throw HttpError(422, "The post ids field is required.")
        if (field == "bookmarks" && add) {
            val known = store.posts(app).map { it.str("id") }.toSet()
            ids.firstOrNull { it !in known }?.let { throw HttpError(404, "Post $it not found.") }
        }
        val list = user.ids(field).toMutableList()
        if (add) ids.forEach { if (it !in list) list.add(it) } else list.removeAll(ids.toSet())
        user.add(field, JsonArray().apply { list.forEach { add(it) } })
        return obj("message" to "Updated.", "post_ids" to user.get(field))
    }

    /** skip/limit paging (limit 20 when absent). */
    private fun <T> Request.page(list: List<T>): List<T> {
        val skip = param("skip")?.toIntOrNull() ?: 0
        val limit = param("limit")?.toIntOrNull() ?: 20
        return list.drop(skip).take(limit)
    }

    /** {"data": [post], "total", "filter": {...}}: one page of [posts] with the user's bookmark flags. */
    private fun postList(app: JsonObject, user: JsonObject?, posts: List<JsonObject>, r: Request): JsonObject {
        val marked = user?.ids("bookmarks").orEmpty()
        val viewed = user?.ids("viewed").orEmpty()
        val data = JsonArray()
        r.page(posts).forEach { p ->
            data.add(p.deepCopy().apply {
                addProperty("bookmarked", p.str("id") in marked)
                addProperty("viewed", p.str("id") in viewed)
            })
        }
        return obj("data" to data, "total" to posts.size, "filter" to filterCatalogue(app, r.query))
    }

    /** The filter choices: category, post_tag and each attribute, with the values the request selected. */
    private fun filterCatalogue(app: JsonObject, query: Map<String, String>): JsonObject {
        val attributes = JsonArray()
        fun attribute(id: String, label: String, values: JsonArray) {
            val selected = query["filter[$id]"]?.split(',')?.toSet().orEmpty()
            val all = JsonArray()
            val chosen = JsonArray()
            values.forEach { v ->
                val value = obj("id" to v.asJsonObject.str("id"), "name" to v.asJsonObject.str("name"))
                all.add(value)
                if (value.str("id") in selected) chosen.add(value)
            }
            attributes.add(obj("aId" to id, "aLabel" to label, "attributeList" to all, "selectedAttributeList" to chosen))
        }
        attribute("category", "Categories", app.getAsJsonArray("categories"))
        attribute("post_tag", "Tags", app.getAsJsonArray("tags"))
        app.getAsJsonArray("attributes").forEach { a ->
            attribute(a.asJsonObject.str("id"), a.asJsonObject.str("name"), a.asJsonObject.getAsJsonArray("values"))
        }
        return obj("categoriesList" to app.getAsJsonArray("categories"), "tagList" to app.getAsJsonArray("tags"),
            "attributeList" to attributes)
    }

    private fun userJson(user: JsonObject) = obj("id" to user.get("id"), "firstName" to user.str("firstName"),
        "lastName" to user.str("lastName"), "email_address" to user.str("email"), "registerType" to user.get("registerType"))

    private fun obj(vararg fields: Pair<String, Any?>) = JsonObject().apply {
        for ((k, v) in fields) when (v) {
            is JsonElement -> add(k, v)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            null -> add(k, null)
            else -> addProperty(k, v.toString())
        }
    }
}
