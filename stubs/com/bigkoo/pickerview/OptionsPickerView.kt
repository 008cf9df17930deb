// Stands in for com.bigkoo.pickerview.OptionsPickerView (Android-PickerView 3.x, which no registry serves):
// a plain dialog with one wheel (a NumberPicker) of the options; "确定" reports the chosen index.
// Only the members the app uses. Kotlin, not Java: the app calls both build() and build<T>(), which only
// Kotlin overloads can offer together.
package com.bigkoo.pickerview

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.NumberPicker

class OptionsPickerView<T> private constructor(private val builder: Builder) {

    fun interface OnOptionsSelectListener {
        /** Indexes of the chosen option on each wheel (this picker has one wheel; the others are 0). */
        fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View)
    }

    private val items = ArrayList<T>()

    fun setPicker(options1Items: List<T>?) {
        items.clear()
        if (options1Items != null) items.addAll(options1Items)
    }

    fun show() {
        val wheel = NumberPicker(builder.context)
        wheel.minValue = 0
        if (items.isNotEmpty()) {
            wheel.displayedValues = items.map { it.toString() }.toTypedArray()
            wheel.maxValue = items.size - 1
        }
        wheel.wrapSelectorWheel = false
        val dialog = AlertDialog.Builder(builder.context)
                .setView(wheel)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    if (items.isNotEmpty()) builder.listener.onOptionsSelect(wheel.value, 0, 0, wheel)
                }
                .create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.submitColor)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelColor)
    }

    class Builder(internal val context: Context, internal val listener: OnOptionsSelectListener) {
        internal var submitColor = 0xff057dff.toInt()
        internal var cancelColor = 0xff057dff.toInt()

        /** Text size of the buttons; this plain dialog keeps the system size. */
        fun setSubCalSize(size: Int): Builder = this

        fun setSubmitColor(color: Int): Builder = apply { submitColor = color }

        fun setCancelColor(color: Int): Builder = apply { cancelColor = color }

        /** Colour of the chosen option; the NumberPicker keeps its own. */
        fun setTextColorCenter(color: Int): Builder = this

        fun build(): OptionsPickerView<Any?> = OptionsPickerView(this)

        @JvmName("buildOf")
        fun <T> build(): OptionsPickerView<T> = OptionsPickerView(this)
    }
}
