package com.aldenor.android.bach.common.net

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bytedance.common.utility.f
import com.ss.android.common.util.d
import java.util.concurrent.ConcurrentHashMap

class MultiProcessSharedProvider : ContentProvider() {
    private var preferences: SharedPreferences? = null
    @Synchronized
    private fun getPreferences(): SharedPreferences? {
        if (preferences == null) {
            // 0x4 is Context.MODE_MULTI_PROCESS
            val mode = if (Build.VERSION.SDK_INT >= 11) 
                Context.MODE_PRIVATE or 0x4
            else 
                Context.MODE_PRIVATE
            preferences = context!!.applicationContext.getSharedPreferences("multi_process_config", mode)
        }
        return preferences
    }

    /**
     * Callers pass getContentUri results, which are null when the authority could not be set up;
     * the !! then throws, and the callers' catch blocks swallow it.
     */
    private fun notifyChange(uri: Uri?) {
        context!!.contentResolver.notifyChange(uri!!, null)
    }

    /**
     * Mirror of the stored preferences, filled by loadCache in onCreate and kept in step by insert
     * and delete; query answers single keys only from here and returns null for a key it does not
     * hold.
     */
    private val cache = ConcurrentHashMap<String, Any?>()

    override fun onCreate(): Boolean {
        // uriMatcher lives in the companion, so if getContentUri already ran setup in this
        // process, onCreate skips both setup and loadCache.
        if (uriMatcher == null) {
            try {
                if (f.b()) {
                    f.b("MultiProcessSharedProvider", "init form onCreateSelected")
                }
                setUpAuthority(context)
                loadCache()
            } catch (e: Exception) {
                e.printStackTrace()
                // Returning false reports a failed start to the framework.
                return false
            }
        }

        return true
    }

    override fun getType(uri: Uri): String? {
        // Every URI gets the same item MIME type, built from the authority, whatever key it names.
        return "vnd.android.cursor.item/vnd.$authority.item"
    }

