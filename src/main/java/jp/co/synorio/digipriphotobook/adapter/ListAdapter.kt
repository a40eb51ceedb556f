/*
 * Lists photo sections for PhotoImagePickerActivityDemo, each row showing a section name above a
 * GridView of that section's images. getView reuses rows through the ViewHolder tag but builds a
 * new PhotoSelectGridAdapter on each bind. Every grid gets the same selectedList and parent
 * activity. UIController styles one grid cell: a blue border marks a selected cell. Once the
 * activity's static count of selected URIs reaches selectableNum, a translucent overlay covers
 * unselected cells.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.PhotoImagePickerActivityDemo

class ListAdapter(
    context: Context,
    contentResolver: ContentResolver,
    imageList: ArrayList<PhotoImagePickerActivityDemo.ListItem>,
    selectedList: ArrayList<String>,
    activity: Activity
) : BaseAdapter() {
    var context: Context = context
    var contentResolver: ContentResolver = contentResolver
    var imageList: ArrayList<PhotoImagePickerActivityDemo.ListItem> = imageList
    var selectedList: ArrayList<String> = selectedList

    var activity : Activity = activity
    /**
     * Holds the same activity as activity; this one is passed to each grid adapter.
     */
    var parentActivity: Activity = activity
    var layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var photoSelectGridAdapter: PhotoSelectGridAdapter? = null

    // MEMBER CLASS VIEW HOLDER

    inner class ViewHolder {
        var image_grid: GridView? = null
        var image_date: TextView? = null
    }

    class UIController(val view: View){
        /**
         * position is not read. A selected cell gets a 2-pixel blue stroke and any other a
         * zero-width one, and the fill is white either way.
         */
        fun changeColor(position: Int, selected: Boolean){
            var gradientDrawable = GradientDrawable()
            gradientDrawable.run{
                if(selected){
                    setStroke(2, Color.BLUE)
                }else{
                    setStroke(0, Color.WHITE)
                }
                cornerRadius = 2.0f
                setColor(Color.WHITE)
            }
            view.background = gradientDrawable
        }

        fun drawWhite(whiteView: ImageView, selected: Boolean){
            // Raising the overlay first keeps it drawn above the cell image.
            whiteView.bringToFront()  // to bring to front

            // Unselected cells dim to 0.4 alpha once the limit is reached; with selectableNum 3
            // and 3 URIs picked, they dim. Selected cells, and all cells below the limit, stay
            // clear.
            if (!selected && PhotoImagePickerActivityDemo.selectableNum <= PhotoImagePickerActivityDemo.selectedPhotosUri.size) {
                whiteView.setAlpha(0.4f)
            } else {
                whiteView.setAlpha(0.0f)
            }
        }
    }

    // MAIN BODY
    override fun getCount(): Int {
        return imageList.size
    }

    override fun getItem(position: Int): Any {
        return imageList.get(position)
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.image_list_row, parent, false)
            holder = ViewHolder()
            holder.image_grid = convertView.findViewById(R.id.image_grid)
            holder.image_date = convertView.findViewById(R.id.image_date)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        // Reads the same view as holder.image_date by a second lookup.
        val image_date = convertView!!.findViewById(R.id.image_date) as TextView
        image_date.text = imageList.get(position).sectionName

        val image_grid = holder.image_grid

        // A new grid adapter is built on each bind, so a reused row shows the current section's
        // images.
        val adapter = PhotoSelectGridAdapter(
            context,
            R.layout.grid_items,
            contentResolver,
            imageList.get(position).imageList,
            selectedList,
            parentActivity)

        // A cell click only redraws the grid so its cells reflect the shared selectedList; the
        // lambda's position shadows the row position.
        image_grid!!.setOnItemClickListener { parent, v, position, id ->
            println("pathed")
            adapter.notifyDataSetChanged()
        }
        image_grid.adapter = adapter

        return convertView
    }
}
