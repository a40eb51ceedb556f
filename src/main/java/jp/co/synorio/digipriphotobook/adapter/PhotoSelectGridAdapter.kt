/*
 * Shows the photos in imageList as a grid of thumbnails and lets the user pick them. The selection
 * state is kept in static members of PhotoImagePickerActivityDemo (selectedPhotosUri,
 * selectedList, selectedNumberBoxesMap, selectableNum), which all rows share and which each row's
 * click listener reads and changes. In single-photo mode a click puts the photo into the
 * PageEditViewController.photoObjects entry at targetIndex and finishes the activity with
 * RESULT_OK. In multi-photo mode a click toggles the selection, updates the row's overlays and
 * renumbers every registered number box. Photos in pastSelectedList get the visible check mark and
 * the selected styling even when they are not in selectedPhotosUri.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import jp.co.synorio.digipriphotobook.CustomImageView
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.PageEditViewController
import jp.co.synorio.digipriphotobook.activity.PhotoImagePickerActivityDemo
import jp.co.synorio.digipriphotobook.adapter.ListAdapter.UIController
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.userData.PhotoElementView

class PhotoSelectGridAdapter(context: Context, private val layoutId: Int,
                             private val contentResolver: ContentResolver, private val imageList: ArrayList<PHAsset>,
                             private val pastSelectedList: ArrayList<String>, private val parentActivity: Activity) : BaseAdapter() {

    /**
     * The inflater is looked up once from the context and then used to build every new row.
     */
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return imageList.size
    }

    override fun getItem(position: Int): Any {
        return imageList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rowView: View
        val holder: ViewHolder
        // Overlays, selection state and the click listener are set up only when a row is first
        // inflated. A recycled row is reused only when it already shows this photo, and then only
        // its thumbnail is reloaded further down.
        if (convertView == null || (convertView.getTag() as? ViewHolder)?.uri != imageList[position].uri.toString()) {
            rowView = inflater.inflate(layoutId, parent, false)
            holder = ViewHolder()
            // The uri string stored here is what the reuse check above compares against when a
            // recycled row comes back.
            holder.uri = imageList[position].uri.toString()
            holder.imageView = rowView.findViewById(R.id.image_view) as ImageView?
            val imageView = rowView.findViewById(R.id.image_view) as CustomImageView
            // This is a var because the click listener below captures it and flips it. It carries
            // this row's selection state between clicks, starting from whether the uri is already
            // in the shared list.
            var isSelected = PhotoImagePickerActivityDemo.selectedPhotosUri.contains(imageList[position].uri.toString())
            val isPastSelected = pastSelectedList.contains(imageList[position].uri.toString())
            val whiteView = rowView.findViewById(R.id.white_image) as ImageView
            PhotoImagePickerActivityDemo.setGrayscaleMap(imageList[position].uri.toString(), whiteView)
            // bringToFront moves a view to the end of its parent's drawing order, so the white
            // overlay, then the check mark, then the number box end up stacked above the
            // thumbnail, with the number box on top.
            whiteView.bringToFront()
            val checkMark = rowView.findViewById(R.id.imageView2) as ImageView
            checkMark.bringToFront()
            checkMark.setImageResource(R.drawable.check)
            checkMark.setColorFilter(Color.BLUE)
            // Unselected rows hide the check mark by making it fully transparent, so later clicks
            // only need to change its alpha.
            if (!isSelected) {
                checkMark.setImageAlpha(0)
            }
            val numberBox = rowView.findViewById(R.id.select_number) as TextView
            numberBox.bringToFront()
            // The number box is registered with its 0-based position in selectedPhotosUri so the
            // renumbering loop can update it later. For example, the third selected uri is stored
            // with index 2.
            if (isSelected) {
                checkMark.setImageResource(R.drawable.circle)
                numberBox.text = PhotoImagePickerActivityDemo.getIndex(imageList[position].uri.toString())
                val index = PhotoImagePickerActivityDemo.selectedPhotosUri.indexOf(imageList[position].uri.toString())
                PhotoImagePickerActivityDemo.putToSelectedNumberBoxesMap(numberBox, index)
            } else if (isPastSelected) {
                checkMark.setImageAlpha(255)
                UIController(rowView).changeColor(position, isSelected)
            }
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A click only takes effect while there is room left or when this row is
                    // already selected, so a photo can always be deselected. Example: with
                    // selectableNum 5 and 5 uris selected, clicking an unselected row does
                    // nothing, but clicking a selected row deselects it.
                    if (PhotoImagePickerActivityDemo.selectableNum > PhotoImagePickerActivityDemo.selectedPhotosUri.size || isSelected) {
                        isSelected = !isSelected
                        UIController(rowView).changeColor(position, isSelected)
                        if(isSelected){
                            checkMark.setImageAlpha(255)
                        }else{
                            checkMark.setImageAlpha(0)
                        }

                        val intent: Intent = Intent(Intent.ACTION_DIAL)

                        // マルチフォト選択モードでなければ
                        if (!PhotoImagePickerActivityDemo.isMultiPhotoSelectMode) {
                            (PageEditViewController.photoObjects.get(PhotoImagePickerActivityDemo.targetIndex) as PhotoElementView).removePhoto()
                            (PageEditViewController.photoObjects.get(PhotoImagePickerActivityDemo.targetIndex) as PhotoElementView).setPhoto(Common.getBitmap(parentActivity, imageList[position].uri)!!, imageList[position])
                            // The page element is redrawn before the activity finishes, so the
                            // edit screen shows the new photo when it returns.
                            PageEditViewController.photoObjects.get(PhotoImagePickerActivityDemo.targetIndex).reloadCroppedImageView(true)
                            parentActivity.setResult(Activity.RESULT_OK, intent)
                            parentActivity.finish()
                        }
                        else {
                            if (isSelected) {
                                checkMark.setImageResource(R.drawable.circle)
                                numberBox.visibility = View.VISIBLE
                                // The uri is added before indexOf is called, so the stored index
                                // is the new last position.
                                PhotoImagePickerActivityDemo.addToSelectedPhotosUri(imageList[position].uri.toString())
                                PhotoImagePickerActivityDemo.addToSelectedPhotoViews(imageView)
                                val index = PhotoImagePickerActivityDemo.selectedPhotosUri.indexOf(imageList[position].uri.toString())
                                PhotoImagePickerActivityDemo.putToSelectedNumberBoxesMap(numberBox, index)
                                PhotoImagePickerActivityDemo.selectedList.add(imageList[position])
                                // A selected photo's white overlay is cleared at once.
                                // setGrayscaleMap is called again below after either branch.
                                whiteView.setAlpha(0f)
                                // When this pick reaches the limit, the picker activity is asked
                                // to reload its list. The instance check skips this for any other
                                // parent activity.
                                if (PhotoImagePickerActivityDemo.selectableNum <= PhotoImagePickerActivityDemo.selectedPhotosUri.size) {
                                    if (parentActivity is PhotoImagePickerActivityDemo) {
                                        (parentActivity as PhotoImagePickerActivityDemo).reloadListView()
                                    }
                                }
                            } else {
                                // Deselecting undoes each step of the selecting branch on the same
                                // shared collections.
                                numberBox.visibility = View.INVISIBLE
                                PhotoImagePickerActivityDemo.removeFromSelectedPhotosUri(imageList[position].uri.toString())
                                PhotoImagePickerActivityDemo.removeFromSelectedPhotoViews(imageView)
                                val index = PhotoImagePickerActivityDemo.selectedPhotosUri.indexOf(imageList[position].uri.toString())
                                PhotoImagePickerActivityDemo.removeFromSelectedNumberBoxesMap(numberBox)
                                PhotoImagePickerActivityDemo.selectedList.remove(imageList[position])
                            }
                            PhotoImagePickerActivityDemo.setGrayscaleMap(imageList[position].uri.toString(), whiteView)
                        }
                        // Labels are 1-based: a box stored with index 0 shows "1", index 2 shows
                        // "3".
                        for (entry in PhotoImagePickerActivityDemo.selectedNumberBoxesMap.entries) {
                            (entry.key as TextView).text = ((entry.value as Int + 1).toString())
                        }
                    }
                }
            })
            // The first calls style the row from its current selection. For past-selected rows a
            // second call with true follows, so they are drawn as selected even when isSelected is
            // false.
            UIController(rowView).changeColor(position, isSelected)
            if (isPastSelected) {
                UIController(rowView).changeColor(position, isPastSelected)
            }
            UIController(rowView).drawWhite(whiteView, isSelected)
            if (isPastSelected) {
                UIController(rowView).drawWhite(whiteView, isPastSelected)
            }
            // Attaching the holder is what lets the reuse check find this row's uri on a later
            // call.
            rowView.setTag(holder)
        } else {
            rowView = convertView
            holder = rowView.getTag() as ViewHolder
        }
        // The thumbnail is reloaded for both fresh and reused rows, into the same image_view that
        // holder.imageView points to.
        Common.setImage(contentResolver, holder.imageView, imageList[position].uri)
        return rowView
    }

    /**
     * Holds the thumbnail view and the uri of the photo this row was built for.
     */
    inner class ViewHolder {
        var imageView: ImageView? = null
        var uri: String? = null
    }
}