    /**
     * Clears the whole file and cache whatever the selection is, and notifies only the fixed
     * key/type URI rather than each key; it always returns 0 and swallows failures.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return when (uriMatcher!!.match(uri)) {
            MATCH_ALL -> {
                try {
                    getPreferences()!!.edit().clear().commit()
                    cache.clear()

                    notifyChange(getContentUri(context, "key", "type"))
                } catch (e: Exception) {
                }
                0
            }
            else -> throw IllegalArgumentException("Unsupported uri $uri")
        }
    }

    @SuppressLint("NewApi")
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Each ContentValues entry is compared with the cache. A null value removes the key, a
        // value that differs from the cached one replaces it, and an equal value is skipped with
        // no write and no notification. For example, putting "a"=1 twice sends one putInt and one
        // notification.
        when (uriMatcher!!.match(uri)) {
            MATCH_ALL -> {
                try {
                    var ed: SharedPreferences.Editor? = null
                    for (stringObjectEntry in values!!.valueSet()) {
                        val key = stringObjectEntry.key
                        val value = stringObjectEntry.value
                        if (f.b()) {
                            f.b("PushService", "MultiProcessShareProvider insert key = " + key + " name = " + value.toString())
                        }

                        var writed = false
                        if (value == null) {
                            cache.remove(key)
                            writed = true
                        } else {
                            val old = cache[key]
                            if (old == null || old != value) {
                                cache[key] = value
                                writed = true
                            }
                        }

                        //只有写一个值并且需要跟原值不同才写
                        if (writed) {
                            if (f.b()) {
                                f.b("PushService", "MultiProcessShareProvider reallly insert key = " + key + " name = " + value)
                            }
                            // The editor is opened only once a change is found, so a batch of
                            // unchanged values never touches the file.
                            if (ed == null) {
                                ed = getPreferences()!!.edit()
                            }

                            // A null value removes the key but sends no notification, unlike the
                            // typed branches.
                            if (value == null) {
                                ed!!.remove(key)
                            } else if (value is String) {
                                ed!!.putString(key, value as String?)
                                notifyChange(getContentUri(context, key, "string"))
                            } else if (value is Boolean) {
                                ed!!.putBoolean(key, (value as Boolean?)!!)
                                notifyChange(getContentUri(context, key, "boolean"))
                            } else if (value is Long) {
                                ed!!.putLong(key, (value as Long?)!!)
                                notifyChange(getContentUri(context, key, "long"))
                            } else if (value is Int) {
                                ed!!.putInt(key, (value as Int?)!!)
                                notifyChange(getContentUri(context, key, "integer"))
                            } else if (value is Float) {
                                ed!!.putFloat(key, (value as Float?)!!)
                                notifyChange(getContentUri(context, key, "float"))
                            } else {
                                // Throwing here lands in the outer catch, which ends the loop
                                // before ed?.apply() runs.
                                throw IllegalArgumentException("Unsupported type $uri")
                            }
                        }
                    }

                    // apply writes asynchronously; the cache already holds the new values, so
                    // queries see them at once.
                    ed?.apply()
                } catch (e: Exception) {
                }

                return null
            }
            else -> throw IllegalArgumentException("Unsupported uri $uri")
        }
    }

    /**
     * Two URI shapes are served. When the second path segment is "all", every stored entry comes
     * back as key, value and type rows. Otherwise the first segment names one key, answered from
     * the cache, and the type segment is not consulted.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        when (uriMatcher!!.match(uri)) {
            MATCH_ALL -> {
                try {
                    if ("all" == uri.pathSegments[1]) {
                        //global
                        val map = getPreferences()!!.all
                        val cursor = MatrixCursor(arrayOf("key_column", "value_column", "type_column"))
                        try {
                            for ((key, value) in map) {
                                var key = key
                                var value = value
                                // Values of any other type keep the string tag, for example a
                                // string set returned by the preferences.
                                var type = T_STRING
                                if (value is String) {
                                    type = T_STRING
                                } else if (value is Boolean) {
                                    type = T_BOOLEAN
                                    // Booleans are stored as 1 or 0, so true becomes 1 in the
                                    // value column.
                                    value = if (value) 1 else 0
                                } else if (value is Int) {
                                    type = T_INT
                                } else if (value is Long) {
                                    type = T_LONG
                                } else if (value is Float) {
                                    type = T_FLOAT
                                }

                                cursor.newRow().add(key).add(value).add(type)
                            }
                        } catch (ignore: Exception) {
                        }

                        return cursor
                    } else {
                        val key = uri.pathSegments[0]

                        if (cache.containsKey(key)) {
                            // One row in a single column named after the key; ValueReader reads
                            // column 0.
                            val cursor = MatrixCursor(arrayOf(key))
                            try {
                                val value = cache[key]

                                val rows = cursor.newRow()
                                if (value is Boolean) {
                                    rows.add(if (value) 1 else 0)
                                } else {
                                    rows.add(value)
                                }

                                if (f.b()) {
                                    f.b("PushService", "MultiProcessShareProvider reallly get key = " + key + " name = " + value)
                                }
                            } catch (ignore: Exception) {

                            }

                            return cursor
                        }
                    }
                } catch (e: Exception) {
                }

            }
            else -> throw IllegalArgumentException("Unsupported uri $uri")
        }
        // Reached when the key is not cached or a step threw; readers then fall back to their
        // defaults.
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        // All writes go through insert.
        throw UnsupportedOperationException()
    }

    /**
     * Collects values in one ContentValues and sends them in a single insert; the values are never
     * cleared, so calling save again resends every earlier entry.
     */
    class ValueWriter constructor(context: Context) {
        private var context: Context
        private val value: ContentValues

        init {
            this.context = context.applicationContext
            this.value = ContentValues()
        }

        /**
         * 保存数据
         */
        @Synchronized
        fun commit2() {
            try {
                val contentResolver = context.contentResolver
                val uri = getContentUri(context, "key", "type")
                // Any failure, including a null URI from getContentUri, is swallowed.
                contentResolver.insert(uri!!, value)
            } catch (ignore: Throwable) {
            }

        }

        /**
         * 保存数据
         */
        @Synchronized
        fun save() {
            commit2()
        }

        /**
         * Returns the writer so calls chain, e.g. newWriter(ctx).putInt("n", 1).save().
         */
        fun putString(key: String, value: String): ValueWriter {
            this.value.put(key, value)
            return this
        }

        fun putLong(key: String, `val`: Long): ValueWriter {
            value.put(key, `val`)
            return this
        }

        fun putBoolean(key: String, `val`: Boolean): ValueWriter {
            value.put(key, `val`)
            return this
        }

        fun putInt(key: String, `val`: Int): ValueWriter {
            value.put(key, `val`)
            return this
        }

        fun putFloat(key: String, `val`: Float): ValueWriter {
            value.put(key, `val`)
            return this
        }
    }

