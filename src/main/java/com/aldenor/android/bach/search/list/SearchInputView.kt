/*
 * Drives the search box and the two lists under it: a word list backed by SearchWordAdapter and a
 * suggestion list. Typing shows the suggestion list and either shows cached suggestions for the
 * exact text or asks the listener for new ones; while a request is outstanding, newer keystrokes
 * only update pendingKeyword, and putSuggestions caches the reply and then requests the newest
 * keyword if it changed. Submitting from the keyboard, a word item or a suggestion starts the
 * search through the listener and logs a ClickSearchEvent with the search id it returns. Text set
 * by code turns on ignoreTextChange so the watcher does not treat it as typing.
 */
package com.aldenor.android.bach.search.list

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.datalog.datalogevents.search.ClickSearchEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.datalog.paramenum.search.SearchMethodEnum
import com.aldenor.android.bach.common.info.SugInfo
import com.aldenor.android.bach.common.widget.DividerDecoration
import com.aldenor.android.bach.search.SearchFragment
import com.aldenor.android.bach.search.adapter.SearchWordAdapter
import com.aldenor.android.bach.search.adapter.SuggestionAdapter
import com.aldenor.android.bach.search.model.ActionType
import com.aldenor.android.common.router.GroupType
import java.util.HashMap

/**
 * 搜索页头部，文本输入结构TextView，历史搜索词列表
 */
class SearchInputView(context: Context, rootView: View, view: SearchFragment) : SearchWordAdapter.SearchWordListener, SuggestionAdapter.SuggestionClickListener {
    companion object {
    }

    private val tag = "SearchInput"
    /**
     * Optional; when it is null, no suggestions are requested and search events are logged with an
     * empty search_id.
     */
    var listener: SearchInputView.SearchInputListener? = null
    private val searchInput: AutoCompleteTextView
    private val clearButton: View
    private val sectionList: RecyclerView
    private val suggestionList: RecyclerView
    private val sectionAdapter: SearchWordAdapter
    private val suggestionAdapter: SuggestionAdapter
    /**
     * While true, onTextChanged ignores edits; it is set around setText calls that should not
     * fetch suggestions or switch the content state. afterTextChanged does not check it.
     */
    private var ignoreTextChange: Boolean = false
    /**
     * Suggestion replies keyed by the exact untrimmed text they were requested for; entries are
     * only added, never removed.
     */
    private val suggestionCache = HashMap<String, List<SugInfo>>()
    /**
     * Keyword awaiting suggestions, or the newest text typed while a request is out; empty when no
     * request is outstanding.
     */
    private var pendingKeyword = ""
    private val datalogger: DataLogger

