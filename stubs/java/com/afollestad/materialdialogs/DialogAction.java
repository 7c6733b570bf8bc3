// Stand-in for material-dialogs 0.9 (its served build needs the old android.support libraries,
// which cannot load beside androidx): which button of a MaterialDialog was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
