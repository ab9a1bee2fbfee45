/*
 * Shows a list of AppsInfo in a RecyclerView as two kinds of row: apptype 0 is an app icon row
 * that launches its package on tap, and any other value is a letter header row. Icons come from
 * PackageManager and are loaded through one shared Glide request that each row clones and keys by
 * package plus name. As a SectionIndexer it builds sections from first letters, so getSections
 * must run before getPositionForSection. Each launch is reported to the one listener kept in the
 * companion object.
 */
package com.dorrator.myquicklauncher.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorrator.myquicklauncher.GlideRequest
import com.dorrator.myquicklauncher.GlideRequests
import com.dorrator.myquicklauncher.Model.AppsInfo
import com.dorrator.myquicklauncher.R
import com.dorrator.myquicklauncher.Utials.Utials
import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.ObjectKey

class AppsAdapter(val context: Context,var list: ArrayList<AppsInfo>,val glideRequest : GlideRequests) : RecyclerView.Adapter<AppsAdapter.ViewHolder>(),SectionIndexer
{

    companion object
    {
        // Shared by every AppsAdapter instance, so whichever caller set it last receives launches.
        var onappLaunch : OnApplaunch? = null
    }


    private lateinit var mSectionPositions: ArrayList<Int>
    // Built once; onBindViewHolder clones it so a row's signature does not change the shared
    // builder.
    private var requestBuilder: GlideRequest<Drawable> = glideRequest.asDrawable().fitCenter()
    private var utials : Utials? = null


    // Both layouts use this holder; the try blocks catch a failed lookup, so a row should only
    // touch the fields its own type uses.
    inner class ViewHolder(val itemview: View) : RecyclerView.ViewHolder(itemview)
    {
        var icon: ImageView? = null
        lateinit var alpha: TextView
        lateinit var appCharLayout :LinearLayout
        init {
            try {
                icon   = itemview.findViewById<ImageView>(R.id.appicon)
            } catch (e: Exception) {

            }
            try {
                alpha  = itemview.findViewById<TextView>(R.id.alphabet)
                appCharLayout = itemview.findViewById<LinearLayout>(R.id.appCharLayout)
            } catch (e: Exception) {

            }
        }

    }

    // One section per distinct upper-cased first letter, remembering where each one starts
    override fun getSections(): Array<String> {
        // Example: names "Alpha", "apple", "Bee" give sections ["A", "B"] and positions [0, 2]; an
        // empty name makes substring throw.
        val sections = ArrayList<String>(26)
        // Rebuilt on each call, so positions follow the current list.
        mSectionPositions = ArrayList(26)
        for (i in 0 until list.size) {
            val section = list.get(i).name.substring(0, 1).toUpperCase()
            if (!sections.contains(section)) {
                sections.add(section)
                mSectionPositions.add(i)
            }
        }
        return sections.toTypedArray()
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        // Needs mSectionPositions from getSections; an index past its size throws.
        return mSectionPositions.get(sectionIndex)

    }

    override fun getSectionForPosition(position: Int): Int {
        return 0
    }

     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
     {
         utials = Utials(context);
          // viewType is the row's apptype from getItemViewType.
          if (viewType == 0)
          {
              var v : View = LayoutInflater.from(context).inflate(R.layout.appiconitem,parent,false)
              return ViewHolder(v);
          }
          else{
              var v : View = LayoutInflater.from(context).inflate(R.layout.section_item,parent,false)
              return ViewHolder(v);
          }
     }

    override fun getItemViewType(position: Int): Int {
        return list.get(position).apptype
    }

     override fun getItemCount(): Int {
         return list.size
     }

    // Returns the adapter's own list reference, so edits through it change the rows once the
    // adapter is notified.
    fun getAppsList(): MutableList<AppsInfo> {
        return list
    }

     override fun onBindViewHolder(holder: ViewHolder, position: Int)
     {

         // A recycled row keeps no tap of the row it showed before.
         holder.itemview.setOnClickListener(null)
         try
         {
             val appsList = list.get(position)
             if (appsList.apptype == 0) {
                 // Throws for a package that is not installed; the catch below then leaves the
                 // recycled row's old views and no click listener.
                 val drawable = context.getPackageManager()
                     .getApplicationIcon(appsList.getpackge())
                 // For example "com.example.mail Mail"; Glide mixes this into its cache key so
                 // icons of different apps do not collide.
                 val signature: Key =
                     ObjectKey(appsList.getpackge() + " " + appsList.name)
                 holder.icon?.let {
                     requestBuilder.clone()
                         .signature(signature)
                         .load(drawable)
                         .into(it)
                 }

                 holder.itemview.setOnClickListener(object : View.OnClickListener {
                     override fun onClick(view: View?) {
                         val intent =
                             context.packageManager.getLaunchIntentForPackage(appsList.getpackge())
                         // Null when the package has no launchable activity; nothing starts then,
                         // but onAppLaunch is still called.
                         if (intent != null) {
                             // Needed because starting an activity from a non-Activity context
                             // requires a new task.
                             intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                             context.startActivity(intent)
                         }
                        onappLaunch?.onAppLaunch()

                     }
                 })

             } else {

                 // The whole name is upper-cased, not just its first letter.
                 holder.alpha.text = appsList.name.toUpperCase()

             }

         }
         catch (e:Exception)
         {
             e.printStackTrace();
         }
        }

    public fun getApptype(position: Int): Int {
        return list.get(position).apptype

    }

    interface OnApplaunch{
        fun onAppLaunch();
    }

}
