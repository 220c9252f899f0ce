/*
 * Shows every daily album from the database as a vertical list, each with a horizontal strip of
 * its pictures, and sends camera, gallery and shared-image imports into a chosen album. When the
 * view is attached, it subscribes to all dailys and uses switchMap to query their pictures. It
 * then groups the pictures under their daily and feeds the result to an async diffing adapter, or
 * a single empty-state entry when there are no dailys. setUp must run before attachment or any
 * click, because the subscription and every click handler read the lateinit delegate. A gallery
 * import spans two calls: the clicked daily waits in tempDaily until onActivityResult consumes it.
 */
package com.vanniktech.feature.daily

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegate
import com.squareup.sqldelight.runtime.rx.asObservable
import com.squareup.sqldelight.runtime.rx.mapToList
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.daily.databinding.DailyAdapterItemDailyBinding
import com.vanniktech.feature.daily.databinding.DailyAdapterItemDailyPictureBinding
import com.vanniktech.feature.daily.databinding.DailyViewListBinding
import com.vanniktech.imageloader.imageLoader
import com.vanniktech.rx.plusAssign
import com.vanniktech.rx.subscribeThrowing
import com.vanniktech.ui.Action
import com.vanniktech.ui.ActionDelegate
import com.vanniktech.ui.AdapterDelegateFactory
import com.vanniktech.ui.EmptyState
import com.vanniktech.ui.EmptyStateDelegate
import com.vanniktech.ui.Sharing
import com.vanniktech.ui.VanniktechLinearLayout
import com.vanniktech.ui.asActivity
import com.vanniktech.ui.color
import com.vanniktech.ui.diffUtilString
import com.vanniktech.ui.showActions
import com.vanniktech.ui.visibleGone
import com.vanniktech.ui.windowHeight
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.LazyThreadSafetyMode.NONE

class DailyListView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : VanniktechLinearLayout(context, attrs), EmptyStateDelegate {
  /**
   * Passing this as the parent attaches the inflated layout directly to this view.
   */
  private val binding = DailyViewListBinding.inflate(LayoutInflater.from(context), this)

  // Daily that receives the image picked from the gallery.
  private var tempDaily: Daily? = null

  private lateinit var delegate: DailyListDelegate

  /**
   * Lazy is needed because adapterDelegateDaily is declared below, and an eager initializer here
   * would run before it is set; NONE skips locking since the adapter is only read from the main
   * thread.
   */
  private val adapter by lazy(NONE) {
    AsyncListDifferDelegationAdapter(
      diffUtilString<Entry> { it.id },
      AdapterDelegateFactory.emptyState<Entry.EntryEmptyState, Entry>(this),
      adapterDelegateDaily
    )
  }

  /**
   * Must stay declared above adapterDelegateDaily, whose initializer reads this property when it
   * builds each inner adapter.
   */
  private val adapterDelegateDailyEntryPicture = adapterDelegate<DailyEntry.DailyEntryPicture, DailyEntry>(R.layout.daily_adapter_item_daily_picture) {
    val binding = DailyAdapterItemDailyPictureBinding.bind(itemView)
    // The integer resource is a percentage, so a value of 300 gives factor 3, and a 1800 px window
    // yields 600 px tall previews.
    val factor = context.resources.getInteger(R.integer.daily_preview_factor) / 100f
    val picturePreviewHeight = (context.asActivity().windowHeight() / factor).toInt()
    binding.imageView.layoutParams.height = picturePreviewHeight

    bind {
      val file = context.file(item.dailyPicture)
      // Height is fixed per row, so the width comes from the picture's image size scaled to that
      // height.
      binding.imageView.layoutParams.width = item.dailyPicture.imageSize().widthForHeight(picturePreviewHeight)
      binding.imageView.requestLayout()
      // Posting defers loading until after the layout pass, so fit() sees the width just
      // requested.
      binding.imageView.post {
        compositeDisposable += context.imageLoader
          .load(file)
          .fit().centerCrop()
          .into(binding.imageView)
      }

      binding.imageView.setOnClickListener { delegate.onDailyPictureClicked(item.dailyPicture) }
    }
  }

