/*
 * A radio group that edits a reminder's cron schedule. The constructor inflates the layout and
 * collects its child views into a binding. bind applies a transformation to the current cron,
 * reports the result and redraws every control from it. bind reads reminderCron and calls
 * onCronUpdated, so both must be assigned before the first bind call or it fails with a
 * NullPointerException. Each redraw detaches the change listeners, writes checked states,
 * visibility and text, and attaches fresh listeners only after each control is written. The
 * disposables set is disposed when the view leaves the window.
 */
package com.vanniktech.ui;

import binding.ViewFinder;

import callbacks.CronUpdatedCallback;

import collections.CollectionUtils;
import collections.EmptyCollections;

import cron.Cron;

import databinding.CronViewBinding;

import defaults.ReminderDefaults;

import disposables.DisposableSet;

import functions.UnaryFunction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

import com.vanniktech.feature.daily.DailyRemindersActivity;
import com.vanniktech.ui.configuration.AnyConfigurationVerticalView;

import j$.time.DayOfWeek;
import j$.time.format.DateTimeFormatter;
import j$.time.format.FormatStyle;

import java.util.List;

import time.TimeOfDay;

import viewutils.ViewVisibility;

import widgets.CronFridayListener;
import widgets.CronMondaySundayListener;
import widgets.CronSingleDaySaturdayListener;
import widgets.CronThursdayListener;
import widgets.CronTuesdayMultipleDaysListener;
import widgets.CronWednesdayListener;

public final class CronView extends RadioGroup {
  /**
   * Holds every child view found by the constructor; it is assigned only there, and construction
   * throws rather than leave it unset.
   */
  public final CronViewBinding binding;
  /**
   * Disposed in onDetachedFromWindow, so anything added to it ends when the view detaches.
   */
  public final DisposableSet disposables = new DisposableSet();
  /**
   * Receives the cron produced by each bind call before any control is redrawn; must be set before
   * bind.
   */
  public CronUpdatedCallback onCronUpdated;
  /**
   * Source of the current cron that bind passes to its lens; must be set before bind.
   */
  public DailyRemindersActivity.ReminderCronFunction reminderCron;

  public CronView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Inflates the layout into this view itself, so the lookups below search the inflated
    // children.
    LayoutInflater.from(context).inflate(2131427510, this);

