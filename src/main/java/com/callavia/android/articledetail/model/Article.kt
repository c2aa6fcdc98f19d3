package com.callavia.android.articledetail.model

/** An article, or any other asset, with its id, title and content */
data class Article(val id: String, val title: String, val content: String)
