/*
 * Inflates the fragment_blank layout and builds an AppsAdapter over the Utials app list with a
 * Glide request manager. onCreateView must run first, because it creates the Utials that
 * onViewCreated reads.
 */
package com.dorrator.myquicklauncher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorrator.myquicklauncher.Adapter.AppsAdapter
import com.dorrator.myquicklauncher.Utials.Utials

class BlankFragment : Fragment() {

    private lateinit var  utials: Utials

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Throws NullPointerException when the fragment has no context, which leaves utials unset.
        context?.let {
            utials=Utials(it)
        }?:throw  NullPointerException()

        return inflater.inflate(R.layout.fragment_blank,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Nothing is built when appsList is null or the context is gone.
        utials.appsList?.let {list ->
            context?.let {
                val glide = GlideApp.with(this)
                AppsAdapter(it, list,glide  )
            }
        }

        super.onViewCreated(view, savedInstanceState)
    }



}
