/*
 * Base for preferences shown as drop-downs. The constructor stores a DropDownClickListener, built
 * with this preference as its ActionListener, in D. Subclasses supply the option list and the
 * layout setup.
 */
package com.vanniktech.feature.preferences;

import actions.DropDownClickListener;

import common.ActionListener;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public abstract class VanniktechDropDownPreference extends VanniktechPreference implements ActionListener {
  public VanniktechDropDownPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    D = new DropDownClickListener(context, this);
  }

  public VanniktechDropDownPreference(final Context context) {
    this(context, null);
  }

  public abstract ArrayList getOptions();

  public abstract void configureLayout();
}
