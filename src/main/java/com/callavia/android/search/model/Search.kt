package com.callavia.android.search.model

import com.callavia.android.articledetail.model.Article

/** A search result: how many assets matched, and the rows returned */
data class Search(val total: Int, val rows: List<Article>)
