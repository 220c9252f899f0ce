/*
 * Plays a daily's pictures as a looping crossfade slideshow with a seek bar, title text and two
 * floating buttons. The constructor binds the child views and a main-thread handler, and setUp
 * loads the pictures, wires the clicks, seek bar and touch input, then starts playback with
 * showPicture. Each showPicture call flips between the two image views, fading one in and the
 * other out. When the fade ends it preloads the next picture into the hidden view and posts the
 * next call, so the loop runs until a call clears the handler's queue. The fields currentIndex,
 * flipped and duration are shared state across these calls.
 */
package com.vanniktech.feature.daily;

import actions.ViewAction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import bindingutil.ChildViews;

import collectionutil.ArrayOps;
import collectionutil.IterableUtils;
import collectionutil.ListOps;

import com.vanniktech.ui.Fab;
import com.vanniktech.ui.ImageView;
import com.vanniktech.ui.PrimaryTextView;
import com.vanniktech.ui.SeekBar;

import dailybinding.DailyTimelapseBinding;

import dailycore.DailyComponent;
import dailycore.DailyGraph;
import dailycore.DailyPictureRepository;
import dailycore.TimelapseTouchListener;

import dailydb.DailyDatabase;

import dailymodel.Daily;
import dailymodel.DailyPicture;
import dailymodel.TimelapseClickConsumer;

import disposal.ActionRunningDisposable;

import formatting.PictureTexts;

import handlers.SchemeClickConsumer;

import imagerequest.ImageRequest;

import imaging.ImageLoader;
import imaging.ImageLoaders;

import java.util.ArrayList;
import java.util.List;

import ranges.LongBounds;
import ranges.Ranges;

import refs.ObjectHolder;

import rxutil.ListUtils;
import rxutil.RxUtils;

import seekbarevents.SeekBarChanges;

import seekhandlers.SeekBarProgressConsumer;

import theming.ColorToken;
import theming.GradientColors;
import theming.ThemeColors;

import themes.ThemeProviders;

import timespan.TimeSpan;
import timespan.TimeSpanUnit;

import timespanutil.TimeSpans;

import widgets.ColorScheme;
import widgets.ColorSchemes;
import widgets.ColorValue;
import widgets.DisposableLayout;
import widgets.InsetsConsumer;
import widgets.Margins;
import widgets.Placeholders;
import widgets.ViewClicks;

public final class DailyTimelapseView extends DisposableLayout implements InsetsConsumer {
    public final DailyTimelapseBinding binding;
    /**
     * Bound to the main looper so the delayed showPicture calls run on the UI thread, where views
     * may be touched.
     */
    public final Handler handler;
    /**
     * Position in the picture list of the picture now shown; the fade-end callback reads it to
     * pick the next one.
     */
    public int currentIndex;
    /**
     * Toggled on every showPicture call; true means secondImage is the one fading in and
     * firstImage the one fading out.
     */
    public boolean flipped;
    /**
     * Packed time span for how long each picture stays up, fade included; one second until setUp
     * reads the configured interval.
     */
    public long duration;