    init {
        this.datalogger = SceneDataLogFactory.create(view.getCurrentState())
        this.searchInput = rootView.findViewById<View>(R.id.etSearchBox) as AutoCompleteTextView
        this.clearButton = rootView.findViewById(R.id.ivClearSearchText)
        this.sectionList = rootView.findViewById<View>(R.id.lvSectionList) as RecyclerView
        this.suggestionList = rootView.findViewById<View>(R.id.rlSuggestion) as RecyclerView
        this.sectionAdapter = SearchWordAdapter(context)
        suggestionAdapter = SuggestionAdapter(context, this)
        clearButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                searchInput.getText().clear()
                searchInput.requestFocus()
            }
        })
        this.searchInput.setThreshold(1)
        this.searchInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only action id 3 starts a search; returning false for other actions leaves them
                // to default handling. The trimmed text is submitted with no group type, and focus
                // is cleared after the listener call.
                if (actionId == 3) {
                    val input = searchInput.getText()
                    com.bytedance.common.utility.f.c(tag, "start search action, " + input)
                    var searchId: String? = null
                    val inputText = input.toString().trim()
                    if (listener != null) {
                        searchId = listener!!.onSearchSubmit(inputText)
                    }
                    searchInput.clearFocus()
                    val event = ClickSearchEvent()
                    event.search_method = SearchMethodEnum.inputs.name
                    event.key_words = inputText
                    // A null search id, as when there is no listener, is logged as an empty
                    // string.
                    event.search_id = searchId ?: ""
                    datalogger.logEvent(event)

                    return true
                }

                return false
            }
        })
        this.searchInput.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                com.bytedance.common.utility.f.c(tag, "on focus change, " + hasFocus)
                // Gaining focus with empty text switches the fragment to content state 0.
                if (hasFocus) {
                    val input = searchInput.getText()
                    if (input.length == 0)
                        view.switchContentState(0)
                    //重置光标到输入框最右端
                    searchInput.setSelection(input.length)
                }
            }
        })
        this.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(query: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text does nothing here; afterTextChanged handles it.
                if (query == null || query.length == 0) {

                } else {
                    if (!ignoreTextChange) {
                        // Example: typing a, then b before the first reply. For a, nothing is
                        // cached or pending, so pendingKeyword becomes a and onQueryChanged(a)
                        // runs; for ab, a is pending, so only pendingKeyword becomes ab. When
                        // putSuggestions(a) arrives, it sees that ab differs and requests ab.
                        view.switchContentState(2)
                        suggestionList.setAdapter(suggestionAdapter)
                        val key = query.toString()
                        val sugInfos = suggestionCache.get(key)
                        if (sugInfos != null) {
                            suggestionAdapter.setQuery(key)
                            suggestionAdapter.setSuggestions(sugInfos)
                        } else if (pendingKeyword == "") {
                            pendingKeyword = key
                            listener?.onQueryChanged(key)
                        } else {
                            pendingKeyword = key
                        }
                    }
                }
            }

            override fun afterTextChanged(editable: Editable) {
                // Runs even under ignoreTextChange, so clearing the text by any path switches to
                // state 0 and hides the clear button.
                if (editable.length == 0) {
                    view.switchContentState(0)
                    clearButton.setVisibility(View.GONE)
                } else {
                    clearButton.setVisibility(View.VISIBLE)
                }
            }
        })
        // Suggestion rows get a divider filtered by AcceptAllCallback, which accepts every
        // position.
        val divider: DividerDecoration = DividerDecoration(context, AcceptAllCallback())
        divider.setDivider(ContextCompat.getDrawable(context, R.drawable.album_list_divider))
        suggestionList.addItemDecoration(divider)
        this.suggestionList.setLayoutManager(LinearLayoutManager(context, 1, false))
        this.suggestionList.setAdapter(suggestionAdapter)
        sectionAdapter.setListener(this)
        this.sectionList.setLayoutManager(LinearLayoutManager(context, 1, false))
        this.sectionList.setAdapter(sectionAdapter)
    }

    /**
     * Fills the box with the clicked word under the guard, so no suggestion request fires, then
     * submits it with GroupType.All and logs the click with the action type and the item's
     * position as rank.
     */
    override fun onItemClick(query: String, position: Int, type: ActionType) {
        val sb = SpannableStringBuilder(query)
        ignoreTextChange = true
        searchInput.setText(sb)
        searchInput.setSelection(sb.length)
        searchInput.clearFocus()
        ignoreTextChange = false
        var searchId: String? = null
        if (listener != null) {
            searchId = listener!!.onSearchSubmit(query, GroupType.All)
        }
        val event = ClickSearchEvent()
        event.search_method = type.value
        event.search_id = searchId ?: ""
        event.key_words = query
        event.search_rank = position.toString()
        datalogger.logEvent(event)
    }

    /**
     * Only notifies the listener; this method does not change the word list.
     */
    override fun onClearHistory() {
        listener?.onInputCleared()
    }

    /**
     * The first setText runs unguarded, so the text watcher treats it as typed input. The search
     * then starts through onSearchQuery with the suggestion's group type, the click is logged with
     * the suggestion's id and type, and the text is set again under the guard.
     */
    override fun onSuggestionClick(type: GroupType, sug: SugInfo, position: Int) {
        val query = sug.suggestion
        searchInput.setText(query)
        searchInput.setSelection(query.length)
        var searchId: String? = null
        if (listener != null) {
            searchId = listener!!.onSearchQuery(query, type)
        }
        val event = ClickSearchEvent()
        event.search_method = SearchMethodEnum.correlate.name
        event.search_rank = position.toString()
        event.search_id = searchId ?: ""
        event.group_id = sug.sugId
        event.group_type = sug.type
        event.key_words = sug.suggestion
        datalogger.logEvent(event)
        ignoreTextChange = true
        searchInput.setText(query)
        searchInput.setSelection(query.length)
        ignoreTextChange = false
    }

    /**
     * Sets the box text without fetching suggestions or switching state through onTextChanged; the
     * cursor goes to the end.
     */
    fun setKeyword(query: String) {
        ignoreTextChange = true
        searchInput.setText(query)
        searchInput.setSelection(query.length)
        ignoreTextChange = false
    }

    fun putSuggestions(keyword: String, data: List<SugInfo>) {
        // Caching comes first, so a later identical keystroke is served from the cache. The
        // adapter update is posted to the list, so it runs on the UI thread after this method
        // returns. Clearing pendingKeyword at the end lets the next keystroke send a request at
        // once.
        suggestionCache.put(keyword, data)
        suggestionList.post(object : Runnable {
            override fun run() {
                suggestionAdapter.setQuery(keyword)
                suggestionAdapter.setSuggestions(data)
            }
        })
        if (pendingKeyword != keyword && pendingKeyword != "") {
            listener?.onQueryChanged(pendingKeyword)
        }
        pendingKeyword = ""
    }

    fun showHistory(items: List<String>) {
        sectionAdapter.setHotWords(items)
    }

    fun removeHistory(words: List<String>) {
        sectionAdapter.setHistory(words)
    }

    /**
     * Trimmed box text, trimmed the same way as a keyboard search submission.
     */
    val keyword: String
        get() {
            val input = searchInput.getText()
            return input.toString().trim()
        }

    /**
     * onSearchQuery and onSearchSubmit return the search id that goes into the logged event.
     */
    interface SearchInputListener {
        fun onQueryChanged(query: String)

        fun onSearchQuery(query: String, type: GroupType): String

        /**
         * type defaults to null; the keyboard search passes none, and word-item clicks pass
         * GroupType.All.
         */
        fun onSearchSubmit(query: String?, type: GroupType? = null): String

        fun onInputCleared()
    }
}
