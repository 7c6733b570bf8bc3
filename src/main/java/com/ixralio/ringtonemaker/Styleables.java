package com.ixralio.ringtonemaker;

import com.vidmusic.ringtonemaker.ixralio.R;

/**
 * Hands on the styleable arrays that aapt writes into R. MusicIndicator's attrs sort as bar
 * colour, bar count, duration, step count: the indices MusicIndicator reads.
 */
public final class Styleables {
    public static final int[] MusicIndicator = R.styleable.MusicIndicator;
}
