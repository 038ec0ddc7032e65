/*
 * Lets the user edit the home screen quote widget's look: light, dark or transparent style, button
 * and translation visibility, six text colors and three text sizes, all shown on a live preview.
 * Every edit follows one path: read the current ThemeStyle from appPreferences, change one setting
 * and write it back, call refreshViews to redraw the preview from what is stored, then restart a
 * 500 ms delayed message so the widgets get one theme change after a burst of edits. Color labels
 * carry their current color as a view tag, which seeds the ColorDialog, and the dialog keeps its
 * label so onOk knows which color field to change.
 */
package com.talretra.everydayenglish.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.widget.QuoteWidget
import com.talretra.everydayenglish.widget.SweetAlert.OptAnimationLoader
import com.talretra.everydayenglish.widget.ThemeWidget
import yuku.ambilwarna.AmbilWarnaDialog

/**
 * Serves as its own listener for clicks, radio groups, seek bars and the color picker, so each
 * callback tells its sources apart by view id or by comparing against the found seek bar.
 */
class ActivityWidgetSetter : BaseActivity(),
    View.OnClickListener,
    RadioGroup.OnCheckedChangeListener,
    SeekBar.OnSeekBarChangeListener,
    AmbilWarnaDialog.OnAmbilWarnaListener {

    companion object {
        /**
         * The `what` code of the delayed widget refresh; each save removes pending messages with
         * this code before sending a new one.
         */
        var refreshMessage = 1
    }

    // Pushes the changed theme to the home screen widgets
    private val handler = Handler(Handler.Callback {
        // Only the refresh code does anything; any other code falls through and is still reported
        // handled.
        when (it.what) {
            refreshMessage -> {
                // `this` inside the lambda is the activity, which serves as the context here.
                QuoteWidget.sendThemeChange(this)
            }
        }
        // Returning true marks the message handled, so Handler's own handleMessage is skipped.
        return@Callback true
    })

    /**
     * Builds a label of the word, two spaces, and a color swatch drawn over the last space. For a
     * two-character word the string has length 4 and the span covers index 3 to 4, so the word, a
     * gap and the swatch appear in that order.
     */
    private fun buildColorLabel(word: String, color: Int): SpannableString {
        val paint = Paint()
        paint.color = color
        // A 15 dp square, converted to pixels so the swatch keeps the same physical size on any
        // screen density.
        val bitmap = Bitmap.createBitmap(
            DeviceUtils.dpToPx(this, 15),
            DeviceUtils.dpToPx(this, 15),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Fills the whole bitmap; with ARGB_8888 the color's alpha is kept, so a translucent color
        // shows as a translucent swatch.
        canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)

        // The first trailing space stays as a gap and the second is the character the image span
        // replaces.
        val string: SpannableString = SpannableString(String.format("%1\$s  ", word))
        val colorImageSpan = ImageSpan(this, bitmap)
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later inserted at either end
        // of the swatch.
        string.setSpan(
            colorImageSpan,
            string.length - 1,
            string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return string
    }

    /**
     * Redraws every control and the preview purely from stored preferences; runs once in onCreate
     * and after every saved change, so the screen never holds state the preferences lack.
     */
    private fun refreshViews() {
        // Listeners are detached first because setting isChecked and progress below would
        // otherwise fire onCheckedChanged and the seek bar callbacks, which save preferences and
        // call refreshViews again.
        findViewById<RadioGroup>(R.id.rg_theme).setOnCheckedChangeListener(null)
        findViewById<RadioGroup>(R.id.rg_button).setOnCheckedChangeListener(null)
        findViewById<RadioGroup>(R.id.rg_translate).setOnCheckedChangeListener(null)
        findViewById<AppCompatSeekBar>(R.id.sb_quote_size).setOnSeekBarChangeListener(null)
        findViewById<AppCompatSeekBar>(R.id.sb_quote_cn_size).setOnSeekBarChangeListener(null)
        findViewById<AppCompatSeekBar>(R.id.sb_author_size).setOnSeekBarChangeListener(null)

        // The stored style decides which per-style settings, colors, icons and sizes are read
        // below.
        val themeStyle: ThemeWidget.ThemeStyle =
            ThemeWidget.themePreference.getPreference(appPreferences)

        // Exactly one of the three style buttons ends up checked for the stored style.
        when (themeStyle) {
            ThemeWidget.ThemeStyle.light_Theme -> {
                findViewById<RadioButton>(R.id.rb_light).isChecked = true
                findViewById<RadioButton>(R.id.rb_dark).isChecked = false
                findViewById<RadioButton>(R.id.rb_transparent).isChecked = false
            }
            ThemeWidget.ThemeStyle.dark_Theme -> {
                findViewById<RadioButton>(R.id.rb_light).isChecked = false
                findViewById<RadioButton>(R.id.rb_dark).isChecked = true
                findViewById<RadioButton>(R.id.rb_transparent).isChecked = false
            }
            ThemeWidget.ThemeStyle.translate -> {
                findViewById<RadioButton>(R.id.rb_light).isChecked = false
                findViewById<RadioButton>(R.id.rb_dark).isChecked = false
                findViewById<RadioButton>(R.id.rb_transparent).isChecked = true
            }
        }

        // The hide button is set to the inverse of the show button, so the pair always shows one
        // choice; the same pattern follows for translation.
        val showButton: Boolean = themeStyle.showButton.getPreferenceNoError(appPreferences)
        findViewById<RadioButton>(R.id.rb_button_show).isChecked = showButton
        findViewById<RadioButton>(R.id.rb_button_hide).isChecked =
            !findViewById<RadioButton>(R.id.rb_button_show).isChecked

        val translate: Boolean = themeStyle.showTranslate.getPreferenceNoError(appPreferences)
        findViewById<RadioButton>(R.id.rb_translate_show).isChecked = translate
        findViewById<RadioButton>(R.id.rb_translate_hide).isChecked =
            !findViewById<RadioButton>(R.id.rb_translate_show).isChecked

        // Colors, icons and text sizes are each fetched for the current style and applied to the
        // preview views below.
        val colorConfig: ThemeWidget.ColorConfig =
            themeStyle.getTextColorFor(appPreferences, this)
        val resourceConfig: ThemeWidget.ResourceConfig =
            themeStyle.getResourceConfigFor(appPreferences, this)
        val textSizeConfig: ThemeWidget.TextSizeConfig =
            themeStyle.getTextSizeFor(appPreferences, this)
        findViewById<TextView>(R.id.tv_quote).setTextColor(colorConfig.quote)
        findViewById<TextView>(R.id.tv_quote).setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSizeConfig.quoteSize.toFloat()
        )
        findViewById<TextView>(R.id.tv_author).setTextColor(colorConfig.quoteAuthor)
        findViewById<TextView>(R.id.tv_author).setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSizeConfig.authorSize.toFloat()
        )
        findViewById<ImageView>(R.id.iv_content_author_line).setBackgroundColor(colorConfig.quoteLink)
        findViewById<TextView>(R.id.tv_translate).setTextColor(colorConfig.translate)
        findViewById<TextView>(R.id.tv_translate).setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSizeConfig.translateSize.toFloat()
        )
        findViewById<TextView>(R.id.tv_translate_author).setTextColor(colorConfig.translateAuthor)
        findViewById<TextView>(R.id.tv_translate_author).setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSizeConfig.translateAuthorSize.toFloat()
        )
        findViewById<ImageView>(R.id.iv_translate_author_line).setBackgroundColor(colorConfig.translateLink)

        // Each color label gets a swatch of its current color next to its word.
        findViewById<TextView>(R.id.tv_color_quote).text =
            buildColorLabel("名言", colorConfig.quote)
        findViewById<TextView>(R.id.tv_color_quote_author).text =
            buildColorLabel("作者", colorConfig.quoteAuthor)
        findViewById<TextView>(R.id.tv_color_quote_link).text =
            buildColorLabel("链接", colorConfig.quoteLink)
        findViewById<TextView>(R.id.tv_color_translate).text =
            buildColorLabel("名言", colorConfig.translate)
        findViewById<TextView>(R.id.tv_color_translate_author).text =
            buildColorLabel("作者", colorConfig.translateAuthor)
        findViewById<TextView>(R.id.tv_color_translate_link).text =
            buildColorLabel("链接", colorConfig.translateLink)

        // The raw color int is stored under R.id.value; onClick reads it back with `as Int` to
        // open the dialog at that color, so every label that can open the dialog needs this tag
        // set before a click.
        findViewById<TextView>(R.id.tv_color_quote).setTag(R.id.value, colorConfig.quote)
        findViewById<TextView>(R.id.tv_color_quote_author)
            .setTag(R.id.value, colorConfig.quoteAuthor)
        findViewById<TextView>(R.id.tv_color_quote_link).setTag(R.id.value, colorConfig.quoteLink)
        findViewById<TextView>(R.id.tv_color_translate).setTag(R.id.value, colorConfig.translate)
        findViewById<TextView>(R.id.tv_color_translate_author)
            .setTag(R.id.value, colorConfig.translateAuthor)
        findViewById<TextView>(R.id.tv_color_translate_link)
            .setTag(R.id.value, colorConfig.translateLink)


        // Slider progress is the size minus a floor of 8 sp for quote and translation and 6 sp for
        // author; a quote size of 14 gives progress 6. onProgressChanged and onStopTrackingTouch
        // add the same floors back, so all three places must agree.
        findViewById<AppCompatSeekBar>(R.id.sb_quote_size)
            .progress = textSizeConfig.quoteSize - 8
        findViewById<AppCompatSeekBar>(R.id.sb_quote_cn_size)
            .progress = textSizeConfig.translateSize - 8
        findViewById<AppCompatSeekBar>(R.id.sb_author_size)
            .progress = textSizeConfig.authorSize - 6
        // The number beside each slider shows the stored size itself, not the progress.
        findViewById<TextView>(R.id.tv_quote_size)
            .text = String.format("%1\$d", textSizeConfig.quoteSize)
        findViewById<TextView>(R.id.tv_quote_cn_size)
            .text = String.format("%1\$d", textSizeConfig.translateSize)
        findViewById<TextView>(R.id.tv_author_size)
            .text = String.format("%1\$d", textSizeConfig.authorSize)

        // With buttons shown, the five preview icons become visible and take the icons for this
        // style; otherwise they are GONE and take no space.
        if (themeStyle.showButton.getPreference(appPreferences)) {
            findViewById<ImageView>(R.id.iv_pre).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_note).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_setter).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_favorite).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_next).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_pre)
                .setImageResource(resourceConfig.preIcon)
            findViewById<ImageView>(R.id.iv_note)
                .setImageResource(resourceConfig.noteIcon)
            findViewById<ImageView>(R.id.iv_setter)
                .setImageResource(resourceConfig.setterIcon)
            findViewById<ImageView>(R.id.iv_favorite)
                .setImageResource(resourceConfig.favoriteIcon)
            findViewById<ImageView>(R.id.iv_next)
                .setImageResource(resourceConfig.nextIcon)
        } else {
            findViewById<ImageView>(R.id.iv_pre).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_note).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_setter).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_favorite).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_next).visibility = View.GONE
        }

        // Translation text, its author and its divider line are shown or hidden together.
        if (themeStyle.showTranslate.getPreference(appPreferences)) {
            findViewById<TextView>(R.id.tv_translate).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_translate_author).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_translate_author_line).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_translate).visibility = View.GONE
            findViewById<TextView>(R.id.tv_translate_author).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_translate_author_line).visibility = View.GONE
        }

        // The preview background also comes from the style's resource config.
        findViewById<ImageView>(R.id.iv_background)
            .setImageResource(resourceConfig.backgroundIcon)

        // Listeners go back on only after all state is set, so user edits from here on are saved.
        findViewById<RadioGroup>(R.id.rg_theme).setOnCheckedChangeListener(this)
        findViewById<RadioGroup>(R.id.rg_button).setOnCheckedChangeListener(this)
        findViewById<RadioGroup>(R.id.rg_translate).setOnCheckedChangeListener(this)
        findViewById<AppCompatSeekBar>(R.id.sb_quote_size).setOnSeekBarChangeListener(this)
        findViewById<AppCompatSeekBar>(R.id.sb_quote_cn_size).setOnSeekBarChangeListener(this)
        findViewById<AppCompatSeekBar>(R.id.sb_author_size).setOnSeekBarChangeListener(this)
    }

    /**
     * Cancelling writes nothing, so the stored color stays as it was.
     */
    override fun onCancel(dialog: AmbilWarnaDialog) {

    }

    /**
     * Saves the picked color into the one field matching the label the dialog was opened for, then
     * redraws and schedules the widget refresh.
     */
    override fun onOk(dialog: AmbilWarnaDialog, color: Int) {
        // When a rapid click is reported, the OK is dropped and the color is not saved.
        if (DeviceUtils.isRapidClick()) {
            return
        }
        // Every dialog here is a ColorDialog opened with this listener; its view is the label it
        // was opened for.
        val view: View = (dialog as ColorDialog).view
        val themeStyle: ThemeWidget.ThemeStyle =
            ThemeWidget.themePreference.getPreference(appPreferences)
        // The whole current color config is loaded, one field changed and the whole config written
        // back, so the other five colors keep their stored values.
        val colorConfig: ThemeWidget.ColorConfig = themeStyle.getTextColorFor(appPreferences, activity)
        // Clicks on the preview texts also open the dialog with a color label's view, so those
        // picks land here under the label's id.
        when (view.id) {
            R.id.tv_color_quote -> {
                colorConfig.quote = color
            }
            R.id.tv_color_quote_author -> {
                colorConfig.quoteAuthor = color
            }
            R.id.tv_color_quote_link -> {
                colorConfig.quoteLink = color
            }
            R.id.tv_color_translate -> {
                colorConfig.translate = color
            }
            R.id.tv_color_translate_author -> {
                colorConfig.translateAuthor = color
            }
            R.id.tv_color_translate_link -> {
                colorConfig.translateLink = color
            }
        }

        // Written through the current style's own colorConfig entry, so changing colors for one
        // style leaves the others alone.
        themeStyle.colorConfig.putPreference(appPreferences, colorConfig)

        // Removing pending messages before sending restarts the 500 ms wait; three saves within
        // 500 ms lead to one theme change sent to the widgets.
        refreshViews()
        handler.removeMessages(refreshMessage)
        handler.sendEmptyMessageDelayed(refreshMessage, 500)
    }

    /**
     * Saves the radio choice for style, buttons or translation, then redraws and schedules the
     * widget refresh.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val themeStyle: ThemeWidget.ThemeStyle =
            ThemeWidget.themePreference.getPreference(appPreferences)
        // A null group or an unknown id returns before anything is saved or redrawn.
        when (group?.id) {
            R.id.rg_theme -> {
                when (checkedId) {
                    R.id.rb_light -> {
                        // Choosing the style already stored returns early, so no redraw and no
                        // widget refresh happen.
                        if (themeStyle == ThemeWidget.ThemeStyle.light_Theme) {
                            return
                        } else {
                            ThemeWidget.themePreference.putPreference(
                                appPreferences,
                                ThemeWidget.ThemeStyle.light_Theme
                            )
                        }
                    }
                    R.id.rb_dark -> {
                        if (themeStyle == ThemeWidget.ThemeStyle.dark_Theme) {
                            return
                        } else {
                            ThemeWidget.themePreference.putPreference(
                                appPreferences,
                                ThemeWidget.ThemeStyle.dark_Theme
                            )
                        }
                    }
                    R.id.rb_transparent -> {
                        if (themeStyle == ThemeWidget.ThemeStyle.translate) {
                            return
                        } else {
                            ThemeWidget.themePreference.putPreference(
                                appPreferences,
                                ThemeWidget.ThemeStyle.translate
                            )
                        }
                    }
                }
            }

            // The button choice is stored per style, under the style read before this change.
            R.id.rg_button -> {
                themeStyle.showButton.putPreference(appPreferences, checkedId == R.id.rb_button_show)
            }

            // Like the button choice, true only when the show button is the checked one.
            R.id.rg_translate -> {
                themeStyle.showTranslate.putPreference(appPreferences, checkedId == R.id.rb_translate_show)
            }

            else -> return
        }

        // Redraw first so the preview matches the new settings, then restart the delayed widget
        // refresh.
        refreshViews()
        handler.removeMessages(refreshMessage)
        handler.sendEmptyMessageDelayed(refreshMessage, 500)
    }

    /**
     * Dispatches clicks to sending the task back, opening the color dialog, or resetting the
     * style; a reported rapid click is ignored.
     */
    override fun onClick(v: View?) {
        if (DeviceUtils.isRapidClick()) {
            return
        }
        when (v?.id) {
            R.id.fab -> {
                // Moves the whole task to the background instead of finishing the activity.
                moveTaskToBack(true)
            }
            R.id.tv_color_quote,
            R.id.tv_color_quote_author,
            R.id.tv_color_quote_link,
            R.id.tv_color_translate,
            R.id.tv_color_translate_author,
            R.id.tv_color_translate_link -> {
                // Opens the picker at the label's tagged color; v is non-null here because its id
                // matched, so v!! holds.
                ColorDialog(activity, v?.getTag(R.id.value) as Int, this, v!!).show()
            }
            // Resets only the current style's settings, then redraws and restarts the delayed
            // widget refresh like any other change.
            R.id.tv_reset -> {
                val themeStyle: ThemeWidget.ThemeStyle =
                    ThemeWidget.themePreference.getPreference(appPreferences)
                themeStyle.resetTheme(appPreferences, activity)
                refreshViews()
                handler.removeMessages(refreshMessage)
                handler.sendEmptyMessageDelayed(refreshMessage, 500)
            }
            // Clicking the preview quote edits the same color as the quote label, passing that
            // label so onOk matches its id.
            R.id.tv_quote -> {
                ColorDialog(
                    activity,
                    findViewById<TextView>(R.id.tv_color_quote).getTag(R.id.value) as Int,
                    this,
                    findViewById<TextView>(R.id.tv_color_quote)
                ).show()
            }
            // The preview author maps to the quote author label.
            R.id.tv_author -> {
                ColorDialog(
                    activity,
                    findViewById<TextView>(R.id.tv_color_quote_author).getTag(R.id.value) as Int,
                    this,
                    findViewById<TextView>(R.id.tv_color_quote_author)
                )
                    .show()
            }
            // The preview translation maps to the translation label.
            R.id.tv_translate -> {
                ColorDialog(
                    activity,
                    findViewById<TextView>(R.id.tv_color_translate).getTag(R.id.value) as Int,
                    this,
                    findViewById<TextView>(R.id.tv_color_translate)
                )
                    .show()
            }
            // The preview translation author maps to the translation author label.
            R.id.tv_translate_author -> {
                ColorDialog(
                    activity,
                    findViewById<TextView>(R.id.tv_color_translate_author).getTag(R.id.value) as Int,
                    this,
                    findViewById<TextView>(R.id.tv_color_translate_author)
                )
                    .show()
            }
        }
    }

    /**
     * Sets up the toolbar, click listeners and the first redraw, then starts the button animation
     * and optional ads after layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_setter)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The toolbar's navigation icon closes this screen.
        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        // The six color labels, reset, four preview texts and the floating button all share
        // onClick; radio and slider listeners are attached by refreshViews instead.
        findViewById<TextView>(R.id.tv_color_quote).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_color_quote_author).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_color_quote_link).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_color_translate).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_color_translate_author).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_color_translate_link).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_quote).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_author).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_translate).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_translate_author).setOnClickListener(this)
        findViewById<ImageView>(R.id.fab).setOnClickListener(this)

        // Ordinary spaces become non-breaking spaces, so the preview quote does not wrap at those
        // spaces.
        findViewById<TextView>(R.id.tv_quote)
            .text = findViewById<TextView>(R.id.tv_quote)
            .text.toString().replace(" ", "\u00A0")
        // First redraw from preferences; it also attaches the radio and seek bar listeners.
        refreshViews()

        // Posting defers the looping fade animation of the floating button until after onCreate
        // returns.
        findViewById<Toolbar>(R.id.toolbar).post {
            findViewById<View>(R.id.fab)
                .startAnimation(
                    OptAnimationLoader.loadAnimation(
                        activity,
                        R.anim.repeat_alpha
                    )
                )
        }

        // Ads are created only when enabled, and also only after the current setup has finished
        // running.
        if (AdManager.isAdEnabled()) {
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.showDelayedAd(activity, 10, 1, true)
                AdHelper.createBannerAd(activity, findViewById<FrameLayout>(R.id.flb))
                AdHelper.createAdThrottled(
                    activity,
                    findViewById<FrameLayout>(R.id.fl_0),
                    2,
                    1
                )
                AdHelper.createAdThrottled(
                    activity,
                    findViewById<FrameLayout>(R.id.fl_1),
                    2,
                    1
                )
                AdHelper.createAdThrottled(
                    activity,
                    findViewById<FrameLayout>(R.id.fl_2),
                    2,
                    1
                )
            }
        }
    }

    /**
     * While dragging, only the number label changes, with the same floors refreshViews subtracts;
     * author progress 4 shows 10. Nothing is saved until the drag ends.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar) {
            findViewById<AppCompatSeekBar>(R.id.sb_quote_size) -> {
                findViewById<TextView>(R.id.tv_quote_size)
                    .text = String.format("%1\$d", progress + 8)
            }
            findViewById<AppCompatSeekBar>(R.id.sb_quote_cn_size) -> {
                findViewById<TextView>(R.id.tv_quote_cn_size)
                    .text = String.format("%1\$d", progress + 8)
            }
            findViewById<AppCompatSeekBar>(R.id.sb_author_size) -> {
                findViewById<TextView>(R.id.tv_author_size)
                    .text = String.format("%1\$d", progress + 6)
            }
        }
    }

    /**
     * Nothing happens when a drag starts; saving waits for the release.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Saves the slider's size on release, then redraws and schedules the widget refresh.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val themeStyle: ThemeWidget.ThemeStyle =
            ThemeWidget.themePreference.getPreference(appPreferences)
        val textSizeConfig: ThemeWidget.TextSizeConfig =
            themeStyle.getTextSizeFor(appPreferences, activity)
        // A null seek bar gives 0, but it then matches no branch, so the config is written back
        // unchanged and still redrawn.
        val progress = seekBar?.progress ?: 0
        when (seekBar) {
            findViewById<AppCompatSeekBar>(R.id.sb_quote_size) -> {
                textSizeConfig.quoteSize = progress + 8
            }
            findViewById<AppCompatSeekBar>(R.id.sb_quote_cn_size) -> {
                textSizeConfig.translateSize = progress + 8
            }
            findViewById<AppCompatSeekBar>(R.id.sb_author_size) -> {
                // The author slider sets both author sizes, so the translation author always
                // follows the quote author size.
                textSizeConfig.authorSize = progress + 6
                textSizeConfig.translateAuthorSize = progress + 6
            }
        }

        // Stored through the current style's own textSizeConfig entry.
        themeStyle.textSizeConfig.putPreference(appPreferences, textSizeConfig)

        // Redraw and restart the delayed widget refresh, as after every other saved change.
        refreshViews()
        handler.removeMessages(refreshMessage)
        handler.sendEmptyMessageDelayed(refreshMessage, 500)
    }

    // Color picker that remembers which label it edits
    inner class ColorDialog(
        context: Context,
        color: Int,
        listener: AmbilWarnaDialog.OnAmbilWarnaListener,
        val view: View
    ) : AmbilWarnaDialog(context, color, true, listener)
}
