package com.sylavik.torello;

/**
 * Shows one agenda item, as SingleMenuItemActivity shows a notice.
 */
public class SingleMenuItemActivity2 extends SingleMenuItemActivity {
}
