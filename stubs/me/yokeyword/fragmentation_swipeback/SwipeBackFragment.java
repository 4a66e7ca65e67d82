// Stand-in for the unserved Fragmentation library's SwipeBackFragment: a SupportFragment; the
// swipe-to-close gesture is not part of the stand-in (no caller asks for it).
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {
}
