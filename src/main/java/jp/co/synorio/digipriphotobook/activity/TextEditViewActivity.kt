/*
 * Hosts a text editing screen that takes a text's settings through an Intent, lets the user change
 * text, font, colour, size and alignment, and hands the edited values back as an Activity result.
 * The two createIntent overloads write the same extra keys, and setupViewModel reads them into
 * TextEditViewModel, with values from a saved Bundle replacing them when the screen is recreated.
 * onSaveInstanceState writes those values back under the same keys so that this override works.
 * setupActions wires the tab pager, the alignment and size buttons and the toolbar, and the done
 * item packs the view model's values into the result Intent.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.ActionBar
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.TextEditViewPagerAdapter
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.TextEditType
import jp.co.synorio.digipriphotobook.commonUtil.fixedFontList
import jp.co.synorio.digipriphotobook.commonUtil.fixedTextColorList
import jp.co.synorio.digipriphotobook.commonUtil.getFontSizeOnScreen
import jp.co.synorio.digipriphotobook.databinding.ActivityTextEditViewBinding
import jp.co.synorio.digipriphotobook.userData.TextElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView.FixedFontSizeValueObject
import jp.co.synorio.digipriphotobook.viewModel.TextEditViewModel

import org.parceler.Parcels

import jp.co.synorio.digipriphotobook.fragment.TextEditViewColorFragment
import jp.co.synorio.digipriphotobook.fragment.TextEditViewFontFragment

@Suppress("DEPRECATION")
class TextEditViewActivity : BaseActivity() {

    /**
     * Builds the launch Intent from raw selections or from an existing element, and holds a flag
     * that other code can read after this screen closes.
     */
    companion object {

        /**
         * Reset to false in every onCreate and set to true only when the done item accepts the
         * edit, so it reflects the most recently created instance of this screen.
         */
        var hasTappedDoneButton = false

        /**
         * Takes list indices rather than font and colour objects, so selectingFontIndex and
         * selectingColorIndex must be valid positions in fixedFontList and fixedTextColorList; an
         * index out of range throws before any Intent is built.
         */
        fun createIntent(
            context: Context,
            position: Int,
            text: String,
            selectingFontIndex: Int,
            fontSize: FontSizeType,
            textAlignment: NSTextAlignment,
            selectingColorIndex: Int,
            isDefaultText: Boolean,
            maxTextSize: CGSize,
            editType: TextEditType,
            fixedFontSizeValue: FixedFontSizeValueObject
        ): Intent {

            val fixedFont = fixedFontList[selectingFontIndex].fixedFont
            val fixedTextColor = fixedTextColorList[selectingColorIndex].getFixedTextColor()

            val intent = Intent(context, TextEditViewActivity::class.java)
            intent.putExtra(CommonData.TEXT_EDIT_KEY, position)
            intent.putExtra("TEXT_EDIT_TEXT", text)
            intent.putExtra("TEXT_EDIT_FONT", fixedFont.rawValue)
            intent.putExtra("TEXT_EDIT_SIZE", fontSize.rawValue)
            intent.putExtra("TEXT_EDIT_ALIGN", textAlignment.value)
            intent.putExtra("TEXT_EDIT_COLOR", fixedTextColor.rawValue)
            intent.putExtra("TEXT_EDIT_DEFAULT_TEXT", isDefaultText)
            // Width and height go in as Float; setupViewModel truncates them with toInt, so a
            // width of 123.7 arrives as 123.
            intent.putExtra("TEXT_EDIT_MAX_WIDTH", maxTextSize.width.toFloat())
            intent.putExtra("TEXT_EDIT_MAX_HEIGHT", maxTextSize.height.toFloat())
            intent.putExtra("TEXT_EDIT_TYPE", editType.name)
            intent.putExtra("TEXT_EDIT_SIZE_DEFS", Parcels.wrap(fixedFontSizeValue))

            return intent
        }

        /**
         * Copies the element's own settings, so the font, size and colour extras are null when the
         * element's fields are null, and setupViewModel then falls back to its defaults.
         */
        fun createIntent(
            context: Context,
            position: Int,
            element: TextElementView,
            editType: TextEditType,
            scale: Float,
            fixedFontSizeValue: FixedFontSizeValueObject
        ): Intent {

            val intent = Intent(context, TextEditViewActivity::class.java)
            intent.putExtra(CommonData.TEXT_EDIT_KEY, position)
            intent.putExtra("TEXT_EDIT_TEXT", element.getText())
            intent.putExtra("TEXT_EDIT_FONT", element.fontIdentifier?.rawValue)
            intent.putExtra("TEXT_EDIT_SIZE", element.fontSize?.rawValue)
            intent.putExtra("TEXT_EDIT_ALIGN", element.textAlignment)
            intent.putExtra("TEXT_EDIT_COLOR", element.textColorIdentifier?.rawValue)
            intent.putExtra("TEXT_EDIT_DEFAULT_TEXT", element.isDefaultText)
            // The frame is multiplied by scale, so a frame 200 wide with scale 1.5 sends 300.
            intent.putExtra("TEXT_EDIT_MAX_WIDTH", element.frame.width * scale)
            intent.putExtra("TEXT_EDIT_MAX_HEIGHT", element.frame.height * scale)
            intent.putExtra("TEXT_EDIT_TYPE", editType.name)
            intent.putExtra("TEXT_EDIT_SIZE_DEFS", Parcels.wrap(fixedFontSizeValue))

            return intent
        }
    }

    /**
     * Assigned only at the end of onCreate, so it must not be read before onCreate finishes.
     */
    private lateinit var binding: ActivityTextEditViewBinding

    /**
     * Blocks a second done tap from producing another result while this instance is finishing;
     * onStart sets it back to true.
     */
    private var canTapTextEditEndButton = true

    /**
     * Kept so that setupViewModel, which takes no Bundle argument, can tell a fresh launch from a
     * recreation.
     */
    private var savedInstanceState: Bundle? = null

    /**
     * The wrapped size definitions are kept as received so that onSaveInstanceState can save them
     * again without unwrapping them.
     */
    private var parcel: Parcelable? = null

    init {
        title = "テキスト編集"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        CrashAnalysisUtils.leaveBreadcrumbs("TextEditViewActivity onCreate")
        super.onCreate(savedInstanceState)

        // Clearing the flag here means a screen that is closed by cancel leaves it false.
        hasTappedDoneButton = false
        this.savedInstanceState = savedInstanceState

        val model = ViewModelProvider(this).get(TextEditViewModel::class.java)

        val binding = DataBindingUtil.setContentView<ActivityTextEditViewBinding>(
            this,
            R.layout.activity_text_edit_view
        )
        binding.lifecycleOwner = this
        binding.viewModel = model

        // Runs before the radio groups are checked below, because those checks read the values it
        // sets in the view model.
        setupViewModel(binding, model)

        // Any value other than medium or small, including null, checks the large button.
        binding.fontSizeGroup.check(
            when (model.fontSizeType.value) {
                FontSizeType.medium -> binding.fontSizeMedium.id
                FontSizeType.small -> binding.fontSizeSmall.id
                else -> binding.fontSizeLarge.id
            }
        )

        // Maps the same numbers the alignment buttons write: 2 checks left, 4 checks center and
        // every other value checks right, which covers the 3 written by the right button.
        binding.textAlignmentGroup.check(
            when (model.textAlignment.value) {
                2 -> binding.textAlignmentLeft.id
                4 -> binding.textAlignmentCenter.id
                else -> binding.textAlignmentRight.id
            }
        )

        // Runs after the radio groups are checked, so the checks above do not go through the click
        // listeners.
        setupActions(binding, model)

        this.binding = binding
    }

    override fun onStart() {

        super.onStart()
        // Coming back to the foreground re-enables the done item.
        canTapTextEditEndButton = true
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)

        // ViewModelProvider returns the same TextEditViewModel instance that onCreate obtained, so
        // this saves the user's current edits.
        val model = ViewModelProvider(this).get(TextEditViewModel::class.java)

        // Uses the same keys that setupViewModel reads from the Bundle, so a key changed here must
        // be changed there too. Each !! relies on setupViewModel having set that LiveData.
        outState.putInt(CommonData.TEXT_EDIT_KEY, model.targetIndex)
        outState.putParcelable("TEXT_EDIT_PARCEL", parcel)
        outState.putString("TEXT_EDIT_COLOR", model.fixedColor.value!!.rawValue)
        outState.putString("TEXT_EDIT_FONT", model.fixedFont.value!!.rawValue)
        outState.putString("TEXT_EDIT_SIZE", model.fontSizeType.value!!.rawValue)
        outState.putInt("TEXT_EDIT_ALIGN", model.textAlignment.value!!)
        outState.putString("TEXT_EDIT_TEXT", model.text.value!!)
        outState.putString("TEXT_EDIT_TYPE", model.editType.value!!.name)
        // Max width and height are saved as Int, while the Intent carries them as Float;
        // setupViewModel reads each form with the matching getter.
        outState.putInt("TEXT_EDIT_MAX_WIDTH", model.maxWidth)
        outState.putInt("TEXT_EDIT_MAX_HEIGHT", model.maxHeight)
    }

    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("TextEditViewActivity viewDidLoad")
    }

    private fun setupActions(binding: ActivityTextEditViewBinding, viewModel: TextEditViewModel) {

        val toolbar = binding.appToolBar
        val tabs = binding.tabs
        val viewPager = binding.viewPager

        // The adapter is created here and cast back below so that its fragment tag names can be
        // built for lookups.
        viewPager.adapter = TextEditViewPagerAdapter(this, supportFragmentManager)

        tabs.setupWithViewPager(viewPager)

        val adapter = viewPager.adapter as TextEditViewPagerAdapter
        // Each page selection looks up the fragment that is showing and points its selection
        // callback at the view model, so a font or colour pick only reaches the model once its
        // page has been selected.
        val listener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {

                super.onPageSelected(position)

                // The tag comes from adapter.makeFragmentName with the pager id and item id; when
                // no fragment has that tag yet, the else branch leaves the callbacks unset.
                val fragmentName = adapter.makeFragmentName(viewPager.id, adapter.getItemId(position))
                when (val fragment = supportFragmentManager.findFragmentByTag(fragmentName)) {
                    is TextEditViewFontFragment -> {
                        fragment.setOnSelectedFontChanged {
                            viewModel.fixedFont.value = it!!.fixedFont
                        }
                    }
                    is TextEditViewColorFragment -> {
                        fragment.setOnSelectedColorChanged {
                            viewModel.fixedColor.value = it!!.getFixedTextColor()
                        }
                    }
                    else -> {
                    }
                }
                Common.closeSoftKeyboard(this@TextEditViewActivity, viewPager)
            }
        }
        viewPager.addOnPageChangeListener(listener)
        // A listener added now is not called for the page already showing, so page 0 is wired by
        // hand; post delays this until the pager's fragments have been added.
        viewPager.post { listener.onPageSelected(0) }

        binding.textAlignmentLeft.setOnClickListener {
            // The alignment buttons write 2, 4 and 3 for left, center and right, the same numbers
            // onCreate maps back when checking the group.
            viewModel.textAlignment.value = 2
            Common.closeSoftKeyboard(this, binding.textAlignmentLeft)
        }

        binding.textAlignmentCenter.setOnClickListener {
            viewModel.textAlignment.value = 4
            Common.closeSoftKeyboard(this, binding.textAlignmentCenter)
        }

        binding.textAlignmentRight.setOnClickListener {
            viewModel.textAlignment.value = 3
            Common.closeSoftKeyboard(this, binding.textAlignmentRight)
        }

        binding.fontSizeLarge.setOnClickListener {
            viewModel.fontSizeType.value = FontSizeType.large
            Common.closeSoftKeyboard(this, binding.fontSizeLarge)
        }

        binding.fontSizeSmall.setOnClickListener {
            viewModel.fontSizeType.value = FontSizeType.small
            Common.closeSoftKeyboard(this, binding.fontSizeSmall)
        }

        binding.fontSizeMedium.setOnClickListener {
            viewModel.fontSizeType.value = FontSizeType.medium
            Common.closeSoftKeyboard(this, binding.fontSizeMedium)
        }

        // The title TextView may be missing, in which case the centering is skipped.
        binding.appToolBar.findViewById<TextView>(android.R.id.title)?.let {
            it.layoutParams = ActionBar.LayoutParams(Gravity.CENTER)
        }

        binding.appToolBar.setNavigationOnClickListener {
            // Cancelling returns no data Intent, so the caller gets only RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        binding.appToolBar.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.text_edit_end -> {

                    // Returning false here leaves the tap unhandled while a finish is already
                    // pending.
                    if (!canTapTextEditEndButton) {
                        return@setOnMenuItemClickListener false
                    }

                    Log.d("", "【debug】テキスト編集　完了ボタンタップ")

                    // Characters outside the Basic Multilingual Plane (e.g. emoji) cannot be used
                    if (binding.editText.text.toString().codePoints().anyMatch { c -> c > 0xFFFF }) {
                        // The dialog has to be created before its OK label can be found and given
                        // a dismiss listener; the editor stays open with the text unchanged.
                        val dialog = IosOkDialog(
                            this,
                            "使用できない文字",
                            "テキストに絵文字などの\n使用できない文字が含まれています。",
                            "OK"
                        )
                        dialog.create()
                        val okButton = dialog.findViewById<View>(R.id.ok_button_label) as TextView
                        okButton.setOnClickListener { dialog.dismiss() }
                        dialog.show()
                        return@setOnMenuItemClickListener true
                    }

                    // When the view model reports a width or height overflow, this block is
                    // skipped and the tap still returns true, so the screen stays open with no
                    // result.
                    if (!(viewModel.isSizeOver?.widthOver == true || viewModel.isSizeOver?.heightOver == true)) {

                        // Cleared before finish so that a quick second tap on the done item stops
                        // at the check above.
                        canTapTextEditEndButton = false

                        hasTappedDoneButton = true
                        // The result reuses the input key names but leaves out the size
                        // definitions, the default text flag and the max width and height.
                        val intent = Intent()
                        intent.putExtra(CommonData.TEXT_EDIT_KEY, viewModel.targetIndex)
                        intent.putExtra("TEXT_EDIT_TEXT", viewModel.text.value)
                        intent.putExtra("TEXT_EDIT_FONT", viewModel.fixedFont.value?.rawValue)
                        intent.putExtra("TEXT_EDIT_SIZE", viewModel.fontSizeType.value?.rawValue)
                        intent.putExtra("TEXT_EDIT_COLOR", viewModel.fixedColor.value?.rawValue)
                        intent.putExtra("TEXT_EDIT_ALIGN", viewModel.textAlignment.value)
                        intent.putExtra("TEXT_EDIT_TYPE", viewModel.editType.value?.name)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    true
                }
                else -> false
            }
        }
        // Leaving the text field, and tapping the toolbar or the background below, closes the soft
        // keyboard.
        binding.editText.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                Common.closeSoftKeyboard(this, v)
            }
        }
        binding.appToolBar.setOnClickListener { v ->
            Common.closeSoftKeyboard(this, v)
        }
        binding.root
            .setOnClickListener { v ->
                Common.closeSoftKeyboard(
                    this,
                    v
                )
            }
    }

    private fun setupViewModel(binding: ActivityTextEditViewBinding, viewModel: TextEditViewModel) {

        // Every setting is read first from the launch Intent, then replaced by the saved Bundle
        // when one exists, so after recreation the user's edits win over the original launch
        // values.
        viewModel.targetIndex = intent.getIntExtra(CommonData.TEXT_EDIT_KEY, 0)

        savedInstanceState?.let {
            viewModel.targetIndex = it.getInt(CommonData.TEXT_EDIT_KEY)
        }

        // The size definitions passed by the caller are preferred; the sizes computed from
        // getFontSizeOnScreen are used when unwrapping gives null, and they are also always passed
        // as the second argument.
        parcel = intent.getParcelableExtra("TEXT_EDIT_SIZE_DEFS")

        savedInstanceState?.let {
            parcel = it.getParcelable("TEXT_EDIT_PARCEL")
        }

        val fixedFontSizeValueObject = FixedFontSizeValueObject(
            large = getFontSizeOnScreen(FontSizeType.large),
            medium = getFontSizeOnScreen(FontSizeType.medium),
            small = getFontSizeOnScreen(FontSizeType.small)
        )

        val sizeDefs = Parcels.unwrap<FixedFontSizeValueObject>(parcel)

        viewModel.setSizeDefs(
            sizeDefs ?: fixedFontSizeValueObject,
            fixedFontSizeValueObject
        )

        // A missing colour extra falls back to black; after recreation the Bundle value is read
        // with !!, which onSaveInstanceState always writes.
        var fixedColor = intent.getStringExtra("TEXT_EDIT_COLOR") ?: FixedTextColor.black.rawValue

        savedInstanceState?.let {
            fixedColor = it.getString("TEXT_EDIT_COLOR")!!
        }

        viewModel.fixedColor.value = FixedTextColor.fromString(fixedColor)
        // The empty observer keeps textColor observed for the life of this screen, which keeps it
        // up to date even though this screen does nothing with its value.
        viewModel.textColor.observe(this) { }

        var fixedFont = intent.getStringExtra("TEXT_EDIT_FONT") ?: FixedFont.normal.rawValue

        savedInstanceState?.let {
            fixedFont = it.getString("TEXT_EDIT_FONT")!!
        }

        viewModel.fixedFont.value = FixedFont.fromString(fixedFont)

        // A missing size falls back to large, which matches the large button that onCreate checks
        // by default.
        var size = intent.getStringExtra("TEXT_EDIT_SIZE")
            ?: FontSizeType.large.rawValue

        savedInstanceState?.let {
            size = it.getString("TEXT_EDIT_SIZE")!!
        }

        viewModel.fontSizeType.value = FontSizeType.fromString(size)

        // With no alignment extra the default is 2, the value the left button writes.
        viewModel.textAlignment.value = intent.getIntExtra("TEXT_EDIT_ALIGN", 2)

        savedInstanceState?.let {
            viewModel.textAlignment.value = it.getInt("TEXT_EDIT_ALIGN")
        }

        viewModel.text.value = intent.getStringExtra("TEXT_EDIT_TEXT")

        savedInstanceState?.let {
            viewModel.text.value = it.getString("TEXT_EDIT_TEXT")
        }

        // The edit type name must match a TextEditType constant, because valueOf throws on any
        // other string; a missing extra falls back to TextElement.
        var editType = intent.getStringExtra("TEXT_EDIT_TYPE") ?: TextEditType.TextElement.name

        savedInstanceState?.let {
            editType = it.getString("TEXT_EDIT_TYPE")!!
        }

        viewModel.editType.value = TextEditType.valueOf(editType)

        // Title and SubTitle get their own headings, and every other type, including TextElement,
        // gets the element heading.
        when (viewModel.editType.value) {
            TextEditType.Title -> viewModel.title.value = getString(R.string.text_edit_title_title)
            TextEditType.SubTitle -> viewModel.title.value = getString(R.string.edit_text_title_subtitle)
            else -> viewModel.title.value = getString(R.string.text_edit_title_element)
        }

        viewModel.density = resources.displayMetrics.density
        // A missing max width or height gives 0.
        viewModel.maxWidth = intent.getFloatExtra("TEXT_EDIT_MAX_WIDTH", 0f).toInt()

        savedInstanceState?.let {
            viewModel.maxWidth = it.getInt("TEXT_EDIT_MAX_WIDTH")
        }

        viewModel.maxHeight = intent.getFloatExtra("TEXT_EDIT_MAX_HEIGHT", 0f).toInt()

        savedInstanceState?.let {
            viewModel.maxHeight = it.getInt("TEXT_EDIT_MAX_HEIGHT")
        }
    }
}