  private val adapterDelegateDaily = adapterDelegate<Entry.EntryDaily, Entry>(R.layout.daily_adapter_item_daily) {
    val binding = DailyAdapterItemDailyBinding.bind(itemView)
    binding.recyclerView.layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    // Keeps the horizontal strip from taking part in the outer list's vertical scrolling.
    binding.recyclerView.isNestedScrollingEnabled = false
    // Each view holder owns one inner adapter; later binds only diff new items into it.
    val adapter = AsyncListDifferDelegationAdapter(diffUtilString<DailyEntry> { it.id }, adapterDelegateDailyEntryPicture)
    binding.recyclerView.adapter = adapter

    bind {
      binding.container.setOnClickListener {
        delegate.onDailyClicked(item.daily)
      }

      binding.name.text = item.daily.name

      adapter.setItems(item.dailyPictures)

      binding.recyclerView.visibleGone(item.dailyPictures.isNotEmpty())

      // The count is used both to pick the plural form and as its format argument.
      binding.footer.text = context.resources.getQuantityString(
        R.plurals.daily_pictures,
        item.dailyPictures.size,
        item.dailyPictures.size
      )

      binding.camera.setOnClickListener {
        // The callback only forwards the bound daily to the delegate; the capture itself is done
        // by the called function.
        compositeDisposable += takePicture(
          view = this@DailyListView,
          adsDelegate = delegate.adsDelegate,
          onPictureTaken = { delegate.onAddPictureClicked(item.daily) }
        )
      }

      binding.gallery.setOnClickListener {
        // Remembered here because the gallery result arrives later in onActivityResult, without
        // any reference to the row.
        tempDaily = item.daily
        compositeDisposable += importFromGallery(context.asActivity(), delegate.adsDelegate, REQUEST_CODE_GALLERY)
      }
    }
  }

  init {
    orientation = VERTICAL
  }

  fun setUp(delegate: DailyListDelegate) {
    this.delegate = delegate
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    binding.recyclerView.adapter = adapter

    // switchMap drops the previous pictures query whenever the daily list changes, so pictures are
    // always fetched for the current ids. associateWith keeps the daily order, and a daily with no
    // pictures maps to an empty list: dailys A, B with pictures p1(A), p2(A) give A to [p1, p2]
    // and B to [].
    compositeDisposable += context.database.dailyQueries.all()
      .asObservable()
      .mapToList()
      .switchMap { dailys ->
        context.database.dailyPictureQueries.byDailyIds(dailys.map { it.id })
          .asObservable()
          .mapToList()
          .map { dailyPictures ->
            dailys.associateWith { daily -> dailyPictures.filter { dailyPicture -> dailyPicture.daily == daily.id } }
          }
      }
      .map { joined ->
        joined.map { (daily, dailyPictures) ->
          Entry.EntryDaily(
            daily = daily,
            dailyPictures = dailyPictures.mapIndexed { index, dailyPicture -> DailyEntry.DailyEntryPicture(index, dailyPicture) },
          )
        }
      }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeThrowing { entries ->
        delegate.onEmptyState(entries.isEmpty())

        // The delegate learns about emptiness before the list is swapped for the single
        // empty-state entry.
        adapter.items = entries.ifEmpty {
          listOf(
            Entry.EntryEmptyState(
              id = "no-albums",
              emoji = context.getString(R.string.daily_empty_state_emoji),
              title = context.getString(R.string.daily_empty_state_title),
              subtitle = context.getString(R.string.daily_empty_state_subtitle),
              cta = context.getString(R.string.daily_create_album)
            )
          )
        }
      }
  }

  override fun onEmptyStateClicked(emptyState: EmptyState) {
    delegate.onCreateDailyClicked()
  }