    // id is assigned inside each lookup so that, when a lookup returns null, it still names the
    // missing view for the exception message below.
    int id;
    CheckBox checkboxFriday = (CheckBox) ViewFinder.findChildViewById(this, (id = R.id.cronFriday));
    if (checkboxFriday != null) {
      CheckBox checkboxMonday = (CheckBox) ViewFinder.findChildViewById(this, (id = R.id.cronMonday));
      if (checkboxMonday != null) {
        RadioButton checkboxMultipleDays =
            (RadioButton) ViewFinder.findChildViewById(this, (id = R.id.cronMultipleDays));
        if (checkboxMultipleDays != null) {
          android.widget.LinearLayout cronMultipleLayout =
              (android.widget.LinearLayout) ViewFinder.findChildViewById(this, (id = R.id.cronMultipleLayout));
          if (cronMultipleLayout != null) {
            PrimaryTextView cronMultipleText =
                (PrimaryTextView) ViewFinder.findChildViewById(this, (id = R.id.cronMultipleText));
            if (cronMultipleText != null) {
              CheckBox checkboxSaturday = (CheckBox) ViewFinder.findChildViewById(this, (id = R.id.cronSaturday));
              if (checkboxSaturday != null) {
                CheckBox checkboxSunday = (CheckBox) ViewFinder.findChildViewById(this, (id = R.id.cronSunday));
                if (checkboxSunday != null) {
                  CheckBox checkboxThursday = (CheckBox) ViewFinder.findChildViewById(this, (id = R.id.cronThursday));
                  if (checkboxThursday != null) {
                    AnyConfigurationVerticalView cronTime =
                        (AnyConfigurationVerticalView) ViewFinder.findChildViewById(this, (id = R.id.cronTime));
                    if (cronTime != null) {
                      CheckBox checkboxTuesday = (CheckBox) ViewFinder.findChildViewById(this, (id = R.id.cronTuesday));
                      if (checkboxTuesday != null) {
                        CheckBox checkboxWednesday =
                            (CheckBox) ViewFinder.findChildViewById(this, (id = R.id.cronWednesday));
                        if (checkboxWednesday != null) {
                          RadioButton singleDay = (RadioButton) ViewFinder.findChildViewById(this, (id = R.id.singleDay));
                          if (singleDay != null) {
                            // Reached only when all twelve children were found; the binding keeps
                            // the root and each child.
                            binding =
                                new CronViewBinding(
                                    this,
                                    checkboxFriday,
                                    checkboxMonday,
                                    checkboxMultipleDays,
                                    cronMultipleLayout,
                                    cronMultipleText,
                                    checkboxSaturday,
                                    checkboxSunday,
                                    checkboxThursday,
                                    cronTime,
                                    checkboxTuesday,
                                    checkboxWednesday,
                                    singleDay);

                            setOrientation(LinearLayout.VERTICAL);

                            // Returning here skips the throw; any null lookup falls out of the
                            // nested ifs and reaches it.
                            return;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // getResourceName turns the last attempted id into its resource name, e.g. the name of
    // cronSunday if that lookup was the first to return null.
    throw new NullPointerException(
        "Missing required view with ID: ".concat(getResources().getResourceName(id)));
  }

  /**
   * lens maps the stored cron to the new one; a null result makes the controls fall back to empty
   * day lists and the default time.
   */
  public final void bind(UnaryFunction<? super Cron, Cron> lens) {
    Cron cron = lens.invoke(reminderCron.getCron());

    // The callback gets the new cron before any control changes.
    onCronUpdated.invoke(cron);

    CronViewBinding v = binding;

    // Listeners are cleared first so the setChecked calls below do not fire them with half-applied
    // state; each is re-attached only after its own control has been set.
    v.singleDay.setOnCheckedChangeListener(null);
    v.cronMonday.setOnCheckedChangeListener(null);
    v.cronTuesday.setOnCheckedChangeListener(null);
    v.cronWednesday.setOnCheckedChangeListener(null);
    v.cronThursday.setOnCheckedChangeListener(null);
    v.cronFriday.setOnCheckedChangeListener(null);
    v.cronSaturday.setOnCheckedChangeListener(null);
    v.cronSunday.setOnCheckedChangeListener(null);
    v.cronMultipleDays.setOnCheckedChangeListener(null);

    // A null cron or a null daysOfMonth both end as the empty list, so isSingleDayCron is false
    // and no month day is shown.
    List<Integer> monthDays = null;
    if (cron != null) {
      monthDays = cron.daysOfMonth;
    }
    if (monthDays == null) monthDays = EmptyCollections.list;

    // Exactly one day of the month selects the single-day layout: e.g. daysOfMonth [15] hides the
    // seven weekday boxes, shows cronMultipleLayout and writes "15"; [] or [1, 15] shows the
    // weekday boxes and hides that layout instead.
    final boolean isSingleDayCron = monthDays.size() == 1;

    // The two radio buttons take opposite states, both derived from isSingleDayCron.
    v.singleDay.setChecked(!isSingleDayCron);
    v.cronMultipleDays.setChecked(isSingleDayCron);

    // Falls back to the default time when there is no cron or its times list has no first element;
    // only the first time is displayed.
    TimeOfDay localTime = ReminderDefaults.defaultTime;
    if (cron != null) {
      TimeOfDay firstTime = (TimeOfDay) CollectionUtils.firstOrNull(cron.getTimes());
      if (firstTime != null) localTime = firstTime;
    }

    // The time is shown in the short localized time style, e.g. 9:30 AM in a US English locale.
    v.cronTime.setValue(
        localTime
            .value.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)));

    // A null cron or null daysOfWeek gives an empty list, leaving all seven day boxes unchecked.
    List<DayOfWeek> daysOfWeek = null;
    if (cron != null) {
      daysOfWeek = cron.daysOfWeek;
    }
    if (daysOfWeek == null) daysOfWeek = EmptyCollections.list;

    // The listener classes are shared between controls and told apart by their second argument,
    // e.g. CronSingleDaySaturdayListener takes 1 here and 0 for cronSaturday.
    v.singleDay.setOnCheckedChangeListener(new CronSingleDaySaturdayListener(this, 1));

    // Each weekday box repeats one pattern: checked when its day is in daysOfWeek, visible only
    // outside the single-day case, then its listener re-attached.
    v.cronMonday.setChecked(daysOfWeek.contains(DayOfWeek.MONDAY));
    ViewVisibility.setVisible(v.cronMonday, !isSingleDayCron);
    v.cronMonday.setOnCheckedChangeListener(new CronMondaySundayListener(this, 1));

    v.cronTuesday.setChecked(daysOfWeek.contains(DayOfWeek.TUESDAY));
    ViewVisibility.setVisible(v.cronTuesday, !isSingleDayCron);
    v.cronTuesday.setOnCheckedChangeListener(new CronTuesdayMultipleDaysListener(this, 1));

    v.cronWednesday.setChecked(daysOfWeek.contains(DayOfWeek.WEDNESDAY));

    ViewVisibility.setVisible(v.cronWednesday, !isSingleDayCron);
    v.cronWednesday.setOnCheckedChangeListener(new CronWednesdayListener(this));

    v.cronThursday.setChecked(daysOfWeek.contains(DayOfWeek.THURSDAY));

    ViewVisibility.setVisible(v.cronThursday, !isSingleDayCron);
    v.cronThursday.setOnCheckedChangeListener(new CronThursdayListener(this));

    v.cronFriday.setChecked(daysOfWeek.contains(DayOfWeek.FRIDAY));

    ViewVisibility.setVisible(v.cronFriday, !isSingleDayCron);
    v.cronFriday.setOnCheckedChangeListener(new CronFridayListener(this));

    v.cronSaturday.setChecked(daysOfWeek.contains(DayOfWeek.SATURDAY));

    ViewVisibility.setVisible(v.cronSaturday, !isSingleDayCron);
    v.cronSaturday.setOnCheckedChangeListener(new CronSingleDaySaturdayListener(this, 0));

    v.cronSunday.setChecked(daysOfWeek.contains(DayOfWeek.SUNDAY));

    ViewVisibility.setVisible(v.cronSunday, !isSingleDayCron);
    v.cronSunday.setOnCheckedChangeListener(new CronMondaySundayListener(this, 0));

    // cronMultipleDays gets its listener last, after its checked state was written near the top.
    v.cronMultipleDays.setOnCheckedChangeListener(new CronTuesdayMultipleDaysListener(this, 0));

    // Only the first month day is shown; an empty list sets the text to null, which a TextView
    // displays as empty.
    Integer firstMonthDay = (Integer) CollectionUtils.firstOrNull(monthDays);
    v.cronMultipleText.setText(firstMonthDay != null ? firstMonthDay.toString() : null);
    ViewVisibility.setVisible(v.cronMultipleLayout, isSingleDayCron);
  }

  /**
   * Disposes the set once the superclass has handled the detach.
   */
  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    disposables.dispose();
  }
}