    public DailyTimelapseView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(2131427398, this);
        // missingId is moved forward before each lookup, so when a lookup returns null it names
        // the view that failed for the exception below.
        int missingId = 2131230863;
        final Fab firstFab = (Fab) ChildViews.find(this, 2131230863);
        if (firstFab != null) {
            missingId = 2131230901;
            final PrimaryTextView title = (PrimaryTextView) ChildViews.find(this, 2131230901);
            if (title != null) {
                missingId = 2131230902;
                final LinearLayout bottomBar = (LinearLayout) ChildViews.find(this, 2131230902);
                if (bottomBar != null) {
                    missingId = 2131231035;
                    final ImageView firstImage = (ImageView) ChildViews.find(this, 2131231035);
                    if (firstImage != null) {
                        missingId = 2131231036;
                        final ImageView secondImage = (ImageView) ChildViews.find(this, 2131231036);
                        if (secondImage != null) {
                            missingId = 2131231292;
                            final Fab secondFab = (Fab) ChildViews.find(this, 2131231292);
                            if (secondFab != null) {
                                missingId = 2131231361;
                                final SeekBar seekBar = (SeekBar) ChildViews.find(this, 2131231361);
                                if (seekBar != null) {
                                    // Reached only when all seven views exist; any null falls out
                                    // of the nested checks to the throw.
                                    binding = new DailyTimelapseBinding(this, firstFab, title, bottomBar, firstImage, secondImage, secondFab, seekBar);
                                    handler = new Handler(Looper.getMainLooper());
                                    duration = TimeSpans.of(1, TimeSpanUnit.SECONDS);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the failing ID into its resource name so the message says which view the layout
        // lacks.
        final String resourceName = getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final DailyTimelapseBinding getBinding$feature_daily_release() {
        return binding;
    }

    /**
     * Must run before playback: it sets the duration that showPicture reads and starts the loop at
     * index 0.
     */
    public final void setUp(final Daily daily) {
        final ColorScheme accentColorScheme = ColorSchemes.current(getContext());

        final ThemeColors theme = DailyGraph.component(getContext()).colors(accentColorScheme);

        binding.title.setTextColor(theme.textColor.resolve(theme.tone));

        // Read before the first showPicture so the first fade and delay already use the configured
        // interval.
        duration = DailyGraph.component(getContext()).timelapseInterval.value();
        RxUtils.addTo(
            getCompositeDisposable(),
            new ActionRunningDisposable(new ViewAction(5, this))
        );

        final DailyPictureRepository repository = DailyGraph.component(getContext()).pictureRepository;
        final String dailyId = daily.id;
        final DailyDatabase database = repository.database;
        // Every picture stored for this daily id, turned into a list that the seek bar, touch
        // listener and slideshow all index into.
        final List<DailyPicture> pictures = ListOps.toList(database.pictureQueries.forDailies(ListUtils.of(dailyId)).list());

        // The list must hold at least one picture, since showPicture reads index 0 at once.
        showPicture(0, pictures, true);

        RxUtils.addTo(getCompositeDisposable(), RxUtils.subscribe(ViewClicks.clicks(binding.firstFab), new SchemeClickConsumer(accentColorScheme, 1)));

        final SeekBar seekBar = binding.seekBar;
        // Seek bar positions map one-to-one onto list indices, e.g. 5 pictures give a range of 0
        // to 4.
        seekBar.setMax(pictures.size() - 1);

        RxUtils.addTo(
            getCompositeDisposable(),
            RxUtils.subscribe(
                new SeekBarChanges(seekBar),
                new SeekBarProgressConsumer(this, 1, pictures)
            )
        );

        // Both image views get the same listener, so touch input acts the same whichever one is
        // visible.
        setTouchListener(pictures);

        RxUtils.addTo(getCompositeDisposable(), RxUtils.subscribe(ViewClicks.clicks(binding.secondFab), new TimelapseClickConsumer(this, 2, accentColorScheme)));
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private final void setTouchListener(final List<DailyPicture> pictures) {
        final DailyComponent prefs = DailyGraph.component(getContext());

        // A mutable holder seeded with the stored touch preference, handed to the listener
        // together with the preference itself.
        final ObjectHolder boolRef = new ObjectHolder();

        boolRef.value = prefs.touchPreference.get();

        final TimelapseTouchListener swipeListener = new TimelapseTouchListener(
            boolRef,
            prefs.touchPreference,
            this,
            pictures
        );

        binding.firstImage.setOnTouchListener(swipeListener);
        binding.secondImage.setOnTouchListener(swipeListener);
    }

    @Override
    public final void setInsets(final int top, final int bottom) {
        // One base margin from resources is added to every inset, so controls keep their spacing
        // outside the system bars.
        final int margin = getResources().getDimensionPixelSize(2131100272);

        Margins.setTop(binding.firstFab, top + margin);
        Margins.setTop(binding.secondFab, top + margin);
        // Top and bottom padding are both bottom + margin, which leaves even space above and below
        // the bar's content.
        binding.bottomBar.setPadding(
            0,
            bottom + margin,
            0,
            bottom + margin
        );

        final ThemeColors theme = ThemeProviders.get(getContext()).colors(ColorSchemes.current(getContext()));

        final GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Gradient from transparent to the theme's gradient end color.
        final GradientColors gradients = theme.gradients;
        // Exactly two stops; a GradientDrawable's default orientation is top to bottom, so the bar
        // darkens toward the screen edge.
        final Iterable<ColorToken> tokens = ArrayOps.nonNullListOf(new ColorToken[]{new ColorToken(0, 0), gradients.end});
        final ArrayList<ColorValue> colorValues = new ArrayList<>(IterableUtils.sizeOrDefault(tokens, 10));
        for (final ColorToken token : tokens) {
            colorValues.add(new ColorValue(token.resolve(theme.tone)));
        }
        final ArrayList<Integer> colors = new ArrayList<>(IterableUtils.sizeOrDefault(colorValues, 10));
        for (final ColorValue colorValue : colorValues) {
            colors.add(Integer.valueOf(colorValue.value));
        }
        // Each token is resolved against the theme's tone, then the boxed values are unboxed into
        // the int array that setColors takes.
        background.setColors(ListOps.toIntArray(colors));

        binding.bottomBar.setBackground(background);
    }

    // Divides a packed duration value by four.
    private static long quarterOf(final long packedDuration) {
        // The low bit picks the unit: 0 means the upper bits count nanoseconds, 1 means
        // milliseconds, and the result is built again through TimeSpans.
        long value = packedDuration;
        final long negativeInfinite = TimeSpan.NEGATIVE_INFINITE;
        final long infinite = TimeSpan.INFINITE;
        final int unitBit = (int) value & 1;
        // Nanosecond case: the nanosecond count is divided directly, e.g. one second of
        // 1,000,000,000 ns gives 250,000,000 ns.
        if (unitBit == 0) {
            value = TimeSpans.ofNanos((value >> 1) / 4);
        } else if (TimeSpan.isInfinite(value)) {
            final int sign = Integer.signum(4);
            if (TimeSpan.isInfinite(value)) {
                if (sign == 0) {
                    throw new IllegalArgumentException("Multiplying infinite duration by zero yields an undefined result.");
                }
                if (sign <= 0) {
                    value = TimeSpan.negate(value);
                }
            } else if (sign == 0) {
                value = 0L;
            } else {
                final long raw = value >> 1;
                final long factor = sign;
                final long product = raw * factor;
                if (unitBit == 0) {
                    if (-2147483647L <= raw && raw < 2147483648L) {
                        value = TimeSpans.ofNanos(product);
                    } else if (product / factor == raw) {
                        value = -4611686018426999999L <= product && product < 4611686018427000000L ? TimeSpans.ofNanos(product)
                                : TimeSpans.ofMillis(product / 1000000);
                    } else {
                        final long nanosPerMilli = 1000000;
                        final long millis = raw / nanosPerMilli;
                        final long millisProduct = millis * factor;
                        final long total = (raw - millis * nanosPerMilli) * factor / nanosPerMilli + millisProduct;
                        if (millisProduct / factor == millis && (total ^ millisProduct) >= 0L) {
                            value = TimeSpans.ofMillis(Ranges.coerceIn(total, new LongBounds(-4611686018427387903L, 4611686018427387903L)));
                        } else {
                            final int rawSign = Long.signum(raw);
                            if (Integer.signum(sign) * rawSign <= 0) {
                                value = negativeInfinite;
                            } else {
                                value = infinite;
                            }
                        }
                    }
                } else if (product / factor == raw) {
                    value = TimeSpans.ofMillis(Ranges.coerceIn(product, new LongBounds(-4611686018427387903L, 4611686018427387903L)));
                } else {
                    final int rawSign = Long.signum(raw);
                    if (Integer.signum(sign) * rawSign <= 0) {
                        value = negativeInfinite;
                    } else {
                        value = infinite;
                    }
                }
            }
        } else {
            // Millisecond case: the millisecond count is divided by four, and the remainder is
            // kept as sub-millisecond nanoseconds when it fits.
            final long raw = value >> 1;
            final long divisor = 4;
            final long quotient = raw / divisor;
            // Only quotients this small can be turned into nanoseconds without leaving the
            // nanosecond range; larger ones stay in whole milliseconds.
            if (-4611686018426L <= quotient && quotient < 4611686018427L) {
                final long nanosPerMilli = 1000000;
                // E.g. 1001 ms gives quotient 250 and remainder 1, so 250 * 1,000,000 + 1 *
                // 1,000,000 / 4 = 250,250,000 ns.
                value = TimeSpans.ofNanos(quotient * nanosPerMilli + (raw - quotient * divisor) * nanosPerMilli / divisor);
            } else {
                value = TimeSpans.ofMillis(quotient);
            }
        }
        return value;
    }

    public final void showPicture(
        final int index,
        final List<DailyPicture> dailyPictures,
        final boolean firstTime
    ) {
        // Drops any pending advance, so a jump from the seek bar or touch does not leave a second
        // timer running alongside the new one.
        handler.removeCallbacksAndMessages(null);

        currentIndex = index;

        // Flipping first makes the view that was preloaded by the last fade-end callback the one
        // that fades in now.
        flipped = !flipped;

        binding.seekBar.setProgress(index);

        // The crossfade takes a quarter of the interval; the remaining three quarters are waited
        // out after it ends.
        final long animationDuration = quarterOf(duration);

        final DailyPicture picture = dailyPictures.get(currentIndex);

        binding.title.setText(PictureTexts.title(picture));

        // Only the first call loads directly into the incoming view; later calls rely on the
        // preload done when the previous fade ended.
        if (firstTime) {
            final ImageRequest.Builder request = ImageLoaders.get(getContext()).request(DailyGraph.imageSource(getContext(), picture));
            request.placeholder = Placeholders.forScheme(ColorSchemes.current(getContext()));
            request.flags = 0;
            RxUtils.addTo(
                getCompositeDisposable(),
                ImageLoader.Targets.Defaults.loadInto(
                    request,
                    flipped ? binding.secondImage : binding.firstImage,
                    6
                )
            );
        }

        // The outgoing view fades out over the same time span as the incoming one fades in, so the
        // two cross.
        final ImageView hidden = flipped ? binding.firstImage : binding.secondImage;

        final Animation fadeOut = new AlphaAnimation(1F, 0F);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.setDuration(TimeSpan.toMillis(animationDuration));
        hidden.startAnimation(fadeOut);

        final ImageView displayed = flipped ? binding.secondImage : binding.firstImage;
        // Made visible before its fade starts, because the fade-end callback may have left it
        // invisible on an earlier round.
        displayed.setVisibility(VISIBLE);

        final Animation fadeIn = new AlphaAnimation(0F, 1F);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeIn.setDuration(TimeSpan.toMillis(animationDuration));

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                DailyGraph.component(getContext());

                final int index = currentIndex + 1;

                // The next index wraps around the list: with 5 pictures, currentIndex 4 gives 5,
                // which becomes 0; a negative index counts back from the end.
                final int image = index > dailyPictures.size() - 1
                        ? index - dailyPictures.size()
                        : index < 0 ? dailyPictures.size() + index : index;

                // Hidden only after the fade is done, so it can take the next picture without
                // showing the swap.
                hidden.setVisibility(INVISIBLE);

                // Preload the next picture into the now hidden view.
                final ImageRequest.Builder request = ImageLoaders.get(getContext()).request(DailyGraph.imageSource(getContext(), dailyPictures.get(image)));
                request.placeholder = Placeholders.forScheme(ColorSchemes.current(getContext()));
                request.flags = 0;
                RxUtils.addTo(
                    getCompositeDisposable(),
                    ImageLoader.Targets.Defaults.loadInto(request, hidden, 4)
                );

                // Waits the interval minus the fade, e.g. 1000 ms - 250 ms = 750 ms, so each
                // picture takes one full interval from the start of its fade.
                handler.postDelayed(
                    () -> showPicture(
                        image,
                        dailyPictures,
                        false
                    ),
                    TimeSpan.toMillis(TimeSpan.plus(duration, TimeSpan.negate(animationDuration)))
                );
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });

        displayed.startAnimation(fadeIn);
    }
}
