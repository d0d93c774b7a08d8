/*
 * Anonymous TypeToken subclass that preserves the List<CategoryItem> type for Gson.
 */
package com.ralmeno.khonhadat.activity

import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.model.CategoryItem

class CategoryItemListType : TypeToken<List<CategoryItem>>(){}
