/*
 * A vertical layout showing an empty-state message. The constructor inflates the layout, finds the
 * action button, label, title and description, stores them in views, and sets vertical orientation
 * with equal top and bottom padding. bind fills those views from an EmptyState, picking one label
 * at random and hiding the description and action button when their values are null. A missing
 * child makes the constructor throw, naming the first one not found.
 */
package com.vanniktech.ui;

import binding.ViewFinder;

import random.RandomSource;

import widgets.EmptyState;
import widgets.EmptyStateActionClickListener;
import widgets.EmptyStateActionHandler;

import text.TextSplitter;

import viewutils.ViewVisibility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.gms.internal.ads.Eg;

import collections.CollectionUtils;

public final class EmptyStateView extends LinearLayout {
  /**
   * Filled by the constructor: a gets the action button, b the label, c the description and d the
   * title; bind casts them back.
   */
  public final Eg views;

  public EmptyStateView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(2131427513, this);

    int id;
    Button action = (Button) ViewFinder.findChildViewById(this, (id = R.id.action));
    if (action != null) {
      PrimaryTextView label = (PrimaryTextView) ViewFinder.findChildViewById(this, (id = R.id.stats_label));
      if (label != null) {
        PrimaryTextView noItemsDescription =
            (PrimaryTextView) ViewFinder.findChildViewById(this, (id = R.id.no_lists_items_description));
        if (noItemsDescription != null) {
          PrimaryTextView noItemsTitle =
              (PrimaryTextView) ViewFinder.findChildViewById(this, (id = R.id.no_lists_items_title));
          if (noItemsTitle != null) {
            Eg eg = new Eg();
            eg.a = action;
            eg.b = label;
            eg.c = noItemsDescription;
            eg.d = noItemsTitle;
            views = eg;

            setOrientation(VERTICAL);

            // The same dimension is used for top and bottom padding, while left and right stay
            // zero.
            final int normalPadding =
                context.getResources().getDimensionPixelSize(2131100516);
            setPadding(0, normalPadding, 0, normalPadding);

            return;
          }
        }
      }
    }
    throw new NullPointerException(
        "Missing required view with ID: ".concat(getResources().getResourceName(id)));
  }

  /**
   * The labels string is split on commas and one piece is chosen with RandomSource.DEFAULT, e.g.
   * "a,b,c" shows a, b or c, so repeated binds may show different labels.
   */
  public final void bind(EmptyState content, EmptyStateActionHandler onAction) {
    ((PrimaryTextView) views.b)
        .setText(
            (CharSequence)
                CollectionUtils.random(
                    TextSplitter.split(content.getLabels(), new String[] {","}),
                    RandomSource.DEFAULT));

    ((PrimaryTextView) views.d).setText(content.getTitle());
    TextView description = (PrimaryTextView) views.c;
    description.setText(content.getDescription());
    ViewVisibility.setVisible(description, content.getDescription() != null);

    Button b = (Button) views.a;
    b.setText(content.getActionText());
    b.setOnClickListener(new EmptyStateActionClickListener(onAction, content, 0));
    // The click listener is set even when the button is then hidden for a null action text.
    ViewVisibility.setVisible(b, content.getActionText() != null);
  }
}
