/*
 * Shows the pictures of one daily in a RecyclerView, as large full-width cards or as compact list
 * rows, and lets the user add pictures from the camera or the gallery. setUp must run first: it
 * stores the id and delegate and builds the first adapter through change. It then subscribes to
 * the database query, so every change to the daily's pictures pushes a fresh list into the
 * adapter. Subscriptions from setUp, image loads, the add button and the add actions all go into
 * the inherited compositeDisposable. A gallery pick comes back through onActivityResult and is
 * imported into the daily's pictures.
 */
package com.vanniktech.feature.daily

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegate
import com.squareup.sqldelight.runtime.rx.asObservable
import com.squareup.sqldelight.runtime.rx.mapToList
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.daily.databinding.DailyAdapterItemDailyLargeBinding
import com.vanniktech.feature.daily.databinding.DailyAdapterItemDailyListBinding
import com.vanniktech.feature.daily.databinding.DailyViewBinding
import com.vanniktech.imageloader.imageLoader
import com.vanniktech.rx.plusAssign
import com.vanniktech.rx.subscribeThrowing
import com.vanniktech.ui.Action
import com.vanniktech.ui.ActionDelegate
import com.vanniktech.ui.AdapterDelegateFactory
import com.vanniktech.ui.EmptyState
import com.vanniktech.ui.EmptyStateDelegate
import com.vanniktech.ui.VanniktechFrameLayout
import com.vanniktech.ui.asActivity
import com.vanniktech.ui.clicksThrottled
import com.vanniktech.ui.color
import com.vanniktech.ui.diffUtilString
import com.vanniktech.ui.scrollToBottom
import com.vanniktech.ui.scrollToTop
import com.vanniktech.ui.share
import com.vanniktech.ui.showActions
import com.vanniktech.ui.show
import com.vanniktech.ui.windowWidth
import io.reactivex.android.schedulers.AndroidSchedulers

class DailyView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : VanniktechFrameLayout(context, attrs), EmptyStateDelegate {
  private val binding = DailyViewBinding.inflate(LayoutInflater.from(context), this)

  /**
   * Set only in setUp; reading it or delegate earlier throws UninitializedPropertyAccessException,
   * which includes onActivityResult and the click handlers.
   */
  private lateinit var dailyId: String
  internal lateinit var delegate: DailyDelegate
  /**
   * Replaced by a new instance on every change, so callers must not keep a reference to it.
   */
  private var adapter: AsyncListDifferDelegationAdapter<Entry>? = null

  /**
   * Large cards use the window width as the target width, and the image itself is the click
   * target.
   */
  private val adapterDelegateDailyLarge = adapterDelegate<Entry.EntryDailyPicture, Entry>(R.layout.daily_adapter_item_daily_large) {
    val binding = DailyAdapterItemDailyLargeBinding.bind(itemView)
    bind { this@DailyView.bind(binding.imageView, binding.imageView, binding.name, binding.number, binding.delete, binding.share, item, context.asActivity().windowWidth()) }
  }

  private val adapterDelegateDailyList = adapterDelegate<Entry.EntryDailyPicture, Entry>(R.layout.daily_adapter_item_daily_list) {
    val binding = DailyAdapterItemDailyListBinding.bind(itemView)
    // List rows use a fixed image width from resources, and the whole row root is the click
    // target.
    bind { this@DailyView.bind(binding.root, binding.imageView, binding.name, binding.number, binding.delete, binding.share, item, context.resources.getDimensionPixelSize(R.dimen.daily_list_image_size)) }
  }

  internal fun bind(
    clickView: View,
    imageView: ImageView,
    name: TextView,
    number: TextView,
    delete: View,
    share: View,
    item: Entry.EntryDailyPicture,
    width: Int
  ) {
    val file = context.file(item.dailyPicture)
    val date = item.dailyPicture.dateString()

    // The height comes from the picture's stored size for the given width, so the row has its
    // final height before any pixels load.
    imageView.layoutParams.height = item.dailyPicture.imageSize().heightForWidth(width)
    imageView.requestLayout()

    name.text = date
    number.text = context.getString(R.string.daily_picture_number, item.number)

    // Posting defers the load until the view has handled the layout request above, so fit() sees
    // the new size.
    imageView.post {
      compositeDisposable += context.imageLoader.load(file).fit().centerCrop().into(imageView)
    }
    clickView.setOnClickListener { delegate.onDailyPictureClicked(imageView, item.dailyPicture.id) }
    share.setOnClickListener { context.asActivity().share(date, file) }
    delete.setOnClickListener { context.asActivity().delete(file, item.dailyPicture) {} }
  }

