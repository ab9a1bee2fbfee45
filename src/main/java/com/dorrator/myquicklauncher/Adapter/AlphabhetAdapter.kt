/*
 * Binds a list of letter strings to TextViews in a RecyclerView index bar. Letters found in
 * Utials.avalibaleAlpha are drawn at size 14 with the active colour and can be tapped. All other
 * letters are drawn at size 7 with the disabled colour and have no listener. A tap is passed to
 * the companion's shared callback along with its position and letter.
 */
package com.dorrator.myquicklauncher.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorrator.myquicklauncher.Interfaces.AlphabetClickCallback
import com.dorrator.myquicklauncher.R
import com.dorrator.myquicklauncher.Utials.Utials

class AlphabhetAdapter(val context: Context, var list: List<String>) : RecyclerView.Adapter<AlphabhetAdapter.ViewHolder>() {
    companion object {
        /**
         * Shared by every adapter instance. While it is null, taps on available letters do
         * nothing.
         */
        var alphabetClickCallback: AlphabetClickCallback? = null;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.alphabet_item, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val Alpha: String = list[position]
        try {
            if (Utials.avalibaleAlpha.contains(Alpha)) {
                holder.aplpha.setTextSize(14f)
                holder.aplpha.setTextColor(context.resources.getColor(R.color.activeAlpha))

            } else {
                holder.aplpha.setTextSize(7f)
                holder.aplpha.setTextColor(context.resources.getColor(R.color.disableAlpha))
            }
            holder.aplpha.text = Alpha
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (Utials.avalibaleAlpha.contains(Alpha)) {
            // The listener is set or cleared on every bind because holders are recycled. Without
            // the null reset, a holder that once showed an available letter would stay tappable.
            holder.itemview.setOnClickListener {

                alphabetClickCallback?.onAlphaClick(position, Alpha)
            }
        } else holder.itemview.setOnClickListener(null)
    }


    inner class ViewHolder(val itemview: View) : RecyclerView.ViewHolder(itemview) {
        val aplpha = itemview.findViewById<TextView>(R.id.alphabet)
    }
}