    /**
     * Reads one key through the provider's query and returns the default when the key is absent or
     * any step fails.
     */
    class ValueReader constructor(context: Context) {
        private val context: Context

        init {
            this.context = context.applicationContext
        }

        /**
         * 获取字符串值
         *
         * @param def 默认值
         */
        fun getString(key: String, def: String): String {
            var ret = def
            try {
                val resolver = context.contentResolver
                // The type segment only shapes the URI; query answers from the cache whatever it
                // says.
                val uri = getContentUri(context, key, T_STRING)

                val cursor = resolver.query(uri!!, null, null, null, null)
                ret = readStringValue(cursor, def)
            } catch (ignore: Throwable) {
            }

            return ret
        }

        /**
         * 获取int值
         */
        fun getInt(key: String, def: Int): Int {
            var ret = def
            try {

                val resolver = context.contentResolver
                val uri = getContentUri(context, key, T_INT)

                val cursor = resolver.query(uri!!, null, null, null, null)
                // A cached boolean arrives as 1 or 0, so getInt on a boolean key returns that
                // number.
                ret = readIntValue(cursor, def)
            } catch (ignore: Throwable) {
            }

            return ret
        }
    }

    companion object {

        /**
         * Type tags used as the last URI segment and in type_column of the "all" query.
         */
        private const val T_STRING = "string"
        private const val T_LONG = "long"
        private const val T_INT = "integer"
        private const val T_FLOAT = "float"
        private const val T_BOOLEAN = "boolean"

        private const val MATCH_ALL = 65536

        /**
         * Companion state shared by every provider instance, reader and writer in the process; set
         * by setUpAuthority.
         */
        lateinit var authority: String
        var baseUri: Uri? = null
        private var uriMatcher: UriMatcher? = null
        private var reader: ValueReader? = null

        fun newWriter(context: Context): ValueWriter {
            return ValueWriter(context)
        }

        /**
         * One ValueReader per process, built from the first caller's context; later contexts are
         * ignored.
         */
        @Synchronized
        fun getReader(context: Context): ValueReader {
            if (reader == null) {
                synchronized(ValueReader::class) {
                    if (reader == null) {
                        reader = ValueReader(context)
                    }
                }
            }

            return reader as ValueReader
        }

        /**
         * 获取uri
         */
        @Synchronized
        fun getContentUri(context: Context?, key: String, type: String): Uri? {
            if (baseUri == null) {
                try {
                    if (f.b()) {
                        f.b("MultiProcessSharedProvider", "init form getContentUri")
                    }

                    setUpAuthority(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }

            }

            return baseUri!!.buildUpon().appendPath(key).appendPath(type).build()
        }

        @Throws(IllegalStateException::class)
        private fun setUpAuthority(context: Context?) {
            authority = d.a(context, MultiProcessSharedProvider::class.java.name)
            // An empty authority aborts setup with IllegalStateException, leaving uriMatcher and
            // baseUri unset.
            if (TextUtils.isEmpty(authority)) {
                throw IllegalStateException("Must Set MultiProcessSharedProvider Authority")
            }

            if (f.b()) {
                f.b("MultiProcessSharedProvider", MultiProcessSharedProvider.authority)
            }

            uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
            uriMatcher!!.addURI(authority, "*/*", MATCH_ALL)

            baseUri = Uri.parse("content://" + authority)
        }

        /**
         * Reads column 0 of the first row and always closes the cursor; a null or empty cursor
         * yields def. MatrixCursor turns non-string values into text here.
         */
        private fun readStringValue(c: Cursor?, def: String): String {
            var ret = def
            try {
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            ret = c.getString(0)
                        }
                    } finally {
                        try {
                            c.close()
                        } catch (ignore: Exception) {

                        }

                    }
                }
            } catch (ignore: Throwable) {

            }

            return ret
        }

        /**
         * Unlike readStringValue, an exception from getInt reaches getInt's catch, which still
         * returns def.
         */
        private fun readIntValue(c: Cursor?, def: Int): Int {
            var ret = def
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        ret = c.getInt(0)
                    }
                } finally {
                    try {
                        c.close()
                    } catch (ignore: Exception) {
                    }

                }
            }

            return ret
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Copies every preference into the cache at startup, so single-key queries never read the
     * file.
     */
    private fun loadCache() {
        val preferences = getPreferences()
        if (preferences != null) {
            val map = preferences.all
            for ((key, value) in map) {
                cache[key] = value
            }
        }
    }
}
