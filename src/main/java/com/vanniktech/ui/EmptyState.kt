package com.vanniktech.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.vanniktech.ui.databinding.UiAdapterItemEmptyStateBinding

/**
 * What a list shows while it has nothing else: an emoji, a title, an optional subtitle and an
 * optional button labelled [cta].
 */
interface EmptyState {
  val emoji: String
  val title: String
  val subtitle: String?
  val cta: String?
}

interface EmptyStateDelegate {
  fun onEmptyStateClicked(emptyState: EmptyState)
}

object AdapterDelegateFactory {
  /**
   * Shows the [EmptyState] items (of type [T]) of a list of [E]; the button calls
   * [EmptyStateDelegate.onEmptyStateClicked]. A missing subtitle or cta hides its view.
   */
  fun <T : EmptyState, E> emptyState(delegate: EmptyStateDelegate): AdapterDelegate<List<E>> = object : AdapterDelegate<List<E>>() {
    override fun isForViewType(items: List<E>, position: Int) = items[position] is EmptyState

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
      EmptyStateViewHolder(UiAdapterItemEmptyStateBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(items: List<E>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
      val emptyState = items[position] as EmptyState
      val binding = (holder as EmptyStateViewHolder).binding
      binding.emptyStateEmoji.text = emptyState.emoji
      binding.emptyStateTitle.text = emptyState.title
      binding.emptyStateSubtitle.text = emptyState.subtitle
      binding.emptyStateSubtitle.visibleGone(emptyState.subtitle != null)
      binding.emptyStateButton.text = emptyState.cta
      binding.emptyStateButton.visibleGone(emptyState.cta != null)
      binding.emptyStateButton.setOnClickListener { delegate.onEmptyStateClicked(emptyState) }
    }
  }

  private class EmptyStateViewHolder(val binding: UiAdapterItemEmptyStateBinding) : RecyclerView.ViewHolder(binding.root)
}
