/*
 * Builds one collection's view by inflating a grid layout, setting its title to the collection
 * name and adding every given product view to the grid, exposed through view.
 */
package br.com.belvizo.vilasesamo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import br.com.belvizo.balboa.support.ui.ZUProductView
import br.com.belvizo.balboa.support.ui.ZUTextView

class CollectionsGridView(val context:Context, collectionsList:List<ZUProductView>, collectionName:String) {

    var view:View

    init {
        val inflater: LayoutInflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        // With a null parent, no parent layout params apply, so the caller must attach view
        // itself.
        view = inflater.inflate(R.layout.collections_grid_layout, null)
        val title = view.findViewById<ZUTextView>(R.id.collectionTitle)
        title.text = collectionName

        // Each product view must not already have a parent, since addView rejects such children.
        collectionsList.map {
            view.findViewById<GridLayout>(R.id.playlistGrid).addView(it)
        }


    }
}
