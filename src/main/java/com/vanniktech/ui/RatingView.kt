/*
 * Shows a rating as a horizontal, centered row of five star images inflated from a binding. setUp
 * hands the same color, rating and callback to each star. Each star then picks its drawable, tint
 * and content description and reports its own number on click. Only the star matching the rating
 * offers clearing through a yes/no dialog.
 */
package com.vanniktech.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.vanniktech.feature.R
import com.vanniktech.feature.databinding.ViewRatingBinding

internal class RatingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
  private val binding = ViewRatingBinding.inflate(LayoutInflater.from(context), this)

  constructor(context: Context) : this(context, null)

  init {
    orientation = HORIZONTAL
    gravity = Gravity.CENTER
  }

  /**
   * A rating of 0 gives every star ic_star and selects none; a rating of 7 gives every star
   * ic_unstar.
   */
  fun setUp(color: Int, rating: Int?, onRatingChanged: (Int?) -> Unit) {
    binding.star1.setUp(1, color, rating, onRatingChanged)
    binding.star2.setUp(2, color, rating, onRatingChanged)
    binding.star3.setUp(3, color, rating, onRatingChanged)
    binding.star4.setUp(4, color, rating, onRatingChanged)
    binding.star5.setUp(5, color, rating, onRatingChanged)
  }

  private fun ImageView.setUp(starNumber: Int, color: Int, rating: Int?, onRatingChanged: (Int?) -> Unit) {
    val selected = starNumber == rating
    // With rating 3, stars 1 to 3 get ic_unstar and stars 4 and 5 get ic_star.
    val image = if (rating == null || rating < starNumber) R.drawable.ic_star else R.drawable.ic_unstar
    setImageResource(image)
    tintIcon(color)

    setOnClickListener { onRatingChanged(starNumber) }

    if (selected) {
      contentDescription = this@RatingView.context.getString(R.string.selected_xs, starNumber.toString())
      // Long-pressing the selected star asks whether to clear the rating.
      setOnLongClickListener {
        this@RatingView.context.asActivity().showYesNoDialog(
          this@RatingView.context.getString(R.string.dialog_delete_generic_title, starNumber.toString()),
          this@RatingView.context.getString(R.string.dialog_delete_generic_message, starNumber.toString()),
          onPositive = { onRatingChanged(null) },
        )
        true
      }
    } else {
      contentDescription = starNumber.toString()
      // On repeated setUp calls, this stops a star that was selected before from keeping its old
      // dialog.
      setOnLongClickListener(null)
    }
  }
}