  fun setUp(
    dailyId: String,
    delegate: DailyDelegate,
    dailyPictureToScrollToId: String?
  ) {
    this.delegate = delegate
    this.dailyId = dailyId

    // Captured by the subscriber below, so the scroll and auto-open happen at most once across all
    // emissions.
    var scrolled = false
    // Runs before subscribing so an adapter already exists for the first emission; otherwise
    // adapter?.let would drop that list.
    change(context.dailyDependencies.preferences.dailyViewDisplay)

    compositeDisposable += context.database.dailyPictureQueries.byDailyIds(listOf(dailyId))
      .asObservable()
      .mapToList()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeThrowing { dailyPictures ->
        binding.fab.show(dailyPictures.isNotEmpty())

        // Position of the picture to scroll to, only known once the adapter exists.
        val scrollToPosition = adapter?.let { currentAdapter ->
          var position: Int? = null
          currentAdapter.setItems(
            dailyPictures
              .mapIndexed { index, dailyPicture ->
                if (dailyPictureToScrollToId != null && dailyPicture.id == dailyPictureToScrollToId) {
                  position = index
                }
                // Numbers count down from the list size: with 3 pictures, indices 0, 1 and 2 get
                // 3, 2 and 1.
                Entry.EntryDailyPicture(dailyPicture = dailyPicture, number = dailyPictures.size - index)
              }
              .ifEmpty {
                val emoji = context.getString(R.string.daily_picture_empty_state_emoji)
                val title = context.getString(R.string.daily_picture_empty_state_title)
                val subtitle = context.getString(R.string.daily_picture_empty_state_subtitle)
                val cta = context.getString(R.string.daily_picture_empty_state_cta)
                listOf(Entry.EntryEmptyState("no-pictures", emoji, title, subtitle, cta))
              }
          )
          position
        }

        // If the target id is not in the list, position stays null and scrolled stays false, so a
        // later emission that contains it can still scroll.
        if (!scrolled && scrollToPosition != null) {
          binding.recyclerView.layoutManager?.scrollToPosition(scrollToPosition)
          if (dailyPictureToScrollToId != null) {
            // Opens the target picture as if it had been clicked, with no source view.
            delegate.onDailyPictureClicked(null, dailyPictureToScrollToId)
          }
          scrolled = true
        }
      }
  }

  fun scrollToTop() {
    binding.recyclerView.scrollToTop()
  }

  fun scrollToBottom() {
    binding.recyclerView.scrollToBottom()
  }

  fun change(dailyViewDisplay: DailyViewDisplay) {
    // Kept so that switching display mode keeps the rows. On the first call there is no adapter,
    // so null is passed to setItems.
    val currentEntries = adapter?.items
    val adapterDelegate = when (dailyViewDisplay) {
      DailyViewDisplay.LARGE -> adapterDelegateDailyLarge
      DailyViewDisplay.LIST -> adapterDelegateDailyList
    }

    // Rows are diffed by id, which both Entry kinds provide.
    adapter = AsyncListDifferDelegationAdapter(diffUtilString { it.id },
      AdapterDelegateFactory.emptyState<Entry.EntryEmptyState, Entry>(this),
      adapterDelegate
    )
    adapter?.setItems(currentEntries)
    binding.recyclerView.adapter = adapter
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // Subscribed each time the view is attached, not in setUp, so the button works without setUp
    // having run.
    compositeDisposable += binding.fab.clicksThrottled().subscribeThrowing {
      onAddDailyPictureClicked()
    }
  }

  override fun onEmptyStateClicked(emptyState: EmptyState) {
    onAddDailyPictureClicked()
  }

  @SuppressLint("CheckResult")
  private fun onAddDailyPictureClicked() {
    // Both the button and the empty-state call-to-action open this chooser with the two add
    // actions.
    context.asActivity().showActions(background = context.color(R.color.background), actions = listOf(ActionFromGallery, ActionFromCamera), delegate = object : ActionDelegate {
      override fun onActionClicked(action: Action) {
        when (action) {
          is ActionFromCamera -> {
            compositeDisposable += takePicture(this@DailyView, delegate.adsDelegate) {
              delegate.onAddDailyPictureViaCameraClicked()
            }
          }
          is ActionFromGallery -> {
            compositeDisposable += importFromGallery(context.asActivity(), delegate.adsDelegate, REQUEST_CODE_GALLERY)
          }
        }
      }
    })
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only gallery results are handled here; the camera path reports through its own callback
    // instead. A missing Uri is passed on as null.
    if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
      compositeDisposable += importImageFromUri(this, delegate.adsDelegate, dailyId, data?.data, delegate::onPictureViaGalleryAdded)
    }
  }

  object ActionFromCamera : Action {
    override fun displayString(context: Context) = context.getString(R.string.daily_camera)
    override fun icon() = R.drawable.ic_camera
  }

  object ActionFromGallery : Action {
    override fun displayString(context: Context) = context.getString(R.string.daily_gallery)
    override fun icon() = R.drawable.ic_gallery
  }

  sealed class Entry {
    abstract val id: String

    data class EntryEmptyState(
      override val id: String,
      override val emoji: String,
      override val title: String,
      override val subtitle: String?,
      override val cta: String?,
    ) : Entry(), EmptyState

    /**
     * The id defaults to the picture's id, so rows stay stable across database emissions.
     */
    data class EntryDailyPicture(
      val dailyPicture: DailyPicture,
      val number: Int,
      override val id: String = dailyPicture.id,
    ) : Entry()
  }

  companion object {
    /**
     * The same code is passed to importFromGallery and matched in onActivityResult.
     */
    const val REQUEST_CODE_GALLERY = 261
  }
}
