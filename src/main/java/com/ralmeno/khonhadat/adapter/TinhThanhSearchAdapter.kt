/*
 * Backs an autocomplete list of City entries that matches queries regardless of Vietnamese
 * diacritics, case and spaces. The full list stays in listAllKey, while listKeys holds the current
 * matches. getCount, getItem and getView all read listKeys, so no rows show until a filter runs.
 * The Filter passes the typed text to autocomplete, then publishResults replaces listKeys and
 * notifies the view. Names and query are compared only after both pass through toKhongDau.
 */
package com.ralmeno.khonhadat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.model.City
import kotlinx.android.synthetic.main.row_tinh_thanh.view.*
import java.text.Normalizer
import java.util.regex.Pattern

class TinhThanhSearchAdapter(context: Context?, resource: Int, objects: ArrayList<City>?) :
    ArrayAdapter<City>(context!!, resource, objects!!) {

    var listKeys: ArrayList<City>? = ArrayList()
    var listAllKey: ArrayList<City>? = objects
    var inflater: LayoutInflater? = null

    init {
        listKeys = ArrayList<City>()
        inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return listKeys?.size!!
    }

    override fun getItem(position: Int): City? {
        return listKeys?.get(position)
    }

    /**
     * Reuses convertView when given and otherwise inflates row_tinh_thanh. The name is read from
     * listKeys at the same position getItem used.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v = convertView
        val item = getItem(position)
        if (v == null) {
            v = inflater?.inflate(R.layout.row_tinh_thanh, parent, false)
        }
        if (v != null) {
            with(v){
                val tvCityName = this.tvCityName
                if (tvCityName != null) {
                    tvCityName.text = listKeys?.get(position)?.name
                }
            }
        }
        return v!!
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the Filter's worker thread, so it only computes matches; listKeys stays
             * untouched until publishResults runs on the UI thread.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults? {
                val filterResults = FilterResults()
                val filtered = autocomplete(constraint.toString())
                filterResults.values = filtered
                filterResults.count = filtered.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                listKeys?.clear()
                listKeys?.addAll(results?.values as List<City>)
                // An empty result invalidates the data set instead of reporting a change, after
                // listKeys has already been emptied.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    private fun autocomplete(constraint: String): List<City> {
        var arr: ArrayList<City> = ArrayList()
        listAllKey?.forEach {
            if (it.name != null) {
                val item: String? = it.name
                val itemName = toKhongDau(item!!)
                // An empty query becomes an empty string, which every name contains, so it matches
                // every city with a non-null name.
                if (itemName.contains(toKhongDau(constraint))) {
                    arr.add(it)
                }
            }
        }
        return arr
    }

    // Strips diacritics, lowercases, turns spaces into dashes and "đ" into "d"
    fun toKhongDau(str: String): String {
        var str = str
        try {
            str = Normalizer.normalize(str, Normalizer.Form.NFD)
            val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
            // Marks are stripped before lowercasing and đ is replaced last, because NFD does not
            // split Đ or đ: "Đà Nẵng" becomes "Đa Nang", then "đa-nang", then "da-nang".
            str = pattern.matcher(str).replaceAll("").toLowerCase().replace(" ", "-")
            str = str.replace("đ", "d")
        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        }
        return str
    }

}
