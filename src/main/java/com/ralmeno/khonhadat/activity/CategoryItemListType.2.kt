package com.ralmeno.khonhadat.activity

import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.model.CategoryItem

/**
 * Subclassing keeps the List<CategoryItem> type argument at runtime so Gson can read it.
 */
class CategoryItemListType : TypeToken<List<CategoryItem>>(){}