  /**
   * tempDaily is cleared for any result with this request code, including a cancelled one. Other
   * request codes leave it untouched.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    val daily = tempDaily

    if (requestCode == REQUEST_CODE_GALLERY) {
      tempDaily = null
      // A missing data intent passes a null uri straight on to importImageFromUri.
      if (resultCode == Activity.RESULT_OK && daily != null) {
        compositeDisposable += importImageFromUri(
          this,
          adsDelegate = delegate.adsDelegate,
          daily = daily.id,
          uri = data?.data,
          onPictureAdded = delegate::onPictureViaGalleryAdded,
        )
      }
    }
  }

  fun handleSharing(sharing: Sharing?) {
    sharing?.image()?.let { handleUri(it) }
  }

  /**
   * The dailys are read synchronously on the calling thread. With none, the user is sent to create
   * one; with one, the image goes there directly; otherwise a picker lists them.
   */
  fun handleUri(image: Uri) {
    val dailys = context.database.dailyQueries
      .all()
      .executeAsList()
      .map(::DailyAction)

    when {
      dailys.isEmpty() -> delegate.onCreateDailyClicked()
      dailys.size == 1 -> compositeDisposable += importImageFromUri(
        this,
        adsDelegate = delegate.adsDelegate,
        daily = dailys.first().daily.id,
        uri = image,
        onPictureAdded = delegate::onPictureViaGalleryAdded,
      )
      else -> context.asActivity().showActions(
        background = context.color(R.color.background),
        actions = dailys,
        delegate = object : ActionDelegate {
          override fun onActionClicked(action: Action) {
            // The cast holds because only DailyAction instances are passed as actions.
            val daily = (action as DailyAction).daily
            compositeDisposable += importImageFromUri(
              this@DailyListView,
              adsDelegate = delegate.adsDelegate,
              daily = daily.id,
              uri = image,
              onPictureAdded = delegate::onPictureViaGalleryAdded,
            )
          }
        }
      )
    }
  }

  /**
   * Uses the same zero, one or many choice as handleUri. The inner takePicture calls pass named
   * arguments, so they resolve to the parameterised function, not back to this method.
   */
  fun takePicture() {
    val dailys = context.database.dailyQueries
      .all()
      .executeAsList()
      .map(::DailyAction)

    when {
      dailys.isEmpty() -> delegate.onCreateDailyClicked()
      dailys.size == 1 -> compositeDisposable += takePicture(
        view = this,
        adsDelegate = delegate.adsDelegate,
        onPictureTaken = { delegate.onAddPictureClicked(dailys[0].daily) }
      )
      else -> context.asActivity().showActions(
        background = context.color(R.color.background),
        actions = dailys,
        delegate = object : ActionDelegate {
          override fun onActionClicked(action: Action) {
            val daily = (action as DailyAction).daily
            compositeDisposable += takePicture(
              view = this@DailyListView,
              adsDelegate = delegate.adsDelegate,
              onPictureTaken = { delegate.onAddPictureClicked(daily) }
            )
          }
        }
      )
    }
  }

  /**
   * id is the key diffUtilString uses to match items between list updates.
   */
  sealed class Entry {
    abstract val id: String

    /**
     * The id defaults to the daily's id, so a row stays the same item as its pictures change.
     */
    data class EntryDaily(
      val daily: Daily,
      val dailyPictures: List<DailyEntry>,
      override val id: String = daily.id
    ) : Entry()

    data class EntryEmptyState(
      override val id: String,
      override val emoji: String,
      override val title: String,
      override val subtitle: String?,
      override val cta: String?,
    ) : Entry(), EmptyState
  }

  sealed class DailyEntry {
    abstract val id: String

    data class DailyEntryPicture(
      val index: Int,
      val dailyPicture: DailyPicture,
      override val id: String = dailyPicture.id
    ) : DailyEntry()
  }

  class DailyAction(val daily: Daily) : Action {
    /**
     * The picker labels each action with the daily's name.
     */
    override fun displayString(context: Context): String = daily.name
  }

  companion object {
    /**
     * Matched in onActivityResult to pick out the gallery result.
     */
    const val REQUEST_CODE_GALLERY = 2480
  }
}
